/*
 * Receives the answer to SignalClient.request; a timeout arrives as code 20102.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.model.SignalResponse;

import org.json.JSONObject;

/**
 * 信令请求的应答回调；超时时 payload 为 null
 */
public interface ResponseCallback {
    void onResponse(MessageType type, SignalResponse response, JSONObject payload);
}
