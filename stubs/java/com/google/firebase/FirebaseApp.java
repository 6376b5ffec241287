package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's FirebaseApp (the Firebase library is not part of this repository): it keeps
 * the app made by initializeApp in this process, with its options and the application context.
 */
public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<FirebaseApp>();

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<FirebaseApp>(apps);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options);
        apps.add(app);
        return app;
    }

    /** The first app initialised in this process, or null while there is none. */
    public static synchronized FirebaseApp getInstance() {
        return apps.isEmpty() ? null : apps.get(0);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
