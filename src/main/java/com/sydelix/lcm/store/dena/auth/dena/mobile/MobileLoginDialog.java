/*
 * Shows a dialog for logging in with a mobile number and a one-time code. showDialog builds it,
 * applies the cancelable flag and shows it. There are two independent requests. sendCode only
 * reports its result with toasts and never touches the callback or the picker. login behaves like
 * account login: it disables the picker's buttons, gives the token to the callback and dismisses,
 * or reports an error through onError. Both error paths share errorCode to turn a Volley error
 * into a status.
 */
package com.sydelix.lcm.store.dena.auth.dena.mobile;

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
 * Mobile login: "Send code" asks the platform server (store/mobile/code) to send a code to the
 * mobile number; Login sends the number and the code to store/mobile/login. A token closes the
 * dialog; a refusal or a failure goes to onError and the dialog stays for a retry.
 */
public class MobileLoginDialog extends Dialog {
    private static final String TAG = MobileLoginDialog.class.getSimpleName();
    /** Sent as the error code when no response arrived. */
    private static final int ERROR_CODE_NO_RESPONSE = 903;
    private Activity mActivity;
    private OnGetCredential mOnGetCredential;
    private LCMResource resource;
    private EditText mobileEt;
    private EditText codeEt;

    /**
     * Private; built only by showDialog. The layout, view ids and style are resolved by name from
     * the activity's package.
     */
    private MobileLoginDialog(Activity activity, OnGetCredential onGetCredential, LCMResource resource) {
        super(activity, resource.getStyle("Dena_Store_TW_TransparentDialog"));
        this.mActivity = activity;
        this.mOnGetCredential = onGetCredential;
        this.resource = resource;
        View dialogView = resource.getLayoutForView("dena_store_tw_mobile_login_dialog");
        mobileEt = (EditText) dialogView.findViewById(resource.getId("dena_store_tw_mobile_login_mobile"));
        codeEt = (EditText) dialogView.findViewById(resource.getId("dena_store_tw_mobile_login_code"));
        Button sendCodeBtn = (Button) dialogView.findViewById(resource.getId("dena_store_tw_mobile_login_send_code_button"));
        Button loginBtn = (Button) dialogView.findViewById(resource.getId("dena_store_tw_mobile_login_button"));
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Uses the same width dimension as the account dialog, so both login dialogs have the same
        // width.
        setContentView(dialogView, new ViewGroup.LayoutParams(
                resource.getDimensionPixelSize("account_login_dialog_width"), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * With cancelable false, neither the back key nor a touch outside closes the dialog. A
     * successful login, which calls dismiss, still does.
     */
    public static void showDialog(Activity activity, OnGetCredential onGetCredential, boolean cancelable) {
        MobileLoginDialog dialog = new MobileLoginDialog(activity, onGetCredential, LCMResource.getInstance(activity));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Returns the HTTP status when the server answered, for example 400, and 903 when no response
     * arrived at all.
     */
    private static int errorCode(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : ERROR_CODE_NO_RESPONSE;
    }

    private void sendCode() {
        // The number is trimmed, so " 0912 " is sent as "0912". Nothing else is checked about its
        // format.
        String mobile = mobileEt.getText().toString().trim();
        // With an empty number, a toast is shown and no request is made.
        if (TextUtils.isEmpty(mobile)) {
            Utils.showShortToast(mActivity, resource.getString("dena_store_tw_mobile_login_error_empty_mobile"));
            return;
        }
        DenaAuthLog.i(TAG, "send code request");
        // Sending a code does not disable the picker and does not call the credential callback.
        // The code itself reaches the user outside the app, so success only shows a toast.
        LCMSDK.request("store/mobile/code", LCMSDK.body("mobile", mobile), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DenaAuthLog.i(TAG, "send code success");
                Utils.showShortToast(mActivity, resource.getString("dena_store_tw_mobile_login_code_sent"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = com.sydelix.lcm.common.Utils.getErrorMsgFromVolleyError(error);
                DenaAuthLog.i(TAG, "send code error:" + errorCode(error) + " " + message);
                // The user sees the failure text followed by the server's message. The status code
                // is only written to the log.
                Utils.showShortToast(mActivity, resource.getString("dena_store_tw_mobile_login_code_failed") + " " + message);
            }
        });
    }

    private void login() {
        String mobile = mobileEt.getText().toString().trim();
        // Unlike the account password, the code is trimmed too, so pasted spaces are removed.
        String code = codeEt.getText().toString().trim();
        // If either field is empty, a toast is shown, nothing is sent and the picker stays
        // enabled.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            Utils.showShortToast(mActivity, resource.getString("dena_store_tw_mobile_login_error_empty"));
            return;
        }
        // The picker's buttons stay off until the answer; its onError re-enables them.
        LoginMethodPickerDialog.setEnable(false);
        DenaAuthLog.i(TAG, "mobile login request");
        LCMSDK.request("store/mobile/login", LCMSDK.body("mobile", mobile, "code", code), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DenaAuthLog.i(TAG, "mobile login success");
                // Missing token fields arrive as empty strings, because optString returns "". The
                // dialog closes only after the callback.
                mOnGetCredential.onGetToken(response.optString("token_type"), response.optString("access_token"));
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Either the server's status or 903 when there was no response. The dialog stays
                // open for another try.
                int code = errorCode(error);
                String message = com.sydelix.lcm.common.Utils.getErrorMsgFromVolleyError(error);
                DenaAuthLog.i(TAG, "mobile login error:" + code + " " + message);
                mOnGetCredential.onError(code, message);
            }
        });
    }
}
