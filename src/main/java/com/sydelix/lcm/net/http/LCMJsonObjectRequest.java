package com.sydelix.lcm.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sydelix.lcm.sdk.LCMSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request to the platform server: GET without a body, POST with one. While signed in it
 * sends the session's token as "Authorization: Bearer ...". Requests wait up to 15 s and are not
 * retried.
 */
public class LCMJsonObjectRequest extends JsonObjectRequest {

    private static final int TIMEOUT_MS = 15000;

    public LCMJsonObjectRequest(String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        String token = LCMSDK.getAccessToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
