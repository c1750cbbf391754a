// Stand-in for the Cordova X5 engine's X5WebViewEngine (org.apache.cordova.engine.x5engine, published
// nowhere): loads pages into its X5WebView.
package org.apache.cordova.engine.x5engine;

import android.view.View;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;

public class X5WebViewEngine implements CordovaWebViewEngine {

    protected final X5WebView webView;
    protected final CordovaPreferences preferences;

    public X5WebViewEngine(X5WebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    @Override
    public View getView() {
        return webView;
    }

    /**
     * @param clearNavigationStack true: the new page starts a fresh history
     */
    public void loadUrl(String url, boolean clearNavigationStack) {
        webView.loadUrl(url);
        if (clearNavigationStack) {
            webView.clearHistory();
        }
    }

    public void clearCache() {
        webView.clearCache(true);
    }

    public void clearHistory() {
        webView.clearHistory();
    }
}
