package com.sydelix.lcm.pushmessageprovider.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Called by Firebase when the device token changes. It broadcasts the token refresh within this
 * package; LCMFirebaseMessagingReceiver then fetches the new token and hands it to the listener.
 */
public class LCMFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = LCMFirebaseInstanceIDService.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		PMPLog.d(TAG, "onTokenRefresh()");
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction(LCMFirebaseMessagingReceiver.GCM_ACTION_TOKEN_REFRESH);
		sendBroadcast(intent);
	}
}
