package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the native game (cocos2d-x engine + game scripts), which is not part of this
 * repository. Each call the app makes into the game is logged with its arguments under tag
 * "cocos2djs"; so is each string that reaches the native library through JNIProxy (see
 * stubs/native/cocos2djs.c, which calls receive).
 */
public class Cocos2dxHelper {

    public static final String TAG = "cocos2djs";

    private static void log(String call) {
        Log.i(TAG, call);
    }

    /** Called by the native stand-in library with the JNIProxy entry and its JSON. */
    public static void receive(String entry, String json) {
        log(entry + "(" + json + ")");
    }

    public static void nativeLocalNotice() {
        log("nativeLocalNotice()");
    }

    public static void androidKeyBack() {
        log("androidKeyBack()");
    }

    public static void nativeExitGameTip() {
        log("nativeExitGameTip()");
    }

    public static void end() {
        log("end()");
    }

    public static void nativeMobageLogout() {
        log("nativeMobageLogout()");
    }

    public static void nativeAutoCodeUI() {
        log("nativeAutoCodeUI()");
    }

    public static void nativeMobageLoginComplete(String userId, String isSandbox) {
        log("nativeMobageLoginComplete(" + userId + ", " + isSandbox + ")");
    }

    public static void nativeLcmToken(String token) {
        log("nativeLcmToken(" + token + ")");
    }

    public static void nativeUpdataLcCoinNum(String coins, String isShow) {
        log("nativeUpdataLcCoinNum(" + coins + ", " + isShow + ")");
    }

    public static void fbShareCallBack(int result) {
        log("fbShareCallBack(" + result + ")");
    }
}
