/*
 * Tests notification settings, the hourly alarm and the check for new items. All of them share
 * default preferences: notificationEnabled, notificationType (a comma-separated list or "none"),
 * notificationCenter (which falls back to "center"), and lastTime, the point that new items are
 * counted from. chooseCentres must run before a check so that centre 1 and an early enough
 * lastTime are set. expectOneNotificationOfCentre1 asserts one notification and then resets both
 * the notifications and lastTime, so the same event can be reported again by the next trigger.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.androidquery.AQuery;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import sk.nordenor.zocmax.model.Node;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/** 2026-12-02 00:00 UTC: of centre 1, only the event "Detský deň" is newer. */
	private static final long LAST_SYNC = 1796169600L;

	private MyApplication app;
	private SharedPreferences p;
	private AlarmManager alarms;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		Api.start();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		p = PreferenceManager.getDefaultSharedPreferences(app);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	/** Centre 5 chosen in the app, centre 1 for notifications, synced before LAST_SYNC. */
	private void chooseCentres() throws Exception {
		Api.background(() -> new Synchronisation(app, new AQuery(app)).syncCenters());
		// These values are written after syncCenters, so they are the ones the checks read.
		p.edit().putInt("center", 5).putInt("notificationCenter", 1).putLong("lastTime", LAST_SYNC).commit();
	}

	private void expectOneNotificationOfCentre1() throws Exception {
		Api.waitFor(() -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		// The notification text is the name of the new event.
		assertEquals("Detský deň", notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens NotificationsActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationsActivity.class.getName(), open.getComponent().getClassName());
		// A completed check moves lastTime forward.
		assertTrue(p.getLong("lastTime", 0) > LAST_SYNC);
		manager.cancelAll();
		// Putting lastTime back makes the event new again for the next trigger.
		p.edit().putLong("lastTime", LAST_SYNC).commit();
	}

	@Test
	public void settingsShowTheStoredChoicesAndSaveEachChange() {
		// The stored choices are written before the screen opens. Centre 6 must be preselected in
		// the spinner.
		p.edit().putInt("notificationEnabled", 0).putString("notificationType", "discounts")
				.putInt("notificationCenter", 6).commit();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		CheckBox enabled = (CheckBox) settings.findViewById(R.id.notificationEnabled);
		CheckBox news = (CheckBox) settings.findViewById(R.id.notificationTypeNews);
		Spinner center = (Spinner) settings.findViewById(R.id.notificationCenter);
		assertFalse(enabled.isChecked());
		assertFalse(news.isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.notificationTypeDiscounts)).isChecked());
		assertEquals("ZOC MAX Nitra", center.getSelectedItem());

		news.performClick();
		// Checking news puts it in front of the stored type: "news,discounts".
		assertEquals("news,discounts", p.getString("notificationType", null));
		enabled.performClick();
		assertEquals(1, p.getInt("notificationEnabled", 0));
		center.setSelection(3);
		// The spinner reports the selection through the main looper, so idling it lets position 3
		// be saved as centre 7.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(7, p.getInt("notificationCenter", 0));

		// With notificationCenter removed, the spinner falls back to the app's own centre, 1.
		p.edit().remove("notificationCenter").putInt("center", 1).commit();
		Spinner fallback = (Spinner) Robolectric.setupActivity(SettingsActivity.class)
				.findViewById(R.id.notificationCenter);
		assertEquals("ZOC MAX Trnava", fallback.getSelectedItem());
	}

	@Test
	public void mainMenuSyncSetsTheAlarmOnAndCancelsItOff() throws Exception {
		Api.mainMenu(5);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// Syncing from the main menu schedules a repeating hourly alarm that is aimed at
		// CheckNotificationsAlarm.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		assertEquals(CheckNotificationsAlarm.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		p.edit().putInt("notificationEnabled", 0).commit();
		Robolectric.setupActivity(IndexActivity.class);
		// With notifications disabled, opening the main menu again cancels the alarm, but not
		// synchronously.
		Api.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() == null);
	}

	@Test
	public void alarmBootAndServiceCheckTheChosenCentreAndTellWhatIsNew() throws Exception {
		chooseCentres();
		new Synchronisation(app, new AQuery(app)).setAlarm(app);
		// Sending the alarm's intent directly stands in for the alarm going off.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		expectOneNotificationOfCentre1();

		// The boot broadcast runs the same check.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		expectOneNotificationOfCentre1();

		Robolectric.buildService(CheckNotificationsService.class).create().startCommand(0, 1);
		expectOneNotificationOfCentre1();
		// The test waits for the service's workers to finish.
		Api.waitForWorkers(CheckNotificationsService.class);
	}

	@Test
	public void nothingNewOrTypeNoneTellsNothing() throws Exception {
		chooseCentres();
		Synchronisation sync = new Synchronisation(app, new AQuery(app));
		// saveLastTime moves lastTime forward, so the check finds nothing, yet it still returns
		// true with an empty list.
		sync.saveLastTime();
		assertTrue(Api.background(() -> sync.checkNotifications(1, false)));
		assertEquals(0, sync.notificationsNodes.size());

		p.edit().putString("notificationType", "none").putLong("lastTime", LAST_SYNC).commit();
		// The type "none" makes the check return false.
		assertFalse(Api.background(() -> sync.checkNotifications(1, false)));

		p.edit().putString("notificationType", "discounts").commit();
		// With true as the second argument, the found discount is only collected into
		// notificationsNodes and no notification is posted.
		assertTrue(Api.background(() -> sync.checkNotifications(1, true)));
		assertEquals("Káva za polovicu", sync.notificationsNodes.get(0).getName());
		assertEquals(0, notifications.size());
	}

	@Test
	public void notificationsScreenListsTheCentresEventsAndDiscounts() throws Exception {
		chooseCentres();
		NotificationsActivity screen = Robolectric.setupActivity(NotificationsActivity.class);
		// The screen loads in the background. Its four nodes, two events and two discounts, come
		// in id order.
		Api.waitFor(() -> screen.nodes.size() == 4);
		List<Node> nodes = screen.nodes;
		assertEquals(List.of(201, 202, 301, 302), List.of(nodes.get(0).getNodeId(), nodes.get(1).getNodeId(),
				nodes.get(2).getNodeId(), nodes.get(3).getNodeId()));
		// List position 2 is node 301.
		screen.getListView().performItemClick(null, 2, 2);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(301, detail.getIntExtra("node_id", 0));
		// The detail screen must be able to open from that intent.
		Robolectric.buildActivity(DetailActivity.class, detail).setup();
	}
}
