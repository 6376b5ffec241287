/*
 * Wraps the order-creation request, turning the server reply into an order id or a typed LCMError
 * for the caller's listener.
 */
package com.sydelix.lcm.sdk.bank;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;

import org.json.JSONObject;

/**
 * The bank's order requests.
 */
public class LCMBankTask {

    /**
     * Creates an order for the bundle with this memo (POST bank/order).
     */
    public static void createOrder(String sku, String memo, final OnCreateOrder listener) {
        LCMSDK.request("bank/order", LCMSDK.body("sku", sku, "memo", memo), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" when the reply has no orderId, so onComplete can receive an
                // empty id rather than an error.
                listener.onComplete(response.optString("orderId"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are wrapped with BANK_CREATE_ORDER_ERROR so callers can tell
                // this step apart.
                listener.onError(new LCMError(error, LCMError.ErrorType.BANK_CREATE_ORDER_ERROR));
            }
        });
    }

    public interface OnCreateOrder {
        /** An order was created. */
        void onComplete(String orderId);

        void onError(LCMError error);
    }
}
