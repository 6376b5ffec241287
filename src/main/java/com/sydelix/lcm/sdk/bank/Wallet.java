/*
 * Holds a paid and a free coin balance and fetches them from the balance endpoint in two ways: the
 * plain balances, or the balances together with the server's show flag. Both send the same request
 * and read the same paid and free fields, so their wallets agree for the same reply; instances are
 * built only inside this package.
 */
package com.sydelix.lcm.sdk.bank;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;

import org.json.JSONObject;

/**
 * The signed-in user's coins: paid and free balances, from GET bank/balance.
 */
public class Wallet {

    private int paidBalance;
    private int freeBalance;

    Wallet(int paidBalance, int freeBalance) {
        this.paidBalance = paidBalance;
        this.freeBalance = freeBalance;
    }

    public int getPaidBalance() {
        return paidBalance;
    }

    public int getFreeBalance() {
        return freeBalance;
    }

    public static void getCurrentBalance(Activity activity, final WalletCallback callback) {
        LCMSDK.request("bank/balance", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply missing paid or free gives 0 for that balance through optInt, not an
                // error.
                callback.onComplete(new Wallet(response.optInt("paid"), response.optInt("free")), null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onComplete(null, new LCMError(error, LCMError.ErrorType.BANK_GET_CURRENT_BALANCE_ERROR));
            }
        });
    }

    /**
     * Whether the server lets the game show the balance.
     */
    public static void isShowBalance(Activity activity, final OnShowBalanceCallback callback) {
        LCMSDK.request("bank/balance", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when "show" is absent, so a reply without the flag
                // reports isShow as false.
                callback.onComplete(new Wallet(response.optInt("paid"), response.optInt("free")),
                        response.optBoolean("show"), null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure isShow is false and the wallet null, so callers must check the error
                // before the flag means anything.
                callback.onComplete(null, false, new LCMError(error, LCMError.ErrorType.BANK_GET_BALANCE_INFO_ERROR));
            }
        });
    }

    @Override
    public String toString() {
        return "{paid:" + paidBalance + ", free:" + freeBalance + "}";
    }

    public interface WalletCallback {
        void onComplete(Wallet wallet, LCMError error);
    }

    public interface OnShowBalanceCallback {
        void onComplete(Wallet wallet, boolean isShow, LCMError error);
    }
}
