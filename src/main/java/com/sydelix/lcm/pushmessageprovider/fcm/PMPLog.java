package com.sydelix.lcm.pushmessageprovider.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * PMP debug log utility class<br>
 * <br>
 * Warning and error logs are always on; debug and info logs are off until enabled by {@link #init(Context)}.<br>
 * Support dynamically config debug level log through shared preferences ({@link #DEBUG_CONFIG_NAME}).<br>
 */
public class PMPLog {


    /**
     * The name of the shared preferences file.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";

    /**
     * The debug mode key in the shared preferences, <br>
     * value can be set to "true" or "false"
     */
    public static final String DEBUG_MODE = "lcm_debug_mode";

    /**
     * Warnings and errors are always on. Debug and info stay off until init sets both from the
     * same flag.
     */
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    /**
     * Init debug log settings<br>
     *
     * If the shared preferences named {@link #DEBUG_CONFIG_NAME} contain a value for {@link #DEBUG_MODE}
     * ("true" or "false"), that value sets the debug mode.<br>
     * Otherwise the boolean meta-data "debugLog" of the application in AndroidManifest.xml is used.
     */
    public static void init(Context activity) {

        SharedPreferences sf = activity.getSharedPreferences(
                DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // An empty string here means no stored value, so the manifest meta-data is used instead.
        String debugFromFile = sf.getString(DEBUG_MODE, "");
        boolean isDebug = false;

        try {
            if (!TextUtils.isEmpty(debugFromFile)) {
                // parseBoolean gives true only for "true" in any letter case; every other stored
                // value turns debugging off.
                isDebug = Boolean.parseBoolean(debugFromFile);
                // Logged at error level so it still shows while debug logging is off.
                Log.e(PMPLog.class.getSimpleName(), "debug mode:" + String.valueOf(isDebug));
            } else {
                ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null)
                    isDebug = applicationInfo.metaData.getBoolean("debugLog");
                else
                    Log.e(PMPLog.class.getSimpleName(), "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // !isDebug if cannot find the metadata.
            Log.e("LCMPMPLog Log", "no debug log");
        }
        // If the package lookup fails, isDebug stays false and debug and info are switched off.
        debug = isDebug;
        info = isDebug;
    }

    /**
     * Send a debug log message
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }

    }

    /**
     * Send a debug log message and log the exception.
     *
     * @param throwable An exception to log
     */
    public static void d(String tag, String msg, Throwable throwable) {
        if (debug) {
            Log.d(tag, msg, throwable);
        }
    }

    /**
     * Send a warning log message
     */
    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }

    }

    /**
     * Send a warning log message and log the exception.
     */
    public static void w(String tag, String msg, Throwable throwable) {
        if (warning) {
            Log.w(tag, msg, throwable);
        }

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
     * Send a error log message and log the exception.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (error) {
            Log.e(tag, msg, throwable);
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

    /**
     * Send a info log message and log the exception.
     */
    public static void i(String tag, String msg, Throwable throwable) {
        if (info) {
            Log.i(tag, msg, throwable);
        }

    }

}
