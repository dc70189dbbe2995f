/*
 * Starts from the package's launcher intent and waits until the start button is clickable. It then
 * follows the start button to the centre list and picks its first entry, calling show on each
 * screen along the way. show prints the visible texts depth first and draws the decor view into a
 * bitmap; NATIVE graphics mode makes that drawing produce real pixels.
 */
package sk.nordenor.zocmax;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, run by name (see README): the launcher's activity against the
 * API stand-in, then on as a user goes (Start, the first centre), printing each screen's texts and
 * saving it as target/screens/N-Activity.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private int screens;

	@Test
	public void start() throws Exception {
		Api.start();
		Application app = RuntimeEnvironment.getApplication();
		// The activity comes from the launcher intent rather than a class name, so the run follows
		// whatever activity the manifest marks as launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		View start = first.findViewById(R.id.btn_start);
		// Polling idles the main Looper, so the first screen's pending work can finish and enable
		// the button.
		Api.waitFor(() -> start.isClickable());
		show(first);

		start.performClick();
		IndexActivity index = Api.next(first, IndexActivity.class);
		// IndexActivity is expected to start CenterActivity straight away, so the centre screen is
		// read from index's started intents.
		CenterActivity centers = Api.next(index, CenterActivity.class);
		ListView list = centers.getListView();
		// Waits until the adapter has items and row views are laid out, because the click below
		// needs child 0.
		Api.waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
		show(centers);

		// Position 0 and id 0 select the first centre.
		list.performItemClick(list.getChildAt(0), 0, 0);
		show(Api.next(centers, IndexActivity.class));
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// ++screens numbers the files from 1 in the order shown; for example, the centre list is
		// saved as 2-CenterActivity.png.
		try (FileOutputStream out = new FileOutputStream(new File(dir,
				++screens + "-" + activity.getClass().getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
