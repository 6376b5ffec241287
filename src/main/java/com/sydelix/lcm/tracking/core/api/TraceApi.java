/*
 * Sends one tracking record: the Data object is turned into JSON and passed to NetUtils.post for
 * upload to the tracking endpoint.
 */
package com.sydelix.lcm.tracking.core.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sydelix.lcm.tracking.core.model.Data;
import com.sydelix.lcm.tracking.lib.utils.NetUtils;

public class TraceApi {

    public static final String API_URL = "https://tracking.example/";

    /**
     * Does nothing when either argument is null. WriteMapNullValue keeps unset sections in the
     * JSON as explicit nulls. Any throwable from posting is only printed, and the empty callbacks
     * ignore the server's reply.
     */
    public static void trace(final Context context, final Data data) {
        if (context != null && data != null) {
            String jsonParams = JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
            try {
                NetUtils.getInstance().post(context, API_URL, jsonParams, new NetUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailure(String response, int code) {

                    }
                });
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

}
