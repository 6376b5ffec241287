/*
 * Receives GCM callbacks from Google Play services and passes them on. Deleted, sent and
 * send-error events go out as lcm.gcm actions on the app's LocalBroadcastManager, where the
 * receiver that GCMPushMessageProvider registers hands them to the listener. An incoming message
 * takes one of two paths. If GcmProviderUtil reports the app in the foreground, the message is
 * broadcast with from, message and extras. Otherwise a status bar notification is posted under a
 * random id, and the same id, message and extras are saved through GCMDBHelper.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.sydelix.lcm.pushmessageprovider.gcm.util.GcmProviderUtil;
import com.google.android.gms.gcm.GcmListenerService;

public class LCMGcmListenerService extends GcmListenerService {

	private static final String TAG = LCMGcmListenerService.class.getSimpleName();

	/**
	 * Created in onCreate; onMessageReceived rebuilds it if it is null.
	 */
	private GCMDBHelper dbHelper;

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
		PMPLog.d(TAG, "onDeletedMessages()");
		Intent i = new Intent();
		i.setPackage(getPackageName());
		i.setAction(LCMGcmListenerReceiver.GCM_ACTION_DELETED_MESSAGE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);
		PMPLog.d(TAG, "onMessageReceived()");
		// A missing "extras" or "message" key gives null, which is passed on unchanged to the
		// broadcast or the notification.
		String extras = data.getString("extras");
		String message = data.getString("message");

		PMPLog.d(TAG, "From: " + from);
		PMPLog.d(TAG, "Extras: " + extras);
		PMPLog.d(TAG, "Message: " + message);

		if (GcmProviderUtil.isAppRunningForeground(getApplicationContext())) {
			Intent i = new Intent();
			i.setPackage(getPackageName());
			i.setAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_RECEIVED);
			i.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_FROM, from);
			i.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_EXTRAS, extras);
			i.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_MESSAGE, message);
			// If no receiver is registered at this moment, the message reaches no listener and is
			// neither shown nor stored.
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		} else {
			// Generate a random int between 1 to INTEGER.MAX_VALUE
			int notificationId = GcmProviderUtil.genRandomInt(1, Integer.MAX_VALUE);
			// The id has to be at least 1 because GCMDBHelper.insert rejects smaller ids. It also
			// serves as the notification id and the PendingIntent request code, so if a random
			// value repeats, the earlier notification is replaced.
			showStatusBarNotification(notificationId, from, message, extras);
			// insert into db
			if (dbHelper == null) {
				dbHelper = new GCMDBHelper(getApplicationContext());
			}
			// The notification is already posted before this insert runs, so an exception here
			// does not withdraw it.
			dbHelper.insert(notificationId, message, extras);
		}
	}

	@Override
	public void onMessageSent(String msgId) {
		super.onMessageSent(msgId);
		PMPLog.d(TAG, "onMessageSent()");
		PMPLog.d(TAG, "msgId: " + msgId);
		Intent i = new Intent();
		i.setPackage(getPackageName());
		i.setAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_SENT);
		i.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_MSGID, msgId);
		// The msgId extra lets the receiver call onMessageSent with the same id.
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public void onSendError(String msgId, String error) {
		super.onSendError(msgId, error);
		PMPLog.d(TAG, "onSendError()");
		PMPLog.d(TAG, "msgId: " + msgId + "\nerror: " + error);

		Intent i = new Intent();
		i.setPackage(getPackageName());
		i.setAction(LCMGcmListenerReceiver.GCM_ACTION_SENT_ERROR);
		i.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_MSGID, msgId);
		i.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_ERROR, error);
		// The msgId and error extras are read back by the receiver under the same keys and passed
		// to onSendError.
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PMPLog.i(TAG, "onCreate()");
		// The SQLiteOpenHelper constructor does not open the database; insert opens it on its
		// first getWritableDatabase call.
		dbHelper = new GCMDBHelper(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PMPLog.i(TAG, "onDestroy()");
	}

	/**
	 * Put the message into a notification and post it.
	 * 
	 * @param notificationId
	 *            Id of the notification.
	 * @param from
	 *            GCM sender id.
	 * @param message
	 *            Message to be displayed.
	 * @param extras
	 *            Extras of the message.
	 */
	private void showStatusBarNotification(int notificationId, String from, String message, String extras) {
		PMPLog.d(TAG, "Show notification on status bar!");
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// The app's launcher icon is used as the default small icon and as the source of the large
		// icon bitmap.
		ApplicationInfo appInfo = getApplicationInfo();
		// Small Icon
		int smallIcon = appInfo.icon;
		// Large Icon
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), smallIcon);

		// smaller icon
		int lcmIcon = getResources().getIdentifier("lcm_dena_small_icon", "drawable", getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and then the app icon stays as
		// the small icon.
		if (lcmIcon != 0) {
			smallIcon = lcmIcon;
		} else {
			PMPLog.i(TAG, "not found smaller icon");
		}

		// Small icon background color
		int colorId = getResources().getIdentifier("lcm_notification_accent_color", "color", getPackageName());
		// Application name as title and ticker text
		CharSequence appLabel = GcmProviderUtil.getApplicationName(this);
		// Ticker Text
		CharSequence tickerText = appLabel;
		// When to trigger Notification
		long when = System.currentTimeMillis();

		// Launch activity which start activity intent filter contains
		// android.intent.action.MAIN and android.intent.category.LAUNCHER
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// An activity matches only if its intent filter lists every category added here, including
		// this custom one.
		intent.addCategory("com.sydelix.lcm.category.LAUNCHER");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The launched activity can read this id from its extras to match the notification that
		// opened it.
		bundle.putInt("notificationId", notificationId);
		intent.putExtras(bundle);
		// Intents that differ only in extras would share one PendingIntent, so using
		// notificationId as the request code keeps one per notification. FLAG_ONE_SHOT lets it
		// fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setSmallIcon(smallIcon);
		mBuilder.setLargeIcon(largeIcon);

		// getColor with a Theme argument exists only from API 23, so older devices get no accent
		// color. A colorId of 0 means the color resource was not found.
		if (colorId != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int smallIconBackgroundColor = getResources().getColor(colorId, getTheme());
			mBuilder.setColor(smallIconBackgroundColor);
		}

		mBuilder.setTicker(tickerText);
		mBuilder.setWhen(when);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContentTitle(appLabel);
		mBuilder.setContentText(message);
		mBuilder.setPriority(Notification.PRIORITY_MAX);

		// sound
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(sound);

		// sound, vibrate and lights
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		Notification notification = mBuilder.build();
		// Posting with an id that is already shown replaces that notification.
		mNotificationManager.notify(notificationId, notification);
	}
}
