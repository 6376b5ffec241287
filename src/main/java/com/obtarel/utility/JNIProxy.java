package com.obtarel.utility;

/**
 * Java side of the native game's entry points. The game's library (libcocos2djs.so, loaded by
 * AppActivity) implements these; each takes the JSON string of one response.
 */
public class JNIProxy {

	public static native void callNative(String inputStr);

	public static native void callNativeAdapter(String inputStr);

	public static native void callNativeAdapterNonCallback(String inputStr);
}
