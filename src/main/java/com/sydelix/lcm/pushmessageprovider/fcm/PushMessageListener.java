package com.sydelix.lcm.pushmessageprovider.fcm;

/**
 * Push message events, handed over by LCMFirebaseMessagingReceiver. The game developer implements
 * it and passes it to FCMPushMessageProvider.initPushNotification.
 */
public interface PushMessageListener {

	/**
	 * A device token was fetched (a null token is not reported). Called on a background thread.
	 */
	void onDeviceTokenRefresh(String token);

	/**
	 * A message with a data payload arrived while the app was in the foreground.
	 */
	void onMessageReceived(String from, String message, String extras);

	void onMessageSent(String msgId);

	/**
	 * @param error the text of the send error
	 */
	void onSendError(String msgId, String error);

	void onDeletedMessages();
}
