package com.sydelix.lcm.store.dena.auth.dena;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sydelix.lcm.LCMApplication;

/**
 * Login module debug log utility class. Debug and info logs follow the boolean meta-data
 * "debugLog" of the application in AndroidManifest.xml, read at the first log call once the
 * application exists.
 */
public class DenaAuthLog {

    private static boolean initialized = false;
    private static boolean debug = false;
    private static boolean info = false;

    private static void init() {
        Context context = LCMApplication.getInstance();
        if (initialized || context == null) {
            return;
        }
        boolean isDebug = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null)
                isDebug = applicationInfo.metaData.getBoolean("debugLog");
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(DenaAuthLog.class.getSimpleName(), "no debug log");
        }
        debug = isDebug;
        info = isDebug;
        initialized = true;
    }

    /**
     * Send a debug log message
     */
    public static void d(String tag, String msg) {
        init();
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a info log message
     */
    public static void i(String tag, String msg) {
        init();
        if (info) {
            Log.i(tag, msg);
        }
    }
}
