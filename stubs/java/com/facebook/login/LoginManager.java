package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not part of this repository):
 * there is no Facebook account on this host, so asking for permissions is only logged; no sign-in
 * screen is started and nothing reports back.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithPublishPermissions(" + activity.getClass().getName() + ", " + permissions + ")");
    }
}
