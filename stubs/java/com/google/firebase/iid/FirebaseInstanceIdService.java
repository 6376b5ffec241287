package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService (the Firebase library is not part of this
 * repository): the service base whose onTokenRefresh the Firebase host calls when the token changes.
 */
public class FirebaseInstanceIdService extends Service {

    /** Host callback: the base does nothing, as in the real library; subclasses override it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
