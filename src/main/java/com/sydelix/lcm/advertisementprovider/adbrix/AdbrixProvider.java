/*
 * Wraps the IGAWorks Adbrix SDK behind start-up, event and lifecycle calls for an activity. The
 * constructor only configures AdbrixLog. init starts the SDK and registers a listener that opens
 * any deferred deep link through a browsable VIEW intent. trackEvent routes two event names: a
 * purchase, whose JSON fields become one IgawAdbrix.purchase call, and a level-up, which tags
 * cohort 1 at role level 5. onResume opens an SDK session, and both onPause and onDestroy end it,
 * so the host is expected to forward its activity lifecycle here.
 */
package com.sydelix.lcm.advertisementprovider.adbrix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.interfaces.DeferredLinkListener;

import org.json.JSONObject;

public class AdbrixProvider {

    private static final String TAG = AdbrixProvider.class.getSimpleName();

    private static final String TRACK_LEVEL = "LevelUp";
    private static final String TRACK_PURCHASE = "trackPurchase";


    /**
     * The sandbox argument is not stored or read; only the logging switch is set up.
     */
    public AdbrixProvider(final Activity activity, boolean sandbox) {
        AdbrixLog.init(activity);
    }

    public void init(Activity activity, JSONObject json){
        AdbrixLog.i(TAG, "init");

        IgawCommon.startApplication(activity);
        // The listener captures this reference and uses it later, when the SDK delivers the link.
        final Activity a = activity;
        IgawCommon.setDeferredLinkListener(activity, new DeferredLinkListener(){
            @Override
            public void onReceiveDeeplink(String deferredDeepLink) {
                // Exceptions from parsing the link or starting an activity are logged and caught
                // here, so they do not propagate into the SDK's callback.
                try{
                    AdbrixLog.i(TAG,"Facebook Deeplink:"+deferredDeepLink);

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(deferredDeepLink));

                    a.startActivity(intent);
                }catch(Exception e){
                    AdbrixLog.e(TAG,e.getMessage(),e);
                    e.printStackTrace();
                }

            }});

    }

    private void trackingPurchase(Activity activity, JSONObject json) {
        AdbrixLog.i(TAG, "adbrix track purchase");
        // Missing keys do not stop the call: optDouble gives NaN, optInt gives 0 and optString
        // gives an empty string, and those defaults are passed on to the purchase.
        double revenue = json.optDouble("revenue");
        String orderId = json.optString("orderId");
        String currentcy = json.optString("currency");
        int quantity = json.optInt("quantity");
        String storeType = json.optString("storeType");
        String sku = json.optString("sku");
        String productId = json.optString("productId");
        // The currency code text is turned into the SDK's own currency type before the purchase is
        // sent.
        IgawCommerce.Currency currencyAdbrix = IgawCommerce.Currency.getCurrencyByCurrencyCode(currentcy);
        IgawAdbrix.purchase(activity, orderId, productId, sku, revenue, quantity, currencyAdbrix, storeType);
    }


    /**
     * Names are compared exactly and case-sensitively. Any other event name is silently ignored.
     */
    public void trackEvent(Activity activity, String eventName, org.json.JSONObject json) {
        if(TRACK_PURCHASE.equals(eventName)) {
            trackingPurchase(activity, json);
        } else if (TRACK_LEVEL.equals(eventName)) {
            trackLevel(json);
        }
    }

    private void trackLevel(JSONObject json) {
        AdbrixLog.i(TAG, "trackLevel json:" + json);
        if(json != null) {
            int level = json.optInt("roleLevel");
            AdbrixLog.i(TAG, "level:" + level);
            // Only level 5 sets the cohort. For example, roleLevel 4, 6, or a missing key (which
            // reads as 0) only produces the log line. The whole JSON text becomes the cohort
            // value.
            if(level == 5){
                IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, json.toString());
            }

        } else {
            AdbrixLog.e(TAG, "trackLevel json is null");
        }
    }

    public void onResume(Activity activity){
        IgawCommon.startSession(activity);
    }

    public void onPause(Activity activity){
        IgawCommon.endSession();
    }

    public void onDestroy(Activity activity){
        IgawCommon.endSession();
    }

}
