/*
 * Helpers for the push message service: fetching the device token on a worker thread and reporting
 * it through a callback, reading the application label and manifest meta-data, checking through
 * ActivityManager whether a named service or this app is in the foreground, and drawing a random
 * int in an inclusive range. The service's onMessageReceived calls isAppRunningForeground to
 * choose between broadcasting a message and showing a notification, and calls genRandomInt for the
 * notification id. getApplicationName fills the static PackageManager cache on first use and
 * reuses it on later calls.
 */
package com.sydelix.lcm.pushmessageprovider.fcm.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sydelix.lcm.pushmessageprovider.fcm.PMPLog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Random;

public class FcmProviderUtil {

    private static final String TAG = FcmProviderUtil.class.getSimpleName();

    /**
     * Both methods are called on the worker thread started by doGetDeviceTokenAsync, not on the
     * caller's thread, so an implementation that touches views must switch to the main thread
     * itself.
     */
    public interface OnGetDeviceToken {
        void onGetDeviceToken(String deviceToken);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Getting deviceToken on a new thread.
     *
     * @param context
     * @param onGetDeviceToken
     */
    public static void doGetDeviceTokenAsync(final Context context, final OnGetDeviceToken onGetDeviceToken) {
        // Each call starts a new thread of its own; concurrent calls each fetch the token
        // independently and each calls back once or more.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PMPLog.d(TAG, "Get deviceToken start.");
                String deviceToken;
                String errorMsg;
                try {
                    deviceToken = FirebaseInstanceId.getInstance().getToken();
                    PMPLog.d(TAG, "Get deviceToken success. deviceToken: " + deviceToken);
                    // An exception thrown by the callback's own onGetDeviceToken is also caught
                    // below, so onError can then run after onGetDeviceToken.
                    onGetDeviceToken.onGetDeviceToken(deviceToken);
                } catch (Exception e) {
                    errorMsg = "Get DeviceToken error";
                    PMPLog.e(TAG, errorMsg, e);
                    // errorCode is always GET_DEVICE_TOKEN_ERROR here, and the original exception
                    // reaches only the log, not the callback.
                    onGetDeviceToken.onError(ErrorCode.GET_DEVICE_TOKEN_ERROR, errorMsg);
                }
            }
        }).start();
    }

    /**
     * The class is a non-static inner class, but its field is a compile-time constant, so it is
     * read as ErrorCode.GET_DEVICE_TOKEN_ERROR without any instance.
     */
    class ErrorCode {

        public static final int GET_DEVICE_TOKEN_ERROR = 101;

    }

    /**
     * Filled from the application context of the first context passed in; later calls reuse it and
     * ignore their own context for this lookup.
     */
    private static PackageManager pm;

    private static PackageManager getPackageManager(Context context) {
        if (null == pm) {
            pm = context.getApplicationContext().getPackageManager();
        }
        return pm;
    }

    /**
     * Get application name
     *
     * @param context
     */
    public static String getApplicationName(Context context) {
        // Called only to make sure pm is set; the lines below read the static field directly, so
        // this call must come before them.
        getPackageManager(context);
        ApplicationInfo ai = null;
        String packName = context.getApplicationInfo().packageName;
        try {
            ai = pm.getApplicationInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PMPLog.e(TAG, "Get ApplicationInfo error. packageName: " + packName, e);
        }
        // Gives the label from PackageManager, or an empty string when the package lookup failed.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "");
    }

    /**
     * Detect if service is running.
     *
     * @param context
     * @param serviceName
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        // Only the first 100 running services are checked, and serviceName must equal the fully
        // qualified class name, for example "com.example.MyService".
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        PMPLog.d(TAG, "Running services amount: " + String.valueOf(serviceList.size()));
        // An empty list skips both the loop and the log and leaves the result false.
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                    isRunning = true;
                    break;
                }
            }
            PMPLog.d(TAG, "Is " + serviceName + " running: " + isRunning);
        }
        return isRunning;
    }

    /**
     * Detect if app is running foreground.
     *
     * @param context
     */
    public static boolean isAppRunningForeground(Context context) {
        boolean isAppRunningForeground = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On API 21 and above the result is true if any process of foreground importance lists
        // this package in pkgList; at API 20 and below only the top activity of the most recent
        // task decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            PMPLog.d(TAG, "Android API version is upper than API 20(KITKAT_WATCH). version code: " + Build.VERSION.SDK_INT);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isAppRunningForeground = true;
                        }
                    }
                }
            }
        } else {
            PMPLog.d(TAG, "Android API version lower than API 20(KITKAT_WATCH). version code: " + Build.VERSION.SDK_INT);
            // Asks for a single task, the most recent one, so get(0) reads the task in front.
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isAppRunningForeground = true;
            }
        }
        PMPLog.d(TAG, "Is " + context.getPackageName() + " running foreground: " + isAppRunningForeground);
        return isAppRunningForeground;
    }

    /**
     * 產生一個介在 leftLimit ~ rightLimit 之間的亂數值。
     * 包含 leftLimit、rightLimit
     *
     * @param leftLimit
     * @param rightLimit
     */
    public static int genRandomInt(int leftLimit, int rightLimit) {
        Random rand = new Random();
        // nextInt(span) gives 0 to span-1, so the span rightLimit - leftLimit + 1 must be positive.
        // For example, genRandomInt(1, 10) takes 0..9, and +1 gives 1..10. With
        // (1, Integer.MAX_VALUE) the span is exactly MAX_VALUE, so the sum does not overflow.
        return rand.nextInt(rightLimit - leftLimit + 1) + leftLimit;
    }

    /**
     * 取得目前 Application 在 Manifest 内 Meta-data 的值
     * <p/>
     * Returns "" if the application cannot be found on the system or the meta-data is missing.
     *
     * @param context
     * @param key     Meta-data 的 Key。
     * @return Meta-data value.
     */
    public static Object getMetadata(Context context, String key) {
        Object metadata;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give null here.
            metadata = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            PMPLog.e(TAG, "application with the given package name cannot be found on the system. " +
                    "packageName:" + context.getPackageName(), e);
            return "";
        }
        // Null and an empty string both become "", so a caller cannot tell an absent key from an
        // empty value; other values, such as a Boolean or an Integer, are returned with their
        // stored type.
        if (null == metadata || "".equals(metadata)) {
            PMPLog.e(TAG, "meta-data can not be found. name:" + key + ". Please check your AndroidManifest.xml");
            metadata = "";
        } else {
            PMPLog.d(TAG, "get meta-data. name:" + key + ", value:" + metadata);
        }
        return metadata;
    }

}
