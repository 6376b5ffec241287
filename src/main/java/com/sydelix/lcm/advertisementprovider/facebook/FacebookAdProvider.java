/*
 * Initializes the Facebook SDK's app-event logging for an activity and forwards its resume and
 * pause. init resolves the Facebook application ID from the manifest meta-data, falling back to
 * the "appid" field of "advParams" in the JSON when the manifest gives none. It then initializes
 * the SDK and activates app-event logging with that ID. trackEvent only logs its arguments. The
 * constructor sets up FacebookAPLog before anything else logs.
 */
package com.sydelix.lcm.advertisementprovider.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

public class FacebookAdProvider {
    private static final String TAG = FacebookAdProvider.class.getSimpleName();

    private static final String FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";

    private boolean mSandbox = true;

    public FacebookAdProvider(Activity activity, boolean sandbox) {
        FacebookAPLog.init(activity);
        FacebookAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
        mSandbox = sandbox;
    }

    public void init(Activity activity, JSONObject json) {
        FacebookAPLog.i(TAG, "init(). json=" + json);
        if (activity == null || json == null) {
            throw new IllegalArgumentException("activity & json can not be null");
        }
        // The manifest value takes precedence; the server-supplied ID is consulted only when this
        // is null.
        String facebookAppID = getFacebookAppID(activity);
        if (facebookAppID == null) {
            FacebookAPLog.w(TAG, "Get facebook appID from meta-data failed, use appID passed from server instead.");
            JSONObject advParams = json.optJSONObject("advParams");
            // If advParams is absent as well, the ID stays null and is still passed to
            // facebookInit.
            if (advParams != null) {
                facebookAppID = advParams.optString("appid");
            }
        }

        // Called even with a null ID.
        facebookInit(activity, facebookAppID);

        FacebookAPLog.i(TAG, "FacebookAdProvider initiate done.");
    }

    public void onResume(Activity activity){
        FacebookAPLog.i(TAG, "onResume");
        AppEventsLogger.activateApp(activity);
    }

    public void onPause(Activity activity){
        FacebookAPLog.i(TAG, "onPause");
        AppEventsLogger.deactivateApp(activity);
    }

    public void trackEvent(Activity activity, String event, JSONObject json){
        // Events are logged and nothing is reported to the SDK.
        FacebookAPLog.i(TAG, "trackEvent event=" + event + "  json=" + json);
    }

    private void facebookInit(Context context, String appID) {
        FacebookAPLog.d(TAG, "facebookInit(). appID=" + appID);
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // This is the only activation call that passes an explicit ID; onResume activates without
        // one.
        AppEventsLogger.activateApp(context, appID);
    }

    private String getFacebookAppID(Activity activity){
        String facebookAppID = null;
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // Null when the key or the whole meta-data bundle is absent, which triggers the server
            // fallback in init.
            if (bundle != null) {
                facebookAppID = bundle.getString(FACEBOOK_APP_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the method logs and still returns null, which sends init to the server
            // fallback.
            FacebookAPLog.e(TAG, "Get meta-data named \"" + FACEBOOK_APP_ID + "\" failed.", e);
        }
        FacebookAPLog.d(TAG, "Get facebook appID from meda-data. appID=" + facebookAppID);
        return facebookAppID;
    }
}
