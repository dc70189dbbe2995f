/*
 * start launches the local API server once per JVM and keeps its URL in a system property so later
 * test classes reuse it, then points Constants.API_URL there. waitFor underlies most other
 * helpers: it repeatedly drains the main Looper and checks a condition, and background,
 * waitForWorkers and mainMenu build on it. next and click drive navigation through the intents an
 * activity started and the rows of list screens.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sk.nordenor.zocmax.model.Node;

/**
 * Test helpers: the API stand-in (stubs/api/server.js), started once per test JVM, and waiting on
 * work that AQuery delivers through the main Looper.
 */
final class Api {

	/** Points Constants.API_URL at the stand-in, starting it on a free port first. */
	static void start() throws Exception {
		String url = System.getProperty("zocmax.api");
		if (url == null) {
			int port;
			// Port 0 lets the system choose a free port; the socket is closed so the server can
			// bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process server = new ProcessBuilder("node", "stubs/api/server.js", String.valueOf(port))
					.redirectErrorStream(true).start();
			// Blocks until the server writes its first line of output, so no request is sent
			// before then.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			// The shutdown hook stops the server when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			url = "http://127.0.0.1:" + port + "/api";
			System.setProperty("zocmax.api", url);
		}
		Constants.API_URL = url;
	}

	/** Idles the main Looper until the condition holds; fails after 15 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs the messages queued on the main Looper, such as AQuery callbacks, before
			// each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Sleeps 10 ms between checks so worker threads and network replies can make progress.
			Thread.sleep(10);
		}
	}

	/** Idles the main Looper until no thread is left in the run() of these classes; fails after 15 s. */
	static void waitForWorkers(Class<?>... types) throws InterruptedException {
		// Checks every live thread's stack for a frame named run whose class name exactly equals
		// one of the given classes; a run in an inner class, named with $, does not match.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getMethodName().equals("run") && Arrays.stream(types)
						.anyMatch(type -> type.getName().equals(frame.getClassName()))));
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing was started or a different activity was; a null intent goes straight
		// to the failure message. The intent read here is consumed.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// setup runs create, start, post-create, resume and visible, so the activity returned is
		// on screen.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the work on a worker thread, as the screens do, while the main Looper idles. */
	static <T> T background(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		new Thread(task).start();
		// The main Looper idles while the task runs, so work that posts to it and then waits can
		// finish.
		waitFor(task::isDone);
		// get rethrows a failure of the work wrapped in an ExecutionException.
		return task.get();
	}

	/** Syncs the centres, chooses one and opens the main menu, waiting for its sync to end. */
	static IndexActivity mainMenu(int centerId) throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Fills the node table so the center can be found by node_id; next() throws if that id was
		// not synced.
		background(() -> new Synchronisation(app, new AQuery(app)).syncCenters());
		app.setCenter(Node.objects(app).filter(new Filter().is("node_id", centerId)).iterator().next());
		IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Returns once any alarm has been scheduled.
		waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		return index;
	}

	/** Clicks the row of the list whose label reads so. */
	static void click(ListActivity activity, String label) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built from the adapter rather than taken from the list's children,
			// so rows outside the visible area are found too.
			View row = adapter.getView(i, null, list);
			if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
				// performItemClick calls the list's item click handler, which ListActivity routes
				// to onListItemClick.
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		fail("no row " + label);
	}
}
