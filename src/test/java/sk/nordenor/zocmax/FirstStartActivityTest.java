/*
 * Runs the first-launch screen after Api.start. On a first launch the screen downloads the
 * centres, enables its start button and stores STARTED = 1. Pressing the button then opens the
 * main menu. If the download fails, the button stays off and STARTED stays 0. Once STARTED is 1,
 * the screen skips itself on the next launch and goes straight to the main menu, so this
 * preference is the only state carried between launches.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.Button;

import com.orm.androrm.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.nordenor.zocmax.model.Node;

@RunWith(RobolectricTestRunner.class)
public class FirstStartActivityTest {

	@Before
	public void setUp() throws Exception {
		Api.start();
	}

	@Test
	public void firstStartDownloadsCentresThenStartOpensMainMenu() throws Exception {
		FirstStartActivity activity = Robolectric.setupActivity(FirstStartActivity.class);
		Button start = (Button) activity.findViewById(R.id.btn_start);
		// The download runs in the background, so the test waits for the button to become
		// clickable, which marks the end of loading.
		Api.waitFor(() -> start.isClickable());
		assertEquals(activity.getString(R.string.btn_start), start.getText().toString());
		// The download stores four centre nodes in the local database.
		assertEquals(4, Node.objects(activity).filter(new Filter().is("node_type", "center")).count());
		// getInt falls back to 0 when the key is absent, so 1 can come only from a finished first
		// start.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("STARTED", 0));

		// The click starts IndexActivity and finishes this screen.
		start.performClick();
		assertEquals(IndexActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTheCentresStartStaysOff() throws Exception {
		// The API is pointed at a local port so the download fails. The toast is what signals that
		// the attempt has ended.
		Constants.API_URL = "http://127.0.0.1:1/api";
		FirstStartActivity activity = Robolectric.setupActivity(FirstStartActivity.class);
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Button start = (Button) activity.findViewById(R.id.btn_start);
		// The button keeps its loading label and stays unclickable. STARTED stays 0, so the next
		// launch tries the download again.
		assertEquals(activity.getString(R.string.btn_loading), start.getText().toString());
		assertFalse(start.isClickable());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("STARTED", 0));
	}

	@Test
	public void laterStartGoesStraightToMainMenu() {
		// STARTED is written before the activity is created, because the screen reads it on
		// creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("STARTED", 1).commit();
		FirstStartActivity activity = Robolectric.setupActivity(FirstStartActivity.class);
		assertEquals(IndexActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Finding no start button shows that the first-start layout was never shown.
		assertNull(activity.findViewById(R.id.btn_start));
	}
}
