/*
 * Shows the page named by the "load_url" argument in a Cordova fragment backed by an X5 web view,
 * and exposes this fragment to page scripts as the tmAndroidInf bridge. onCreate reads the
 * arguments, builds the web view, settings and engine, and installs a client that sends links to
 * other hosts or non-http schemes to outside activities. onViewCreated then loads the page into
 * the engine. The canScroll flag is set from TMInterceptTouchEvent over EventBus and read by the
 * touch listener to decide whether parent views may take touch moves. EventBus and theme-listener
 * registration happen in both onCreate and onViewCreated and are undone in onDestroyView and
 * onDestroy.
 */
package com.pelnelix.ventures.usercenter.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.apache.cordova.engine.x5engine.X5WebViewClient;
import org.apache.cordova.engine.x5engine.X5WebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WEB页面 Fragment
 *
 */
public class TMWebTestFragment extends CordovaFragment implements TMThemeManager.OnThemeChangeListener, View.OnClickListener {

    /**
     * Wraps x5WebView with the Cordova preferences and is handed to the base class through
     * makeWebViewEngine.
     */
    private X5WebViewEngine x5WebViewEngine;

    private X5WebView x5WebView;
    /**
     * Besides being loaded, its host decides which links stay inside this view.
     */
    private String loadUrl;
    private String configXmlName;

    /**
     * Passed to requestDisallowInterceptTouchEvent; true keeps the parent from taking over touch
     * moves. Starts false, so the parent may intercept until an event says otherwise.
     */
    private boolean canScroll;

    /**
     * The bundle is expected to carry the "load_url" and "config_xml" strings that onCreate reads.
     */
    public static Fragment newInstance(Bundle params) {
        CordovaFragment cordovaFragment = new TMWebTestFragment();
        cordovaFragment.setArguments(params);
        return cordovaFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Guarded because onViewCreated registers too, and EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        TMThemeManager.registerThemeChangeListener(this);

        // Read before super.onCreate, so configXmlName is already set if the base class calls
        // getConfigXml during its own creation.
        Bundle params = getArguments();
        if (params != null) {
            loadUrl = params.getString("load_url");
            configXmlName = params.getString("config_xml");
        }

        super.onCreate(savedInstanceState);
        LOG.setLogLevel(LOG.DEBUG);

        x5WebView = new X5WebView(getActivity());
        initSetting();

        // Built after super.onCreate, using the inherited preferences field.
        x5WebViewEngine = new X5WebViewEngine(x5WebView, preferences);

        x5WebView.setWebViewClient(new X5WebViewClient(x5WebViewEngine){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 其他站点的网页也交给系统，tmAndroidInf 只给 load_url 所在站点的页面
                if (!url.startsWith("http") || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(loadUrl).getHost())){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the view intent open in its own task; SINGLE_TOP stops a
                        // duplicate of an activity already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getContext().startActivity(intent);
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();

                        Toast.makeText(getContext(),"需要下载客户端收看",Toast.LENGTH_LONG).show();
                    }
                    // True even after a failure, so the web view never loads the outside link
                    // itself.
                    return true;
                }
                // Same-host http(s) pages load inside the web view.
                return false;
            }


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.i(TAG,"-MyWebViewClient->onReceivedError()--"
                        + "\n errorCode=" + errorCode
                        + " \n" + "description=" + description
                        + " \n" + "failingUrl=" + failingUrl);

