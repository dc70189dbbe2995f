/*
 * Tests the local database layer inside Robolectric's application. setUp saves six nodes and three
 * joins, all tied to centre 5, before every test. Each test then reads them back through filtered
 * query sets, the join lookups or a raw cursor. The expected counts of 6 and 3, and every sorted
 * name list, follow from that fixture. names() keeps the iteration order, so each asserted order
 * is the order the query returned.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.orm.androrm.Filter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.nordenor.zocmax.model.MyQuerySet;
import sk.nordenor.zocmax.model.MySelectStatement;
import sk.nordenor.zocmax.model.Node;
import sk.nordenor.zocmax.model.NodeJoin;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private MyApplication app;
	private Node center;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The centre node is kept because getCenter's setter and the join lookups take the node
		// itself, not its id.
		center = node(5, 0, "ZOC MAX Poprad", "center");
		node(101, 5, "Pizzeria Roma", "business");
		node(102, 5, "Elektro svet", "business");
		node(103, 5, "Mc'Donald", "business");
		// Parent 6 keeps this business out of the node_pid 5 filter, so that filter counts only 3
		// of the 4 businesses.
		node(121, 6, "Mobil centrum", "business");
		node(301, 5, "Pizza 1 + 1", "discounts");
		// Join 1 links business 101 to 12 and join 2 links 102 to 11. Join 3 links discount 301 to
		// business 101, so 101 is both the category hit for 12 and the shop that has a discount.
		join(1, 101, 12);
		join(2, 102, 11);
		join(3, 301, 101);
	}

	private Node node(int id, int pid, String name, String type) {
		Node node = new Node();
		node.setNodeId(id);
		node.setNodePid(pid);
		node.setName(name);
		node.setType(type);
		node.save(app);
		return node;
	}

	private void join(int id, int id1, int id2) {
		NodeJoin join = new NodeJoin();
		join.setJoinId(id);
		join.setJoinId1(id1);
		join.setJoinId2(id2);
		// Every join carries centre 5, the same id as the center passed to the join lookups.
		join.setCenterId(5);
		join.save(app);
	}

	private static List<String> names(Iterable<Node> nodes) {
		List<String> names = new ArrayList<String>();
		for (Node node : nodes) {
			names.add(node.getName());
		}
		return names;
	}

	@Test
	public void filterAndOrderBySelectAndSort() {
		Filter filter = new Filter().is("node_type", "business").is("node_pid", 5);
		// Both is() conditions must hold. 121 drops out for its parent and 301 for its type, which
		// leaves three businesses sorted by name.
		assertEquals(List.of("Elektro svet", "Mc'Donald", "Pizzeria Roma"),
				names(Node.objects(app).all().filter(filter).orderBy("node_name").toList()));
		assertEquals(3, Node.objects(app).all().filter(filter).count());
	}

	@Test
	public void containsMatchesAnywhereAndQuotesStayInTheValue() {
		// "izz" matches inside two names of different types, and ordering by node_type puts
		// "business" before "discounts".
		assertEquals(List.of("Pizzeria Roma", "Pizza 1 + 1"),
				names(Node.objects(app).filter(new Filter().contains("node_name", "izz")).orderBy("node_type")));
		// The apostrophe has to reach the query as part of the value, for exact matches here and
		// for contains matches on the next line.
		assertEquals(List.of("Mc'Donald"), names(Node.objects(app).filter(new Filter().is("node_name", "Mc'Donald"))));
		assertEquals(List.of("Mc'Donald"), names(Node.objects(app).filter(new Filter().contains("node_name", "c'D"))));
	}

	@Test
	public void savingAReadRowUpdatesIt() {
		// This assumes node 102 exists. Saving the object that was read must update its row, not
		// add one, and the unchanged count of 6 confirms it.
		Node read = Node.objects(app).filter(new Filter().is("node_id", 102)).iterator().next();
		read.setName("Elektro svet plus");
		read.save(app);
		assertEquals(List.of("Elektro svet plus"), names(Node.objects(app).filter(new Filter().is("node_id", 102))));
		assertEquals(6, Node.objects(app).all().count());
	}

	@Test
	public void getCenterGivesTheChosenCentreOrNull() {
		// No "center" preference is stored yet, so the result is null.
		assertNull(app.getCenter());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("center", 99).commit();
		// A stored id that matches no node also gives null rather than failing.
		assertNull(app.getCenter());
		app.setCenter(center);
		// For the centre named "... Poprad", the short name is the last word, "Poprad".
		assertEquals("Poprad", app.getCenter().getNameShort());
	}

	@Test
	public void joinsGiveShopsOfACategoryDiscountsOfAShopAndShopsOfADiscount() {
		assertEquals(List.of("Pizzeria Roma"), names(Node.getNodesByCategory(app, center, 12)));
		assertEquals(List.of("Pizza 1 + 1"), names(Node.getDiscounts(app, center, 101)));
		// Business 102 is joined only to 11, and no discount points at it, so the list is empty.
		assertEquals(List.of(), names(Node.getDiscounts(app, center, 102)));
		// The reverse lookup goes from discount 301 back through join 3 to business 101.
		assertEquals(List.of("Pizzeria Roma"), names(Node.getJoinBusiness(app, center, 301)));
	}

	@Test
	public void closingOneAdapterKeepsAnothersCursorOpen() {
		MyQuerySet<Node> qs = new MyQuerySet<Node>(app, Node.class);
		MySelectStatement sql = new MySelectStatement();
		sql.queryString = "SELECT * FROM node ORDER BY node_id";
		Cursor c = qs.getCursor(sql);
		// A second query runs and finishes while this raw cursor is still open, and the cursor
		// must stay usable afterwards.
		assertEquals(6, Node.objects(app).all().count());
		assertTrue(c.moveToLast());
		// The last row by node_id is 301, the highest id in the fixture.
		assertEquals(301, c.getInt(c.getColumnIndex("node_id")));
		qs.closeConnection(c);
	}
}
