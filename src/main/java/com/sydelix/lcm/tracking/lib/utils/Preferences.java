package com.sydelix.lcm.tracking.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of the tracking module (stored ids and event counters), kept in a shared
 * preferences file of its own so they survive restarts.
 */
public class Preferences {

    private static final String PREFS_NAME = "lcm_tracking";

    private static Preferences mInstance;

    private final SharedPreferences mPrefs;

    private Preferences(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Preferences(context);
        }
        return mInstance;
    }

    /**
     * Returns null when the key has no value.
     */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
