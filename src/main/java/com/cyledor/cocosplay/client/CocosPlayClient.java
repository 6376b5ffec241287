package com.cyledor.cocosplay.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * This class contains the methods that need invoking on the CocosPlay Client.
 *
 *     <pre>
 *         CocosPlayClient.init(activity, isDemo);
 *     </pre>
 */
public final class CocosPlayClient {
    /**
     * Assigned only in the static block, to false, so every public method below takes its disabled
     * branch and never reaches the stub.
     */
    private static boolean sIsEnabled;
    private static Activity sActivity;
    private static String sPackageName;
    private static boolean sIsDemo;
    private static boolean sIsDemoFromFullGame;
    private static boolean sIsNotifyFileLoadedEnabled;
    public static String TAG = "CocosPlayClient";
    private static String sVersion = "1.2.0";
    private static String sClientVersion = "3";

    static {
        sIsEnabled = false;

        // File-load logging is independent of sIsEnabled; notifyFileLoaded reads it without
        // checking whether the client is enabled.
        sIsNotifyFileLoadedEnabled = true;
        sIsDemoFromFullGame = false;
        sIsDemo = false;
    }


    /**
     * Invokes a static method of the stub class through the activity's class loader.
     * Returns null when there is no activity or the call fails.
     */
    private static Object invokeStub(String clsName, String method, Class<?>[] paramTypes, Object[] params) {
        // The success path returns from inside the try, so reaching the log below means either no
        // activity or a failed lookup or call.
        Object ret = null;
        if (sActivity != null) {
            ClassLoader appLoader = sActivity.getClassLoader();
            Class<?> stub;
            try {
                // Any failure is caught and turns into a null result, such as a missing class, no
                // public method with these parameter types, or an exception thrown by the stub.
                stub = Class.forName(clsName, true, appLoader);
                Method helpMethod = stub.getMethod(method, paramTypes);
                helpMethod.setAccessible(true);
                // The receiver is null, so the target must be a static method.
                return helpMethod.invoke(null, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("Client", "invokeMethods return null");
        return ret;
    }

    /**
     * Runs the given runnable through the activity's runOnGLThread method, looked up by reflection.
     * @param glThreadRunnable the work to run on the GL thread
     */
    static void runOnGlThread(Runnable glThreadRunnable) {
        // sActivity must already be set by init, or getClass throws. If the activity has no
        // runOnGLThread, the runnable is silently dropped.
        Method method = CocosUtils.findMethod(sActivity.getClass(), "runOnGLThread", new Class[]{Runnable.class});
        System.out.println("zjf@ runOnGLThread called 1...");
        if (method != null) {
            try {
                System.out.println("zjf@ runOnGLThread called 2...");
                method.invoke(sActivity, new GlThreadRunnable(glThreadRunnable));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void endDemoOnMissingResourceMainThread(String missingRes) {
        if (!ResourceChecker.isResourceAvailable(sActivity, missingRes)) {
            // the resource is really missing, so end the demo on the GL thread.
            CocosPlayClient.runOnGlThread(new NotifyDemoEndedRunnable());
        }
    }

    private static void endDemoOnMissingResourceBackground(String missingRes) {
        if (!ResourceChecker.isResourceAvailable(sActivity, missingRes)) {
            // the resource is really missing, so end the demo directly.
            CocosPlayClient.notifyDemoEnded();
        }
    }

    /**
     * Works like notifyDemoEnded(), but first checks whether the resource is really missing.
     * @param missingRes the resource that was not found
     */
    public static void notifyDemoEndedOnNotFoundResource(String missingRes) {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'notifyDemoEndedOnNotFoundResource' will not take effect!");
            return;
        }

        // The calling thread decides the path. The main thread posts the end to the GL thread; any
        // other thread calls notifyDemoEnded directly on itself.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            endDemoOnMissingResourceMainThread(missingRes);
        } else {
            endDemoOnMissingResourceBackground(missingRes);
        }
    }

    /**
     * Notifies the stub that the demo has ended. Only takes effect for a demo.
     */
    public static void notifyDemoEnded() {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'notifyDemoEnded' will not take effect!");
            return;
        }

        if (sIsNotifyFileLoadedEnabled) {
            Log.e(TAG, "'notifyDemoEnded' is invoked!");
        }

        // sIsDemoFromFullGame is never set to true in this class, so in practice only sIsDemo
        // gates this call.
        if (sIsDemo || sIsDemoFromFullGame) {
            Class<?>[] paramTypes = {Activity.class};
            Object[] params = {sActivity};
            invokeStub("com.cyledor.cocosplay.client.CocosPlayClientStub", "notifyDemoEnded", paramTypes, params);
        }
    }

    /**
     * @return CAppID from the stub, or an empty string if it is not available
     */
    public static String getCAppID() {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'getCAppID' returns empty string");
            return "";
        }

        Class<?>[] paramTypes = {};
        Object[] params = {};
        Object objRet = invokeStub("com.cyledor.cocosplay.client.CocosPlayClientStub", "getCAppID", paramTypes, params);
        // A failed stub call gives "" instead of null. A non-String result would throw
        // ClassCastException.
        return objRet != null ? (String)objRet : "";
    }

    /**
     * @return the game root from the stub, or the data directory when CocosPlay is disabled
     */
    public static String getGameRoot() {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'getGameRoot' will return data directory!");
            // This branch needs sActivity too. It works after any init call, because init stores
            // the activity before its enabled check.
            return sActivity.getFilesDir().getAbsolutePath();
        }

        Class<?>[] paramTypes = {String.class};
        Object[] params = {sPackageName};
        Object objRet = invokeStub("com.cyledor.cocosplay.client.CocosPlayClientStub", "getGameRoot", paramTypes, params);
        // When enabled but the stub call fails, this returns "", not the data directory.
        return objRet != null ? (String)objRet : "";
    }


    /**
     * Queries the stub whether a file exists.<br/>
     *
     * @param filePath path of the file to check
     *
     * @return true if the stub reports the file exists, false otherwise.
     */
    public static boolean fileExists(String filePath) {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'fileExists' will not take effect!");
            return false;
        }

        Class<?>[] paramTypes = {String.class, String.class};
        Object[] params = {sPackageName, filePath};
        Object objRet = invokeStub("com.cyledor.cocosplay.client.CocosPlayClientStub", "fileExists", paramTypes, params);
        // A null result means false; otherwise the Boolean is unboxed.
        return objRet != null ? (Boolean)objRet : false;
    }


