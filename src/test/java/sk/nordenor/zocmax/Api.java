package sk.nordenor.zocmax;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process server = new ProcessBuilder("node", "stubs/api/server.js", String.valueOf(port))
					.redirectErrorStream(true).start();
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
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
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
