package com.sydelix.lcm.pushmessageprovider.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sydelix.lcm.pushmessageprovider.fcm.util.FcmProviderUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * LCM firebase messaging event service.
 * LCMFirebaseMessagingService is a wrapper of FirebaseMessagingService, handling some message receiving and sending events.
 *
 * When the application is running foreground:
 * received messages are broadcast within this package with action "lcm.gcm.action.message_received".
 *
 * When the application is running background:
 * onMessageReceived() will construct a notification showing on the status bar, then put messages in SQLite and waiting for querying.
 *
 * Note: this class extends to {@link FirebaseMessagingService} abstract class which inherited {@link android.app.Service}.
 */
public class LCMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = LCMFirebaseMessagingService.class.getSimpleName();

    /**
     * Created in onCreate and recreated in onMessageReceived if still null; it stores messages
     * that arrive while the app is in the background.
     */
    private FCMDBHelper dbHelper;

    /**
     * Called when messages that were sent from server have been deleted
     * before this app has retrieved them.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        PMPLog.d(TAG, "onDeletedMessages()");
        // Broadcast the event within this package.
        Intent intent = new Intent();
        // Limiting the broadcast to this app's own package keeps other apps from receiving the
        // event.
        intent.setPackage(getPackageName());
        intent.setAction("lcm.gcm.action.deleted_message");
        sendBroadcast(intent);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PMPLog.d(TAG, "onMessageReceived()");
        Map<String, String> data = remoteMessage.getData();
        // Messages with no data payload are ignored, so no broadcast, notification or database row
        // is produced for them.
        if (data.size() > 0) {
            String from = remoteMessage.getFrom();
            String extras = data.get("extras");
            String message = data.get("message");
            PMPLog.d(TAG, "From: " + from);
            PMPLog.d(TAG, "Extras: " + extras);
            PMPLog.d(TAG, "Message: " + message);
            // In the foreground the message only goes out as a broadcast and is not stored. In the
            // background it becomes a notification and a database row.
            if (FcmProviderUtil.isAppRunningForeground(getApplicationContext())) {
                // Sending message through broadcast.
                Intent intent = new Intent();
                intent.setPackage(getPackageName());
                intent.setAction("lcm.gcm.action.message_received");
                intent.putExtra("extra_from", from);
                intent.putExtra("extra_extras", extras);
                intent.putExtra("extra_message", message);
                sendBroadcast(intent);
            } else {
                // This one random id is the notification id, the PendingIntent request code and
                // the key of the stored row. Its range is 1 to Integer.MAX_VALUE, so it is never
                // zero or negative.
                int notificationId = FcmProviderUtil.genRandomInt(1, Integer.MAX_VALUE);
                // show notification on the status bar.
                showStatusBarNotification(notificationId, from, message, extras);
                // onCreate normally sets this already; the check keeps insert from running on a
                // null helper.
                if (dbHelper == null) {
                    dbHelper = new FCMDBHelper(getApplicationContext());
                }
                // save message in the database.
                dbHelper.insert(notificationId, message, extras);
            }
        }
    }

    /**
     * Called just after message is sent to the device server.
     *
     * @param msgId String representing the message id, passed in the method.
     */
    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        PMPLog.d(TAG, "onMessageSent()");
        PMPLog.d(TAG, "msgId: " + msgId);
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("lcm.gcm.action.message_sent");
        intent.putExtra("extra_msgId", msgId);
        sendBroadcast(intent);
    }

    /**
     * Called when sending a message to the device server failed.
     *
     * @param msgId String representing the message id, passed in the method.
     * @param error More information about send error.
     */
    @Override
    public void onSendError(String msgId, Exception error) {
        super.onSendError(msgId, error);
        PMPLog.d(TAG, "onSendError()");
        // error must not be null here, because getMessage is called on it.
        PMPLog.d(TAG, "msgId: " + msgId + "\nerror: " + error.getMessage());
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("lcm.gcm.action.sent_error");
        intent.putExtra("extra_msgId", msgId);
        // The error's text is put in as a String extra, which the receiver reads with getStringExtra.
        intent.putExtra("extra_error", error.getMessage());
        sendBroadcast(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        PMPLog.i(TAG, "onCreate()");
        dbHelper = new FCMDBHelper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PMPLog.i(TAG, "onDestroy()");
    }

    /**
     * Showing a notification on status bar.
     * @param notificationId A unique id of notification on status bar.
     * @param from the sender the notification comes from.
     * @param message notification message.
     * @param extras extras message of notification.
     */
    private void showStatusBarNotification(final int notificationId, String from, String message, String extras) {
        PMPLog.d(TAG, "Show notification on status bar!");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int iconId = this.getApplicationInfo().icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), iconId);
        // getIdentifier returns 0 when the app has no drawable with this name, so the app icon is
        // used as the small icon instead.
        int smallerIconId = getResources().getIdentifier("lcm_dena_small_icon","drawable",getPackageName());
        if(smallerIconId== 0) {
            PMPLog.i(TAG,"not found smaller icon");
            smallerIconId=iconId;
        }
        int colorId = getResources().getIdentifier("lcm_notification_accent_color","color", this.getPackageName());
        CharSequence tickerText = FcmProviderUtil.getApplicationName(this);
        CharSequence contentTitle = tickerText;
        CharSequence contentText = message;
        long when = System.currentTimeMillis();

        // Set "PendingIntent", The user select this notification.
        Intent notificationIntent = new Intent();
        notificationIntent.setPackage(getPackageName());
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch intent matches activities declaring both the standard launcher category and
        // this custom category.
        notificationIntent.addCategory("com.sydelix.lcm.category.LAUNCHER");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The launched activity can read this id back to find the notification and its stored row.
        bundle.putInt("notificationId", notificationId);
        notificationIntent.putExtras(bundle);
        // A separate request code per notification keeps PendingIntents from being merged, since
        // extras are ignored when they are compared. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // icon
        builder.setSmallIcon(smallerIconId);
        builder.setLargeIcon(largeIcon);

        // android 6.0 need set accent color
        if( colorId!=0 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M )
            builder.setColor(getResources().getColor(colorId, getTheme()));

        builder.setTicker(tickerText);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // play default effect sound
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notificationSound);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS
                | NotificationCompat.DEFAULT_VIBRATE);

        // build
        Notification notification = builder.build();

        // send notification to status bar
        mNotificationManager.notify(notificationId, notification);
    }

}
