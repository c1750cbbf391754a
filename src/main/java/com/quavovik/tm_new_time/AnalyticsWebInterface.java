/*
 * Bridges a web page to native code: postMessage, exposed to JavaScript, hands each string to the
 * one registered listener and drops it when none is set or after removeListener.
 */
package com.quavovik.tm_new_time;

import android.webkit.JavascriptInterface;

/**
 * 网页通过 window.android.postMessage(json) 调用原生，json 交给监听者
 */
public class AnalyticsWebInterface {

    private AnalyticsWebListener listener;

    @JavascriptInterface
    public void postMessage(String answerData) {
        // Read once into a local so that a removeListener call between the check and the call
        // cannot leave a null to dereference.
        AnalyticsWebListener current = listener;
        if (current != null) {
            current.onPostMessage(answerData);
        }
    }

    public void setListeners(AnalyticsWebListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public interface AnalyticsWebListener {
        void onPostMessage(String answerData);
    }
}
