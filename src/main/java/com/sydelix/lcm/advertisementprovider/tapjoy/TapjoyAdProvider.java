package com.sydelix.lcm.advertisementprovider.tapjoy;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.TapjoyConnect;

import org.json.JSONObject;

public class TapjoyAdProvider {
	private static final String TAG = TapjoyAdProvider.class.getSimpleName();
	private boolean mSandbox;

	/**
	 * Creating the provider configures TapjoyAPLog, so the info line below appears only when the
	 * debug flag read there is true.
	 */
	public TapjoyAdProvider(Activity activity, boolean sandbox) {
		TapjoyAPLog.init(activity);
		TapjoyAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
		mSandbox = sandbox;
	}

	/**
	 * Call this method in onCreate() of your Activity. This method will do
	 * applications initiation.
	 * 
	 * @param activity
	 *            Pass your activity.
	 * @param json
	 *            Pass the parameters from server.
	 */
	public void init(Activity activity, JSONObject json) {
		TapjoyAPLog.i(TAG, "init(). json=" + json);
		// Both arguments are checked before any use, so a null fails with
		// IllegalArgumentException.
		if (activity == null || json == null)
			throw new IllegalArgumentException(
					"activity & json can not be null");

		// Server parameters are read from "advParams" under "appkey" and "appsecret". optString
		// yields "" when either key is absent.
		JSONObject params = json.optJSONObject("advParams");
		String appID = params.optString("appkey");
		String secretKey = params.optString("appsecret");

		this.tapjoyInit(activity, appID, secretKey);

		TapjoyAPLog.i(TAG, "TapjoyAdProvider initiate done.");
	}

	/**
	 * These lifecycle hooks only log.
	 */
	public void onResume(Activity activity) {
		TapjoyAPLog.i(TAG, "onResume");
	}

	public void onPause(Activity gameActivity) {
		TapjoyAPLog.i(TAG, "onPause");
	}

	public void trackEvent(Activity activity, String event, JSONObject json) {
		TapjoyAPLog.i(TAG, "trackEvent event=" + event + "  json=" + json);
		TapjoyAPLog.i(TAG, "Not implemented for this adProvider.");
	}

	/**
	 * Tapjoy init method. This method will invoke the initiates by Tapjoy.
	 * Developers should never invoke this method.
	 */
	private void tapjoyInit(Context context, String appID, String secretKey) {
		TapjoyAPLog.d(TAG, "tapjoyInit(). appID=" + appID);
		TapjoyConnect.requestTapjoyConnect(context, appID, secretKey);
	}

}
