/*
 * Routes Android log calls through static level flags, printing debug and info messages only when
 * a debug switch is on. init resolves that switch from a private preferences entry and, if the
 * entry is empty or absent, from the manifest's "debugLog" meta-data. The preferences file name
 * and key match those of the other provider log classes, so one stored value drives them all.
 * Warnings and errors default to enabled and stay so.
 */
package com.sydelix.lcm.advertisementprovider.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class FacebookAPLog {
	public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
	public static final String DEBUG_MODE = "lcm_debug_mode";

	private static final String TAG = FacebookAPLog.class.getSimpleName();

	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean error = true;
	private static boolean info = false;

	/**
	 * A stored value takes priority. For example, "True" enables logging, while "off" disables it
	 * without reading the manifest. Both branches feed the single local flag assigned at the end.
	 */
	public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String tmpMode = preferences.getString(DEBUG_MODE, "");

        boolean lcmDebugMode = false;
        try {
            if (!TextUtils.isEmpty(tmpMode)) {
                lcmDebugMode = Boolean.parseBoolean(tmpMode);
                Log.e("FacebookAPLog", "debug mode:" + lcmDebugMode);
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // getBoolean returns false if the manifest lacks the key.
                    lcmDebugMode = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("FacebookAPLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup only logs, and the flag remains false.
            Log.e("FacebookAPLog", "no debug log");
        }
        // Set after the try so that even the exception path resets both levels.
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
