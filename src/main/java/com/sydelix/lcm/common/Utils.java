/*
 * Small helpers the SDK shares: the package name, an error text for a failed Volley request, and
 * the app's settings from res/raw/appinfo.json. loadAppInfo reaches the resources through the
 * application instance that LCMApplication stores in its onCreate, and it parses the file again on
 * every call.
 */
package com.sydelix.lcm.common;

import android.content.Context;

import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The server's {"error": "..."} text when the response has one, else the response body, else
     * the exception's own message.
     */
    public static String getErrorMsgFromVolleyError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String body = new String(error.networkResponse.data);
            try {
                // A body of {"error":"expired"} gives expired, and {"code":3} falls back to the
                // whole body; text that is not a JSON object, such as an HTML error page, throws
                // and is returned as is.
                return new JSONObject(body).optString("error", body);
            } catch (JSONException e) {
                return body;
            }
        }
        // With no response or no body, as after a timeout or with no connection, the exception's
        // message is used, and its toString when that message is null.
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    /**
     * res/raw/appinfo.json as a map of strings, read anew on every call; empty if it cannot be
     * read.
     */
    public static Map<String, String> loadAppInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // The instance is only set once LCMApplication.onCreate has run; before that context is
        // null, the first call inside the try throws, and the map comes back empty.
        Context context = LCMApplication.getInstance();
        try {
            // A missing appinfo gives id 0, on which openRawResource throws, so the caller again
            // gets an empty map.
            int rawId = context.getResources().getIdentifier("appinfo", "raw", context.getPackageName());
            InputStream in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Android's getString turns a JSON number or boolean into its text, so a sandbox
                // of true is stored as "true".
                map.put(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
