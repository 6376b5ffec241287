package com.sydelix.lcm.localnotification;

import android.content.Context;

/**
 * One local notification: the time of day (24-hour hour and minute) it fires at, and the title,
 * text and small icon (a drawable id) it shows. LocalNotificationManager decides the day.
 */
public class LocalNotification {
	final Context context;
	final int hour;
	final int minute;
	final String title;
	final String text;
	final int iconId;

	public LocalNotification(Context context, int hour, int minute, String title, String text, int iconId) {
		this.context = context;
		this.hour = hour;
		this.minute = minute;
		this.title = title;
		this.text = text;
		this.iconId = iconId;
	}
}
