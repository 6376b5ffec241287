package com.sydelix.lcm.pushmessageprovider.fcm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;

/***
 * FCMPushMessageProvider: This is the provider class for FCM Push Message.
 * Description: Checks Google Play Service availability, initiates Firebase and
 * registers the receiver that forwards push events to the listener.
 * 
 */
public class FCMPushMessageProvider {

	/**
	 * REQUEST_CODE: Request code, for google play service check.
	 */
	public static final int REQUEST_CODE_ERROR_DIALOG = 1001;

	/**
	 * Prevents registering twice and prevents unregistering a receiver that was never registered,
	 * which makes unregisterReceiver throw IllegalArgumentException.
	 */
	private boolean isRegistered = false;
	private static final String TAG = FCMPushMessageProvider.class.getSimpleName();
	/**
	 * listener: push message event listener
	 */
	private static PushMessageListener mListener;
	/**
	 * region: region
	 */
	private String region;
	/**
	 * sandbox: sandbox
	 */
	private boolean sandbox;
	/**
	 * registerReceiver: the receiver
	 */
	private LCMFirebaseMessagingReceiver registerReceiver;

	/**
	 * FCMPushMessageProvider Contractor. Will do initiation work. <br/>
	 * 
	 * @param activity
	 *            activity instance
	 */
	public FCMPushMessageProvider(Activity activity) {
		// Initialize log output mode.
		PMPLog.init(activity);
	}

	/**
	 * Call this method in onCreate() of your Activity.
	 * This method will check if google-play-service is installed and available.
	 * 
	 * @param activity
	 *            Pass the current activity.
	 */
	public void onCreate(Activity activity) {
		PMPLog.i(TAG, "onCreate()");
		PMPLog.d(TAG, "Checking for Google Play Service APK.");
		
		// Check google play api availability
		checkGooglePlayService(activity);
	}

	/**
	 * Call this method in onResume() of your Activity.
	 * This method will check if play service is available
	 */
	public void onResume(Activity activity) {
		PMPLog.i(TAG, "onResume()");
		checkGooglePlayService(activity);
	}

	/**
	 * Call this method in onDestroy() of your Activity. This method stops the
	 * instance ID service and unregisters the receiver.
	 */
	public void onDestroy(Activity activity) {
		// Stops the instance ID service, then drops the receiver.
		PMPLog.i(TAG, "onDestroy()");

		Intent intent = new Intent(activity, LCMFirebaseInstanceIDService.class);
		activity.stopService(intent);
		unRegisterLCMReceiver(activity);
	}

	/**
	 * Unregisters the receiver. Call this method if you want to stop
	 * receiving push notification events.
	 */
	public void stopWork(Context context) {
		// Only unregisters. The static listener stays set.
		PMPLog.d(TAG, "stopWork()");
		unRegisterLCMReceiver(context);
	}


