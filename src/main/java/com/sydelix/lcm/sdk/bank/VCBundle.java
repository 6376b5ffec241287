/*
 * Loads the coin bundles on sale and runs a purchase as a chain of three requests: create the
 * order, pay it in the store, then notify the server. Each step starts only from the previous
 * step's success listener, and any failure ends the chain by calling the purchase callback once
 * with a null wallet and payload plus an LCMError whose type says which step failed. The memo is
 * carried unchanged to every callback.
 */
package com.sydelix.lcm.sdk.bank;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A coin bundle on sale (GET bank/bundles), and its purchase.
 */
public class VCBundle {

    private String sku;
    private String name;
    private String price;
    private String currency;
    private int coins;

    /**
     * Missing keys fall back to the org.json defaults: "" for the strings and 0 for coins.
     */
    VCBundle(JSONObject json) {
        sku = json.optString("sku");
        name = json.optString("name");
        price = json.optString("price");
        currency = json.optString("currency");
        coins = json.optInt("coins");
    }

    public String getSku() {
        return sku;
    }

    public static void getAsList(Activity activity, final VCBundleCallback callback) {
        LCMSDK.request("bank/bundles", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<VCBundle> bundles = new ArrayList<VCBundle>();
                JSONArray array = response.optJSONArray("bundles");
                // The null check in the loop condition makes a reply without a bundles array
                // produce an empty list, still passed with a null error.
                for (int i = 0; array != null && i < array.length(); i++) {
                    bundles.add(new VCBundle(array.optJSONObject(i)));
                }
                // Exactly one of the two arguments is non-null: the list with a null error here, a
                // null list with an error below.
                callback.onComplete(bundles, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onComplete(null, new LCMError(error, LCMError.ErrorType.BANK_GET_VCBUNDLE_ERROR));
            }
        });
    }

    /**
     * Creates the order, asks the store to pay it and, when paid, has the server deliver the coins.
     */
    public void purchase(Activity activity, final String memo, final PurchaseCallback callback) {
        LCMBankTask.createOrder(sku, memo, new LCMBankTask.OnCreateOrder() {
            @Override
            public void onComplete(final String orderId) {
                // Runs inside the create-order success callback, so payment is only attempted for
                // an order the server created.
                LCMSDK.request("store/pay", LCMSDK.body("orderId", orderId), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the exact status "paid" continues; any other value, including a
                        // missing status (optString gives ""), ends with BANK_PURCHASE_FAILURE and
                        // no VolleyError cause.
                        if ("paid".equals(response.optString("status"))) {
                            notifyPaid(orderId, memo, callback);
                        } else {
                            callback.onComplete(null, null, memo, new LCMError(LCMError.ErrorType.BANK_PURCHASE_FAILURE));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onComplete(null, null, memo, new LCMError(error, LCMError.ErrorType.BANK_PURCHASE_FAILURE));
                    }
                });
            }

            @Override
            public void onError(LCMError error) {
                callback.onComplete(null, null, memo, error);
            }
        });
    }

    private void notifyPaid(String orderId, final String memo, final PurchaseCallback callback) {
        LCMSDK.request("bank/notify", LCMSDK.body("orderId", orderId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // payRet echoes orderId and payType from the notify reply, not the orderId that
                // was sent; the balances form the new Wallet, e.g. {"paid":120,"free":30} gives
                // paid 120 and free 30.
                JSONObject payRet = LCMSDK.body("orderId", response.optString("orderId"),
                        "payType", response.optString("payType"));
                paySuccess(new Wallet(response.optInt("paid"), response.optInt("free")), payRet, memo, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This failure comes after the store reported the order paid, hence its own error
                // type, separate from BANK_PURCHASE_FAILURE.
                callback.onComplete(null, null, memo,
                        new LCMError(error, LCMError.ErrorType.BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR));
            }
        });
    }

    private void paySuccess(Wallet wallet, JSONObject payRet, String memo, PurchaseCallback callback) {
        callback.onComplete(wallet, payRet, memo, null);
    }

    @Override
    public String toString() {
        return "{sku:" + sku + ", name:" + name + ", price:" + price + " " + currency + ", coins:" + coins + "}";
    }

    public interface VCBundleCallback {
        void onComplete(List<VCBundle> vcBundles, LCMError error);
    }

    public interface PurchaseCallback {
        void onComplete(Wallet wallet, JSONObject payRet, String purchaseMemo, LCMError error);
    }
}
