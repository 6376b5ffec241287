/*
 * Gates Android logging behind static per-level flags so that debug and info output appears only
 * when a debug switch is on, while warnings and errors print whenever their flags are set, and
 * nothing here ever clears them. init reads the switch and sets both the debug and info flags from
 * it. The flags are static and shared by every caller in the process. Until init runs, only w and
 * e produce output.
 */
package com.sydelix.lcm.advertisementprovider.adbrix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class AdbrixLog {
	public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
	public static final String DEBUG_MODE = "lcm_debug_mode";

	private static final String TAG = AdbrixLog.class.getSimpleName();

	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean error = true;
	private static boolean info = false;

	/**
	 * A stored string wins over the manifest. For example, "true" (in any case) enables logging,
	 * while "false" or any other non-empty text disables it without consulting meta-data. Only an
	 * empty or absent value falls through to the manifest lookup.
	 */
	public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String tmpMode = preferences.getString(DEBUG_MODE, "");

        boolean lcmDebugMode = false;
        try {
            if (!TextUtils.isEmpty(tmpMode)) {
                lcmDebugMode = Boolean.parseBoolean(tmpMode);
                Log.e("AdbrixLog", "debug mode:" + lcmDebugMode);
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Bundle.getBoolean gives false when the key is missing, so a manifest without
                    // "debugLog" leaves logging off.
                    lcmDebugMode = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("AdbrixLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only reported, and the mode stays at its false default.
            Log.e("AdbrixLog", "no debug log");
        }
        // These assignments sit outside the try so every path, including the exception path,
        // overwrites both flags.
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
