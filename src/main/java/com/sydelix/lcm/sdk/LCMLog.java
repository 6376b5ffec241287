/*
 * Log switches for the SDK in front of android.util.Log. warning and error start on and nothing
 * here changes them, while debug and info start off and only init can turn them on, so debug and
 * info messages logged before init are dropped.
 */
package com.sydelix.lcm.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * SDK debug log utility class. Warning and error logs are always on; debug and info logs follow the
 * boolean meta-data "debugLog" of the application, read by {@link #init(Context)}.
 */
public class LCMLog {

    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void init(Context context) {
        boolean isDebug = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false for a missing key or a value that is not a boolean, so
            // debug stays off unless debugLog is set true in the manifest.
            if (applicationInfo != null && applicationInfo.metaData != null)
                isDebug = applicationInfo.metaData.getBoolean("debugLog");
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(LCMLog.class.getSimpleName(), "no debug log");
        }
        // Both flags are assigned on every call, so a later init that reads false turns them back
        // off.
        debug = isDebug;
        info = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (error) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }
}
