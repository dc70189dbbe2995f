/*
 * Checks under Robolectric that syncing stores each centre, business and join only once, that a
 * sync fails without touching stored data when no server answers, and that the centre list and
 * main menu start syncs and navigate. Tests either drive a Synchronisation directly through
 * Api.background or drive real activities through Api.click, Api.next and Api.waitFor. They then
 * read the results back from the Node and NodeJoin stores of the application. Pointing
 * Constants.API_URL at local port 1 makes the server unreachable.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.nordenor.zocmax.model.Node;
import sk.nordenor.zocmax.model.NodeJoin;

@RunWith(RobolectricTestRunner.class)
public class SynchronisationTest {

	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		Api.start();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Counts stored nodes of one node_type whose node_pid is pid: centres are counted with pid 0,
	 * and businesses with the node_id of their centre.
	 */
	private int count(String type, int pid) {
		return Node.objects(app).filter(new Filter().is("node_type", type).is("node_pid", pid)).count();
	}

	@Test
	public void syncsStoreEachNodeOnceAndFailWithoutAnAnswer() throws Exception {
		Synchronisation sync = new Synchronisation(app, new AQuery(app));
		// Each sync runs twice, so the counts below prove that a second run adds no duplicates;
		// both runs must also return true.
		assertTrue(Api.background(() -> sync.syncCenters() && sync.syncCenters()));
		assertEquals(4, count("center", 0));
		Node center = Node.objects(app).filter(new Filter().is("node_id", 5)).iterator().next();
		assertTrue(Api.background(() -> sync.syncBusiness(center) && sync.syncJoins(center)
				&& sync.syncBusiness(center) && sync.syncJoins(center)));
		assertEquals(4, count("business", 5));
		assertEquals(6, NodeJoin.objects(app).all().count());

		// Nothing is expected to answer on port 1, so syncCenters must return false and keep the
		// four centres already stored.
		Constants.API_URL = "http://127.0.0.1:1/api";
		assertFalse(Api.background(sync::syncCenters));
		assertEquals(4, count("center", 0));
	}

	@Test
	public void choosingACentreOpensTheMainMenuWhichSyncsTheCentre() throws Exception {
		CenterActivity centers = Robolectric.setupActivity(CenterActivity.class);
		ListView list = centers.getListView();
		Api.waitFor(() -> list.getCount() == 4);
		assertEquals(View.GONE, centers.findViewById(R.id.emptyviewProgressBar).getVisibility());

		Api.click(centers, "ZOC MAX Poprad");
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("center", 0));
		IndexActivity index = Api.next(centers, IndexActivity.class);
		assertEquals("Poprad", ((TextView) index.findViewById(R.id.header)).getText().toString());
		// This is polled rather than asserted at once, since the menu's sync may still be running
		// when the activity appears.
		Api.waitFor(() -> count("business", 5) == 4 && count("discounts", 5) == 2
				&& NodeJoin.objects(app).all().count() == 6);
	}

	@Test
	public void anUnreachableServerHidesTheProgressOfAnEmptyList() throws Exception {
		Constants.API_URL = "http://127.0.0.1:1/api";
		CenterActivity centers = Robolectric.setupActivity(CenterActivity.class);
		View progress = centers.findViewById(R.id.emptyviewProgressBar);
		// The progress bar is awaited until it is hidden, because the failed load ends in the
		// background, not during setup.
		Api.waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(centers.findViewById(R.id.emptyview).isShown());
		assertEquals(0, centers.getListView().getCount());
	}

	@Test
	public void mainMenuNavigatesToTheCentreAndChangesIt() throws Exception {
		IndexActivity index = Api.mainMenu(5);
		Api.click(index, "Navigovať do centra");
		Intent maps = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("http://maps.google.com/maps?saddr=&daddr=49.06,20.29", maps.getDataString());

		Api.click(index, "Zmena centra");
		Api.next(index, CenterActivity.class);
		// Changing the centre opens the list and finishes the menu, so Back cannot return to the
		// old centre.
		assertTrue(index.isFinishing());
	}
}
