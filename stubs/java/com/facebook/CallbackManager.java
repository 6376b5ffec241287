package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not part of this repository).
 * An activity creates one and forwards its onActivityResult to it; a Facebook dialog registers a
 * Callback under the request code it starts its screen with, and the result of that request code is
 * handed to it.
 */
public class CallbackManager {

    /** What a dialog registers: turns the result of its screen into its FacebookCallback's calls. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns false when nothing is registered for the request code (the result is not Facebook's). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
