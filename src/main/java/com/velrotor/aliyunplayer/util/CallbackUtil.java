package com.velrotor.aliyunplayer.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Hands events to JS callbacks that stay alive for the events after them.
 */
public class CallbackUtil {

    /**
     * Sends {type, value} to the callback and keeps it alive. A null callback is skipped.
     */
    public static void onKeepAliveCallback(String type, Object value, UniJSCallback callback) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("value", value);
            callback.invokeAndKeepAlive(data);
        }
    }
}
