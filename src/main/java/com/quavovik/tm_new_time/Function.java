/*
 * Acts as the native end of a web-page bridge. excute parses a JSON message and uses its fcName to
 * pick a handler, which runs on the UI thread. Handlers read stored user, token and theme data,
 * start activities, open the media picker, share links or fetch a location. They answer by loading
 * a javascript: URL that calls a named page callback, usually with a single-quoted JSON string.
 * The latest sender WebView is kept for onLogin, and two static fields shared by all instances
 * drive the static login and logout callbacks. mContext is cast to Activity, so it must be one.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.tencent.smtt.sdk.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMLocationInfo;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMLocationUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.Glide4Engine;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.quavovik.tm_new_time.ui.QRScanActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login manager's listener so a completed login can be pushed back into the page
 * through onLogin.
 */
public class Function implements TMLoginManager.OnLoginListener {

    /**
     * A single Gson per instance serializes every JSON payload sent back to the page; the static
     * callbacks can't reach it and build their own.
     */
    Gson gson = new Gson();
    /**
     * Request codes given to the picker's forResult, PICK_IMG for images and PICK_IMG2 for videos;
     * the picker is started from the fragment's activity, so that activity receives the result.
     */
    private int PICK_IMG = 12131;
    private int PICK_IMG2 = 12132;
    private static String TAG = "Function";
    /**
     * Cast to Activity by excute, getTMLocationInfo, homeBackClicked and exitApp, so a plain
     * non-Activity Context makes those calls throw ClassCastException.
     */
    private Context mContext;
    /**
     * Public and static, so every instance shares it; in this class it is only written to the log
     * in getHeadInfo, and it is never assigned here.
     */
    public static String mTitle;
    /**
     * Name of a page function to call on login and logout, set by a "setNoticeFunName" message. It
     * is static, so the last name set by any instance applies to all of them, and the empty string
     * means no such call.
     */
    private static String setNoticeFunName = "";
    /**
     * Static but assigned in the constructor, so the most recently constructed Function decides
     * its value for all instances. The static login and logout callbacks call the notice function
     * only while it is true.
     */
    private static boolean mBottomNavi;
    /**
     * Receives loading-animation, page-level, login-request and QR-timestamp signals from the
     * handlers below.
     */
    public BaseFragment mFragment;
    /**
     * Sent to the page as "title" by getHeadInfo; the local variable of the same name in excute's
     * share branch shadows it there.
     */
    private String title = "";
    /**
     * Overwritten before each dispatch, so it always names the WebView of the latest message;
     * share callbacks and onLogin report to it.
     */
    private WebView mWebView;
    /**
     * Held in a field so the upload listener stays referenced after excute's runnable ends; it is
     * also handed to the hosting TMActivity.
     */
    private TMActivity.Upload mUpload;

