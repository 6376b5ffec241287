/*
 * Shows a dialog that collects an account and a password and exchanges them for a token.
 * showDialog builds it with an LCMResource bound to the activity, and the constructor inflates the
 * layout and finds its views by resource name. The button calls login, which checks the fields,
 * turns off the picker's buttons and sends one request through LCMSDK.request. On success the
 * token goes to the callback and the dialog closes. On failure the listener turns the Volley error
 * into a status code and a message for onError. The picker's enable flag is only turned off here,
 * never back on.
 */
package com.sydelix.lcm.store.dena.auth.dena.account;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.store.dena.auth.dena.DenaAuthLog;
import com.sydelix.lcm.store.dena.auth.dena.OnGetCredential;
import com.sydelix.lcm.store.dena.auth.dena.common.LCMResource;
import com.sydelix.lcm.store.dena.auth.dena.common.Utils;
import com.sydelix.lcm.store.dena.auth.dena.ui.LoginMethodPickerDialog;

import org.json.JSONObject;

/**
 * Account login: account and password, sent to the platform server's store/account/login. The
 * server registers an account at its first login. A token closes the dialog; a refusal or a
 * failure goes to onError and the dialog stays for a retry.
 */
public class AccountLoginDialog extends Dialog {
    private static final String TAG = AccountLoginDialog.class.getSimpleName();
    /** Sent as the error code when no response arrived. */
    private static final int ERROR_CODE_NO_RESPONSE = 903;
    private Activity mActivity;
    private OnGetCredential mOnGetCredential;
    private LCMResource resource;
    private EditText accountEt;
    private EditText passwordEt;

    /**
     * Private, so dialogs are made only through showDialog. Every view, style and dimension is
     * looked up by name at run time, so a renamed resource is caught only when the dialog is
     * built, not at compile time.
     */
    private AccountLoginDialog(Activity activity, OnGetCredential onGetCredential, LCMResource resource) {
        super(activity, resource.getStyle("Dena_Store_TW_TransparentDialog"));
        this.mActivity = activity;
        this.mOnGetCredential = onGetCredential;
        this.resource = resource;
        View dialogView = resource.getLayoutForView("dena_store_tw_account_login_dialog");
        accountEt = (EditText) dialogView.findViewById(resource.getId("dena_store_tw_account_login_account"));
        passwordEt = (EditText) dialogView.findViewById(resource.getId("dena_store_tw_account_login_password"));
        Button loginBtn = (Button) dialogView.findViewById(resource.getId("dena_store_tw_account_login_button"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The width comes from a dimension resource and the height wraps the content.
        setContentView(dialogView, new ViewGroup.LayoutParams(
                resource.getDimensionPixelSize("account_login_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A new LCMResource is built for each dialog from the activity, so the layout is inflated with
     * the activity's context.
     */
    public static void showDialog(Activity activity, OnGetCredential onGetCredential) {
        new AccountLoginDialog(activity, onGetCredential, LCMResource.getInstance(activity)).show();
    }

    private void login() {
        // Only the account is trimmed, so "  bob " is sent as "bob". The password is sent exactly
        // as typed, including any spaces.
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        // If either field is empty, a toast is shown and nothing is sent. The picker stays enabled
        // in that case.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Utils.showShortToast(mActivity, resource.getString("dena_store_tw_account_login_error_empty"));
            return;
        }
        // The picker's buttons stay off until the answer; its onError re-enables them.
        LoginMethodPickerDialog.setEnable(false);
        DenaAuthLog.i(TAG, "account login request");
        LCMSDK.request("store/account/login", LCMSDK.body("account", account, "password", password), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DenaAuthLog.i(TAG, "account login success");
                // optString gives "" for a missing key, so a response without token fields reaches
                // onGetToken as empty strings, not null.
                mOnGetCredential.onGetToken(response.optString("token_type"), response.optString("access_token"));
                // The dialog is dismissed only after the callback returns. After an error it stays
                // open, and the fields keep their text for a retry.
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A refusal carries the server's HTTP status, for example 401. A request that got
                // no response at all, such as a timeout or no connection, has a null
                // networkResponse and is reported as 903.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : ERROR_CODE_NO_RESPONSE;
                String message = com.sydelix.lcm.common.Utils.getErrorMsgFromVolleyError(error);
                DenaAuthLog.i(TAG, "account login error:" + code + " " + message);
                mOnGetCredential.onError(code, message);
            }
        });
    }
}
