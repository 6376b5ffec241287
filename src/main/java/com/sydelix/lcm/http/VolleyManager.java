package com.sydelix.lcm.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that every platform request goes through. Responses are
 * delivered on the main thread.
 */
public class VolleyManager {

    private static VolleyManager mInstance;

    private RequestQueue mRequestQueue;

    private VolleyManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyManager(context);
        }
        return mInstance;
    }

    public <T> void onRunHttp(Request<T> request) {
        mRequestQueue.add(request);
    }
}