    public Function(Context mContext, BaseFragment mFragment, boolean bottomNavi, String title) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.mBottomNavi = bottomNavi;
        this.title = title;
    }

    /**
     * Parses on the calling thread and posts only the dispatch to the UI thread, so the handler
     * runs after this method returns. Malformed JSON is logged and dropped, and the page gets no
     * callback.
     */
    public void excute(final String jsonstr, final WebView webView) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonstr);
            // A message without fcName is ignored silently, with nothing posted and no log entry.
            if (jsonObject.has("fcName")) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String fcName = (String) jsonObject.get("fcName");
                            // Set before the switch, so even an unknown fcName updates which page
                            // a later onLogin or share result goes to.
                            mWebView = webView;
                            switch (fcName) {
                                case "getTMUserInfo":
                                    getTMUserCallback(webView);
                                    break;
                                case "getTMToken":
                                    getTMTokenCallback(webView);
                                    break;

                                case "goToLogin":
                                    goToLogin();
                                    break;
                                case "getTMLocationInfo":
                                    //获取系统定位
                                    getTMLocationInfo(webView);
                                    break;
                                case "checkTMLogin":
                                    checkTMLogin(webView);
                                    break;
                                case "goToQRcode":
                                    goToQRcode(webView);
                                    break;
                                case "homeBackClicked":
                                    homeBackClicked(webView);
                                    break;
                                case "goToShare":
                                    //分享
                                    JSONObject shareData = (JSONObject) jsonObject.get("data");
                                    if (shareData == null) {
                                        return;
                                    }
                                    String title = (String) shareData.get("title");
                                    String content = (String) shareData.get("content");
                                    String url = (String) shareData.get("url");
                                    // optString gives "" when the key is absent, which makes
                                    // goToShare fall back to the stored logo.
                                    String thumbnail = shareData.optString("thumbna");
                                    //                              1  QQ分享  2 微信分享
                                    int type = 0;
                                    if (shareData.has("type")) {
                                        // The cast requires a JSON integer; for example "type": 2
                                        // works, and the quoted string "2" would not unbox.
                                        type = (Integer) shareData.get("type");
                                    }
                                    goToShare(mWebView, title, content, url, thumbnail, type);
                                    break;
                                case "goToNativeComponents":
                                    // goToNativeComponents declares JSONException, so a missing
                                    // androidInfo or src ends up in the inner catch below.
                                    JSONObject componentData = (JSONObject) jsonObject.get("data");
                                    if (componentData == null) {
                                        return;
                                    }
                                    goToNativeComponents(webView, componentData);
                                    break;

                                case "gotoWXMiniProgram":
                                    JSONObject miniProgramData = (JSONObject) jsonObject.get("data");
                                    if (miniProgramData == null) {
                                        return;
                                    }
                                    gotoWXMiniProgram(webView, miniProgramData);
                                    break;
                                case "setNoticeFunName":
                                    // Here "data" is a bare string naming a page function, not an
                                    // object. An empty string keeps the previously stored name.
                                    String functionName = (String) jsonObject.get("data");
                                    if (TextUtils.isEmpty(functionName)) {
                                        return;
                                    }
                                    // Stored statically and used later, outside any request, by
                                    // nativeLoginCallback and nativeLogoutCallback.
                                    setNoticeFunName = functionName;
                                    break;
                                case "getHeadInfo":
                                    getHeadInfo(webView);
                                    break;
                                case "startLoadingAnimated":
                                    mFragment.startLoadingAnimated();
                                    break;
                                case "stopLoadingAnimated":
                                    mFragment.stopLoadingAnimated();
                                    break;

                                case "exitApp":
                                    exitApp();
                                    break;
                                case "getHomePageLevel":
                                    getHomePageLevelCallback(webView);
                                    break;
                                case "changePageLevel":
                                    JSONObject levelData = (JSONObject) jsonObject.get("data");
                                    if (levelData == null) {
                                        Log.e(TAG, "changePageLevel jsonObject2 == null");
                                        return;
                                    }
                                    // Appending "" turns the value into text whether the page sent
                                    // a number or a string, so "level": 2 and "level": "2" both
                                    // give 2.
                                    String level = levelData.get("level") + "";
                                    int homePageLevelChanged = Integer.parseInt(level);
                                    mFragment.onWebPageLevelChanged(homePageLevelChanged);
                                    break;
                                case "contactDoctor":
                                    contactDoctor();
                                    break;
                                case "goToPage":
                                    JSONObject pageData = (JSONObject) jsonObject.get("data");
                                    if (pageData == null) {
                                        return;
                                    }
                                    // The JSON value is cast to int before the strings are read,
                                    // so isHead must arrive as a JSON integer.
                                    int isHead = (int) pageData.get("isHead");
                                    String pageTitle = (String) pageData.get("title");
                                    String linkUrl = (String) pageData.get("url");
                                    goToPage(isHead, pageTitle, linkUrl);
                                    break;
                                case "uploadFile":
                                    JSONObject uploadData = (JSONObject) jsonObject.get("data");
                                    if (uploadData == null) {
                                        return;
                                    }
                                    // A fresh listener is created for each upload message and
                                    // replaces the previous one in mUpload.
                                    mUpload = new TMActivity.Upload() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onSuccess(String result) {

                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    };
                                    // Hands the listener over before the picker opens, because
                                    // uploadFile gives it to the hosting activity first.
                                    uploadFile(uploadData, mUpload);
                                    break;

                                default:
                                    // Unrecognised names are only logged, and the page gets no
                                    // reply.
                                    Log.e(TAG, "unknown fcname = " + fcName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册相机上传
     *
     * @param uploadData
     */
    private void uploadFile(JSONObject uploadData, TMActivity.Upload upload) {
        try {
//          0 图片 1 视频
            int type = 0;
            if (uploadData.has("type")) {
                type = (Integer) uploadData.get("type");
            }
            int maxCount = 1;
            if (uploadData.has("maxCount")) {
                maxCount = (Integer) uploadData.get("maxCount");
            }
            // The listener is attached only when the fragment's activity is a TMActivity.
            // Otherwise the picker still opens, but no listener is registered.
            if (mFragment.getActivity() instanceof TMActivity) {
                ((TMActivity) mFragment.getActivity()).setmUpload(upload);
            }
            // Only types 0 and 1 open a picker, and any other value does nothing. Inside each
            // branch the ternaries are fixed: type 0 gives images, camera capture and PICK_IMG,
            // and type 1 gives videos, no capture and PICK_IMG2.
            if (type == 0) {
                // The capture authority is the package name plus ".provider", so package a.b uses
                // a.b.provider. Android requires a FileProvider with that exact authority to be
                // declared, or camera capture cannot hand out its file.
                Matisse.from(mFragment.getActivity())
                        .choose(type == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(maxCount)
                        .showSingleMediaType(true)
                        .capture(type == 0 ? true : false)
                        .captureStrategy(new CaptureStrategy(true, mFragment.getActivity().getPackageName() + ".provider"))
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(type == 0 ? PICK_IMG : PICK_IMG2);
            } else if (type == 1) {
                // The video branch leaves capture unset, so only existing videos can be picked, up
                // to maxCount of them.
                Matisse.from(mFragment.getActivity())
                        .choose(type == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(maxCount)
                        .showSingleMediaType(true)
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(type == 0 ? PICK_IMG : PICK_IMG2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 联系医生
     */
    public void contactDoctor() {

    }

    private void goToPage(int isHead, String title, String linkUrl) {
    }

    /**
     * 调转第三方小程序
     *
     * @param webView
     * @param miniProgramData
     */
    private void gotoWXMiniProgram(final WebView webView, JSONObject miniProgramData) {
        // Missing keys keep these defaults. An empty username skips the launch completely, and the
        // page then gets no callback.
        String username = "";
        String path = "";
        int type = 0;
        try {
            if (miniProgramData.has("username")) {
                username = (String) miniProgramData.get("username");
            }
            if (miniProgramData.has("path")) {
                path = (String) miniProgramData.get("path");
            }
            if (miniProgramData.has("type")) {
                // "type" is read as a JSON string and parsed, so "type": "1" gives 1.
                type = Integer.parseInt((String) miniProgramData.get("type"));
            }
            if (!TextUtils.isEmpty(username)) {
                // Success and error both call gotoWXMiniProgramCallback. On success code is the
                // number 200; on error it is the string "404".
                TMShareUtil.getInstance(mContext).goWXApp(username, path, type, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", 200);
                        webView.loadUrl("javascript:gotoWXMiniProgramCallback('" + gson.toJson(jsonObject) + "')");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", "404");
                        // The throwable's message is used when present; a null throwable or empty
                        // message falls back to the fixed text.
                        jsonObject.addProperty("message", throwable != null && !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "位置错误");
                        webView.loadUrl("javascript:gotoWXMiniProgramCallback('" + gson.toJson(jsonObject) + "')");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取基础配置
     */
    public TMBaseConfig getTMBaseConfig() {
        // Reads the base configuration stored in preferences through this instance's context.
        return TMSharedPUtil.getTMBaseConfig(mContext);
    }


    /**
     * 获取用户资料
     */
    public void getTMUserCallback(WebView webView) {
        Log.i(TAG, "getTMUserInfoCallback");
        // Gson writes a null user as the text null, so when no user is stored the page receives
        // the string 'null'.
        TMUser user = TMSharedPUtil.getTMUser(mContext);
        String jsonString = gson.toJson(user);
        Log.i(TAG, "jsonString = " + jsonString);
        // The JSON is placed unescaped inside single quotes, so the page receives it as a string
        // and has to parse it itself.
        webView.loadUrl("javascript:getTMUserInfoCallback('" + jsonString + "')");
    }

    /**
     * 获取TMToken
     */
    public void getTMTokenCallback(WebView webView) {
        // Concatenation turns a null token into the text null, so the page would receive 'null'.
        String tmToken = TMSharedPUtil.getTMToken(mContext);
        webView.loadUrl("javascript:getTMTokenCallback('" + tmToken + "')");
        Log.i(TAG, "getTMTokenCallback1");
    }

    /**
     * 跳转至登录
     */
    public void goToLogin() {
        Log.i(TAG, "goToLogin");
        String packageName = mContext.getPackageName();
        // An implicit action built from the package name, for example a.b.usercenter.login for
        // package a.b. If no activity handles it, startActivity throws ActivityNotFoundException
        // and the flag below is not set.
        String action = packageName + ".usercenter.login";
        Intent intent = new Intent(action);
        mContext.startActivity(intent);
        // Set only after the login screen has started, recording on the fragment that the page
        // asked for this login.
        mFragment.setGotoLogin(true);
    }

    /**
     * 获取定位
     *
     * @param webView
     */
    public void getTMLocationInfo(final WebView webView) {
        // getLocation is called synchronously, so it runs on a new thread. Only the final loadUrl
        // is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TMLocationInfo locationInfo = TMLocationUtils.getLocation(mContext);
                final JsonObject jsonObject = new JsonObject();
                // Failure means no location, or a latitude of exactly 0. The page then gets result
                // false and the error code, and none of the coordinates.
                if (locationInfo.getLocation() == null || locationInfo.getLocation().getLatitude() == 0) {
                    jsonObject.addProperty("result", false);
                    jsonObject.addProperty("errorInfo", locationInfo.getErrorCode());
                } else {
                    jsonObject.addProperty("result", true);
                    jsonObject.addProperty("longitude", locationInfo.getLocation().getLongitude());
                    jsonObject.addProperty("latitude", locationInfo.getLocation().getLatitude());
                    // Each address field is added only when it is non-empty, so the page must
                    // treat province, city, district, citycode, adcode and address as optional.
                    if (!TextUtils.isEmpty(locationInfo.getAddressComponent().getProvince())) {
                        jsonObject.addProperty("province", locationInfo.getAddressComponent().getProvince());
                    }
                    if (!TextUtils.isEmpty(locationInfo.getAddressComponent().getCity())) {
                        jsonObject.addProperty("city", locationInfo.getAddressComponent().getCity());
                    }
                    if (!TextUtils.isEmpty(locationInfo.getAddressComponent().getDistrict())) {
                        jsonObject.addProperty("district", locationInfo.getAddressComponent().getDistrict());
                    }
                    // Cast to the location SDK's own location type to read the city code, area
                    // code and address, which the generic location object doesn't expose here.
                    AMapLocation location = (AMapLocation) locationInfo.getLocation();
                    if (!TextUtils.isEmpty(location.getCityCode())) {
                        jsonObject.addProperty("citycode", location.getCityCode());
                    }
                    if (!TextUtils.isEmpty(location.getAdCode())) {
                        jsonObject.addProperty("adcode", location.getAdCode());
                    }
                    if (!TextUtils.isEmpty(location.getAddress())) {
                        jsonObject.addProperty("address", location.getAddress());
                    }
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same JsonObject is serialized twice, once for the log and once for
                        // the script.
                        Log.i(TAG, "getTMLocationInfoCallback: " + gson.toJson(jsonObject));
                        webView.loadUrl("javascript:getTMLocationInfoCallback('" + gson.toJson(jsonObject) + "')");
                    }
                });
            }
        }).start();


    }


    /**
     * 判断是否已登陆
     */
    private void checkTMLogin(WebView webView) {
        // Logged in means a non-empty stored token. A null or empty token gives false.
        String tmToken = TMSharedPUtil.getTMToken(mContext);
        boolean isLogin = TextUtils.isEmpty(tmToken) ? false : true;
        Log.i(TAG, "checkTMLoginCallback: " + isLogin);
        // The boolean is sent unquoted, so the page receives a real boolean, as in
        // checkTMLoginCallback(true).
        webView.loadUrl("javascript:checkTMLoginCallback(" + isLogin + ")");
    }

    /**
     * 获取二维码结果
     *
     * @param webView
     */
    public void goToQRcode(WebView webView) {
        Log.i(TAG, "goToQRcode");
        // The same millisecond timestamp is stored on the fragment and passed to the scan activity
        // as the "timeStamp" extra, so both hold the same value for this scan request.
        long timeStamp = System.currentTimeMillis();
        mFragment.setQrcodeTime(timeStamp);
        Intent intent = new Intent(mContext, QRScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("timeStamp", timeStamp);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * H5返回主页
     *
     * @param webView
     */
    public void homeBackClicked(WebView webView) {
        // Finishes the hosting activity and leaves the page's own history untouched.
        Log.i(TAG, "homeBackClicked");
        ((Activity) mContext).finish();
    }

    /**
     * 跳转分享页面
     *
     * @param webView
     * @param title
     * @param content
     * @param url
     * @param thumbnail
     * @param type      1  QQ分享   2 微信分享
     */
    private void goToShare(final WebView webView, String title, String content, String url, String thumbnail, int type) {
        // Builds the link payload. The description comes from the message's "content" field.
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setTitle(title);
        tmLinkShare.setDescription(content);
        tmLinkShare.setUrl(url);
        // With no thumbnail the share uses the "local_logo" string from the private preferences
        // file of the same name, or "" if it was never stored.
        if (!TextUtils.isEmpty(thumbnail)) {
            tmLinkShare.setThumb(thumbnail);
        } else {
            String localLogo = mContext.getSharedPreferences("local_logo", Activity.MODE_PRIVATE).getString("local_logo", "");
            tmLinkShare.setThumb(localLogo);
        }
        // Each listener reports to goToShareCallback with code 200 on success, 500 on error and
        // -999 on cancel, echoing the type. Types other than 0, 1 and 2 share nothing and send no
        // callback.
        if (type == 0) {
            TMShareUtil.getInstance(mContext).shareLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", 0);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", 0);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", 0);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        } else if (type == 2) {
            // Type 2 routes to shareWechatOnlyLink with null as its second argument, and type 1
            // below routes to shareQQOnlyLink.
            TMShareUtil.getInstance(mContext).shareWechatOnlyLink(tmLinkShare, null, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", 2);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", 2);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", 2);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        } else if (type == 1) {
            TMShareUtil.getInstance(mContext).shareQQOnlyLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", 1);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", 1);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", 1);
                    webView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        }
    }


    /**
     * 跳转原生
     *
     * @param webView
     * @param componentData
     * @throws JSONException
     */
    private void goToNativeComponents(WebView webView, JSONObject componentData) throws JSONException {
        Bundle bundle = new Bundle();
        // getString throws JSONException when androidInfo or its src is missing, and excute's
        // inner catch then drops the message.
        JSONObject androidInfo = (JSONObject) componentData.get("androidInfo");
        String src = androidInfo.getString("src");
        // Any src containing "Activity" is taken as a fully qualified class name. An unknown class
        // is logged, and the method returns without opening anything.
        if (src.contains("Activity")) {
            Class<?> destination = null;
            try {
                destination = Class.forName(src);
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
            }
            if (destination == null) {
                return;
            }
            Intent intent = new Intent(mContext, destination);
            // paramStr must be a JSON object with an "id" readable as an integer. Both {"id":"42"}
            // and {"id":42} put the int extra id = 42.
            JsonObject paramStr = gson.fromJson(androidInfo.getString("paramStr"), JsonObject.class);
            int id = Integer.parseInt(paramStr.get("id").getAsString());
            bundle.putInt("id", id);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            String packageName = mContext.getPackageName();
            // For example, package a.b uses the action a.b.find.normal. The model_name extra is
            // always the empty string.
            String action = packageName + ".find.normal";
            Intent intent = new Intent(action);
            bundle.putString("model_name", "");
            // For a non-native target, type is 2 and relative paths are prefixed with BASE_URL, so
            // "/news/1" becomes BASE_URL + "/news/1". paramStr is required and passed on raw.
            if (!androidInfo.getBoolean("native")) {
                bundle.putInt("type", 2);
                if (!src.startsWith("http://") && !src.startsWith("https://")) {
                    src = TMServerConfig.BASE_URL + src;
                }
                bundle.putString("url", src);
                bundle.putString("param", androidInfo.getString("paramStr"));
            } else {
                bundle.putInt("type", 1);
                bundle.putString("url", src);
                // For a native target, type is 1 and src is passed unchanged. paramStr is
                // optional, and an empty value or the literal text "null" counts as absent, so no
                // "param" extra is added.
                if (androidInfo.has("paramStr") && !TextUtils.isEmpty(androidInfo.getString("paramStr")) && !"null".equals(androidInfo.getString("paramStr"))) {
                    JsonObject param = gson.fromJson(androidInfo.getString("paramStr"), JsonObject.class);
                    // For this screen, "id" must be present in the parameters. Its string value is
                    // copied into the parameters and into a separate "paramStr" extra, and
                    // navigation hiding is turned on.
                    if (src.contains("TiDetailFragment")) {
                        param.addProperty("tmHideNavgation", 1);
                        param.addProperty("paramStr", param.get("id").getAsString());
                        bundle.putString("paramStr", param.get("id").getAsString());
                    }
                    if (src.contains("tm_news.view.index.NewsMainFragment")) {
                        if (param == null) {
                            param = new JsonObject();
                        }
                        // This screen also gets tmHideNavgation = 1 added, which the re-serialized
                        // param carries.
                        param.addProperty("tmHideNavgation", 1);
                    }
                    bundle.putString("param", gson.toJson(param));
                }
            }
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * 头部样式
     */
    public void getHeadInfo(WebView webView) {
        Log.i(TAG, "getHeadInfoCallback");
        JsonObject jsonObject = new JsonObject();
        // The title-bar background image is stored as a Bitmap. It is sent inline as a base64 PNG,
        // and bitmapToString returns null when none is stored.
        Bitmap tmTitleBarColor = TMSharedPUtil.getTMTitleBarColor(mContext);
        String bitmapString = bitmapToString(tmTitleBarColor);
        List<String> testList = new ArrayList<>();
        testList.add("1111");
        testList.add("1111");
        testList.remove(0);
        String fontColor = TMSharedPUtil.getTMTitleTextColor(mContext);
        String bgContent;
        int bgType;
        // With an image, the background is a data URI and backgroundType is 1. Without one it
        // falls back to the theme colour string, and backgroundType is 0.
        if (!TextUtils.isEmpty(bitmapString)) {
            bgContent = "data:image/png;base64," + bitmapString;
            bgType = 1;
        } else {
            bgContent = TMSharedPUtil.getTMThemeColor(mContext);
            bgType = 0;
        }
        Log.i(TAG, "getTitleBarParamCallback bgType = " + bgType);
        Log.i(TAG, "getTitleBarParamCallback bgContent = " + bgContent);
        Log.i(TAG, "getTitleBarParamCallback fontColor = " + fontColor);
        Log.i(TAG, "getTitleBarParamCallback mTitle = " + mTitle);
        String tmThemeColor = TMSharedPUtil.getTMThemeColor(mContext);
        // Colours exactly seven characters long that start with '#' lose the '#' and are
        // uppercased, so "#1a2b3c" becomes "1A2B3C". Other values such as "#FFF" pass through
        // unchanged.
        jsonObject.addProperty("themeColor", !TextUtils.isEmpty(tmThemeColor) && tmThemeColor.startsWith("#") && tmThemeColor.length() == 7 ? tmThemeColor.substring(1).toUpperCase() : tmThemeColor);
        jsonObject.addProperty("titleColor", !TextUtils.isEmpty(fontColor) && fontColor.startsWith("#") && fontColor.length() == 7 ? fontColor.substring(1).toUpperCase() : fontColor);
        jsonObject.addProperty("backgroundType", bgType);
        // A data URI doesn't start with '#', so an image background passes through unchanged; only
        // a colour background is normalized.
        jsonObject.addProperty("backgroundValue", !TextUtils.isEmpty(bgContent) && bgContent.startsWith("#") && bgContent.length() == 7 ? bgContent.substring(1).toUpperCase() : bgContent);
        jsonObject.addProperty("domain", TMServerConfig.BASE_URL);
        // siteCode is 0 when no user is stored. The user is read from storage a second time to get
        // the value.
        if (TMSharedPUtil.getTMUser(mContext) == null) {
            jsonObject.addProperty("siteCode", 0);
        } else {
            jsonObject.addProperty("siteCode", TMSharedPUtil.getTMUser(mContext).getSite_code());
        }
        jsonObject.addProperty("DeviceID", TMAndroid.getAndroidId(mContext));
        // Sends the title given to the constructor, not the static mTitle logged above.
        jsonObject.addProperty("title", title);
        Log.i(TAG, "getHeadInfoCallback  = " + gson.toJson(jsonObject));
        webView.loadUrl("javascript:getHeadInfoCallback('" + gson.toJson(jsonObject) + "')");
    }

    /**
     * 清除用户
     */
    public void clearTMUser() {
        TMSharedPUtil.clearTMUser(mContext);
    }

    public static String getToken() {
        return "";
    }

    /**
     * These getters read stored user settings through mContext and do no conversion of their own.
     */
    public int getTMFontSize() {
        return TMSharedPUtil.getTMFontSize(mContext);
    }

    public boolean getTMPush() {
        return TMSharedPUtil.getTMPush(mContext);
    }

    public String getTMThemeColor() {
        return TMSharedPUtil.getTMThemeColor(mContext);
    }

    public boolean getTMOnlyWiFiLoad() {
        return TMSharedPUtil.getTMOnlyWiFiLoad(mContext);
    }

    public boolean getTMListVideoAutoPlay() {
        return TMSharedPUtil.getTMListVideoAutoPlay(mContext);
    }

    /**
     * 退出APP
     */
    private void exitApp() {
        Log.i(TAG, "exitApp");
        ((Activity) mContext).finish();
        // finish alone would leave the process running; System.exit(0) then ends the whole process
        // immediately, including other activities.
        System.exit(0);
    }


    /**
     * Static so code holding only a WebView can notify the page without a Function instance.
     */
    public static void nativeBackCallback(WebView webView) {
        Log.i(TAG, "nativeBackCallback");
        webView.loadUrl("javascript:nativeBackCallback()");
    }

    /**
     * When the page asked for the login, the user goes to goToLoginCallback. Otherwise the
     * registered notice function is called only if a name was set and the bottom-navigation flag
     * is true; else nothing is sent.
     */
    public static void nativeLoginCallback(WebView webView, TMUser tmUser, boolean isGotoLogin) {
        Log.i(TAG, "nativeLoginCallback");
        // A new Gson is needed because a static method can't reach the instance field.
        String jsonString = new Gson().toJson(tmUser);
        Log.i(TAG, "jsonString = " + jsonString);
        if (isGotoLogin) {
            webView.loadUrl("javascript:goToLoginCallback('" + jsonString + "')");
            Log.i(TAG, "gotoLogin");
        } else {
            Log.i(TAG, "普通登录");
            if (!TextUtils.isEmpty(setNoticeFunName) && mBottomNavi) {
                webView.loadUrl("javascript:" + setNoticeFunName + "('" + jsonString + "')");
            }
        }
    }

    public static void nativeLogoutCallback(WebView webView) {
        Log.i(TAG, "nativeLogoutCallback");
        // The logout callback is always sent. The notice function, when enabled, then gets an
        // empty string in place of user JSON.
        webView.loadUrl("javascript:nativeLogoutCallback()");
        if (!TextUtils.isEmpty(setNoticeFunName) && mBottomNavi) {
            webView.loadUrl("javascript:" + setNoticeFunName + "('')");
        }
    }

    public static void nativeQRCallback(WebView webView, String result) {
        Log.i(TAG, "nativeQRCallback:" + result);
        // escape the scanned text so it stays inside the single-quoted JS string
        String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled before quotes are escaped, so the added escape backslashes are
        // not doubled again; a'b\c becomes a\'b\\c. A null result gives the text null inside the
        // quotes.
        webView.loadUrl("javascript:goToQRcodeCallback('" + escaped + "')");
    }

    public void getHomePageLevelCallback(WebView webView) {
        Log.i(TAG, "getHomePageLevelCallback");
        // toString on the JSONObject yields text such as {"level":1}, which is embedded as a
        // single-quoted string.
        JSONObject jsonObject = new JSONObject();
        try {
            int homePageLevel = getHomePageLevel();
            Log.i(TAG, "getHomePageLevel() = " + homePageLevel);
            jsonObject.put("level", homePageLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:getHomePageLevelCallback('" + jsonObject + "')");
    }

    /**
     * Level 1 when the context is a TablayoutChange and 2 otherwise. This value comes from the
     * context type, not from what the page last reported through changePageLevel.
     */
    public int getHomePageLevel() {
        Log.i(TAG, "getHomePageLevel mContext instanceof TablayoutChange = " + (mContext instanceof TablayoutChange));
        if (mContext instanceof TablayoutChange) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getStateBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension. getIdentifier returns 0 when it is
        // not found, so the method then returns 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * PNG ignores the quality argument. NO_WRAP keeps the base64 free of line breaks, so it can
     * sit on one line inside a JavaScript string or data URI.
     */
    public String drawableToString(int drawable) {
        Bitmap image = BitmapFactory.decodeResource(mContext.getResources(), drawable);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return new String(Base64.encode(imageBytes, Base64.NO_WRAP));
    }

    public String bitmapToString(Bitmap image) {
        // A null bitmap gives null rather than an empty string; getHeadInfo relies on
        // TextUtils.isEmpty treating both as absent.
        if (null == image) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return new String(Base64.encode(imageBytes, Base64.NO_WRAP));
    }

    /**
     * Sends the stored user to the page of the latest message. excute must have run once so that
     * mWebView is set.
     */
    @Override
    public void onLogin() {
        Log.i(TAG, "goToLogin回调");
        getTMUserCallback(mWebView);

    }

    /**
     * Logout only logs here; pages hear of logouts through the static nativeLogoutCallback.
     */
    @Override
    public void onLogout() {
        Log.i(TAG, "goToLogout回调");
    }


}
