/*
 * Exercises the browsing screens against the local API server, with centre 5 chosen in setUp
 * through Api.mainMenu. The helpers read list rows as node names, read the labelled action rows of
 * a DetailActivity, and click one by label, returning the intent it started. Each test checks the
 * names, order and intents a screen produces, so the tests depend on the server's fixed data.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.nordenor.zocmax.model.Node;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		Api.start();
		// Every test starts on the main menu of centre 5, with the centres already synced.
		index = Api.mainMenu(5);
	}

	private static List<String> rows(ListActivity activity) {
		ListAdapter adapter = activity.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// An item that is not a Node is compared by its string form.
			names.add(item instanceof Node ? ((Node) item).getName() : String.valueOf(item));
		}
		return names;
	}

	private static List<String> actions(DetailActivity detail) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < detail.actions.getChildCount(); i++) {
			// Only children that contain a label view count as actions.
			TextView label = (TextView) detail.actions.getChildAt(i).findViewById(R.id.label);
			if (label != null) {
				labels.add(label.getText().toString());
			}
		}
		return labels;
	}

	private static Intent clickAction(DetailActivity detail, String label) {
		for (int i = 0; i < detail.actions.getChildCount(); i++) {
			View row = detail.actions.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.label);
			if (text != null && label.equals(text.getText().toString())) {
				row.performClick();
				// Returns the intent the click started, or null when it started none, and consumes
				// it.
				return shadowOf(detail).getNextStartedActivity();
			}
		}
		// Thrown as an AssertionError so that a missing label fails the test the same way an
		// assertion does.
		throw new AssertionError("no action " + label);
	}

	private static DetailActivity detail(int nodeId) {
		// Opens the detail screen of a stored node by id, with the same extra a list click passes.
		return Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("node_id", nodeId)).setup().get();
	}

	@Test
	public void categoriesOpenTheirShopsAndTheLastEntryAllShops() throws Exception {
		Api.click(index, "Predajne");
		CategoriesActivity categories = Api.next(index, CategoriesActivity.class);
		// Rows load after the screen opens, so the test waits for all five; the last row is the
		// entry for all shops.
		Api.waitFor(() -> rows(categories).size() == 5);
		assertEquals(List.of("Elektronika", "Móda", "Reštaurácie", "Služby", "Všetky predajne"), rows(categories));

		Api.click(categories, "Móda");
		// A category opens BusinessActivity with only the shops joined to that category.
		assertEquals(List.of("Modná linka"), rows(Api.next(categories, BusinessActivity.class)));
		Api.click(categories, "Všetky predajne");
		// The all-shops entry lists every shop of the centre; in the expected order, the name
		// starting with Č comes after the plain Latin letters.
		BusinessActivity all = Api.next(categories, BusinessActivity.class);
		assertEquals(List.of("Elektro svet", "Modná linka", "Pizzeria Roma", "Čistiareň odevov"), rows(all));
		Api.click(all, "Pizzeria Roma");
		// A shop row opens its detail with the shop's node_id, 103 for this one.
		assertEquals(103, shadowOf(all).getNextStartedActivity().getIntExtra("node_id", 0));
	}

	@Test
	public void eventsAndDiscountsOfTheCentreAndOfOneShop() throws Exception {
		Api.click(index, "Podujatia");
		NewsActivity news = Api.next(index, NewsActivity.class);
		// News loads after the screen opens, so the test waits for both rows.
		Api.waitFor(() -> rows(news).size() == 2);
		assertEquals(List.of("Módna prehliadka", "Vianočný koncert"), rows(news));

		Api.click(index, "Akcie a zľavy");
		assertEquals(List.of("Pizza 1 + 1 zdarma", "Zľava 20 % na oblečenie"),
				rows(Api.next(index, DiscountsActivity.class)));
		// Given a node_id, the discounts screen shows only that shop's discounts; shop 101 has
		// one.
		DiscountsActivity ofShop = Robolectric.buildActivity(DiscountsActivity.class,
				new Intent().putExtra("node_id", 101)).setup().get();
		assertEquals(List.of("Zľava 20 % na oblečenie"), rows(ofShop));
	}

	@Test
	public void shopDetailShowsItsFieldsAndEachRowOpensWhatItNames() {
		DetailActivity shop = detail(101);
		assertEquals("Modná linka", ((TextView) shop.findViewById(R.id.name)).getText().toString());
		// A delta of 0 requires the rating bar to show exactly 4.
		assertEquals(4f, ((RatingBar) shop.findViewById(R.id.rating)).getRating(), 0);
		assertEquals("Dámska a pánska móda", ((TextView) shop.findViewById(R.id.text)).getText().toString());
		// The action rows come in a fixed order, and the discounts row shows its count in
		// brackets.
		assertEquals(List.of("Hodnotenia a komentáre", "Akcie a zľavy (1)", "www.modnalinka.example", "Facebook",
				"Zavolať", "E-mail", "Zobraziť na mape", "Navigovať do centra"), actions(shop));

		assertEquals(CommentsActivity.class.getName(),
				clickAction(shop, "Hodnotenia a komentáre").getComponent().getClassName());
		assertEquals(101, clickAction(shop, "Akcie a zľavy (1)").getIntExtra("node_id", 0));
		// The label shows the address without a scheme, while the intent's data adds the http
		// scheme.
		assertEquals("http://www.modnalinka.example", clickAction(shop, "www.modnalinka.example").getDataString());
		// The phone and e-mail rows start intents whose data uses the tel: and mailto: schemes.
		assertEquals("tel:+421 52 111 222", clickAction(shop, "Zavolať").getDataString());
		assertEquals("mailto:info@modnalinka.example", clickAction(shop, "E-mail").getDataString());
		Intent map = clickAction(shop, "Zobraziť na mape");
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		// The map row passes the shop's floor as activeFloor; the default of -1 would mean the
		// extra is missing.
		assertEquals(1, map.getIntExtra("activeFloor", -1));
	}

	@Test
	public void discountDetailListsItsShopsAndTheCentreHasItsOwnDetail() {
		DetailActivity discount = detail(301);
		// A discount's actions are the poster, the ratings, then one row for each shop that offers
		// it.
		assertEquals(List.of("Zobraziť plagát", "Hodnotenia a komentáre", "Modná linka"), actions(discount));
		assertEquals(DetailImageActivity.class.getName(),
				clickAction(discount, "Zobraziť plagát").getComponent().getClassName());
		// A shop row under a discount opens that shop's detail.
		assertEquals(101, clickAction(discount, "Modná linka").getIntExtra("node_id", 0));

		// The main menu's centre entry opens the centre's own detail, which also has a map row.
		Api.click(index, "Informácie o centre");
		DetailActivity center = Api.next(index, DetailActivity.class);
		assertEquals("ZOC MAX Poprad", ((TextView) center.findViewById(R.id.name)).getText().toString());
		assertTrue(actions(center).contains("Zobraziť na mape"));
	}

	@Test
	public void posterLoadsThePictureOrToldThereIsNone() {
		DetailImageActivity poster = Robolectric.buildActivity(DetailImageActivity.class,
				new Intent().putExtra("node_id", 301)).setup().get();
		WebView image = (WebView) poster.findViewById(R.id.image);
		// AQuery tags the WebView with the URL it loads; the poster path replaces the /api part of
		// the API URL on the same host.
		assertEquals(Constants.API_URL.replace("/api", "/images/poster.png"),
				image.getTag(com.androidquery.util.Constants.TAG_URL));

		DetailImageActivity none = Robolectric.buildActivity(DetailImageActivity.class,
				new Intent().putExtra("node_id", 302)).setup().get();
		// Node 302 is expected to have no picture, so a toast says so and the screen finishes.
		assertEquals(none.getString(R.string.noDetailPicture), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		// Without a node_id extra the screen finishes at once; the controller is destroyed to end
		// its lifecycle.
		ActivityController<DetailImageActivity> noNode = Robolectric.buildActivity(DetailImageActivity.class).setup();
		assertTrue(noNode.get().isFinishing());
		noNode.destroy();
	}

	@Test
	public void withoutACentreTheScreensOpenOnAllThatIsStored() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// Uncaught exceptions on worker threads reach the default handler, so collecting them here
		// catches failures that would not otherwise fail the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Removing the saved centre makes every screen below open without one.
		PreferenceManager.getDefaultSharedPreferences(index).edit().remove("center").commit();
		try {
			assertEquals(List.of("Pizza 1 + 1 zdarma", "Zľava 20 % na oblečenie"),
					rows(Robolectric.setupActivity(DiscountsActivity.class)));
			// With no centre, all four stored shops are listed.
			assertEquals(4, rows(Robolectric.setupActivity(BusinessActivity.class)).size());
			// Category 10 is opened only to check that it does not crash.
			Robolectric.buildActivity(BusinessActivity.class, new Intent().putExtra("category", 10)).setup();
			Robolectric.setupActivity(CategoriesActivity.class);
			Robolectric.setupActivity(NewsActivity.class);
			Robolectric.setupActivity(NotificationsActivity.class);
			assertEquals(List.of("Pizza 1 + 1 zdarma", "Pizzeria Roma"), rows(Robolectric.buildActivity(
					SearchActivity.class, new Intent().putExtra("query", "pizz")).setup().get()));
			assertTrue(actions(detail(101)).contains("Hodnotenia a komentáre"));
			Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("node_id", 102)).setup();
			Robolectric.buildActivity(DetailImageActivity.class, new Intent().putExtra("node_id", 301)).setup();
			// Waits until no thread is in these screens' run methods, so crashes from their worker
			// threads are recorded before the check.
			Api.waitForWorkers(DiscountsActivity.class, BusinessActivity.class, CategoriesActivity.class,
					NewsActivity.class, NotificationsActivity.class);
			assertEquals(List.of(), crashes);
		} finally {
			// Restores the default handler for later tests, even when an assertion failed.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void commentsListAndSendARating() throws Exception {
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
				new Intent().putExtra("node_id", 102)).setup().get();
		View progress = comments.findViewById(R.id.emptyviewProgressBar);
		// The progress bar disappears once the comments have loaded, and the count at that point
		// is the baseline.
		Api.waitFor(() -> progress.getVisibility() == View.GONE);
		int before = comments.comments.size();

		comments.findViewById(R.id.addbtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_name)).setText("Eva");
		// Sending with a name but no text is refused with a toast and adds no comment.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Chýba text hodnotenia."));
		assertEquals(before, comments.comments.size());

		// Text and a rating of 4 complete the form, and the new comment is expected at index
		// before, the end of the list.
		comments.findViewById(R.id.addbtn).performClick();
		((EditText) dialog.findViewById(R.id.dialog_text)).setText("Dobré ceny");
		((RatingBar) dialog.findViewById(R.id.dialog_rating)).setRating(4);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> comments.comments.size() == before + 1);
		assertEquals("Dobré ceny", comments.comments.get(before).getText());
		assertEquals(4f, comments.comments.get(before).getRating(), 0);
		// A successful send closes the dialog.
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void searchFromAListScreenListsTheCentresNodesByName() {
		index.findViewById(R.id.search).performClick();
		EditText text = (EditText) index.findViewById(R.id.search_text);
		// A search with an empty field shows a toast and starts nothing.
		index.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Musíte zadať výraz", ShadowToast.getTextOfLatestToast());

		text.setText("pizz");
		// A search term starts SearchActivity, whose results are the discounts and shops whose
		// names contain it, sorted by name.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = Api.next(index, SearchActivity.class);
		assertEquals(List.of("Pizza 1 + 1 zdarma", "Pizzeria Roma"), rows(search));
		Api.click(search, "Pizzeria Roma");
		assertEquals(103, shadowOf(search).getNextStartedActivity().getIntExtra("node_id", 0));
	}
}