    /**
     * <p>Ends the demo after a fixed delay of 3 seconds.</p>
     *
     * <p>Please use notifyDemoEndedWithFixedTime(int time) instead.</p>
     */
    @Deprecated
    public static void notifyDemoEndedWithFixedTime() {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'notifyDemoEndedWithFixedTime' will not take effect!");
            return;
        }

        if (sIsDemo) {
            // Like the int overload, this is gated by sIsDemo only, not sIsDemoFromFullGame.
            CocosUtils.scheduleCallback(3, new FixedDelayDemoEnd());
        }
    }

    /**
     * <p>Ends the demo after the given delay.</p>
     *
     * @param time Time in seconds.
     */
    public static void notifyDemoEndedWithFixedTime(int time) {
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'notifyDemoEndedWithFixedTime' will not take effect!");
            return;
        }

        if (sIsDemo) {
            CocosUtils.scheduleCallback(time, new ParamDelayDemoEnd());
        }
    }

    /**
     * Logs a loaded resource file together with the current search paths.
     * @param fileName the loaded file
     */
    public static void notifyFileLoaded(String fileName) {
        // This runs even when disabled. It calls the native getSearchPaths, which needs its native
        // library loaded, and a null array would throw in the loop.
        if (sIsNotifyFileLoadedEnabled) {
            Log.i(TAG, "File loaded: [[[ " + fileName);
            final String[] searchPaths = getSearchPaths();
            for (String searchPath : searchPaths) {
                Log.i(TAG, "searchPath = " + searchPath);
            }
        }
    }


    /**
     * 通过stub更新资源。
     * @param filePath 设备上文件存放的绝对路径
     */
    public static void updateAssets(String filePath){
        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled, 'updateAssets' will not take effect!");
            return;
        }
        Class<?>[] paramTypes = {Activity.class, String.class, String.class};
        Object[] params = {sActivity, sPackageName, filePath};
        // The path returned by the stub is discarded.
        invokeStub("com.cyledor.cocosplay.client.CocosPlayClientStub", "updateAssetsAndReturnFullPath", paramTypes, params);
    }


    /**
     * Initializes CocosPlayClient with the given {@link android.app.Activity}. The stub is only
     * initialized if the internal {@link #sIsEnabled} is true.
     *
     * @param activity The game's Activity.
     * @param isDemo whether the game runs as a demo.
     */
    public static boolean init(Activity activity, boolean isDemo) {
        // Both are stored before the enabled check so getGameRoot and the demo flags work when
        // disabled. The method returns true on every path.
        sActivity = activity;
        sIsDemo = isDemo;

        if (!sIsEnabled) {
            Log.e(TAG, "CocosPlayClient is disabled! 'init' will not take effect!");
            return true;
        }

        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("", 0);
            sPackageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure sPackageName keeps its previous value, null on the first call, and the
            // stub is still initialized with it.
            e.printStackTrace();
        }
        // Invoked only when CocosPlay is enabled.
        Class<?>[] paramTypes = {Context.class, String.class};
        Object[] params = {sActivity, sPackageName};
        invokeStub("com.cyledor.cocosplay.client.CocosPlayClientStub", "init", paramTypes, params);

        return true;
    }

    /**
     * Returns true if demo
     */
    public static boolean isDemo() {
        return sIsDemo;
    }

    /**
     * Returns true if demo from full game
     */
    public static boolean isDemoFromFullGame() {
        return sIsDemoFromFullGame;
    }

    /**
     * Whether CocosPlay is enabled.
     * @return true if CocosPlay is enable false otherwise.
     */
    public static boolean isEnabled() {
        return sIsEnabled;
    }

    /**
     * Whether loaded files are logged.
     * @return true if file-load notifications are enabled, otherwise false.
     */
    public static boolean isNotifyFileLoadedEnabled() {
        return sIsNotifyFileLoadedEnabled;
    }

    public static String getVersion() {
        return sVersion;
    }

    public static String getClientVersion() {
        return sClientVersion;
    }

    /**
     * Implemented in native code; calling it before the library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String[] getSearchPaths();
}