                x5WebView.onResume();
            }

        });
        // Returns false so the web view still handles every event; the listener only tells the
        // parent, on MOVE, UP and CANCEL, whether to keep out, using the current canScroll.
        x5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE://移动
                        v.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                    case MotionEvent.ACTION_UP://弹起
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                }
                return false;
            }
        });

        initFullScreen();

    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initSetting(){
        WebSettings webSettings = x5WebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);                      //支持自动加载图片
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);         //支持通过JS打开新窗口
        webSettings.setDatabaseEnabled(true);                               //启用数据库
        webSettings.setPluginState(WebSettings.PluginState.ON);             //能否使用插件
        webSettings.setTextZoom(100);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowContentAccess(true);                            // 是否可访问Content Provider的资源，默认值 true
        webSettings.setDomStorageEnabled(true);                             // 开启 DOM storage API 功能
        // The path sits under the app files directory, for example ".../files/databases".
        webSettings.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");

        webSettings.setAppCacheMaxSize(33554432L);                          // 设置Application Caches缓存目录的最大空间（32MB）
        webSettings.setAppCachePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSettings.setAppCacheEnabled(true);                               //启用缓存功能
        webSettings.setAllowFileAccess(true);                               //启用或禁止WebView访问文件数据
        // Pages are always fetched from the network, even though the app cache is enabled above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);       //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);  //缩放至屏幕的大小
        webSettings.setSupportZoom(true);           //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true);   //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Alpha 1 out of 255 keeps the background just short of fully transparent.
        x5WebView.setBackgroundColor(Color.argb(1, 0, 0, 0));      // 近乎透明的背景
        webSettings.setAllowUniversalAccessFromFileURLs(false);         //文件页面不越过同源策略
        webSettings.setAllowFileAccessFromFileURLs(false);

        // The mixed-content setting exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);     // 混合内容兼容模式
        }
        x5WebView.requestFocus(View.FOCUS_DOWN);
        // Page scripts reach only the @JavascriptInterface methods of this fragment.
        x5WebView.addJavascriptInterface(this, "tmAndroidInf");
    }

    @JavascriptInterface
    public String getTMUser() {
        // Returns the stored user as Gson JSON, or an empty string when none is saved.
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        if (user != null) {
            Gson gson = new Gson();
            return gson.toJson(user);
        }
        return "";
    }

    /**
     * 跳转继承Fragment的Activity
     *
     * @param url       请求url
     * @param className 业务模块名称
     */
    @JavascriptInterface
    public void goFragment(String url, String className) {
        Class<?> cls = null;
        try {
            // The target activity is looked up by name; if it is missing, the stack trace is
            // printed and the call does nothing.
            cls = Class.forName("com.quavovik.tm_own_find.view.FindThreeFragmentActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (null == cls){
            return;
        }
        Intent intent = new Intent(getActivity(), cls);
        Bundle bundle = new Bundle();
        // className is passed only as the "model_name" extra, with type fixed at 1.
        bundle.putString("model_name", className);
        bundle.putInt("type", 1);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @JavascriptInterface
    public void pageFinish() {
        getActivity().finish();
    }

    @JavascriptInterface
    public void hideTitle() {
        // Does nothing unless the host activity implements TitleChange; the call is posted to the
        // UI thread because bridge calls may arrive on another thread.
        if (getActivity() instanceof TitleChange) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TitleChange) getActivity()).hideTitle();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // onDestroyView 取消了订阅，视图从返回栈重建时再订阅
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TMThemeManager.registerThemeChangeListener(this);

        // Cache and history are cleared before each load, so going back cannot reach pages from an
        // earlier view. A null or empty loadUrl loads nothing.
        if (!TextUtils.isEmpty(loadUrl)) {
            x5WebViewEngine.clearCache();
            x5WebViewEngine.clearHistory();
            x5WebViewEngine.loadUrl(loadUrl, false);
        }
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        // Returns the engine built in onCreate, or null if it is asked for before that.
        return x5WebViewEngine;
    }

    @Override
    protected String getConfigXml() {
        // Null when the "config_xml" argument was absent.
        return configXmlName;
    }

    @Override
    public void onDestroy() {
        // The page is blanked and the view destroyed before the base class tears down.
        x5WebView.loadUrl("about:blank");
        x5WebView.destroy();
        super.onDestroy();

        TMThemeManager.unregisterThemeChangeListener(this);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so events are not wanted until onViewCreated registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        TMThemeManager.unregisterThemeChangeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interceptTouch(TMInterceptTouchEvent event) {
        Gson gson = new Gson();
        // event.data is expected as JSON such as {"interceptTouch":true}, which sets canScroll to
        // true. Delivered on the main thread, the same thread the touch listener reads it from.
        JsonObject json = gson.fromJson(event.data, JsonObject.class);
        canScroll = json.get("interceptTouch").getAsBoolean();
    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    /**
     * Empty hook called on every theme change, for subclasses to override.
     */
    protected void initTheme() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause, which pauses the view and then its timers; here timers are resumed
        // before the view.
        x5WebView.resumeTimers();
        x5WebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        x5WebView.onPause();
        x5WebView.pauseTimers();
    }

    private void initFullScreen() {
        // The video parameters are applied only when getX5WebViewExtension returns an extension.
        if (x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);
            x5WebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the base call or the resource lookup is caught and ignored.
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                return;
            } else {
                int currentOrientation = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards clicks to AutoTrackerAgent for tracking.
        AutoTrackerAgent.onViewClick(v);
    }

}
