/*
 * Opens an external page in a WebView, with the title and address taken from intent extras. Back
 * navigates the page history first.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

/**
 * 外链页面：WebView 打开 launchAdvertisingLinksAndroid，标题 launchAdvertisingTitleAndroid
 */
public class UserCenterAdvActivity extends UCBaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_adv);
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("launchAdvertisingTitleAndroid"));
        webView = findViewById(R.id.adv_web);
        // JavaScript is on because the linked pages may need it.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("launchAdvertisingLinksAndroid"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
