/*
 * Sets up the default Firebase app once per process from the google-services.json file bundled in
 * assets. initFirebaseApp does nothing when any Firebase app already exists. Otherwise
 * resolveFirebaseParams reads the asset into a string, and saveFirebaseParams copies selected
 * fields into the static mFirebaseParams map, whose entries then feed the FirebaseOptions builder.
 */
package com.sydelix.lcm.pushmessageprovider.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class FCMApp {

	private static final String TAG = FCMApp.class.getSimpleName();

	/**
	 * Shared by the static methods and filled by saveFirebaseParams; a key that was never stored
	 * reads as null here and is handed to the builder as is.
	 */
	private static HashMap<String, String> mFirebaseParams = new HashMap<String, String>();

	
	public static void initFirebaseApp(Context context) {
		if (FirebaseApp.getApps(context).isEmpty()) {
			Log.d(TAG, "initFirebaseApp");

			// Read google-services.json
			resolveFirebaseParams(context);
			
			Log.d(TAG, "=============================================");
			Log.d(TAG, "ApplicationId: " + mFirebaseParams.get("ApplicationId"));
			Log.d(TAG, "DatabaseUrl: " + mFirebaseParams.get("DatabaseUrl"));
			Log.d(TAG, "GcmSenderId: " + mFirebaseParams.get("GcmSenderId"));
			Log.d(TAG, "StorageBucket: " + mFirebaseParams.get("StorageBucket"));
			Log.d(TAG, "=============================================");

			

			FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
			builder.setApiKey(mFirebaseParams.get("ApiKey"));
			builder.setApplicationId(mFirebaseParams.get("ApplicationId"));
			builder.setDatabaseUrl(mFirebaseParams.get("DatabaseUrl"));
			builder.setGcmSenderId(mFirebaseParams.get("GcmSenderId"));
			builder.setStorageBucket(mFirebaseParams.get("StorageBucket"));
			FirebaseOptions options = builder.build();

			FirebaseApp.initializeApp(context, options);
		}
	}

	private static void resolveFirebaseParams(Context context) {
		 //read google-services.json, get params
		try (InputStream is = context.getResources().getAssets().open("google-services.json")) {

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.flush();
			// Bytes are decoded as ISO-8859-1, one char per byte, so multi-byte UTF-8 text would
			// appear as several chars.
			String json = new String(outStream.toByteArray(), "ISO-8859-1");
			saveFirebaseParams(json);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveFirebaseParams(String str) throws Exception {
		JSONObject json = new JSONObject(str);
		JSONObject info = json.getJSONObject("project_info");
		// Only the first entries of the client and api_key arrays are used; a file listing several
		// clients takes the first one.
		JSONObject client = json.getJSONArray("client").getJSONObject(0);
		JSONObject apiKey = client.getJSONArray("api_key").getJSONObject(0);
		mFirebaseParams.put("ProjectId", info.getString("project_id"));
		mFirebaseParams.put("ApiKey", apiKey.getString("current_key"));
		mFirebaseParams.put("ApplicationId",
				client.getJSONObject("client_info").getString("mobilesdk_app_id"));
		mFirebaseParams.put("DatabaseUrl", info.getString("firebase_url"));
		mFirebaseParams.put("GcmSenderId", info.getString("project_number"));
		mFirebaseParams.put("StorageBucket", info.getString("storage_bucket"));
	}

}
