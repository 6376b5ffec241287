/*
 * Connects an activity to the Adjust SDK. The constructor records whether to use the sandbox
 * environment. init reads an app token and a purchase event token from the "advParams" object and
 * creates the SDK config from them. trackEvent reports "trackPurchase" events as revenue events
 * under the stored token. The sandbox flag picks both the Adjust environment and a verbose SDK log
 * level. init must run before a purchase is tracked, because purchaseToken is null until then.
 */
package com.sydelix.lcm.advertisementprovider.adjust;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import org.json.JSONObject;

public class AdjustAdProvider {
    private static final String TAG = AdjustAdProvider.class.getSimpleName();

    private boolean mSandbox = true;
    private String purchaseToken;

    public AdjustAdProvider(Activity activity, boolean sandbox) {
        AdjustAPLog.init(activity);
        AdjustAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
        mSandbox = sandbox;
    }

    public void init(Activity activity, JSONObject json) {
        AdjustAPLog.i(TAG, "init(). json=" + json);
        // Both arguments are checked up front and the method throws, so a missing argument
        // surfaces at the caller immediately.
        if (activity == null || json == null) {
            throw new IllegalArgumentException("activity & json can not be null");
        }
        JSONObject advParams = json.optJSONObject("advParams");
        String appToken = advParams.optString("appToken");
        // Kept in a field for every later purchase event. A missing key yields an empty string,
        // not null.
        purchaseToken = advParams.optString("purchaseToken");

        adjustInit(activity, appToken);

        AdjustAPLog.i(TAG, "AdjustAdProvider initiate done.");
    }

    public void onResume(Activity activity){
        AdjustAPLog.i(TAG, "onResume");
        Adjust.onResume();
    }

    public void onPause(Activity activity){
        AdjustAPLog.i(TAG, "onPause");
        Adjust.onPause();
    }

    public void trackEvent(Activity activity, String event, JSONObject json){
        AdjustAPLog.i(TAG, "trackEvent event=" + event + "  json=" + json);
        // Only "trackPurchase" is forwarded; every other event is just logged.
        if ("trackPurchase".equals(event)) {
            trackingPurchase(activity, json);
        }
    }

    private void adjustInit(Context context, String appToken) {
        AdjustAPLog.d(TAG, "adjustInit(). appToken=" + appToken);
        // Production is the default; the sandbox flag given to the constructor switches it.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        if (mSandbox) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }

        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // INFO applies in production; the sandbox branch below overrides it with VERBOSE.
        config.setLogLevel(LogLevel.INFO);

        if (mSandbox) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // The config is handed to the SDK once here; later lifecycle and event calls rely on it.
        Adjust.onCreate(config);
    }

    private void trackingPurchase(Activity activity, JSONObject json) {
        double revenue = 0;
        try {
            // Revenue is read as text and parsed. "4.99" gives 4.99, while an empty or non-numeric
            // value such as "abc" throws, is logged as a warning, and leaves revenue at 0.
            revenue = Double.valueOf(json.optString("revenue"));
        } catch (Exception e) {
            AdjustAPLog.w(TAG, "trackingPurchase revenue error.", e);
        }
        
        String orderId = json.optString("orderId");
        String currency = json.optString("currency");

        AdjustAPLog.d(TAG, "trackingPurchase, revenue=" + revenue + ", orderId=" + orderId + ", currency=" + currency + ", eventToken=" + purchaseToken);
        AdjustEvent event = new AdjustEvent(purchaseToken);
        // The currency string is passed exactly as received and may be empty.
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }
}
