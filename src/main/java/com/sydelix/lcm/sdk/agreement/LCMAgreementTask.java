/*
 * Fetches agreement content from a server and hands the JSON reply or an LCMError to the caller's
 * listener. A lazily created shared instance keeps the context and LCMApplication; fetchAgreement
 * builds a query from version, package name, signing SHA-1 and device language, then queues the
 * request through VolleyManager.
 */
package com.sydelix.lcm.sdk.agreement;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;

import java.util.Locale;

import org.json.JSONObject;

public class LCMAgreementTask {

    private static final String TAG = LCMAgreementTask.class.getSimpleName();

    private Context mContext;

    private LCMApplication application;

    private static LCMAgreementTask mInstance;

    private LCMAgreementTask(Context context) {
        mContext = context;
        // The application context must be an LCMApplication, or this throws ClassCastException.
        application = (LCMApplication) mContext.getApplicationContext();
    }

    /**
     * 获取实例
     *
     * @param context context
     * @return LCMAgreementTask
     */
    public static LCMAgreementTask getInstance(Context context) {
        // Only the first call's context is kept; later calls ignore their argument.
        if (mInstance == null) {
            mInstance = new LCMAgreementTask(context);
        }
        return mInstance;
    }

    /**
     * 获取协议
     *
     * @param agreementVersion 协议版本号
     * @param listener         获取协议监听器
     */
    public void fetchAgreement(int agreementVersion, final FetchAgreementListener listener) {
        try {
            // Only the language code is sent, such as "en", without the country.
            String language = Locale.getDefault().getLanguage();
            String api = AgreementApiConst.getFetchAgreementApi();
            String url = api + "?agreementVersion=" + agreementVersion
                    + "&bundleId=" + Utils.getPackageName(mContext)
                    + "&signatureSHA1=" + application.getSignatureSHA1()
                    + "&deviceLanguage=" + language;
            LCMLog.i(TAG, "fetchAgreement request/url=" + api);
            LCMJsonObjectRequest request = new LCMJsonObjectRequest(
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LCMLog.i(TAG, "fetchAgreement success. response=" + response);
                    listener.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LCMLog.e(TAG, "fetchAgreement error", error);
                    // Code is the HTTP status if a response arrived, else 903.
                    listener.onError(new LCMError(error, LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR));
                }
            });
            VolleyManager.getInstance(mContext).onRunHttp(request);
        } catch (LCMException e) {
            LCMLog.e(TAG, "fetchAgreement failed", e);
            listener.onError(new LCMError(LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR));
        }
    }

    public interface FetchAgreementListener {
        void onSuccess(JSONObject response);

        void onError(LCMError error);
    }
}
