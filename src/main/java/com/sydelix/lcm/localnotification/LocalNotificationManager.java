package com.sydelix.lcm.localnotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with AlarmManager (RTC_WAKEUP). Each requestCode has one
 * broadcast PendingIntent to LocalNotificationReceiver, so setting a code again replaces its
 * alarm. The codes set are kept in SharedPreferences so removeAllNotification can cancel them
 * after a restart. Times are in the device's time zone, at second 0.
 */
public class LocalNotificationManager {
	static final String TAG = "LocalNotification";

	static final String EXTRA_REQUEST_CODE = "requestCode";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_TEXT = "text";
	static final String EXTRA_ICON_ID = "iconId";

	private static final String PREFS_NAME = "local_notification";
	private static final String PREFS_KEY_CODES = "requestCodes";

	/** Fires once at the next hour:minute: today if that is still ahead, else tomorrow. */
	public static void setOnce(Context context, int requestCode, LocalNotification notification) {
		long triggerAt = nextTime(notification.hour, notification.minute).getTimeInMillis();
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAt,
				createPendingIntent(context, requestCode, notification));
		rememberCode(context, requestCode);
		Log.d(TAG, "setOnce " + requestCode + " at " + triggerAt);
	}

	/** Fires every day, first at the next hour:minute. */
	public static void setRepeatingEveryDay(Context context, int requestCode, LocalNotification notification) {
		setRepeatingEveryDay(context, requestCode, notification, 0);
	}

	/** Fires every day, first at the next hour:minute plus day days. */
	public static void setRepeatingEveryDay(Context context, int requestCode, LocalNotification notification, int day) {
		Calendar first = nextTime(notification.hour, notification.minute);
		first.add(Calendar.DAY_OF_MONTH, day);
		setRepeating(context, requestCode, notification, first.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
	}

	/**
	 * Fires every week on dayOfWeek (Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday) at
	 * hour:minute, first at the next such time. Any other dayOfWeek is logged and nothing is set.
	 */
	public static void setRepeatingDayOfWeek(Context context, int requestCode, int dayOfWeek, LocalNotification notification) {
		if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
			Log.w(TAG, "setRepeatingDayOfWeek: invalid dayOfWeek " + dayOfWeek);
			return;
		}
		Calendar now = Calendar.getInstance();
		Calendar first = atTimeOfDay(now, notification.hour, notification.minute);
		first.add(Calendar.DAY_OF_MONTH, (dayOfWeek - first.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		if (!first.after(now)) {
			first.add(Calendar.DAY_OF_MONTH, 7);
		}
		setRepeating(context, requestCode, notification, first.getTimeInMillis(), 7 * AlarmManager.INTERVAL_DAY);
	}

	/** Cancels every alarm set here and every notification shown for them, and forgets the codes. */
	public static void removeAllNotification(Context context) {
		AlarmManager alarmManager = getAlarmManager(context);
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String code : getCodes(context)) {
			int requestCode = Integer.parseInt(code);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
					new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			notificationManager.cancel(requestCode);
		}
		getPrefs(context).edit().remove(PREFS_KEY_CODES).apply();
		Log.d(TAG, "removeAllNotification");
	}

	private static void setRepeating(Context context, int requestCode, LocalNotification notification,
			long triggerAt, long interval) {
		getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval,
				createPendingIntent(context, requestCode, notification));
		rememberCode(context, requestCode);
		Log.d(TAG, "setRepeating " + requestCode + " at " + triggerAt + " every " + interval + " ms");
	}

	/** Today at hour:minute:00.000 if that is after now, else the same time tomorrow. */
	private static Calendar nextTime(int hour, int minute) {
		Calendar now = Calendar.getInstance();
		Calendar next = atTimeOfDay(now, hour, minute);
		if (!next.after(now)) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next;
	}

	private static Calendar atTimeOfDay(Calendar day, int hour, int minute) {
		Calendar calendar = (Calendar) day.clone();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static PendingIntent createPendingIntent(Context context, int requestCode, LocalNotification notification) {
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
		intent.putExtra(EXTRA_TITLE, notification.title);
		intent.putExtra(EXTRA_TEXT, notification.text);
		intent.putExtra(EXTRA_ICON_ID, notification.iconId);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static Set<String> getCodes(Context context) {
		return new HashSet<String>(getPrefs(context).getStringSet(PREFS_KEY_CODES, new HashSet<String>()));
	}

	private static void rememberCode(Context context, int requestCode) {
		Set<String> codes = getCodes(context);
		codes.add(String.valueOf(requestCode));
		getPrefs(context).edit().putStringSet(PREFS_KEY_CODES, codes).apply();
	}
}
