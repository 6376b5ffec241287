/*
 * Checks that the game's local-notification requests, given to AndroidAdapter as JSON strings,
 * become RTC_WAKEUP alarms on the shadow AlarmManager and, once fired, posted notifications. Each
 * test builds a request with call and configure, reads back the single alarm through onlyAlarm,
 * and checks its trigger time with checkTime and its repeat interval directly. It then sends the
 * alarm's PendingIntent with fire and reads the notification posted under the request code. start
 * launches AppActivity before every test, and alarmManager and notificationManager read their
 * services from that activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.obtarel.utility.AndroidAdapter;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The native game's local notifications, scheduled through AndroidAdapter after AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * One day in milliseconds: the repeat intervals and every span given to checkTime are whole
     * multiples of it.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private AppActivity activity;

    @Before public void start() throws Exception {
        AppHarness.newServer();
        activity = AppHarness.launch().get();
    }

    @Test public void onceFiresAtTheNextHourAndMinute() throws Exception {
        // now is read before scheduling, so the trigger must come after it; a time already passed
        // today must land tomorrow, still within now + DAY.
        long now = System.currentTimeMillis();
        AndroidAdapter.localNotificationOnce(call(configure(11, 7, 30).put("title", "Breakfast").put("text", "Come back")));
        ScheduledAlarm alarm = onlyAlarm();
        checkTime(alarm, 7, 30, now, DAY);
        // An interval of 0 marks a one-shot alarm, unlike the daily and weekly kinds below.
        assertEquals(0, alarm.getIntervalMs());
        assertShows(fire(alarm, 11), "Breakfast", "Come back");
    }

    @Test public void everyDayRepeatsDaily() throws Exception {
        long now = System.currentTimeMillis();
        AndroidAdapter.localNotificationEveryDay(call(configure(12, 21, 5).put("title", "Raid").put("text", "Raid opens")));
        ScheduledAlarm alarm = onlyAlarm();
        checkTime(alarm, 21, 5, now, DAY);
        assertEquals(DAY, alarm.getIntervalMs());
        assertShows(fire(alarm, 12), "Raid", "Raid opens");
    }

    @Test public void dayOfWeekRepeatsWeeklyOnThatDay() throws Exception {
        long now = System.currentTimeMillis();
        // The span is 7 * DAY because the next Wednesday at 18:45 may be up to a week away.
        AndroidAdapter.localNotificationDayOfWeek(call(configure(13, 18, 45).put("dayOfWeek", Calendar.WEDNESDAY)
                .put("title", "Guild war").put("text", "Wednesday battle")));
        ScheduledAlarm alarm = onlyAlarm();
        // checkTime returns the trigger as a Calendar, so its day of week can be checked as well.
        assertEquals(Calendar.WEDNESDAY, checkTime(alarm, 18, 45, now, 7 * DAY).get(Calendar.DAY_OF_WEEK));
        assertEquals(7 * DAY, alarm.getIntervalMs());
        assertShows(fire(alarm, 13), "Guild war", "Wednesday battle");
    }

    @Test public void everyDayWithDelayStartsThatManyDaysLater() throws Exception {
        long now = System.currentTimeMillis();
        AndroidAdapter.localNotificationEveryDayWithDelay(call(configure(14, 9, 0).put("day", 2)
                .put("title", "Miss you").put("text", "Your stamina is full")));
        ScheduledAlarm alarm = onlyAlarm();
        // from is moved two days ahead: if the request is made Monday at 10:00, the trigger must
        // fall after Wednesday 10:00 and by Thursday 10:01, so Thursday 09:00 passes and Wednesday
        // 09:00 fails.
        checkTime(alarm, 9, 0, now + 2 * DAY, DAY);
        assertEquals(DAY, alarm.getIntervalMs());
        assertShows(fire(alarm, 14), "Miss you", "Your stamina is full");
    }

    @Test public void removeAllCancelsAlarmsAndShownNotifications() throws Exception {
        AndroidAdapter.localNotificationOnce(call(configure(21, 8, 0).put("title", "A").put("text", "a")));
        AndroidAdapter.localNotificationEveryDay(call(configure(22, 20, 0).put("title", "B").put("text", "b")));
        // Each of the two requests adds an alarm of its own, so the list holds two.
        List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The alarm is fired under the request code of its own PendingIntent, which is also the id
        // the notification is posted under.
        fire(alarms.get(0), shadowOf(alarms.get(0).operation).getRequestCode());
        // One notification now shows and one alarm is still pending; removeAll must clear both
        // kinds.
        assertEquals(1, shadowOf(notificationManager()).size());

        // the game may send no callback ids at all
        AndroidAdapter.localNotificationRemoveAll("{}");
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test public void configureWithoutTimeIsMidnightAndNotJsonSchedulesNothing() throws Exception {
        long now = System.currentTimeMillis();
        // configure has no hour, minute or text, so the alarm must land on the next 00:00 within a
        // day.
        AndroidAdapter.localNotificationOnce(call(new JSONObject().put("requestCode", 31).put("title", "T")));
        checkTime(onlyAlarm(), 0, 0, now, DAY);

        // Here configure is the plain string "hour=8", not JSON; it must schedule nothing, so
        // onlyAlarm still finds the single alarm with request code 31.
        AndroidAdapter.localNotificationEveryDay(new JSONObject().put("dsh_request_id_dict", new JSONObject().put("success", 7))
                .put("configure", "hour=8").toString());
        assertEquals(31, shadowOf(onlyAlarm().operation).getRequestCode());
    }

    /** The native game's request: its callback ids, and configure as a JSON string. */
    private static String call(JSONObject configure) throws Exception {
        // configure is nested as a string rather than an object, and dsh_request_id_dict carries
        // the success callback id 7.
        return new JSONObject().put("dsh_request_id_dict", new JSONObject().put("success", 7))
                .put("configure", configure.toString()).toString();
    }

    private static JSONObject configure(int requestCode, int hour, int minute) throws Exception {
        return new JSONObject().put("requestCode", requestCode).put("hour", hour).put("minute", minute);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /** The alarm wakes the device at hour:minute:00 in the time zone, after from and at most span later. */
    private static Calendar checkTime(ScheduledAlarm alarm, int hour, int minute, long from, long span) {
        // RTC_WAKEUP: the trigger is a wall-clock time that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Calendar.getInstance uses the default time zone, so hour and minute are compared in
        // local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        assertTrue(alarm.getTriggerAtMs() > from);
        // The upper bound allows one minute beyond from + span.
        assertTrue(alarm.getTriggerAtMs() <= from + span + 60000);
        return at;
    }

    /** Sends the alarm's PendingIntent as the alarm would: the notification shown for it. */
    private Notification fire(ScheduledAlarm alarm, int requestCode) throws Exception {
        // Sending the PendingIntent delivers the same broadcast the alarm would.
        alarm.operation.send();
        // A pending frame's sync barrier holds the broadcast until the clock moves on to that frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The notification is looked up by an id equal to the request code given by the caller.
        return shadowOf(notificationManager()).getNotification(requestCode);
    }

    private static void assertShows(Notification notification, String title, String text) {
        assertNotNull(notification);
        // The extras hold CharSequence values, so they are turned into String before comparing.
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