	/**
	 * Check google-play-service availablity.
	 * 
	 * @param activity
	 *            Pass current activity.
	 * @return True for available, False for not available.
	 */
	private boolean checkGooglePlayService(Activity activity) {
		// Returns true only for SUCCESS. For the four user-resolvable codes it shows the Play
		// Services error dialog, whose result returns to the activity with request code 1001.
		boolean availability = false;
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (resultCode == ConnectionResult.SUCCESS) {
			PMPLog.d(TAG, "Google Play Service APK is available. resultCode: " + resultCode);
			availability = true;
		} else if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| resultCode == ConnectionResult.SERVICE_INVALID || resultCode == ConnectionResult.SERVICE_DISABLED) {
			PMPLog.d(TAG, "Google Play Service APK needs to be installed or updated. resultCode: " + resultCode);
			GoogleApiAvailability.getInstance().getErrorDialog(activity, REQUEST_CODE_ERROR_DIALOG, resultCode).show();
			availability = false;
		} else {
			PMPLog.d(TAG, "Google Play Service APK is unavailable. resultCode: " + resultCode);
			availability = false;

		}
		return availability;
	}

	/**
	 * Get information from LCMApplication.
	 * 
	 * @param activity
	 *            Pass the current activity
	 */
	private void getValuesFromLCMApplication(Activity activity) {
		// Reads "region" and "sandbox" reflectively. The application must be
		// com.sydelix.lcm.LCMApplication, or clazz.cast throws ClassCastException.
		Application application = activity.getApplication();
		String className = "com.sydelix.lcm.LCMApplication";
		PMPLog.d(TAG, "Get necessary values from LCMApplication. \nclassName: " + className);
		try {
			Class<?> clazz = Class.forName(className);
			Object lcmApplication = clazz.cast(application);

			Field[] fields = clazz.getDeclaredFields();
			PMPLog.d(TAG, "================= LCMApplication variables START =================");
			for (Field f : fields) {
				// setAccessible allows private fields to be read. Every declared field is logged
				// together with its value.
				f.setAccessible(true);
				PMPLog.d(TAG, "\n" + f.getName() + " : " + f.get(lcmApplication));
				if ("region".equals(f.getName())) {
					PMPLog.d(TAG, "Store region locally success");
					region = (String) f.get(lcmApplication);
				}
				if ("sandbox".equals(f.getName())) {
					PMPLog.d(TAG, "Store sandbox locally success");
					sandbox = (Boolean) f.get(lcmApplication);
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
	
    /**
     * This function provides PushMessageListener with game developer to implement.
     * 
     * Game dev could implement onDeviceTokenRefresh(), onMessageReceived(),
     * onMessageSent(), onSendError()and 	onDeletedMessages()
     */
    public void initPushNotification(Activity activity, PushMessageListener listener) {
        // Order matters. The listener must be set before registerLCMReceiver because the receiver
        // captures it when created. Firebase must be initialized before the refresh broadcast so
        // the token lookup has an app.
        PMPLog.d(TAG, "initPushNotification()");
        mListener = listener;
        FCMApp.initFirebaseApp(activity);
        registerLCMReceiver(activity);
        
        // Restricted to this package. It triggers the receiver registered just above to fetch and
        // report the current token.
        Intent intent = new Intent();
        intent.setPackage(activity.getPackageName());
        intent.setAction(LCMFirebaseMessagingReceiver.GCM_ACTION_TOKEN_REFRESH);
        activity.sendBroadcast(intent);
    }

    

	/**
	 * Static, so this returns the last listener passed to initPushNotification by any instance, or
	 * null before the first call.
	 */
	public static PushMessageListener getPushMessageListener() {
		PMPLog.d(TAG, "Invoke getPushMessageListener");
		return mListener;
	}
	
	
	public void registerLCMReceiver(Activity activity){
		if(!isRegistered){
			// The receiver keeps the listener it gets here. A listener set later does not reach a
			// receiver that is already registered.
			registerReceiver = new LCMFirebaseMessagingReceiver(mListener);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(LCMFirebaseMessagingReceiver.GCM_ACTION_TOKEN_REFRESH);
			intentFilter.addAction(LCMFirebaseMessagingReceiver.GCM_ACTION_DELETED_MESSAGE);
			intentFilter.addAction(LCMFirebaseMessagingReceiver.GCM_ACTION_SENT_ERROR);
			intentFilter.addAction(LCMFirebaseMessagingReceiver.GCM_ACTION_MESSAGE_SENT);
			intentFilter.addAction(LCMFirebaseMessagingReceiver.GCM_ACTION_MESSAGE_RECEIVED);
			// RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from delivering these
			// actions. Older versions take no flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(registerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(registerReceiver, intentFilter);
			}
			isRegistered = true;
		}
	}
	
	private void unRegisterLCMReceiver(Context context){
		if(isRegistered){
			// isRegistered resets only when a receiver object exists.
			if(registerReceiver != null) {
				context.unregisterReceiver(registerReceiver);
				isRegistered = false;
			}
		}
	}
}
