package com.sydelix.lcm.tracking.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Tracking debug log utility class. Error logs are always on; info logs follow the boolean
 * meta-data "debugLog" of the application, read by {@link #init(Context)}.
 */
public class Logz {

    private static boolean error = true;
    private static boolean info = false;

    public static void init(Context context) {
        boolean isDebug = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null)
                isDebug = applicationInfo.metaData.getBoolean("debugLog");
            else
                Log.e(Logz.class.getSimpleName(), "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(Logz.class.getSimpleName(), "no debug log");
        }
        info = isDebug;
    }

    /**
     * Send a error log message
     */
    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    /**
     * Send a info log message
     */
    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }
}
