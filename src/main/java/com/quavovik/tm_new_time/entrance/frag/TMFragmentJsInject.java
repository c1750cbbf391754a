/*
 * Hosts an X5 WebView that loads a page named in the fragment arguments and exposes an "android"
 * JavaScript bridge whose callbacks come back to this fragment. onCreate parses the title and
 * binds the bridge listener. onCreateView then subscribes to EventBus, reads the URL, title and
 * script URL in initIntent, and builds the view in initView, which configures the WebView,
 * installs its clients and starts the load. Page navigation drives the back button and tab-bar
 * visibility, and after each finished page an extra script may be injected. File-chooser requests,
 * login changes and QR-scan events arrive through callbacks and are passed back to the page, and
 * onDestroy undoes the registrations.
 */
package com.quavovik.tm_new_time.entrance.frag;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.util.StatusBarUtilA;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the bridge listener (onPostMessage, onWebPageLevelChanged and the loading hooks) and
 * the login listener, so page messages and login changes are handled here directly.
 */
public class TMFragmentJsInject extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener,
        TMLoginManager.OnLoginListener {

    private static String TAG = "TMFragmentJsInject";

    /**
     * Taken from the inflated layout in initView; onResume, onPause and the bridge callbacks
     * assume onCreateView has already run.
     */
    private WebView mWebView;

    /**
     * Absolute page address: an "urlStr" starting with "http" is kept as is, anything else gets
     * TMServerConfig.BASE_URL prepended. Its host also decides which links stay inside this
     * WebView.
     */
    private String mUrl = "";
    /**
     * Address of a script appended to each finished page; empty means no injection.
     */
    private String mJsUrl = "";
    /**
     * Resolved in two passes: in onCreate the JSON "title" wins over the plain "title" argument,
     * and in initIntent the plain argument wins again, so the plain argument has the last word.
     */
    protected String mTitle = "";

    private RelativeLayout llRootView;

    private View header_inject;

    private RelativeLayout back_rl_inject;

    private FrameLayout flVideoContainer;

    private AnalyticsWebInterface webInterface;

    /**
     * Pending answer for the single-Uri chooser path; non-null only between openFileChooser and
     * the matching onActivityResult.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Pending answer for the Uri-array chooser path; cleared after one answer so the next chooser
     * request can be stored.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;

    private boolean tmHideNavgation;

    private Uri imageUri;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Argument parsing must come before initView, because initView starts loading mUrl and the
        // title bar reads mTitle.
        View view = inflater.inflate(R.layout.fragment_hrzw, container, false);

        // 从返回栈回来时视图会重建，而订阅到 onDestroy 才取消
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initIntent();
        initView(view);

        setTitle();

        return view;
    }

    /**
     * Reads the "param" JSON argument. Example:
     * {"urlStr":"/news/1","title":"A","jsurl":"s.js","tmHideNavgation":1} sets mUrl to BASE_URL +
     * "/news/1", mTitle to "A" and mJsUrl to "s.js", and sets the flag to true. Missing keys leave
     * the defaults, which are empty strings and false.
     */
    private void initIntent() {

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            JsonObject jsonObject = new Gson().fromJson(param, JsonObject.class);

            if (jsonObject != null && jsonObject.has("urlStr")) {
                String urlStr = jsonObject.get("urlStr").getAsString();
                if (urlStr.startsWith("http")) {
                    mUrl = urlStr;
                } else {
                    mUrl = TMServerConfig.BASE_URL + urlStr;
                }
            }

            if (jsonObject != null && jsonObject.has("title")) {
                mTitle = jsonObject.get("title").getAsString();
            }

            if (jsonObject != null && jsonObject.has("jsurl")) {
                mJsUrl = jsonObject.get("jsurl").getAsString();
            }

            if (jsonObject != null && jsonObject.has("tmHideNavgation")) {
                // Only the exact number 1 gives true; any other number gives false, and a
                // non-numeric value makes Gson's getAsInt throw.
                tmHideNavgation = jsonObject.get("tmHideNavgation").getAsInt() == 1 ? true : false;
            }
        }

        // Runs after the JSON title, so a non-empty plain "title" argument overrides it.
        if (getArguments()!=null&&getArguments().get("title")!=null&&!TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pauseTimers in onPause so page timers and JavaScript stop while the fragment
        // is in the background.
        mWebView.resumeTimers();
        // Login changes are delivered to onLogin and onLogout below; the matching unregister is in
        // onDestroy.
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true when the WebView consumed the back press by moving back in its history, and
        // false when the host should handle it.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Order matters: initTitleBar must run first because it sets back_rl_inject, which
     * onPageFinished uses. The settings are applied before any load, and the page load comes last.
     */
    private void initView(View view) {
        initTitleBar(view);

        // The in-fragment header is shown only when the host activity's simple class name contains
        // "BottomNavigationActivity"; every other host hides it.
        if (getActivity() != null && !getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
            view.findViewById(R.id.header_inject).setVisibility(View.GONE);
        }

        Log.i(TAG, "initView getActivity() = " + getActivity());

        // Resizes the window when the keyboard opens, so page inputs are not covered, and keeps
        // the keyboard hidden on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mWebView = view.findViewById(R.id.view_web_hrzw);
        flVideoContainer = view.findViewById(R.id.flVideoContainer);

        Log.e(TAG, "initView  mWebView = " + mWebView);

        initSetting();

        TMLog.i("wweb1", System.currentTimeMillis() + "");

        // The page reaches AnalyticsWebInterface as window.android. Its listener is this fragment,
        // set in onCreate, so page calls surface in onPostMessage and onWebPageLevelChanged.
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient() {

            IX5WebChromeClient.CustomViewCallback mCallback;

            // Full-screen video: the player view replaces the WebView inside flVideoContainer, and
            // fullScreen flips the orientation.
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

                fullScreen();

                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                mCallback = customViewCallback;


                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                Log.i("ToVmp", "onHideCustomView");

                // fullScreen toggles the orientation rather than setting a fixed one, so calling
                // it on both show and hide restores the start: portrait → landscape on show,
                // landscape → portrait on hide.
                fullScreen();

                mWebView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();

                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            // Older chooser path: it always opens the image picker, whatever acceptType says, and
            // the answer comes back through onActivityResult with request code 100.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // 将回调存起来
                mUploadCallbackBelow = valueCallback;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;

                if (fileChooserParams.getAcceptTypes().length == 1) {

                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {
                        takeVideo();
                        return true;
                    } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                        takePhoto();
                        return true;
                    }
                    takeShowFile();

                } else {

                    takeShowFile();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Only logs titles containing "404"; the page itself is left as it is.
                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                // Images stay blocked until onPageFinished unblocks them. The no-cache mode is not
                // restored in this class, so later loads also skip the cache instead of using the
                // LOAD_DEFAULT from initSetting.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try {
                    // 以下固定写法；其他站点的网页交给浏览器，不在带 android 接口的页面里打开
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")
                            || url.startsWith("mailto:") || url.startsWith("tel:")
                            || url.startsWith("wvjbscheme://")
                            || (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost()))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                    // Returning true after a failed startActivity means the url is neither opened
                    // externally nor loaded here.
                    return true;
                }
                Log.e(TAG, "shouldOverrideUrlLoading = " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription());
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // The history is read before the new page is added. A size of 0 means the first
                // page is loading, which shows the tab bar; any later page hides it. This only
                // applies when the host implements TablayoutChange.
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);
                if (history != null) {
                    Log.i(TAG, " history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange) {
                        if (history.getSize() == 0) {
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // Reverses the image blocking set in shouldOverrideUrlLoading.
                webView.getSettings().setBlockNetworkImage(false);

                // Only in the bottom-navigation host: pages with back history show the back button
                // and post a hide event at once, while the root page hides the button and posts a
                // show event 300 ms later. The same TablayoutEvent object is reused for the post.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {

                    final TablayoutEvent tablayoutEvent = new TablayoutEvent();

                    if (webView.canGoBack()) {
                        back_rl_inject.setVisibility(View.VISIBLE);
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    } else {
                        back_rl_inject.setVisibility(View.GONE);
                        final Handler handler = new Handler();

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tablayoutEvent.setHide(false);
                                        EventBus.getDefault().post(tablayoutEvent);
                                    }
                                }, 300);
                            }
                        });
                    }
                }

                // Runs after every finished page, including in-app navigations. Gson.toJson turns
                // the URL into a quoted, escaped JavaScript string, so a value like a"b becomes
                // "a\"b" and cannot end the src statement early. The script is evaluated through a
                // javascript: URL after a 500 ms delay.
                if (!TextUtils.isEmpty(mJsUrl)) {
                    String jsURL = "var newscript = document.createElement(\"script\");";
                    jsURL += "newscript.src=" + new Gson().toJson(mJsUrl) + ";";
                    jsURL += "newscript.\u03bfnl\u03bfad=function(){xxx();};";
                    jsURL += "document.body.appendChild(newscript);";

                    final String finalJsURL = jsURL;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + finalJsURL);

                            TMLog.i(TAG, "onPageFinished: " + finalJsURL);
                        }
                    }, 500);
                }


            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops loading any resource with a certificate error.
                handler.cancel();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Called from the UI thread during onCreateView, so runOnUiThread runs the load at once,
        // not later.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TMLog.i(TAG, System.currentTimeMillis() + "");

                mWebView.loadUrl(mUrl);
            }
        });

    }

    /**
     * Styles the header from stored preferences. Color.parseColor throws IllegalArgumentException
     * for malformed colour strings, so the stored theme and text colours must be valid.
     */
    private void initTitleBar(View view) {
        header_inject = view.findViewById(R.id.header_inject);

        StatusBarUtilA.translucentStatusBar(getActivity(), true);

        int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));

        LinearLayout titleBarLayout = view.findViewById(R.id.base_header_rl_inject);
        if (titleBarLayout != null) {
            // A stored title-bar bitmap takes precedence; the theme colour is only the fallback.
            if (TMSharedPUtil.getTMTitleBarColor(getActivity()) != null) {
                titleBarLayout.setBackground(new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(getActivity())));
            } else {
                titleBarLayout.setBackgroundColor(themeColor);
            }
        }

        //添加statusBar高度
        try {
            // Sizes the spacer to the status-bar height; a missing view or null layout params are
            // caught and skipped.
            View statusBarHigh = view.findViewById(R.id.base_status_ll_inject);
            ViewGroup.LayoutParams layoutParams = statusBarHigh.getLayoutParams();
            layoutParams.height = getStatusBarHeightOld();
            statusBarHigh.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView titleView = view.findViewById(R.id.title_tv_inject);
        if (titleView != null) {
            titleView.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));


            // Title text precedence: non-empty "title" argument, then mTitle, then empty text.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
                titleView.setText(getArguments().getString("title"));
            } else if (!TextUtils.isEmpty(mTitle)) {
                titleView.setText(mTitle);
            } else {
                titleView.setText("");
            }

        }

        back_rl_inject = view.findViewById(R.id.back_rl_inject);
        back_rl_inject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);

                // Steps back once, then hides the button when that step reached the first page, so
                // the button is never shown without history.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();

                    if (!mWebView.canGoBack()) {
                        back_rl_inject.setVisibility(View.GONE);
                    }
                }
            }
        });
        ImageView back_iv = view.findViewById(R.id.back_iv_inject);
        if (back_iv != null) {
            back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }

        TextView back_tv = view.findViewById(R.id.back_tv_inject);
        if (back_tv != null) {
            back_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
    }

    private void fullScreen() {

        String orientationName = "";

        // Chooses the opposite of the current orientation, which lets the same call both enter and
        // leave video full screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//屏幕为竖屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置屏幕为横屏
            orientationName = "横屏";
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationName = "竖屏";

        }

        Log.i("ToVmp", orientationName);
    }

    /**
     * Only reached when the host activity handles orientation changes itself instead of being
     * recreated. Landscape adds FLAG_FULLSCREEN and portrait forces it off, so the status bar
     * follows the orientation set by fullScreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏要做的事情
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏要做的事情
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    private void initSetting() {
        // Runs before any load, so the first page already gets DOM storage, database storage, the
        // app cache under filesDir and JavaScript.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Fixes text at 100% so the page layout does not follow the system font-size setting.
        webSettings.setTextZoom(100);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setAllowContentAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getActivity().getApplicationContext()
                .getFilesDir().getAbsolutePath() + "/databases");
        webSettings.setAppCacheMaxSize(32 * 1024 * 1024);
        webSettings.setAppCachePath(getActivity().getApplicationContext()
                .getFilesDir().getAbsolutePath() + "/cache");
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setJavaScriptEnabled(true);

        // 将图片调整到合适的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 设置可以缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // An alpha of 1 out of 255 makes the WebView background nearly transparent, so the layout
        // behind it shows until the page paints.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Pages loaded from file URLs cannot read other files or other origins, even though plain
        // file access is allowed above.
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAllowFileAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // All three pickers use request code 100, so any other code belongs to someone else and is
        // ignored.
        if (requestCode != 100) {
            return;
        }
        // The older single-Uri callback is checked first; the toast only appears when neither
        // chooser is pending.
        if (mUploadCallbackBelow != null) {
            chooseBelow(resultCode, intent);
        } else if (mUploadCallbackAboveL != null) {
            chooseAbove(resultCode, intent);
        } else {
            Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * openFileChooser 的回调
     */
    private void chooseBelow(int resultCode, Intent intent) {
        // RESULT_OK first broadcasts a media scan for imageUri, then delivers the picked data Uri.
        // A null intent delivers imageUri, a null data Uri delivers null, and a cancel delivers
        // null. The callback is cleared after its one answer.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent == null) {
                //若为空，使用存储的地址
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
                Uri result = intent.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * 更新本地相册
     */
    private void updatePhotos() {
        // Asks the media scanner to index imageUri so the file shows up in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * onShowFileChooser 的回调
     */
    private void chooseAbove(int resultCode, Intent intent) {
        // Same rules as chooseBelow, but the result is wrapped in a one-element array; a cancel or
        // missing data delivers null rather than an empty array.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent == null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            } else {
                Uri result = intent.getData();
                if (result != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        // Opens a system picker for openable image content; nothing is captured with the camera
        // here.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "图片选择"), 100);
    }

    private void takeVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "视频选择"), 100);
    }

    private void takeShowFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startActivityForResult(Intent.createChooser(intent, "文件选择"), 100);
    }

    @Override
    public void startLoadingAnimated() {
    }

    @Override
    public void stopLoadingAnimated() {
    }

    @Override
    public void onPostMessage(String answerData) {
        // Each non-empty message from the page gets a new Function bound to this fragment and
        // WebView, which runs it. isHome is true when the host's simple name contains
        // "BottomNavi". Empty messages are only logged.
        if (!TextUtils.isEmpty(answerData)) {

            boolean isHome = getActivity().getClass().getSimpleName().contains("BottomNavi");

            Function function = new Function(getContext(), this, isHome, mTitle);
            function.excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    /**
     * 页面返回的方法
     */
    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        // Returns true only when there was history to go back to, so the host closes or pops this
        // screen otherwise.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return false;
    }

    private AnalyticsWebInterface getWebInterface() {
        // Created once and reused, so the listener set in onCreate and the bridge added in
        // initView share one instance.
        if (webInterface == null) {
            webInterface = new AnalyticsWebInterface();
        }
        return webInterface;
    }

    public void setTitle() {

        // Copies the "title" argument (empty if absent) into the static Function.mTitle, which
        // holds whatever the most recently created view set.
        if (getArguments() == null) {
            return;
        }
        String title = getArguments().getString("title", "");
        Log.i(TAG, "setTitle tilte = " + title);
        Function.mTitle = title;
    }

    @Override
    public void onWebPageLevelChanged(int pageLevel) {
        Log.i(TAG, "onWebPageLevelChanged level = " + pageLevel);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));

        // Level 1 shows the host's tab bar; any other level hides it, and hosts without
        // TablayoutChange ignore the call.
        if (getActivity() instanceof TablayoutChange) {

            if (pageLevel == 1) {

                ((TablayoutChange) getActivity()).showTablayout();
            } else {

                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding the listener here, before the view exists, makes the bridge deliver callbacks as
        // soon as the page can call it.
        getWebInterface().setListeners(this);

        if (getArguments() != null) {
            if (getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
                mTitle = getArguments().get("title").toString();
            }
        }

        // Example: plain "title" "A" with JSON title "B" gives "B" here; initIntent later restores
        // "A".
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            JsonObject jsonObject = new Gson().fromJson(param, JsonObject.class);

            if (jsonObject != null && jsonObject.has("title")) {
                mTitle = jsonObject.get("title").getAsString();
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the WebView from the shared pool and clears the bridge listener so the page can
        // no longer call back into this fragment.
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();

        TMLoginManager.unregisterLoginChangeListener(this);

        // Matches the guarded register in onCreateView, which may have run several times while
        // this fragment lived.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "onStart getActivity() = " + getActivity());

    }

    // —————————————————————— 登陆状态更新 ——————————————————————

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    public void onLogin() {
        // Passes the stored user and the go-to-login flag to the page. The flag is then cleared,
        // so only the first login after this fragment asked for one is flagged.
        Log.e(TAG, "mOnLoginListener  onLogin");
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        Function.nativeLoginCallback(mWebView, tmUser, isGotoLogin());
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Tells the page about the logout through Function.
        Function.nativeLogoutCallback(mWebView);
    }

    // —————————————————————— 扫码 ——————————————————————

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        // Only the event whose timestamp matches the stored scan request is forwarded to the page;
        // resetting the time to 0 makes a repeated event with the same stamp be ignored.
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0L);
        }
    }
}
