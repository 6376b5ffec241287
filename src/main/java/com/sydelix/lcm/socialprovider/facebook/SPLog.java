/*
 * Gates android.util.Log calls by per-level static flags, with debug and info output switched on
 * or off together by init, from a stored shared-preferences value or else the manifest meta-data.
 * The warning and error flags start true and nothing here changes them, so w and e always log. d
 * and i log only after init has enabled debug.
 */
package com.sydelix.lcm.socialprovider.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class SPLog {
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    /**
     * A non-empty string stored under DEBUG_MODE wins over the manifest: "true" in any letter case
     * enables debug, while any other text such as "yes" disables it without reading the meta-data.
     * With no stored string, the boolean meta-data "debugLog" decides, and it is false when
     * absent; a NameNotFoundException also leaves debug false.
     */
    public static void init(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String debugModeStr = pref.getString(DEBUG_MODE, "");
        // Local copy that shadows the field; at the end it is written to both debug and info, so
        // the two always match after init.
        boolean debug = false;

        try {
            if (!TextUtils.isEmpty(debugModeStr)) {
                debug = Boolean.parseBoolean(debugModeStr);
                // Logged at error level so the chosen mode shows even when debug output is off.
                Log.e("SPLog", "debug mode:" + debug);
            } else {
                ApplicationInfo appInfo = activity.getPackageManager().
                        getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    debug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("SPLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SPLog", "no debug log");
        }
        SPLog.debug = debug;
        SPLog.info = debug;
    }

    public static void d(String tag, String msg) {
        if (SPLog.debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (SPLog.debug) {
            Log.d(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (SPLog.warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (SPLog.warning) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (SPLog.error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (SPLog.error) {
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (SPLog.info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (SPLog.info) {
            Log.i(tag, msg, tr);
        }
    }
}
