package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (the Facebook SDK is not part of this repository): the
 * stand-ins need no set-up, so initialising only logs the call.
 */
public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context applicationContext) {
        Log.i(TAG, "sdkInitialize(" + applicationContext.getPackageName() + ")");
    }
}
