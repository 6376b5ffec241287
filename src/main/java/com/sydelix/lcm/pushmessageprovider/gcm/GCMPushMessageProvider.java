/*
 * Connects a host activity to push messaging. onCreate and onResume check Google Play services and
 * show the services error dialog for problems the user can resolve. initPushNotification stores
 * the listener in a static field, registers one LCMGcmListenerReceiver on the app's
 * LocalBroadcastManager for the five lcm.gcm actions, and then broadcasts a token refresh. That
 * receiver is built with projectNumber, which only onCreate sets, so onCreate has to run first.
 * stopWork and onDestroy unregister the receiver, and isRegistered keeps registering and
 * unregistering paired.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sydelix.lcm.pushmessageprovider.gcm.util.GcmProviderUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;

public class GCMPushMessageProvider {

	private static final String TAG = GCMPushMessageProvider.class.getSimpleName();

	/**
	 * Request code the Play services error dialog uses when it starts its resolution activity for
	 * a result.
	 */
	public static final int REQUEST_CODE_ERROR_DIALOG = 1001;

	private LCMGcmListenerReceiver registerReceiver;

	private String region;
	private boolean sandbox;

	private String projectNumber;

	/**
	 * Static, so it is shared by all instances and kept after this one is gone; the latest
	 * initPushNotification call sets it, and getPushMessageListener returns it.
	 */
	private static PushMessageListener mListener;

	/**
	 * Stops repeated initPushNotification calls from registering a second receiver.
	 */
	private boolean isRegistered = false;

	public GCMPushMessageProvider(Activity activity) {
		PMPLog.init(activity);
	}

	public void onCreate(Activity activity) {
		PMPLog.i(TAG, "onCreate()");
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		PMPLog.d(TAG, "Checking for Google Play Service APK.");
		// The receiver later passes this string as the sender id to InstanceID.getToken.
		projectNumber = GcmProviderUtil.getMetadata(activity, "googleProjectNumber").toString();
		PMPLog.i(TAG, "projectNumber:" + projectNumber);
		checkGooglePlayService(activity);
	}

	public void onResume(Activity activity) {
		PMPLog.i(TAG, "onResume()");
		// Checking again on resume lets the dialog reappear after the user returns from the Play
		// Store or system settings.
		checkGooglePlayService(activity);
	}

	public void onDestroy(Activity activity) {
		PMPLog.i(TAG, "onDestroy()");
		Intent intent = new Intent(activity, LCMInstanceIDListenerService.class);
		activity.stopService(intent);
		this.unRegisterLCMReceiver(activity);
	}

	/**
	 * 初始化推播服務監聽, 呼叫完本方法後會發送一個廣播執行getGCMToken
	 * @param activity 傳入Activity
	 * @param listener 推播服務監聽
	 */
	public void initPushNotification(Activity activity, PushMessageListener listener) {
		PMPLog.d(TAG, "initPushNotification()");
		mListener = listener;
		// Registration has to come before the broadcast below, because LocalBroadcastManager
		// delivers only to receivers registered at send time.
		registerLCMReceiver(activity);
		Intent i = new Intent();
		i.setPackage(activity.getPackageName());
		i.setAction(LCMGcmListenerReceiver.GCM_ACTION_TOKEN_REFRESH);
		// The intent has no token extra; the receiver fetches the token itself on a background
		// thread and passes it to the listener.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	/**
	 * 停止推播服務, 不再接收推播訊息
	 */
	public void stopWork(Context context) {
		PMPLog.d(TAG, "stopWork()");
		this.unRegisterLCMReceiver(context);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkGooglePlayService(Activity activity) {
		boolean available = true;

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// SUCCESS gives true, the four codes below show a dialog and give false, and every other
		// code only logs and gives false.
		if (resultCode == ConnectionResult.SUCCESS) {
			PMPLog.d(TAG, "Google Play Service APK is available. resultCode: " + resultCode);
			available = true;
		} else if (resultCode == ConnectionResult.SERVICE_DISABLED || resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| resultCode == ConnectionResult.SERVICE_INVALID) {
			PMPLog.d(TAG, "Google Play Service APK needs to be installed or updated. resultCode: " + resultCode);
			Dialog manualDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, REQUEST_CODE_ERROR_DIALOG);
			manualDialog.show();
			available = false;
		} else {
			PMPLog.d(TAG, "Google Play Service APK is unavailable. resultCode: " + resultCode);
			available = false;
		}
		return available;
	}

	/**
	 * Get value if have bean saving in LCMApplication's instance
	 *
	 * @param activity
	 */
	private void getValuesFromLCMApplication(Activity activity) {
		Application app = activity.getApplication();
		final String className = "com.sydelix.lcm.LCMApplication";
		PMPLog.d(TAG, "Get necessary values from LCMApplication. \nclassName: " + className);
		Class<?> clazz;
		try {
			clazz = Class.forName(className);
			Object instance = clazz.cast(app);
			Field[] fields = clazz.getDeclaredFields();
			PMPLog.d(TAG, "================= LCMApplication variables START =================");
			// Every declared field is made accessible and logged, but only fields named region and
			// sandbox are copied into this instance.
			for (Field f : fields) {
				f.setAccessible(true);
				PMPLog.d(TAG, "\n" + f.getName() + " : " + f.get(instance));
				if ("region".equals(f.getName())) {
					PMPLog.d(TAG, "Store region locally success");
					region = (String) f.get(instance);
				}
				if ("sandbox".equals(f.getName())) {
					PMPLog.d(TAG, "Store sandbox locally success");
					sandbox = (Boolean) f.get(instance);
				}
			}
			PMPLog.d(TAG, "================= LCMApplication variables END =================");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public static PushMessageListener getPushMessageListener() {
		PMPLog.d(TAG, "Invoke getPushMessageListener");
		return mListener;
	}

	public void registerLCMReceiver(Activity activity) {
		if (!isRegistered) {
			// The receiver keeps the projectNumber and listener current at this moment. A later
			// initPushNotification with a new listener updates mListener but not this receiver,
			// because isRegistered skips creating a new one.
			registerReceiver = new LCMGcmListenerReceiver(projectNumber, mListener);
			IntentFilter filter = new IntentFilter();
			filter.addAction(LCMGcmListenerReceiver.GCM_ACTION_TOKEN_REFRESH);
			filter.addAction(LCMGcmListenerReceiver.GCM_ACTION_DELETED_MESSAGE);
			filter.addAction(LCMGcmListenerReceiver.GCM_ACTION_SENT_ERROR);
			filter.addAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_SENT);
			filter.addAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_RECEIVED);
			LocalBroadcastManager.getInstance(activity).registerReceiver(registerReceiver, filter);
			isRegistered = true;
		}
	}

	private void unRegisterLCMReceiver(Context context) {
		// registerReceiver stays set after unregistering; clearing isRegistered lets the next
		// registerLCMReceiver build a fresh receiver.
		if (isRegistered && registerReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(registerReceiver);
			isRegistered = false;
		}
	}
}
