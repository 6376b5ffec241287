/*
 * Sends HTTP POST requests through one shared pair of loopj clients: one asynchronous and one that
 * blocks the caller. The String overloads wrap JSON text in a UTF-8 StringEntity and pass it on to
 * the entity overloads. Those log the request, attach a handler that turns the response body into
 * a String, and report the outcome through the caller's HttpCallback. Both clients live in a
 * single eagerly built instance, so pending requests and cancel() are shared by every caller.
 */
package com.sydelix.lcm.tracking.lib.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class NetUtils {

    private static final String DEFAULT_POST_TYPE = "application/json";
    /**
     * Built when the class loads, so getInstance never returns null and every caller shares the
     * same two clients.
     */
    private static NetUtils instance = new NetUtils();
    private AsyncHttpClient httpClient;

    private SyncHttpClient syncHttpClient;

    private NetUtils() {
        // With false, the library keeps its normal SSL handling rather than one that skips
        // certificate checks. Ports 80 and 443 are used for http and https URLs.
        httpClient = new AsyncHttpClient(false, 80, 443);
        syncHttpClient = new SyncHttpClient(false,80,443);

    }

    public static NetUtils getInstance() {
        return instance;
    }

    public void post(Context context, String url, String jsonParams,
                     final HttpCallback callback) throws UnsupportedEncodingException {
        // UTF-8 is used here to encode the body bytes. The headers below only declare that charset
        // and the JSON type, which also matches DEFAULT_POST_TYPE passed on.
        StringEntity entity = new StringEntity(jsonParams, "UTF-8");
        entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
                "UTF-8"));
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                "application/json"));
        post(context, url, entity, jsonParams, DEFAULT_POST_TYPE, callback);
    }

    /**
     * Same as post, but the request runs on the calling thread, so the callback has already run
     * when this returns.
     */
    public void syncPost(Context context, String url, String jsonParams,
                     final HttpCallback callback) throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(jsonParams, "UTF-8");
        entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
                "UTF-8"));
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                "application/json"));
        syncPost(context, url, entity, jsonParams, DEFAULT_POST_TYPE, callback);
    }

    public void post(Context context, String url, HttpEntity entity,
                     String paramStr, String contentType, final HttpCallback callback) {

        // paramStr is logged only when it is non-null; it is never sent, since only entity goes on
        // the wire.
        Logz.i("tracking request", url + "?" + entity.toString());
        if (paramStr != null) {
            Logz.i("tracking params", paramStr);
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Logz.i("tracking response", statusCode + new String(responseBody));
                // The body is decoded with the platform default charset, not the charset the
                // request declared.
                callback.onSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // A failure such as a lost connection can arrive with no body. The empty array
                // lets the callback receive "" instead of failing on null.
                if (responseBody == null) {
                    responseBody = new byte[0];
                }
                callback.onFailure(new String(responseBody), statusCode);
            }

        };

        // Returns at once, and the handler methods run later when a response or error arrives.
        httpClient
                .post(context, url, entity, contentType, responseHandler);
    }

    public void syncPost(Context context, String url, HttpEntity entity,
                     String paramStr, String contentType, final HttpCallback callback) {

        Logz.i("tracking request", url + "?" + entity.toString());
        if (paramStr != null) {
            Logz.i("tracking params", paramStr);
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Logz.i("tracking response", statusCode + new String(responseBody));
                callback.onSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                if (responseBody == null) {
                    responseBody = new byte[0];
                }
                callback.onFailure(new String(responseBody), statusCode);
            }

        };

        // Blocks until the handler has run, so calling this on the Android main thread would
        // freeze the UI.
        syncHttpClient
                .post(context, url, entity, contentType, responseHandler);
    }

    public void cancel() {
        // true also interrupts requests already running, for every caller of the shared instance.
        httpClient.cancelAllRequests(true);
        syncHttpClient.cancelAllRequests(true);
    }

    /**
     * onFailure receives the body text, empty when there was none, and the status code.
     */
    public interface HttpCallback { // 回调
        void onSuccess(String result);
        void onFailure(String content, int statusCode);
    }

}
