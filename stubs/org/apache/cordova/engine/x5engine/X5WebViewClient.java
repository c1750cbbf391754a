// Stand-in for the Cordova X5 engine's X5WebViewClient (org.apache.cordova.engine.x5engine, published
// nowhere): the X5 WebViewClient of an engine; logs page starts and ends.
package org.apache.cordova.engine.x5engine;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.cordova.LOG;

public class X5WebViewClient extends WebViewClient {

    private static final String LOG_TAG = "X5WebViewClient";

    protected final X5WebViewEngine parentEngine;

    public X5WebViewClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LOG.d(LOG_TAG, "onPageStarted " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LOG.d(LOG_TAG, "onPageFinished " + url);
    }
}
