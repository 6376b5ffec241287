package com.sydelix.lcm.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley request queue that every platform request goes through. One network thread
 * sends the requests in the order they were made, so their answers come back in that order too;
 * responses are delivered on the main thread.
 */
public class VolleyManager {

    private static VolleyManager mInstance;

    private RequestQueue mRequestQueue;

    private VolleyManager(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 1);
        mRequestQueue.start();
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
