/*
 * Turns an alarm broadcast from LocalNotificationManager into a shown notification. It reads back
 * the extras the manager put into the intent, makes sure the channel exists on Android 8 and
 * later, and posts the notification under the request code, the same id that removeAllNotification
 * cancels.
 */
package com.sydelix.lcm.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Receives the alarms set by LocalNotificationManager and shows the notification carried in the
 * intent extras, with the requestCode as notification id. Tapping it opens the app's launcher
 * activity.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		int requestCode = intent.getIntExtra(LocalNotificationManager.EXTRA_REQUEST_CODE, 0);
		String title = intent.getStringExtra(LocalNotificationManager.EXTRA_TITLE);
		String text = intent.getStringExtra(LocalNotificationManager.EXTRA_TEXT);
		int iconId = intent.getIntExtra(LocalNotificationManager.EXTRA_ICON_ID, 0);
		if (iconId == 0) {
			// A notification without a valid small icon is rejected; use the app's icon.
			iconId = context.getApplicationInfo().icon;
		}

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from API 26 on; creating one that already exists only updates its name,
		// so doing it on each alarm keeps the name in step with the app label.
		if (Build.VERSION.SDK_INT >= 26) {
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
		}

		// Below API 26 the builder ignores the channel id.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setSmallIcon(iconId);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null) {
			// Each request code has its own activity PendingIntent; FLAG_UPDATE_CURRENT reuses the
			// one left by an earlier alarm of the same code.
			builder.setContentIntent(PendingIntent.getActivity(context, requestCode, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		Notification notification = builder.build();
		// Posting under the request code replaces a notification of the same code that is still
		// shown, instead of adding a second one.
		notificationManager.notify(requestCode, notification);
		Log.d(LocalNotificationManager.TAG, "shown " + requestCode + ": " + title);
	}
}
