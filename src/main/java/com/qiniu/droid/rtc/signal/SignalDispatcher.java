/*
 * Routes each incoming signal message either to the callback of a pending request, matched by its
 * rpcid, or to the listeners registered for its message type, and reports a timeout for requests
 * that get no reply. scheduleTimeout stores a TimeoutTask under its rpcid and posts it on a
 * private handler thread. dispatchMessage cancels and removes that task when a matching reply
 * arrives; otherwise the task fires and reports the timeout. The timeout map and the listener map
 * are shared by the callers' thread and the handler thread, so every access to them holds the
 * dispatcher's monitor.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.model.SignalResponse;
import com.qiniu.droid.rtc.util.IdUtils;
import app.logging.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.Logging;

/**
 * <pre>
 * 信令消息转发类
 * 将服务接收到的信令消息转发到对应的监听器
 * </pre>
 */
class SignalDispatcher {

    /**
     * A listener added twice for one type is kept only once.
     */
    private static class ListenerSet extends HashSet<MessageListener> {
    }

    private final SignalClient signalClient;
    private Handler handler;
    /**
     * Pending requests keyed by rpcid; an entry lives until a reply, its timeout or clearTimeouts
     * removes it.
     */
    private Map<String, TimeoutTask> timeoutTasks = new HashMap<>();
    private Map<MessageType, ListenerSet> listenersByType = new HashMap<>();

    @NonNull
    @VisibleForTesting
    private Set<MessageType> mockTimeoutTypes;

    SignalDispatcher(SignalClient signalClient, @NonNull Set<MessageType> mockTimeoutTypes) {
        // Timeout tasks run on this dedicated looper thread, not on the thread that schedules or
        // dispatches.
        HandlerThread handlerThread = new HandlerThread("RTCSignalClient-MP");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.signalClient = signalClient;
        this.mockTimeoutTypes = mockTimeoutTypes;
    }

    @WorkerThread
    synchronized void scheduleTimeout(MessageType type, JSONObject payload, ResponseCallback callback, long timeout) {
        TimeoutTask timeoutTask = new TimeoutTask(type, payload, callback);
        // The map is filled before posting, so a task that fires at once still finds and removes
        // its own entry.
        timeoutTasks.put(timeoutTask.getRpcId(), timeoutTask);
        // 在 timeout 毫秒之后执行超时处理
        handler.postDelayed(timeoutTask, timeout);
    }

    @WorkerThread
    synchronized void dispatchMessage(@NonNull MessageType type, @NonNull JSONObject payload) {
        // An absent rpcid reads as an empty string, so such a message skips the pending-request
        // branch and goes to the type listeners.
        String rpcId = payload.optString("rpcid");
        String warning;

        // 单元测试中模拟超时, 跳过这些类型的消息
        if (mockTimeoutTypes.contains(type)) {
            warning = "skip for timeOutMock test. only happen in unit test. " + type.getName();
        } else if (!TextUtils.isEmpty(rpcId) && timeoutTasks.containsKey(rpcId)) {
            TimeoutTask timeoutTask = timeoutTasks.get(rpcId);
            // Both the posted task and the map entry are removed under the lock, so a timeout
            // already waiting on the lock finds no entry and stays silent.
            handler.removeCallbacks(timeoutTask);
            timeoutTasks.remove(rpcId);
            // Missing code or error fields read as 0 and an empty string.
            int code = payload.optInt("code");
            String error = payload.optString("error");
            SignalResponse rsp = new SignalResponse(code, error);
            // The callback runs on the dispatching thread while the dispatcher lock is held, and
            // it gets the whole reply payload.
            timeoutTask.callback.onResponse(timeoutTask.getType(), rsp, payload);
            return;
        } else if (listenersByType.containsKey(type)) {
            for (MessageListener listener : listenersByType.get(type)) {
                listener.onNotify(type, payload);
            }
            return;
        } else {
            warning = "no message handler.";
        }
        // Only the skipped and the unhandled cases reach this warning; the handled cases return
        // early.
        Logging.w("RTCSignalClient-MP", warning);
    }

    private class TimeoutTask implements Runnable {
        private MessageType type;
        private JSONObject payload;
        private String rpcId;
        private ResponseCallback callback;

        TimeoutTask(MessageType type, JSONObject payload, ResponseCallback callback) {
            this.rpcId = payload.optString("rpcid");
            this.type = type;
            this.payload = payload;
            this.callback = callback;
            if (TextUtils.isEmpty(rpcId)) {
                // A request without an rpcid gets "android-" followed by a generated id, written
                // into the payload, so the payload carries the key this task is stored under.
                rpcId = "android-" + IdUtils.generateId();
                JsonUtils.put(this.payload, "rpcid", rpcId);
            }
        }

        @Override
        public void run() {
            // The timeout runs on the handler thread: it answers only if a response has not taken
            // the entry out of the map first, so a request is never answered twice.
            synchronized (SignalDispatcher.this) {
                if (timeoutTasks.remove(rpcId) == null) {
                    return;
                }
            }
            String msg = "signal " + type.getName() + " timeout";
            Logging.d("RTCSignalClient-MP", msg);
            // The timeout is reported through the same callback as a reply, with code 20102 and a
            // null payload.
            SignalResponse rsp = new SignalResponse(20102, msg);
            if (callback != null) {
                callback.onResponse(type, rsp, null);
            }
        }

        MessageType getType() {
            return type;
        }

        String getRpcId() {
            return rpcId;
        }
    }

    @WorkerThread
    synchronized void addListener(Set<MessageType> types, MessageListener listener) {
        // A type's set is created on first use; one listener may be in the sets of several types.
        for (MessageType type : types) {
            ListenerSet listeners = listenersByType.get(type);
            if (listeners == null) {
                listeners = new ListenerSet();
                listenersByType.put(type, listeners);
            }
            listeners.add(listener);
        }
    }

    @WorkerThread
    synchronized void removeListener(MessageListener listener) {
        // Emptied sets stay in the map, so containsKey still matches their type and such messages
        // are dropped without the no-handler warning.
        for (ListenerSet listeners : listenersByType.values()) {
            listeners.remove(listener);
        }
    }

    @WorkerThread
    synchronized void clearTimeouts() {
        Logging.d("RTCSignalClient-MP", "clearTimeoutChecker()");
        // Tasks are cancelled before the map is cleared, so their callbacks are never called.
        for (TimeoutTask task : timeoutTasks.values()) {
            handler.removeCallbacks(task);
        }
        timeoutTasks.clear();
    }

    void release() {
        // Quitting the looper ends the handler thread and discards any delayed timeouts still
        // queued.
        handler.getLooper().quit();
    }
}
