// Stand-in for the Cordova X5 engine's X5WebView (org.apache.cordova.engine.x5engine, published
// nowhere): the real Tencent X5 WebView.
package org.apache.cordova.engine.x5engine;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
