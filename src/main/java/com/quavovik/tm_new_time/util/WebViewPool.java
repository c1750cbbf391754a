/*
 * Singleton that tears down a finished WebView: it detaches the view from its parent, stops
 * loading, removes child views and then destroys it.
 */
package com.quavovik.tm_new_time.util;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.smtt.sdk.WebView;

/**
 * 页面用完的 WebView 在这里释放
 */
public class WebViewPool {

    private static final WebViewPool INSTANCE = new WebViewPool();

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    public void removeWebView(WebView webView) {
        // A null argument is ignored.
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        // The view is detached first, so no parent still holds it once it is destroyed.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
