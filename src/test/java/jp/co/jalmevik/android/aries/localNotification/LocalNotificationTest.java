/*
 * Tests the local notification bridge on Robolectric. Helper methods build JSON lists and pass
 * them to LocalNotificationUnityBridge. The scheduled alarms, the JSON saved in shared preferences
 * and the posted notifications are then checked against fire dates computed separately with
 * Calendar. Each test starts with a time zone that has time left in the year, a reset manager
 * singleton and a launched activity; tearDown restores the original zone.
 */
package jp.co.jalmevik.android.aries.localNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import jp.co.jalmevik.android.aries.purchase.activity.UnityPlayerNativeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	/**
	 * Read when the test object is created, before setUp changes the default zone, so tearDown can
	 * put the original back.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();
	private Context context;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// Fire dates are this year's only: a zone with at least two hours of the year left keeps
		// the tests meaningful on December 31st too.
		for (String zone : new String[] {"UTC", "Etc/GMT+12"}) {
			TimeZone.setDefault(TimeZone.getTimeZone(zone));
			Calendar end = Calendar.getInstance();
			end.set(end.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, 0, 0, 0);
			if (end.getTimeInMillis() - System.currentTimeMillis() > 2 * 3600 * 1000L) {
				break;
			}
		}
		// A new process: the manager singleton starts over.
		Field instance = LocalNotificationManager.class.getDeclaredField("mLocalNotificationManager");
		instance.setAccessible(true);
		instance.set(null, null);
		// Launching the activity sets UnityPlayer.currentActivity, which is where
		// LocalNotificationUtil gets its context.
		Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// capBoundsAndRepeatCutTheFireDates calls init(3) and expects three dates, so this
		// argument acts as the cap. A value of 1000 leaves a whole year of daily dates uncut.
		LocalNotificationUnityBridge.init(1000);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	private static String entry(String id, String time, boolean repeat, String extra) {
		// extra is pasted after repeat without quoting, so it must be empty or begin with a comma
		// followed by more key-value pairs.
		return "{\"id\":\"" + id + "\",\"title\":\"T " + id + "\",\"body\":\"B " + id
				+ "\",\"sound\":\"default\",\"s_icon\":\"pw_notification\",\"time\":\"" + time
				+ "\",\"repeat\":" + repeat + extra + "}";
	}

	private static String list(String... entries) {
		return "{\"localNotifications\":[" + String.join(",", entries) + "]}";
	}

	/** A crontab "minute hour * * *" for now plus the given minutes, with that day's time. */
	private static Calendar later(int minutes) {
		// Seconds and milliseconds are zeroed because fire dates fall on whole minutes.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static String dailyTime(Calendar at) {
		// Minute comes before hour, matching crontab field order.
		return at.get(Calendar.MINUTE) + " " + at.get(Calendar.HOUR_OF_DAY) + " * * *";
	}

	/** Every day of this year at that time of day, later than now, computed with Calendar alone. */
	private static List<Long> daily(Calendar at) {
		List<Long> times = new ArrayList<>();
		// This starts from today's date even when later() crossed midnight. Today's time is then
		// already past and filtered out, so the list is the same.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		cal.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Steps one day at a time until the year changes, giving at most one entry per remaining
		// day.
		for (; cal.get(Calendar.YEAR) == year; cal.add(Calendar.DAY_OF_MONTH, 1)) {
			if (cal.getTimeInMillis() > System.currentTimeMillis()) {
				times.add(cal.getTimeInMillis());
			}
		}
		return times;
	}

	private List<Long> triggerTimes() {
		List<Long> times = new ArrayList<>();
		// Sorted because the tests do not depend on the order in which alarms were registered.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			times.add(alarm.getTriggerAtMs());
		}
		Collections.sort(times);
		return times;
	}

	private String stored() {
		return context.getSharedPreferences(CommonValues.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(CommonValues.PREFERENCES_KEY, null);
	}

	/** The saved fire dates of one id, or null when it is not saved. */
	private List<Long> storedFireDates(String id) throws Exception {
		JSONArray saved = new JSONObject(stored()).getJSONArray("localNotifications");
		for (int i = 0; i < saved.length(); i++) {
			if (saved.getJSONObject(i).getString("id").equals(id)) {
				JSONArray dates = saved.getJSONObject(i).getJSONArray("fireDateList");
				List<Long> times = new ArrayList<>();
				for (int j = 0; j < dates.length(); j++) {
					times.add(dates.getLong(j));
				}
				return times;
			}
		}
		return null;
	}

	@Test
	public void schedulesEachFutureFireDateAndSkipsInvalidEntries() throws Exception {
		// Sixty and sixty-one minutes ahead, so the two entries never share a fire time.
		Calendar daily = later(60);
		Calendar once = later(61);
		// The entry with an empty id and the one with a non-numeric minute field must get no alarm
		// and must not be saved, which leaves two saved entries.
		LocalNotificationUnityBridge.setLocalNotification(list(
				entry("daily", dailyTime(daily), true, ""),
				entry("once", dailyTime(once), false, ""),
				entry("", dailyTime(daily), true, ""),
				entry("broken", "x 9 * * *", true, "")));

		// Expected alarms are every remaining day of the daily entry plus only the first date of
		// the non-repeating one.
		List<Long> expected = new ArrayList<>(daily(daily));
		expected.add(daily(once).get(0));
		Collections.sort(expected);
		assertEquals(expected, triggerTimes());
		assertEquals(daily(daily), storedFireDates("daily"));
		assertEquals(daily(once).subList(0, 1), storedFireDates("once"));
		assertEquals(2, new JSONObject(stored()).getJSONArray("localNotifications").length());
	}

	@Test
	public void capBoundsAndRepeatCutTheFireDates() throws Exception {
		LocalNotificationUnityBridge.init(3);
		long before = System.currentTimeMillis();
		// start is ten minutes ahead, in seconds. The window from start to start+119 spans 120
		// seconds, so exactly two whole minutes fall inside it.
		long start = before / 1000 + 600;
		LocalNotificationUnityBridge.setLocalNotification(list(
				entry("capped", "* * * * *", true, ""),
				entry("bounded", "* * * * *", true, ",\"start\":" + start + ",\"end\":" + (start + 119)),
				entry("once", "* * * * *", false, "")));

		long after = System.currentTimeMillis();
		List<Long> capped = storedFireDates("capped");
		assertEquals(3, capped.size());
		// The first whole minute after the call is at most one minute past the time the call
		// returned.
		assertTrue(capped.get(0) > before && capped.get(0) <= after + 60_000);
		assertEquals(60_000L, capped.get(1) - capped.get(0));
		assertEquals(60_000L, capped.get(2) - capped.get(1));
		List<Long> bounded = storedFireDates("bounded");
		assertEquals(2, bounded.size());
		assertTrue(bounded.get(0) >= start * 1000 && bounded.get(1) <= (start + 119) * 1000);
		List<Long> once = storedFireDates("once");
		assertEquals(1, once.size());
		assertTrue(once.get(0) > before && once.get(0) <= after + 60_000);
	}

	@Test
	public void removeCancelsOneEntryAndRemoveAllEmptiesStorage() throws Exception {
		Calendar first = later(60);
		Calendar second = later(61);
		LocalNotificationUnityBridge.setLocalNotification(list(
				entry("first", dailyTime(first), true, ""), entry("second", dailyTime(second), true, "")));

		// Removing one id must cancel only its alarms and delete only its saved entry.
		LocalNotificationUnityBridge.removeLocalNotification("first");
		assertEquals(daily(second), triggerTimes());
		assertEquals(null, storedFireDates("first"));
		assertEquals(daily(second), storedFireDates("second"));

		LocalNotificationUnityBridge.removeAllLocalNotifications();
		assertEquals(Collections.emptyList(), triggerTimes());
		// removeAll saves an empty string rather than deleting the key.
		assertEquals("", stored());
	}

	@Test
	public void alarmPostsTheNotification() throws Exception {
		LocalNotificationUnityBridge.setLocalNotification(list(entry("once", dailyTime(later(60)), false, "")));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);

		// Sending the PendingIntent and then idling the main looper delivers the broadcast that
		// posts the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up with the entry id as its tag and the trigger time in
		// seconds, cast to int, as its id.
		Notification notification = shadowOf(manager).getNotification("once", (int) (alarm.getTriggerAtMs() / 1000));
		assertEquals("T once", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("B once", notification.extras.getString(Notification.EXTRA_TEXT));
		// The s_icon name must resolve to a drawable in this package.
		int icon = context.getResources().getIdentifier("pw_notification", "drawable", context.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, notification.getSmallIcon().getResId());
	}

	@Test
	public void entriesDueInTheSameSecondKeepTheirOwnAlarmAndNotification() throws Exception {
		// Both entries fire in the same second, so their notification ids match and only the tag
		// tells them apart.
		Calendar at = later(60);
		LocalNotificationUnityBridge.setLocalNotification(list(
				entry("one", dailyTime(at), false, ""), entry("two", dailyTime(at), false, "")));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).size());
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Neither entry's PendingIntent may be cancelled by the other's, so each notification
			// keeps its own.
			assertFalse(shadowOf(notification.contentIntent).isCanceled());
		}

		// Removing one entry must also clear its posted notification, leaving the other entry's
		// alarm and notification.
		LocalNotificationUnityBridge.removeLocalNotification("one");
		assertEquals(daily(at).subList(0, 1), triggerTimes());
		assertEquals(1, shadowOf(manager).size());
		assertEquals("T two", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void bootRegistersTheStoredAlarmsAgain() throws Exception {
		long now = System.currentTimeMillis();
		// The saved fireDateList takes precedence over the time field. Its past date gets no alarm
		// at boot but stays in storage.
		String saved = list(entry("kept", "0 9 * * *", true,
				",\"fireDateList\":[" + (now - 3_600_000) + "," + (now + 3_600_000) + "," + (now + 7_200_000) + "]"));
		context.getSharedPreferences(CommonValues.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(CommonValues.PREFERENCES_KEY, saved).commit();

		// The boot broadcast is expected to register alarms again from the saved data alone.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<Long> expected = new ArrayList<>();
		expected.add(now + 3_600_000);
		expected.add(now + 7_200_000);
		assertEquals(expected, triggerTimes());
		assertEquals(3, storedFireDates("kept").size());
	}
}
