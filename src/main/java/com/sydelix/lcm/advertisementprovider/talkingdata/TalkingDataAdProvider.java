/*
 * Passes app start, login and registration to the TalkingDataAppCpa library. The constructor loads
 * TalkingDataAPLog flags and stores the sandbox flag. init requires a non-null activity and JSON,
 * reads appId and channelId from the "advParams" object, and initialises the library. onLogin and
 * onRegister reject a null user id with IllegalArgumentException before forwarding it.
 */
package com.sydelix.lcm.advertisementprovider.talkingdata;

import android.app.Activity;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONObject;

public class TalkingDataAdProvider {
	private static final String TAG = TalkingDataAdProvider.class.getSimpleName();
	private boolean mSandbox;

	public TalkingDataAdProvider(Activity activity, boolean sandbox) {
		TalkingDataAPLog.init(activity);
		TalkingDataAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
		mSandbox = sandbox;
	}

	public void init(Activity activity, JSONObject json) {
		TalkingDataAPLog.i(TAG, "init(). json=" + json);
		if (activity == null || json == null) {
			throw new IllegalArgumentException("activity & json can not be null");
		}
		JSONObject params = json.optJSONObject("advParams");
		// Absent appId or channelId are passed to the library as "".
		String appId = params.optString("appId");
		String channelId = params.optString("channelId");
		TalkingDataAppCpa.init(activity, appId, channelId);
		TalkingDataAPLog.i(TAG, "TalkingDataAdProvider initiate done.");
		TalkingDataAPLog.i(TAG, "MATAdProvider start collecting Device Identifiers.");
	}

	public void onLogin(String userid) {
		TalkingDataAPLog.i(TAG, "onlogin. userid=" + userid);
		// Only null is rejected; an empty user id is forwarded as is.
		if(userid==null){
			throw new IllegalArgumentException("userid can not be null");
		}
		TalkingDataAppCpa.onLogin(userid);
		TalkingDataAPLog.i(TAG,"talkingdata onlogin complete");
	}

	public void onRegister(String userid) {
		TalkingDataAPLog.i(TAG,"onRegister. userid="+userid);
		if(userid==null){
			throw new IllegalArgumentException("userid can not be null");
		}
		TalkingDataAppCpa.onRegister(userid);
		TalkingDataAPLog.i(TAG,"talkingdata onRegister complete");
	}

}
