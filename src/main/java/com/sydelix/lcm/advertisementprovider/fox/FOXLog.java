/*
 * Gates android.util.Log output behind static per-level flags so that one stored setting decides
 * how much tagged logging appears. The flags start with warnings and errors on and debug and info
 * off, and only init changes them. init reads a string from private SharedPreferences and parses
 * it if present; otherwise it falls back to the "debugLog" boolean in the application's manifest
 * meta-data. Log calls made before init therefore print only warnings and errors.
 */
package com.sydelix.lcm.advertisementprovider.fox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/*
 * Customise tag, using MetaData to disable or enable debugging mode
 */
public class FOXLog {
    /**
     * The same file name and key are used by MATAPLog, so one stored value switches both loggers.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";
    private static final String TAG = FOXLog.class.getSimpleName();

    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void init(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // A missing key yields "", which sends control to the manifest branch.
        String enableOrDisable = preferences.getString(DEBUG_MODE, "");
        boolean isDebug = false;
        try {
            if(!TextUtils.isEmpty(enableOrDisable)){
                // parseBoolean is true only for "true" in any letter case; other non-empty text
                // such as "1" or "yes" turns logging off and skips the meta-data fallback.
                isDebug = Boolean.parseBoolean(enableOrDisable);
                Log.e(TAG, "debug mode:" + isDebug);
            } else {
                ApplicationInfo appInfo = activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo && null != appInfo.metaData) {
                    // getBoolean gives false when the key is absent or does not hold a boolean.
                    isDebug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e(TAG, "no meta-data '" + "debugLog"
                            + "' set, please check your AndroidManifest.xml");
                }
            }
        } catch(PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves isDebug false, so debug and info end up off.
            Log.e(TAG, "no debug log");
        }
        // Debug and info both follow the single flag; warning and error keep their initial values.
        debug = isDebug;
        info = isDebug;
    }

    /**
     * Each overload checks its flag at call time, so a later init call takes effect for subsequent
     * messages.
     */
    public static void d(String tag, String msg) {
        if(debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if(debug) {
            Log.d(tag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if(warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if(warning) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if(error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if(error) {
            Log.e(tag, msg, t);
        }
    }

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
