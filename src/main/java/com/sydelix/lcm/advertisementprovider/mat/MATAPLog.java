/*
 * Filters android.util.Log calls through static level flags that are set once from stored or
 * manifest configuration. Warnings and errors are on from the start. Debug and info stay off until
 * init reads the private preferences value and, if none is stored, falls back to the manifest's
 * "debugLog" meta-data. Providers call init in their constructors, so the flags are reloaded each
 * time a provider is created.
 */
package com.sydelix.lcm.advertisementprovider.mat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/*
 * Customise tag, using MetaData to disable or enable debugging mode
 */
public class MATAPLog {
    /**
     * This name and key are shared with FOXLog, so writing "true" here enables verbose logging for
     * both.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";
    private static final String TAG = MATAPLog.class.getSimpleName();

    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void init(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // The default "" marks "not configured" and selects the meta-data lookup.
        String enableOrDisable = preferences.getString(DEBUG_MODE, "");
        boolean isDebug = false;
        try {
            if (!TextUtils.isEmpty(enableOrDisable)) {
                // A value such as "false" or "abc" yields false and still bypasses the manifest.
                isDebug = Boolean.parseBoolean(enableOrDisable);
                Log.e(TAG, "debug mode:" + isDebug);
            } else {
                ApplicationInfo appInfo = activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo && null != appInfo.metaData) {
                    // If the key is absent, getBoolean returns false.
                    isDebug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e(TAG, "no meta-data '" + "debugLog"
                            + "' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // isDebug is still false at this point, so verbose levels stay off.
            Log.e(TAG, "no debug log");
        }
        // Only debug and info change; a stored "false" cannot silence warnings or errors.
        debug = isDebug;
        info = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (debug) {
            Log.d(tag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (warning) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (error) {
            Log.e(tag, msg, t);
        }
    }

    /**
     * Info shares the debug setting, so both levels appear or vanish together.
     */
    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (info) {
            Log.i(tag, msg, t);
        }
    }
}
