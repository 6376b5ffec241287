/*
 * Static helpers for a push-message provider. One helper fetches a GCM device token on a
 * background thread and reports the result through a callback. Others read the app label and
 * manifest meta-data, check whether a named service is running, check whether this app is in the
 * foreground, and pick a random integer. The only shared state is the cached PackageManager, which
 * getPackageManager fills lazily and getApplicationName relies on.
 */
package com.sydelix.lcm.pushmessageprovider.gcm.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sydelix.lcm.pushmessageprovider.gcm.PMPLog;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class GcmProviderUtil {
    private final static String TAG= GcmProviderUtil.class.getSimpleName();
    /**
     * Set only by getPackageManager. getApplicationName calls that first so this field is non-null
     * before it is used.
     */
    private static PackageManager pm;

    /**
     * For each token request, one of these two methods is called, and it is called on the worker
     * thread rather than the caller's thread.
     */
    public static interface OnGetDeviceToken {
        void onGetDeviceToken(String deviceToken);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Code passed to onError when the token request throws an IOException.
     */
    class ErrorCode {
        public static final int GET_DEVICE_TOKEN_ERROR = 101;
    }

    /**
     * Each call starts a new thread because getToken blocks. Callers that touch UI from the
     * callback must post back to the main thread themselves.
     */
    public static void doGetDeviceTokenAsync(final Context context, final String projectNumber, final OnGetDeviceToken onGetDeviceToken) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PMPLog.d(TAG, "Get deviceToken start. projectNumber: " + projectNumber);
                    try {
                        InstanceID instanceID = InstanceID.getInstance(context);
                        // projectNumber is the sender ID, "GCM" is the scope, and no extra options
                        // are passed.
                        String deviceToken = instanceID.getToken(projectNumber, "GCM", null);
                        PMPLog.d(TAG, "Get deviceToken success. deviceToken: " + deviceToken);
                        onGetDeviceToken.onGetDeviceToken(deviceToken);
                    } catch (IOException e) {
                        String errorMsg = "Get DeviceToken error";
                        PMPLog.e(TAG, errorMsg, e);
                        onGetDeviceToken.onError(ErrorCode.GET_DEVICE_TOKEN_ERROR, errorMsg);
                    }
                }
            }).start();
    }

    public static String getApplicationName(Context context) {
        getPackageManager(context);
        ApplicationInfo applicationInfo = null;
        String packageName = context.getApplicationInfo().packageName;
        try {
            // Flags 0 are enough here because only the label is needed, not meta-data.
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            PMPLog.e(TAG,"Get ApplicationInfo error. packageName: " + packageName, e);
        }
        // Yields "" when the lookup failed. Otherwise the label CharSequence is cast to String.
        return (String)(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "");
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);

        // Only the first 100 running services are checked, and the match on the full class name is
        // exact and case-sensitive.
        List<ActivityManager.RunningServiceInfo> appServices = am.getRunningServices(100);
        PMPLog.d(TAG, "Running services amount: " + appServices.size());
        // This size check only decides whether the result is logged. An empty list still returns
        // false.
        if (appServices.size() > 0) {
            for (int i = 0; i < appServices.size(); i++) {
                if (appServices.get(i).service.getClassName().equals(serviceClassName)){
                    isRunning =true;
                    break;
                }
            }
            PMPLog.d(TAG, "Is " + serviceClassName + " running: " + isRunning);
        }
        return isRunning;
    }

    public static boolean isAppRunningForeground(Context context) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            //KITKAT_WATCH (20)
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            PMPLog.d(TAG, "Android API version is upper than API 20(KITKAT_WATCH). version code: " + Build.VERSION.SDK_INT);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : procInfos){
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for(String activeProcess : processInfo.pkgList){
                        if(activeProcess.equals(context.getPackageName())){
                            isRunning=true;
                        }
                    }
                }
            }
        }else{
            PMPLog.d(TAG, "Android API version lower than API 20(KITKAT_WATCH). version code: " + Build.VERSION.SDK_INT);
            // On older API levels, only the single top task is fetched, and the app counts as
            // foreground if that task's top activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())){
                isRunning =true;
            }
        }
        PMPLog.d(TAG, "Is " + context.getPackageName() + " running foreground: " + isRunning);
        return isRunning;
    }

    /**
     * Generate random integer
     */
    public static int genRandomInt(final int minNum, final int maxNum) {
        Random random = new Random();
        // Requires maxNum - minNum + 1 > 0, or nextInt throws. With minNum 1 and maxNum 10,
        // nextInt gives 0..9, and after the shift the result is 1..10.
        return random.nextInt(maxNum - minNum + 1) + minNum;
    }

    /**
     * get meta-data from AndroidManifest.xml
     */
    public static Object getMetadata(Context context, String key) {
        // The returned value keeps the type declared in the manifest, such as Integer or Boolean,
        // so callers must cast it.
        Object keyVaule = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            keyVaule = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            PMPLog.e(TAG, "application with the given package name cannot be found on the system. packageName:" + context.getPackageName(), e);
            // A missing package gives "" here, the same value as a missing key.
            return "";
        }
        // An empty string value is treated the same as an absent key: an error is logged and "" is
        // returned.
        if (keyVaule == null || "".equals(keyVaule)) {
            PMPLog.e(TAG, "meta-data can not be found. name:" + key + ". Please check your AndroidManifest.xml");
            keyVaule = "";
        }else{
            PMPLog.d(TAG, "get meta-data. name:" + key + ", value:" + keyVaule);
        }
        return keyVaule;
    }

    private static PackageManager getPackageManager(Context context) {
        if (pm == null) {
            // The application context is used so the cached manager holds no reference to a
            // shorter-lived context.
            pm = context.getApplicationContext().getPackageManager();
        }
        return pm;
    }

}
