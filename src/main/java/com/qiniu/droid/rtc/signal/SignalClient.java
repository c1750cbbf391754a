package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

import java.util.Set;

import app.logging.JsonUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * <pre>
 * 信令客户端
 * 通过 WebSocket 收发 {"type": ..., "payload": {...}} 消息；请求的应答与服务端通知交给 SignalDispatcher
 * </pre>
 */
public class SignalClient {

    private static final String TAG = "RTCSignalClient";

    // the dispatcher's @WorkerThread calls all run here, one at a time
    private final Handler worker;
    private final SignalDispatcher dispatcher;
    private final WebSocket webSocket;

    /**
     * Connects to the signal server at url (ws://...); messages of mockTimeoutTypes are dropped,
     * so their requests time out (unit tests).
     */
    public SignalClient(String url, Set<MessageType> mockTimeoutTypes) {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        worker = new Handler(thread.getLooper());
        dispatcher = new SignalDispatcher(this, mockTimeoutTypes);
        webSocket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject message = new JSONObject(text);
                    MessageType type = MessageType.fromName(message.getString("type"));
                    JSONObject payload = message.getJSONObject("payload");
                    if (type == null) {
                        Logging.w(TAG, "unknown message type: " + text);
                        return;
                    }
                    worker.post(() -> dispatcher.dispatchMessage(type, payload));
                } catch (JSONException e) {
                    Logging.w(TAG, "bad message: " + text);
                }
            }
        });
    }

    /**
     * Sends a request; callback gets the answer, or code 20102 and a null payload after timeout ms.
     */
    public void request(MessageType type, JSONObject payload, ResponseCallback callback, long timeout) {
        worker.post(() -> {
            // scheduling first gives the payload its rpcid
            dispatcher.scheduleTimeout(type, payload, callback, timeout);
            JSONObject message = new JSONObject();
            JsonUtils.put(message, "type", type.getName());
            JsonUtils.put(message, "payload", payload);
            webSocket.send(message.toString());
        });
    }

    public void addListener(Set<MessageType> types, MessageListener listener) {
        worker.post(() -> dispatcher.addListener(types, listener));
    }

    public void removeListener(MessageListener listener) {
        worker.post(() -> dispatcher.removeListener(listener));
    }

    /**
     * Drops pending requests without answering them and closes the connection.
     */
    public void release() {
        worker.post(() -> {
            dispatcher.clearTimeouts();
            dispatcher.release();
            webSocket.close(1000, null);
            worker.getLooper().quit();
        });
    }
}
