/*
 * Forwards host lifecycle and purchase events to the AdManager and AnalyticsManager library
 * classes. The constructor loads FOXLog flags. init creates the AdManager and sends a conversion
 * labelled "default". onResume sends a re-engagement conversion built from the activity's intent,
 * but only after init has created the manager, and it starts an analytics session on every call.
 * trackEvent acts only on "trackPurchase" and maps its JSON fields into one purchase event.
 */
package com.sydelix.lcm.advertisementprovider.fox;

import android.app.Activity;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;

import org.json.JSONObject;

public class FOXProvider {
	private static final String TAG = FOXProvider.class.getSimpleName();
	private AdManager adManager;
	private static final String TRACK_PURCHASE="trackPurchase";
	public FOXProvider(Activity activity, boolean sandbox) {
		// Flags are loaded first so that the info line below appears only when debug logging is
		// on.
		FOXLog.init(activity);
		FOXLog.i(TAG, "FOXProvider create");
	}

	public void init(Activity activity, JSONObject json) {
		FOXLog.i(TAG, "init/json=" + json);
		// Each init call builds a new manager and sends another "default" conversion.
		adManager = new AdManager(activity);
		adManager.sendConversion("default");
	}

	public void onResume(Activity activity) {
		FOXLog.i(TAG, "onResume");
		// Before init the manager is null, so only the session start below is sent.
		if(adManager!=null){
			adManager.sendReengagementConversion(activity.getIntent());
		}
		AnalyticsManager.sendStartSession(activity);
	}

	/*
	 * Tracking purchase json: { revenue,orderId,currency,quantity,sku,
	 * productId,storeType,affcode }
	 */
	private void trackingPurchase(Activity activity, JSONObject json) {
		FOXLog.i(TAG, "fox track purchase");
		if(json!=null){
			// Missing keys give NaN for revenue, 0 for quantity and "" for strings, and these
			// values are passed on unchanged.
			double revenue=json.optDouble("revenue");
			String orderId=json.optString("orderId");
			String currentcy=json.optString("currency");
			int quantity=json.optInt("quantity");
			String sku=json.optString("sku");
			String productId=json.optString("productId");
			String storeType=json.optString("storeType");
			String affcode=json.optString("affcode");
			AnalyticsManager.sendEvent(activity,"purchase",productId,storeType,
					orderId,sku,
					affcode,revenue,quantity,currentcy);
		}
	}

	public void trackEvent(Activity activity, String event, JSONObject json) {
		FOXLog.i(TAG, "trackeEvent/event=" + event + "  json=" + json);
		// Putting the constant first means a null event name is ignored rather than failing.
		if(TRACK_PURCHASE.equals(event)){
			trackingPurchase(activity,  json);
		}
	}

}
