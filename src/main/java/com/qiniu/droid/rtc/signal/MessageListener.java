/*
 * Receives server notifications for the message types it was registered for.
 */
package com.qiniu.droid.rtc.signal;

import org.json.JSONObject;

/**
 * 服务端推送的信令通知
 */
public interface MessageListener {
    void onNotify(MessageType type, JSONObject payload);
}
