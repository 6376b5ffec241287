package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns local broadcasts from the GCM services into PushMessageListener calls. Unknown actions
 * fall through the switch and are ignored.
 */
public class LCMGcmListenerReceiver extends BroadcastReceiver {

	private static final String TAG = LCMGcmListenerReceiver.class.getSimpleName();

	public static final String GCM_ACTION_TOKEN_REFRESH = "lcm.gcm.action.token_refresh";
	/**
	 * When a GCM server cannot send queued up messages to the device because it
	 * hasn't connected within a period of time, it drops the
	 * messages and sends a deleted messages callback instead. When the
	 * deleted_messages callback is received, checkin to your server to download
	 * the full list of messages you missed is recommended when such a callback
	 * is received.
	 */
	public static final String GCM_ACTION_DELETED_MESSAGE = "lcm.gcm.action.deleted_message";
	/**
	 * Invoked after send messages is succeed.
	 */
	public static final String GCM_ACTION_MESSAGE_SENT = "lcm.gcm.action.message_sent";

	/**
	 * Invoked when sending a message failed.
	 */
	public static final String GCM_ACTION_SENT_ERROR = "lcm.gcm.action.sent_error";

	public static final String GCM_ACTION_MESSAGE_RECEIVED = "lcm.gcm.action.message_received";

	public static final String EXTRA_KEY_DEVICE_TOKEN = "extra_device_token";

	public static final String EXTRA_KEY_FROM = "extra_from";
	public static final String EXTRA_KEY_EXTRAS = "extra_extras";
	public static final String EXTRA_KEY_MESSAGE = "extra_message";

	public static final String EXTRA_KEY_MSGID = "extra_msgId";
	public static final String EXTRA_KEY_ERROR = "extra_error";

	private String projectNumber;

	private PushMessageListener listener;

	public LCMGcmListenerReceiver(String projectNumber, PushMessageListener listener) {
		this.listener = listener;
		this.projectNumber = projectNumber;
	}

	private String deviceToken;
	private String extra;
	private String message;
	private String msgId;
	private String error;
	private String from;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		PMPLog.i(TAG, "action:" + action);
		// An empty action or a null listener drops the broadcast without notice.
		if (!TextUtils.isEmpty(action)) {
			if (listener != null) {
				switch (action) {
				case GCM_ACTION_TOKEN_REFRESH:
					deviceToken = intent.getStringExtra(EXTRA_KEY_DEVICE_TOKEN);

					// Fetch the token off the main thread
					ExecutorService es = Executors.newCachedThreadPool();
					es.execute(new Runnable() {

						@Override
						public void run() {

							InstanceID instanceID = InstanceID.getInstance(context);
							String token;
							try {
								// projectNumber is the sender id. onDeviceTokenRefresh therefore
								// runs on a pool thread, not the main thread.
								token = instanceID.getToken(projectNumber, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
								listener.onDeviceTokenRefresh(token);
							} catch (IOException e) {
								// On failure the listener is never told, and no retry happens
								// here.
								e.printStackTrace();
							}
						}
					});

					break;
				case GCM_ACTION_DELETED_MESSAGE:
					listener.onDeletedMessages();
					break;
				case GCM_ACTION_MESSAGE_RECEIVED:
					from = intent.getStringExtra(EXTRA_KEY_FROM);
					extra = intent.getStringExtra(EXTRA_KEY_EXTRAS);
					message = intent.getStringExtra(EXTRA_KEY_MESSAGE);
					// Any of these extras may be null when the payload lacks the key.
					listener.onMessageReceived(from, message, extra);
					break;
				case GCM_ACTION_MESSAGE_SENT:
					msgId = intent.getStringExtra(EXTRA_KEY_MSGID);
					listener.onMessageSent(msgId);
					break;
				case GCM_ACTION_SENT_ERROR:
					msgId = intent.getStringExtra(EXTRA_KEY_MSGID);
					error = intent.getStringExtra(EXTRA_KEY_ERROR);
					listener.onSendError(msgId, error);
					break;
				}
			}
		}
	}
}
