/*
 * Gates Android logging by level through static flags: warnings and errors print from the start,
 * while debug and info stay off until init sets both together. init takes that flag from a private
 * preferences entry when one is set, and otherwise from the application's manifest meta-data. It
 * must run before d and i calls can print anything.
 */
package com.sydelix.lcm.advertisementprovider.tapjoy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/***
 * TapjoyAPLog: Log control class.
 * Description: Use this class to manage logs.
 *
 */
public class TapjoyAPLog {
	public static final String DEBUG_MODE = "lcm_debug_mode";
	public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
	private static final String TAG = TapjoyAPLog.class.getSimpleName();
	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean error = true;  
	private static boolean info = false;
	public static void init(Context activity) {
		boolean debugFlag = false;
		// An absent entry yields the empty default, which sends control to the manifest branch.
		String debugFlagStr = activity.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE).getString(DEBUG_MODE, "");
		try {
			if (!TextUtils.isEmpty(debugFlagStr)) {
				// parseBoolean ignores case: "TRUE" gives true, while "yes" or "1" gives false.
				debugFlag = Boolean.parseBoolean(debugFlagStr);
				Log.e("TapjoyAPLog", "debug mode:" + debugFlag);
			} else {
				ApplicationInfo appInfo = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null)
					debugFlag = appInfo.metaData.getBoolean("debugLog");
				else
					Log.e("TapjoyAPLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TapjoyAPLog", "no debug log");
		}
		
		// When the package lookup fails, the flag stays false, so d and i print nothing.
		debug = debugFlag;
		info = debugFlag;
	}

	public static void d(String tag, String msg) {
		if (debug)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (debug)
			Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (warning)
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (warning)
			Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (error)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (error)
			Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (info)
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (info)
			Log.i(tag, msg, tr);
	}
}
