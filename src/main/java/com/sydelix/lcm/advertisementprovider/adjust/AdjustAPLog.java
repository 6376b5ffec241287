/*
 * Filters Android log calls through static flags, so debug and info output appears only when a
 * debug switch is enabled. init takes that switch from a private preferences file and otherwise
 * from the manifest's "debugLog" meta-data. The preferences file and key are the same ones the
 * other provider log classes read, so one stored value switches all of them. Warning and error
 * flags start true and are never changed by the shown code.
 */
package com.sydelix.lcm.advertisementprovider.adjust;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class AdjustAPLog {
	public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
	public static final String DEBUG_MODE = "lcm_debug_mode";

	private static final String TAG = AdjustAPLog.class.getSimpleName();

	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean error = true;
	private static boolean info = false;

	/**
	 * Lookup order: a non-empty stored string is parsed with Boolean.parseBoolean, where "TRUE"
	 * gives true and "yes" gives false. Only when nothing is stored does the manifest decide.
	 */
	public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String tmpMode = preferences.getString(DEBUG_MODE, "");

        boolean lcmDebugMode = false;
        try {
            if (!TextUtils.isEmpty(tmpMode)) {
                lcmDebugMode = Boolean.parseBoolean(tmpMode);
                Log.e("AdjustAPLog", "debug mode:" + lcmDebugMode);
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // A missing "debugLog" key reads as false.
                    lcmDebugMode = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("AdjustAPLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception leaves the mode at false rather than failing init.
            Log.e("AdjustAPLog", "no debug log");
        }
        // Debug and info always move together; there is no way to enable only one of them.
        debug = lcmDebugMode;
        info = lcmDebugMode;
    }

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Throwable throwable) {
		if (debug) {
			Log.d(tag, msg, throwable);
		}
	}

	public static void w(String tag, String msg) {
		if (warning) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable throwable) {
		if (warning) {
			Log.w(tag, msg, throwable);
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
	
	public static void i(String tag, String msg, Throwable throwable) {
		if (info) {
			Log.i(tag, msg, throwable);
		}
	}
}
