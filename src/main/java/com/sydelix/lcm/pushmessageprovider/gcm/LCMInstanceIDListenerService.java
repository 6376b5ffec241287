/*
 * Google Play services calls this service when the instance id token must be renewed, and it turns
 * that into a local token-refresh broadcast. The receiver registered by GCMPushMessageProvider
 * then fetches a new token and passes it to the listener.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LCMInstanceIDListenerService extends InstanceIDListenerService {
	
	private static final String TAG = LCMInstanceIDListenerService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		PMPLog.i(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PMPLog.i(TAG, "onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PMPLog.d(TAG, "onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called if InstanceID token is updated. Broadcasts a token refresh
	 * action to the app's receiver.
	 */
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		PMPLog.d(TAG, "onTokenRefresh()");
		Intent i = new Intent();
		i.setPackage(getPackageName());
		i.setAction(LCMGcmListenerReceiver.GCM_ACTION_TOKEN_REFRESH);
		// The broadcast carries no token, and if no receiver is registered when it is sent, the
		// refresh reaches no one.
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

}
