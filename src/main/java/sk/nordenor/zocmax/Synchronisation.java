/*
 * Downloads node and join lists from the API through AQuery's blocking sync and stores each entry
 * in the local database. Entries are matched by node_id or join_id, so repeated syncs update rows
 * instead of adding duplicates. Each URL is API_URL plus a path, and for lists of one center also
 * that center's node id. checkNotifications also reads the notification type and the last sync
 * time from preferences, and posts one notification when new items arrive. setAlarm schedules
 * CheckNotificationsAlarm to run every hour.
 */
package sk.nordenor.zocmax;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.orm.androrm.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.nordenor.zocmax.model.Node;
import sk.nordenor.zocmax.model.NodeJoin;

/**
 * Fetches the API's lists and stores them. Each request blocks the calling thread, so callers run
 * it on a worker thread; a sync gives false when no center is given or no good answer came.
 */
public class Synchronisation {

	private Context context;
	private AQuery aq;
	/** The nodes of the last checkNotifications. */
	public List<Node> notificationsNodes;

	public Synchronisation(Context context, AQuery aq) {
		this.context = context;
		this.aq = aq;
	}

	public boolean syncCenters() {
		// Only null from saveNodes means failure; an empty list still counts as a successful sync.
		return saveNodes(Constants.API_URL + Constants.API_URL_CENTER) != null;
	}

	public boolean syncCategories() {
		return saveNodes(Constants.API_URL + Constants.API_URL_CATEGORIES) != null;
	}

	public boolean syncBusiness(Node center) {
		// A null center gives false before any request is made.
		return center != null && saveNodes(Constants.API_URL + Constants.API_URL_BUSINESS + center.getNodeId()) != null;
	}

	public boolean syncNews(Node center) {
		return center != null && saveNodes(Constants.API_URL + Constants.API_URL_NEWS + center.getNodeId()) != null;
	}

	public boolean syncDiscounts(Node center) {
		return center != null && saveNodes(Constants.API_URL + Constants.API_URL_DISCOUNTS + center.getNodeId()) != null;
	}

	public boolean syncJoins(Node center) {
		// A request is made only when a center is given; a null center and a failed request both
		// end as null data.
		JSONArray data = center == null ? null : getData(Constants.API_URL + Constants.API_URL_JOINS + center.getNodeId());
		if (data == null) {
			return false;
		}
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject joinApi = data.getJSONObject(i);
				// Looks up the stored join by join_id. The first match is updated; with no match,
				// save inserts a new row.
				Iterator<NodeJoin> stored = NodeJoin.objects(context)
						.filter(new Filter().is("join_id", joinApi.getInt("join_id"))).iterator();
				NodeJoin join = stored.hasNext() ? stored.next() : new NodeJoin();
				join.setFromJSONObject(joinApi);
				join.save(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Keeps the time of this sync; checkNotifications asks only for what was edited after it.
	 */
	public void saveLastTime() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored in seconds; checkNotifications sends it unchanged as the time parameter.
		p.edit().putLong("lastTime", System.currentTimeMillis() / 1000).commit();
	}

	/**
	 * Stored businesses of the center on the floor; for a category above 0 only those joined to
	 * it (join_id1 the business, join_id2 the category).
	 */
	public ArrayList<Node> getMapBusiness(Node center, int floor, int category) {
		// joined collects the business ids linked to the category; with category 0 the check below
		// does not consult it.
		List<Integer> joined = new ArrayList<Integer>();
		for (NodeJoin join : NodeJoin.objects(context).filter(new Filter().is("join_id2", category))) {
			joined.add(join.getJoinId1());
		}
		// Matches stored nodes of type business whose node_pid is the center's id, on the given
		// floor, sorted by node_name.
		Filter filter = new Filter().is("node_type", "business").is("node_pid", center.getNodeId())
				.is("node_floor", floor);
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (Node node : Node.objects(context).filter(filter).orderBy("node_name")) {
			// Category 0 keeps every business on the floor; any other category keeps only the ids
			// in joined.
			if (category == 0 || joined.contains(node.getNodeId())) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	public boolean checkNotifications(int centerId, boolean all) {
		// The center is looked up among the stored nodes by node_id; if none is stored, the result
		// is false and no request is made.
		Iterator<Node> centers = Node.objects(context).filter(new Filter().is("node_id", centerId))
				.iterator();
		return centers.hasNext() && checkNotifications(centers.next(), all);
	}

	/**
	 * Fetches and stores the center's news and discounts of the chosen types into
	 * notificationsNodes: all of them, or only those edited since the last saved time, which are
	 * then told in one notification.
	 */
	public boolean checkNotifications(Node center, boolean all) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference holds the list of types sent as the type parameter, news,discounts by
		// default; the value none turns checks off.
		String type = p.getString("notificationType", "news,discounts");
		if (center == null || type.equals("none")) {
			return false;
		}
		String url = Constants.API_URL + Constants.API_URL_NOTIFICATIONS + center.getNodeId()
				+ "?type=" + type;
		// Without all, the saved lastTime is sent as time, and 0 is sent when no time was ever
		// saved.
		if (!all) {
			url += "&time=" + p.getLong("lastTime", 0);
		}
		notificationsNodes = saveNodes(url);
		if (notificationsNodes == null) {
			return false;
		}
		// Only the incremental check notifies, and only when something came back; the full check
		// just fills notificationsNodes.
		if (!all && notificationsNodes.size() > 0) {
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					new Intent(context, NotificationsActivity.class), 0);
			// One notification covers all new items: the title holds their count, the text holds
			// the first node's name, and a tap opens NotificationsActivity and dismisses it.
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Nové podujatia a zľavy (" + notificationsNodes.size() + ")")
					.setContentText(notificationsNodes.get(0).getName())
					.setContentIntent(intent).setAutoCancel(true).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(1, notification);
			// The time moves forward only after a notification, so a check that found nothing asks
			// again from the same time next hour.
			saveLastTime();
		}
		return true;
	}

	public void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first run is one hour from now, then every hour; RTC_WAKEUP wakes the device to
		// deliver the broadcast.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, getAlarmIntent(context));
	}

	public void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent(context));
	}

	private PendingIntent getAlarmIntent(Context context) {
		// Uses the same request code and intent each time, so cancelAlarm gets a PendingIntent
		// equal to the one setAlarm scheduled, and a second setAlarm replaces the first.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, CheckNotificationsAlarm.class), 0);
	}

	/**
	 * Stores each node of the answer, updating the stored one with the same node_id; null when no
	 * good answer came.
	 */
	private List<Node> saveNodes(String url) {
		JSONArray data = getData(url);
		if (data == null) {
			return null;
		}
		List<Node> nodes = new ArrayList<Node>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject nodeApi = data.getJSONObject(i);
				// The API's node_id identifies the stored row. The first match is reused, and its
				// mId makes save update that row.
				Iterator<Node> stored = Node.objects(context)
						.filter(new Filter().is("node_id", nodeApi.getInt("node_id"))).iterator();
				Node node = stored.hasNext() ? stored.next() : new Node();
				node.setFromJSONObject(nodeApi);
				node.save(context);
				// Added after saving, so each node in the list carries its row id.
				nodes.add(node);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return nodes;
	}

	/**
	 * The "data" array of the answer, fetched blocking as MyMapActivity.run does.
	 */
	private JSONArray getData(String url) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class);
		aq.sync(cb);
		JSONObject json = cb.getResult();
		// getResult is null when the request or its parsing failed, and optJSONArray gives null
		// when data is missing or is not an array.
		return json == null ? null : json.optJSONArray("data");
	}
}
