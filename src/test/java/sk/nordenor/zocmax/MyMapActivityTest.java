/*
 * Tests the map screen for centre 5's main menu. Overlay 0 is the floor plan and every further
 * overlay holds one pin, whose item carries its node. Floor and category dialogs reload the pins,
 * and taps open and close a pin's balloon. Native graphics mode lets the test read drawn pixels.
 * pins() waits until the plan and the expected number of pins stand. pixel() renders the whole map
 * to a bitmap, and tap() sends a press, both 5 px above the projected pin point.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.orm.androrm.Filter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sk.nordenor.zocmax.map.CustomItemizedOverlay;
import sk.nordenor.zocmax.map.CustomOverlayItem;
import sk.nordenor.zocmax.map.GroundOverlay;
import sk.nordenor.zocmax.model.Node;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMapActivityTest {

	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		Api.start();
		index = Api.mainMenu(5);
	}

	private static MapView mapView(MyMapActivity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	/** The names on the pins once the floor plan and the expected number of pins stand. */
	private static List<String> pins(MyMapActivity map, int count) throws Exception {
		List<Overlay> overlays = mapView(map).getOverlays();
		// count + 1 overlays are needed because index 0 is the plan, so count 2 waits for three
		// overlays. Checking the type of overlay 0 keeps a half-rebuilt list from passing.
		Api.waitFor(() -> overlays.size() == count + 1 && overlays.get(0) instanceof GroundOverlay);
		List<String> names = new ArrayList<String>();
		for (Overlay overlay : overlays.subList(1, overlays.size())) {
			// Each pin overlay holds a single item, at index 0.
			names.add(((CustomOverlayItem) ((CustomItemizedOverlay<?>) overlay).getItem(0)).getNode().getName());
		}
		return names;
	}

	private static CustomOverlayItem pin(MyMapActivity map, int i) {
		// i counts overlays, not pins, so 1 is the first pin whenever a plan sits at 0.
		return (CustomOverlayItem) ((CustomItemizedOverlay<?>) mapView(map).getOverlays().get(i)).getItem(0);
	}

	private static int pixel(MapView mapView, Point point) {
		Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		// Sampling 5 px above the projected point lands on the drawn pin rather than on its anchor
		// point.
		return bitmap.getPixel(point.x, point.y - 5);
	}

	private static void tap(MapView mapView, Point point) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and the same point, which makes a short tap at the same
		// offset pixel() uses.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
	}

	@Test
	public void mainMenuMapShowsTheGroundFloorPlanAndItsShops() throws Exception {
		Api.click(index, "Mapa centra");
		MyMapActivity map = Api.next(index, MyMapActivity.class);
		// The first floor of centre 5 shows two shops.
		assertEquals(List.of("Elektro svet", "Modná linka"), pins(map, 2));
		Bitmap plan = ((GroundOverlay) mapView(map).getOverlays().get(0)).getData().getBitmap();
		// The colour of the plan's corner pixel shows the downloaded picture was decoded into the
		// overlay.
		assertEquals(Color.rgb(200, 230, 201), plan.getPixel(0, 0));
		Point pin = mapView(map).getProjection().toPixels(pin(map, 1).getPoint(), null);
		// An ordinary pin is drawn blue.
		assertEquals(Color.rgb(21, 101, 192), pixel(mapView(map), pin));
	}

	@Test
	public void shopsMapShowsItsFloorWithItsPinRedInTheMiddle() throws Exception {
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class,
				new Intent().putExtra("node_id", 103).putExtra("activeFloor", 2)).setup().get();
		assertEquals(List.of("Pizzeria Roma"), pins(map, 1));
		MapView mapView = mapView(map);
		Api.waitFor(() -> mapView.getProjection().toPixels(pin(map, 1).getPoint(), null)
				.equals(mapView.getWidth() / 2, mapView.getHeight() / 2));
		Point pin = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
		assertEquals(Color.rgb(211, 47, 47), pixel(mapView, pin));
	}

	@Test
	public void floorAndCategoryDialogsReloadThePins() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Categories are synced before the map opens so the category dialog has entries.
		Api.background(() -> new Synchronisation(app, new AQuery(app)).syncCategories());
		MyMapActivity map = Robolectric.setupActivity(MyMapActivity.class);
		pins(map, 2);

		map.findViewById(R.id.floorSelect).performClick();
		// Item 2 of the floor dialog leaves a single pin.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(List.of("Pizzeria Roma"), pins(map, 1));

		map.findViewById(R.id.floorSelect).performClick();
		// Item 1 brings back the two pins first shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pins(map, 2);
		map.findViewById(R.id.categorySelect).performClick();
		// Category item 1 narrows the pins to one shop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(List.of("Modná linka"), pins(map, 1));
		// The test waits for the map's background loads to finish, so none is still running when
		// the test ends.
		Api.waitForWorkers(MyMapActivity.class);
	}

	@Test
	public void aFloorWithoutItsPlanStillGetsItsPins() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Centre 1 comes from the downloaded centres, and its shops are synced before it becomes
		// the app's centre.
		Node trnava = Node.objects(app).filter(new Filter().is("node_id", 1)).iterator().next();
		Api.background(() -> new Synchronisation(app, new AQuery(app)).syncBusiness(trnava));
		app.setCenter(trnava);
		MyMapActivity map = Robolectric.setupActivity(MyMapActivity.class);
		// The server has no picture for floor 1's plan.
		assertEquals(List.of("Trendy"), pins(map, 1));
		// When the picture is missing, the plan overlay still exists but holds no bitmap.
		assertNull(((GroundOverlay) mapView(map).getOverlays().get(0)).getData().getBitmap());

		// The config names no plan for floor 2.
		map.findViewById(R.id.floorSelect).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// This is the progress dialog shown by the floor change. Waiting for it to close together
		// with a single overlay shows the floor has no plan overlay at all, so its only pin sits
		// at index 0.
		Dialog progress = ShadowDialog.getLatestDialog();
		List<Overlay> overlays = mapView(map).getOverlays();
		Api.waitFor(() -> overlays.size() == 1 && !progress.isShowing());
		assertEquals("Kaviareň Arabica", pin(map, 0).getNode().getName());
	}

	@Test
	public void aPinsTapOpensItsBalloonAndATapOnTheMapClosesIt() throws Exception {
		MyMapActivity map = Robolectric.setupActivity(MyMapActivity.class);
		pins(map, 2);
		MapView mapView = mapView(map);
		CustomOverlayItem item = pin(map, 1);
		tap(mapView, mapView.getProjection().toPixels(item.getPoint(), null));
		// The balloon is added as a child view of the map, not as an overlay.
		assertEquals(1, mapView.getChildCount());
		assertEquals(item.getTitle(), ((TextView) map.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(item.getSnippet(), ((TextView) map.findViewById(R.id.balloon_item_snippet)).getText().toString());

		// Tapping inside the balloon opens the detail screen with the pin's node id.
		map.findViewById(R.id.balloon_inner_layout).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(item.getNode().getNodeId(), detail.getIntExtra("node_id", 0));

		// A tap in the corner, away from the pins, closes the balloon.
		tap(mapView, new Point(5, 10));
		assertEquals(0, mapView.getChildCount());
		// Closing the balloon leaves all three overlays: the plan and two pins.
		assertTrue(mapView.getOverlays().size() == 3);
	}
}
