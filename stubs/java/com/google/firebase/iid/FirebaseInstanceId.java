package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (the Firebase library is not part of this repository).
 * The token is "<install id>:<GCM sender id>": the install id is a random UUID saved once in the
 * SharedPreferences file "com.google.firebase.iid" (so it stays the same for this install), the
 * sender id comes from the options the FirebaseApp was initialised with. No FirebaseApp, no token.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_INSTALL_ID = "install_id";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** Returns the token, or null while no FirebaseApp is initialised. */
    public synchronized String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return null;
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String installId = prefs.getString(KEY_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, installId).commit();
        }
        return installId + ":" + app.getOptions().getGcmSenderId();
    }
}
