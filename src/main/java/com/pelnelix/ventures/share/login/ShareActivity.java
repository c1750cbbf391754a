/*
 * Runs one social login or share action, chosen by the integer "type" extra, through the WeChat,
 * QQ/Qzone or Weibo SDKs, and hands the outcome to a static LoginUtil.LoginListener. onCreate
 * first makes sure the shared WeChat and QQ handles exist via initMessage, then dispatches: 1 to 3
 * start QQ, WeChat or Weibo login; 11 to 15 start WeChat chat, WeChat timeline, QQ, Qzone or Weibo
 * shares; 23 opens a WeChat mini program. Share routes further read "share_type" (1 link, 2 text,
 * 3 picture) and a parcelable "share_param" of the matching bean type. Results return through
 * onActivityResult, SDK listeners, OkHttp callbacks, or, for WeChat login, through static fields
 * filled by setWxLoginMessage and read in onResume. The result handlers notify the listener when
 * it is set and then call finish.
 */
package com.pelnelix.ventures.share.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements WbShareCallback so that shareHandler.doResultIntent, called from onActivityResult,
 * can deliver Weibo share results to onWbShareSuccess, onWbShareCancel and onWbShareFail on this
 * activity.
 */
public class ShareActivity extends AppCompatActivity implements WbShareCallback {

    /**
     * Static so one WeChat handle serves every instance of this activity; it stays null until
     * initMessage has run, and goWxLogin, goWxShare, goWxLineShare and goWxApp all depend on it.
     */
    public static IWXAPI api;
    /**
     * onCreate calls initMessage only while this is false, so the SDK handles and the refresh
     * receiver are set up once rather than on every launch.
     */
    private static boolean isInit = false;
    /**
     * Set to true by setWxLoginMessage and cleared by onResume, which then processes the stored
     * code and error exactly once.
     */
    private static boolean isWxLoginFinish = false;
    /**
     * Authorization code from the WeChat login response; onResume passes it to getWxAccessToken
     * when the error code is ERR_OK.
     */
    private static String wxAccessCode = "";
    /**
     * BaseResp.ErrCode value stored with the code; onResume branches on it to choose success,
     * cancel or error.
     */
    private static int wxLoginErrorCode;
    /**
     * Used only for the token exchange in getWxAccessToken; getUserMessage and getWeiboMessage
     * build their own clients.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Static QQ SDK instance created in initMessage; the login listener stores the token and
     * openid on it, and getQQInfo reads them back.
     */
    private static Tencent tencent;
    /**
     * Created only by goWeiboLogin; while non-null, onActivityResult forwards every result to it
     * so the SSO flow can reach SelfWbAuthListener.
     */
    private SsoHandler mSsoHandler;
    /**
     * 微博授权令牌。
     */
    private Oauth2AccessToken mAccessToken;

    /** 分享接口实例 */
    private WbShareHandler shareHandler;

    /**
     * Loading dialog built in initDialog; dismissing it finishes the activity through the listener
     * installed there.
     */
    private Dialog dialog;
    /** 传递过来的intent的type */
    private int intentType;
    /**
     * Static so callers can set it with setLoginListener before the activity starts; every use is
     * null-checked, so with no listener the results are simply dropped.
     */
    private static LoginUtil.LoginListener listener;
    /**
     * One instance per activity; handles the result of tencent.login and, through getQQInfo,
     * profile errors and cancels.
     */
    private QQLoginListener qqLoginListener = new QQLoginListener();
    /**
     * Shared by QQ and Qzone shares; reports with intentType, so the listener sees 13 or 14.
     */
    private QQShareListener qqShareListener = new QQShareListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // intentType is read first and the SDKs are initialized before the switch, because every
        // go method relies on api or tencent already existing.
        super.onCreate(savedInstanceState);
        intentType = getIntent().getIntExtra("type", 0);
        initDialog();
        if (!isInit) {
            initMessage(getApplicationContext());
        }
        switch (intentType) {
            case 1:
                goQqLogin();
                break;
            case 2:
                goWxLogin();
                break;
            case 3:
                goWeiboLogin();
                break;
            case 11:
                goWxShare();
                break;
            case 12:
                goWxLineShare();
                break;
            case 13:
                goQQShare();
                break;
            case 14:
                goQzoneShare();
                break;
            case 15:
                goWbShare();
                break;
            case 23:
                goWxApp();
                break;
            default:
                // Unknown types finish at once without notifying the listener.
                finish();

        }
    }

    /**
     * Opens a mini program in WeChat; "app_type" defaults to 0 and is passed unchanged as
     * miniprogramType.
     */
    private void goWxApp() {
        int appType = getIntent().getIntExtra("app_type",0);
        String userName = getIntent().getStringExtra("username");
        String path = getIntent().getStringExtra("path");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        // The path is set only when non-empty, so an absent extra leaves req.path unset and the
        // mini program opens on its default page.
        if(!TextUtils.isEmpty(path)){
            req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        }
        req.miniprogramType = appType;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
        // Finishes right after sending; the mini program launch reports nothing to the listener.
        finish();
    }

    @Override
    protected void onResume() {
        // A WeChat login answer arrives through setWxLoginMessage while this activity is in the
        // background, so it is handled when the activity comes back to the front.
        super.onResume();
        if (isWxLoginFinish) {
            // Cleared before branching so a later resume does not run the same result twice.
            isWxLoginFinish = false;
            switch (wxLoginErrorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Success continues the login with the token exchange; the activity stays open
                    // until the HTTP callbacks finish it.
                    getWxAccessToken(wxAccessCode);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Both user cancel and the generic communication error are reported as a cancel of
                // platform 2, not as an error.
                case BaseResp.ErrCode.ERR_COMM:
                    if (listener != null) {
                        listener.onCancel(2);
                    }
                    finish();
                    break;
                default:
                    // Any other error code is reported as an error with an empty message.
                    if (listener != null) {
                        listener.onError(2, "");
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each SDK gets the result: Weibo SSO first, then QQ for its request codes, and finally
        // the Weibo share handler for every result.
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (tencent != null) {
            // Request code of the QQ login launch; the SDK routes the data to qqLoginListener.
            if (requestCode == 11101) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                // A cancel with no data means the QQ screen closed without an answer, so it is
                // reported as a cancel of platform 1 after the SDK has seen the result.
                if ((resultCode == RESULT_CANCELED) && (data == null)){
                    if (listener != null) {
                        listener.onCancel(1);
                    }
                    finish();
                }
            } else if (requestCode == 10103 || requestCode == 10104) {
                if ((resultCode == RESULT_CANCELED) && (data == null)){
                    if (listener != null) {
                        listener.onCancel(intentType);
                    }
                    finish();
                }
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }

        if (shareHandler != null) {
            shareHandler.doResultIntent(data, this);
        }
    }

    /**
     * Synchronized so two callers cannot both build the handles. It creates and registers the
     * WeChat API with LoginConstant.WX_APP_ID, registers a receiver on the given context, and
     * creates the QQ instance. onCreate passes the application context, so the receiver is tied to
     * the application context rather than to the activity.
     */
    public static synchronized void initMessage(Context context) {
        api = WXAPIFactory.createWXAPI(context, LoginConstant.WX_APP_ID,false);
        api.registerApp(LoginConstant.WX_APP_ID);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registers the app ID again whenever WeChat broadcasts its refresh action.
                api.registerApp(LoginConstant.WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        tencent = Tencent.createInstance(LoginConstant.QQ_APP_ID, context);
        // Set last, after both SDK handles exist.
        isInit = true;
    }

    /**
     * Builds the dialog from the view_login_loading layout; the dismiss listener ties dismissal to
     * finishing the activity.
     */
    private void initDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(com.pelnelix.ventures.share.R.layout.view_login_loading);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void goWxLogin() {
        // Without WeChat installed the request cannot be handled, so the user sees a toast and the
        // activity finishes without notifying the listener.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        // Requests the snsapi_userinfo scope; the response comes back through setWxLoginMessage
        // and onResume, so the activity stays open after sendReq.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * 微信登录第二步
     *
     * @param code
     */
    private void getWxAccessToken(String code) {
        // Step two exchanges the authorization code for an access token and openid, using the app
        // ID and secret constants from LoginConstant and the authorization_code grant type.
        String wxUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + LoginConstant.WX_APP_ID +
                "&secret=" + LoginConstant.WX_APP_SECRET +
                "&code=" + code +
                "&grant_type=authorization_code";

        Request request = new Request.Builder()
                .url(wxUrl)
                .build();

        // OkHttp runs both callbacks on a background thread, so the listener is called from there,
        // not from the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(2, e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed as JSON, and the access_token and openid fields go straight
                // to step three without further checks.
                JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                String access_token = jsonObject.getString("access_token");
                String openId = jsonObject.getString("openid");
                getUserMessage(access_token, openId);
            }
        });
    }

    /**
     * 微信登录第三步
     *
     * @param access_token
     * @param openId
     */
    private void getUserMessage(String access_token, String openId) {
        // Step three fetches the user profile with the token and openid from step two.
        String userMessageUrl = "https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + access_token +
                "&openid=" + openId;

        Request request = new Request.Builder()
                .url(userMessageUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(2, e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                // Builds the result map the listener expects: type 2, uid taken from unionid,
                // nickname, avatar URL, numeric sex and openid.
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 2);
                map.put("uid", jsonObject.getString("unionid"));
                map.put("member_name", jsonObject.getString("nickname"));
                map.put("head_pic", jsonObject.getString("headimgurl"));
                map.put("sex", jsonObject.getInteger("sex"));
                map.put("openid", jsonObject.getString("openid"));
                if (listener != null) {
                    listener.onComplete(2, map);
                }
                finish();
            }
        });
    }

    /**
     * 微信转发需要定义的方法
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Returns null for a null bitmap. Otherwise the image is scaled to exactly 150x150,
        // ignoring aspect ratio, and JPEG-encoded at quality 85.
        if (null == bmp) {
            return null;
        }

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        Bitmap b = Bitmap.createScaledBitmap(bmp, 150, 150, false);
        int quality = 85;
        b.compress(Bitmap.CompressFormat.JPEG, quality, output);

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the stream can still be reset and
            // reused in the loop below.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 超过 32000 字节时降低质量重新压缩
        while (result.length >= 32000) {
            output.reset();
            quality -= 10;
            b.compress(Bitmap.CompressFormat.JPEG, quality, output);
            result = output.toByteArray();
        }
        Log.i("size", "thump size: " + result.length);
        return result;
    }

    /**
     * 字节码转换图片
     *
     * @param bytes
     * @return
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // An empty array yields null instead of a decode attempt; callers use this to turn the
        // compressed thumbnail bytes back into a Bitmap.
        return bytes.length != 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * 计算bitmap的容量大小
     *
     * @param bitmap 输入的Bitmap对象
     * @return bitmap的容量(单位：字节)
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19后才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getAllocationByteCount counts the whole buffer, which can be larger than the bytes
            // used by the current size.
            return bitmap.getAllocationByteCount();
        }
        //API 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // 在低版本中用一行的字节x高度
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void goQqLogin() {
        // The toast appears only when all three detection methods fail, so any one of them finding
        // QQ is enough to try the login.
        if (!tencent.isQQInstalled(this) && !checkQQ(this) && !isQQClientAvailable(this)) {
            Toast.makeText(this, "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Asks for the "all" scope; the result comes back through onActivityResult with request
        // code 11101 into qqLoginListener.
        tencent.login(this, "all", qqLoginListener);
    }
    /**
     * Detects QQ by checking whether any activity resolves a VIEW intent for the mqqapi share URI;
     * a null context or package manager gives false.
     */
    public static boolean checkQQ(Context context) {
        if (context != null) {
            if (context.getPackageManager() == null) {
                return false;
            } else {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse("mqqapi://share"));
                return !context.getPackageManager().queryIntentActivities(i, 0).isEmpty();
            }
        } else {
            return false;
        }
    }

    /**
     * 判断qq是否可用
     *
     * @param context
     *            因为要通过手机包管理器来查询，这里需要传递一个Context
     * @return true 可用 false 不可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans the installed package list for the mobile QQ package name; a null list gives
        // false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With WeChat missing it shows a toast and finishes; otherwise "share_type", defaulting to 1,
     * picks the link, text or picture sender for a chat share.
     */
    private void goWxShare() {
        if (!api.isWXAppInstalled()) {
            // 提醒用户没有按照微信
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return ;
        }
        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type",1);
        switch (shareType) {
            case 1:
                goWxSessionLinkShare(intent.getParcelableExtra("share_param"));
                break;
            case 2:
                goWxSessionTextShare(intent.getParcelableExtra("share_param"));
                break;
            case 3:
                goWxSessionPicShare(intent.getParcelableExtra("share_param"));
                break;
            // An unknown share type sends nothing, and the activity stays open.
            default:
                break;
        }
    }

    /**
     * 微信联合登陆的链接分析
     *
     * @param linkShare
     */
    private void goWxSessionLinkShare(final TMLinkShare linkShare) {
        Log.i("sharemm", "goWxSessionLinkShare: 走微信分享");
        // A title over 30 characters becomes its first 28 plus "...", 31 characters in all; a
        // description over 40 becomes 38 plus "...". The passed bean is changed in place.
        if (!TextUtils.isEmpty(linkShare.getTitle()))
            if (linkShare.getTitle().length() > 30) {
                linkShare.setTitle(linkShare.getTitle().substring(0, 28) + "...");
            }
        if (!TextUtils.isEmpty(linkShare.getDescription()))
            if (linkShare.getDescription().length() > 40) {
                linkShare.setDescription(linkShare.getDescription().substring(0, 38) + "...");
            }
        // The share waits for Glide to load the thumbnail into the shared target; this callback
        // replaces whatever callback the target held before.
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = linkShare.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = linkShare.getTitle();
                msg.description = linkShare.getDescription();

                // If the load failed, bitmap is null, bmpToByteArray returns null, and the message
                // goes out without thumbnail data.
                msg.thumbData = bmpToByteArray(bitmap, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                finish();
            }
        });
        Glide.with(this)
                .load(linkShare.getThumb())
                .into(target);
    }

    /**
     * Builds a transaction id from the given prefix and the current time in milliseconds, e.g.
     * "webpage" followed by the millisecond count.
     */
    private String buildTransaction(String web) {
        return web + System.currentTimeMillis();
    }

    /**
     * 微信联合登陆的文本分析
     *
     * @param textShare
     */
    private void goWxSessionTextShare(TMTextShare textShare) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = textShare.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same content is used as both the text object and the message description.
        msg.description = textShare.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        finish();
    }

    /**
     * 微信联合登陆的图片分享
     *
     * @param picShare
     */
    private void goWxSessionPicShare(TMPictureShare picShare) {
        WXImageObject imageObject = new WXImageObject();
        //文件路径
        imageObject.imagePath = picShare.getContent();
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        //请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        //发送
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        finish();
    }

    /**
     * Same checks and share_type dispatch as goWxShare, but each sender posts to the WeChat
     * timeline scene.
     */
    private void goWxLineShare() {
        if (!api.isWXAppInstalled()) {
            // 提醒用户没有按照微信
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return ;
        }

        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type",1);
        switch (shareType) {
            case 1:
                goWxLineLinkShare(intent.getParcelableExtra("share_param"));
                break;
            case 2:
                goWxLineTextShare(intent.getParcelableExtra("share_param"));
                break;
            case 3:
                goWxLinePicShare(intent.getParcelableExtra("share_param"));
                break;
            default:
                break;
        }
    }

    /**
     * 微信联合登陆链接朋友圈分享
     *
     * @param linkShare
     */
    private void goWxLineLinkShare(final TMLinkShare linkShare) {
        if (!TextUtils.isEmpty(linkShare.getTitle()))
            if (linkShare.getTitle().length() > 30) {
                linkShare.setTitle(linkShare.getTitle().substring(0, 28) + "...");
            }
        if (!TextUtils.isEmpty(linkShare.getDescription()))
            if (linkShare.getDescription().length() > 40) {
                linkShare.setDescription(linkShare.getDescription().substring(0, 38) + "...");
            }
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = linkShare.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = linkShare.getTitle();
                msg.description = linkShare.getDescription();
                // Unlike the chat link share, the thumbnail is encoded only when a bitmap arrived.
                if (bitmap!=null)
                    msg.thumbData = bmpToByteArray(bitmap, true);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                finish();
            }
        });
        Glide.with(this)
                .load(linkShare.getThumb())
                .into(target);
    }

    /**
     * 微信联合登陆朋友圈文字分享
     *
     * @param textShare
     */
    private void goWxLineTextShare(TMTextShare textShare) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = textShare.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textShare.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        finish();
    }

    /**
     * 微信联合登陆朋友圈图片
     *
     * @param picShare
     */
    private void goWxLinePicShare(TMPictureShare picShare) {
        WXImageObject imageObject = new WXImageObject();
        //文件路径
        imageObject.imagePath = picShare.getContent();
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        //请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        //发送
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        finish();
    }

    /**
     * Weibo share results arrive through shareHandler.doResultIntent in onActivityResult; each one
     * shows a toast, notifies with intentType (15) and finishes.
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onComplete(intentType, null);
        }
        finish();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onCancel(intentType);
        }
        finish();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onError(intentType, null);
        }
        finish();
    }

    private void goQQShare() {
        // Only the SDK install check is used here; goQqLogin also accepts the other two checks.
        if (!tencent.isQQInstalled(this)) {
            Toast.makeText(this, "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type",1);
        // No default branch, so an unknown share_type leaves the activity open without a share.
        switch (shareType) {
            case 1:
                goQQLinkShare(intent.getParcelableExtra("share_param"));
                break;
            case 2:
                goQQTextShare(intent.getParcelableExtra("share_param"));
                break;
            case 3:
                goQQPictureShare(intent.getParcelableExtra("share_param"));
                break;

        }
    }

    /**
     * qq联合登陆链接分享
     *
     * @param linkShare
     */
    private void goQQLinkShare(TMLinkShare linkShare) {
        // Same truncation as the other link shares: titles over 30 become 28 + "...", descriptions
        // over 40 become 38 + "...".
        if (!TextUtils.isEmpty(linkShare.getTitle()))
            if (linkShare.getTitle().length() > 30) {
                linkShare.setTitle(linkShare.getTitle().substring(0, 28) + "...");
            }
        if (!TextUtils.isEmpty(linkShare.getDescription()))
            if (linkShare.getDescription().length() > 40) {
                linkShare.setDescription(linkShare.getDescription().substring(0, 38) + "...");
            }
        Bundle bundle = new Bundle();
        // req_type 1 and the thumbnail URL go to the QQ SDK; the result arrives via
        // onActivityResult into qqShareListener.
        bundle.putInt("req_type", 1);
        bundle.putString("title", linkShare.getTitle());// 标题
        bundle.putString("summary", linkShare.getDescription());// 摘要
        bundle.putString("targetUrl", linkShare.getUrl());// 内容地址
        bundle.putString("imageUrl",linkShare.getThumb());//缩略图
        tencent.shareToQQ(this, bundle, qqShareListener);
    }

    /**
     * qq联合登陆文字分享
     *
     * @param textShare
     */
    public void goQQTextShare(TMTextShare textShare) {
        // Text bypasses the QQ SDK: an explicit ACTION_SEND intent targets the QQ JumpActivity
        // component and is wrapped in a chooser.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, textShare.getContent());
        intent.setType("text/plain");
        try {
            intent.setClassName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            Intent chooser = Intent.createChooser(intent, "选择分享途径");
            if (chooser == null) {
                return;
            }
            startActivity(chooser);
        } catch (Exception e) {
            startActivity(intent);
        }
        // Completion is reported as soon as the intent is launched, not when the user actually
        // sends, because no result comes back from this path.
        if (listener != null) {
            listener.onComplete(intentType, null);
        }

        finish();
    }

    /**
     * qq联合登陆图片文字分享
     *
     * @param pictureShare
     */
    private void goQQPictureShare(final TMPictureShare pictureShare) {
        final Bundle bundle = new Bundle();
        // req_type 5 with a local image path sends a picture share through the QQ SDK.
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl",pictureShare.getContent());

        tencent.shareToQQ(this, bundle, qqShareListener);
    }

    /**
     * qzone分享
     */
    private void goQzoneShare() {
        // Same QQ install check and share_type dispatch as goQQShare, but each branch targets
        // Qzone.
        if (!tencent.isQQInstalled(this)) {
            Toast.makeText(this, "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type",1);
        switch (shareType) {
            case 1:
                goQzoneLinkShare(intent.getParcelableExtra("share_param"));
                break;
            case 2:
                goQzoneTextShare(intent.getParcelableExtra("share_param"));
                break;
            case 3:
                goQzonePicShare(intent.getParcelableExtra("share_param"));
                break;

        }
    }

    /**
     * qzone链接分享
     *
     * @param linkShare
     */
    private void goQzoneLinkShare(TMLinkShare linkShare) {
        if (!TextUtils.isEmpty(linkShare.getTitle()))
            if (linkShare.getTitle().length() > 30) {
                linkShare.setTitle(linkShare.getTitle().substring(0, 28) + "...");
            }
        if (!TextUtils.isEmpty(linkShare.getDescription()))
            if (linkShare.getDescription().length() > 40) {
                linkShare.setDescription(linkShare.getDescription().substring(0, 38) + "...");
            }
        final Bundle bundle = new Bundle();
        // Qzone expects image URLs as a list; req_type 0 is passed with title, summary and target
        // URL.
        bundle.putInt("req_type", 0);
        bundle.putString("title", linkShare.getTitle());
        bundle.putString("summary", linkShare.getDescription());
        bundle.putString("targetUrl", linkShare.getUrl());
        ArrayList<String> imageUrls = new ArrayList<>();
        // With no thumbnail, the "local_logo" preference is used, falling back to a fixed image
        // URL when the preference is absent.
        if (!TextUtils.isEmpty(linkShare.getThumb())) {
            imageUrls.add(linkShare.getThumb());
        } else {
            String logoPath = getSharedPreferences("local_logo", MODE_PRIVATE).getString("local_logo", "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_redBlue_32fe2c69.png");
            imageUrls.add(logoPath);
        }
        bundle.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(this, bundle, qqShareListener);

    }

    /**
     * qzone分享文字
     *
     * @param textShare
     */
    private void goQzoneTextShare(TMTextShare textShare) {
        final Bundle bundle = new Bundle();
        // Text goes through publishToQzone with req_type 3 and only a summary.
        bundle.putInt("req_type", 3);
        bundle.putString("summary", textShare.getContent());
        tencent.publishToQzone(this, bundle, qqShareListener);
    }

    /**
     * qzone分享图片
     *
     * @param pictureShare
     */
    private void goQzonePicShare(TMPictureShare pictureShare) {
        //此时如果分享图片必须放在一个集合里分享
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 3);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(pictureShare.getContent());
        bundle.putStringArrayList("imageUrl", imageUrls);
        tencent.publishToQzone(this, bundle, qqShareListener);
    }

    private void goWbShare() {
        // The SDK is installed and the share handler registered before the dispatch, because every
        // Weibo sender calls shareHandler and its results come back through doResultIntent.
        WbSdk.install(ShareActivity.this,new AuthInfo(ShareActivity.this, LoginConstant.WB_APP_ID, LoginConstant.WB_APP_URL,
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type", 1);
        switch (shareType) {
            case 1:
                goWbLinkShare(intent.getParcelableExtra("share_param"));
                break;
            case 2:
                goWbTextShare(intent.getParcelableExtra("share_param"));
                break;
            case 3:
                goWbPicShare(intent.getParcelableExtra("share_param"));
                break;
            default:
                break;
        }
    }

    /**
     * 微博链接分享
     *
     * @param linkShare
     */
    private void goWbLinkShare(TMLinkShare linkShare) {
        // Same truncation as the other link shares: titles over 30 become 28 + "...", descriptions
        // over 40 become 38 + "...".
        if (!TextUtils.isEmpty(linkShare.getTitle()))
            if (linkShare.getTitle().length() > 30) {
                linkShare.setTitle(linkShare.getTitle().substring(0, 28) + "...");
            }
        if (!TextUtils.isEmpty(linkShare.getDescription()))
            if (linkShare.getDescription().length() > 40) {
                linkShare.setDescription(linkShare.getDescription().substring(0, 38) + "...");
            }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息

        //创建多媒体（网页）消息对象
        final WebpageObject mediaObject = new WebpageObject();
        // 设置Web对象的唯一标识
        mediaObject.identify = Utility.generateGUID();
        // 设置Web的标题
        mediaObject.title = linkShare.getTitle();
        // 设置Web的描述
        mediaObject.description = linkShare.getDescription();

        mediaObject.actionUrl = linkShare.getUrl();
        mediaObject.defaultText = "分享链接";

        TextObject textObject = new TextObject();
        // The accompanying text is the title between two "#" characters, e.g. "#Title#".
        textObject.text = "#" + linkShare.getTitle() + "#";
        weiboMessage.textObject = textObject;
        // With a thumbnail URL, the share waits for Glide; a failed load falls back to the stored
        // logo through getMediaObject.
        if (!TextUtils.isEmpty(linkShare.getThumb())){
            target.setImageLoadFinish(new ImageLoadFinish() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    if (bitmap == null) {
                        weiboMessage.mediaObject = getMediaObject(mediaObject);
                    } else {
                        // Round-tripping through bmpToByteArray shrinks the thumbnail to 150x150
                        // and under 32000 bytes before handing it to the SDK.
                        mediaObject.setThumbImage(bytes2Bitmap(bmpToByteArray(bitmap, true)));
                        weiboMessage.mediaObject = mediaObject;
                    }
                    shareHandler.shareMessage(weiboMessage, false);
                }
            });
            Glide.with(this)
                    .load(linkShare.getThumb())
                    .into(target);
        } else {
            // Without a thumbnail URL, the logo fallback is applied and the message is sent
            // immediately.
            weiboMessage.mediaObject = getMediaObject(mediaObject);
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * Reads the "local_logo" preference and opens that value as a local file to use as the
     * thumbnail. When opening or reading fails with an IOException, the error is printed and the
     * object is returned without a thumbnail.
     */
    private WebpageObject getMediaObject(WebpageObject mediaObject) {

        String logoPath = getSharedPreferences("local_logo", MODE_PRIVATE).getString("local_logo", "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_redBlue_32fe2c69.png");
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(logoPath)) {
            bitmap = BitmapFactory.decodeStream(in);

            mediaObject.setThumbImage(bytes2Bitmap(bmpToByteArray(bitmap, true)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaObject;
    }

    /**
     * 微博文字分享
     *
     * @param textShare
     */
    private void goWbTextShare(TMTextShare textShare) {
        // A text-only Weibo message; the result returns through the WbShareCallback methods.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        //创建文本消息对象
        TextObject textObject = new TextObject();
        textObject.text = textShare.getContent();
        weiboMessage.textObject = textObject;
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 微博图片分享
     *
     * @param pictureShare
     */
    private void goWbPicShare(TMPictureShare pictureShare) {
        // The picture bean's content is handed to Glide, which can load either a path or a URL.
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                // A failed load dismisses the dialog, which also finishes the activity through its
                // dismiss listener, and reports a Weibo share failure.
                if (bitmap == null) {
                    dialog.dismiss();
                    onWbShareFail();
                    return;
                }
                ImageObject imageObject = new ImageObject();
                // The image is scaled to 150x150 and compressed under 32000 bytes before it is
                // attached.
                imageObject.setImageObject(bytes2Bitmap(bmpToByteArray(bitmap, true)));
                weiboMessage.imageObject = imageObject;
                shareHandler.shareMessage(weiboMessage, false);
            }
        });
        Glide.with(this)
                .load(pictureShare.getContent())
                .into(target);
    }

    /**
     * A single 100x100 target is shared by all Glide-based shares; each caller sets its callback
     * before calling into(target).
     */
    private ImageLoadTarget target = new ImageLoadTarget(100, 100);

    public interface ImageLoadFinish {
        void onLoadFinish(Bitmap bitmap);
    }

    /**
     * Adapts Glide's raw SimpleTarget to the ImageLoadFinish callback, so callers always get
     * either a Bitmap or null.
     */
    public class ImageLoadTarget extends SimpleTarget {

        private ImageLoadFinish imageLoadFinish;

        public void setImageLoadFinish(ImageLoadFinish imageLoadFinish) {
            this.imageLoadFinish = imageLoadFinish;
        }

        public ImageLoadTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
            // Only a BitmapDrawable yields a bitmap; any other resource type is reported as null,
            // just like a failed load.
            if (resource instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) resource).getBitmap();
                // With no callback set, the loaded resource is ignored.
                if (imageLoadFinish == null) {
                    return;
                }
                imageLoadFinish.onLoadFinish(b);
            } else {
                if (imageLoadFinish == null) {
                    return;
                }
                imageLoadFinish.onLoadFinish(null);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if (imageLoadFinish != null) {
                imageLoadFinish.onLoadFinish(null);
            }
        }
    }

    private void getQQInfo() {
        // Runs after QQLoginListener has stored the token and openid on tencent, because UserInfo
        // is built from tencent.getQQToken.
        QQToken qqToken = tencent.getQQToken();
        UserInfo userInfo = new UserInfo(this, qqToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject jsonObject = JSONObject.parseObject(response.toString());
                HashMap<String, Object> map = new HashMap<>();
                // Builds the map for type 1; uid is the openid, and a gender of "男" maps to sex 1
                // while anything else maps to 2.
                map.put("type", 1);
                map.put("uid", tencent.getOpenId());
                map.put("member_name", jsonObject.getString("nickname"));
                map.put("head_pic", jsonObject.getString("figureurl_qq"));
                map.put("sex", "男".equals(jsonObject.getString("gender")) ? 1 : 2);
                if (listener != null) {
                    listener.onComplete(1, map);
                }
                finish();
            }

            @Override
            public void onError(UiError uiError) {
                // Profile errors and cancels go through qqLoginListener, so they are reported as
                // platform 1 and finish the activity.
                qqLoginListener.onError(uiError);
            }

            @Override
            public void onCancel() {
                qqLoginListener.onCancel();
            }
        });
    }


    private void goWeiboLogin() {

        // Installs the Weibo SDK with the app ID, redirect URL and scope list, then starts SSO
        // authorization.
        WbSdk.install(ShareActivity.this,new AuthInfo(ShareActivity.this, LoginConstant.WB_APP_ID, LoginConstant.WB_APP_URL,
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog,invitation_write"));
            mSsoHandler = new SsoHandler(ShareActivity.this);
        // The result comes back through onActivityResult, where mSsoHandler.authorizeCallBack
        // hands it to SelfWbAuthListener.
        mSsoHandler.authorize(new SelfWbAuthListener());
    }



    /**
     * Turns the Weibo SSO outcome into listener calls for platform 3; a successful login continues
     * with a profile request.
     */
    public class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The work is posted to the UI thread before the token is used or stored.
            ShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // A valid session saves the token with AccessTokenKeeper and fetches the
                    // profile; an invalid one is reported as an error with an empty message.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
                        getWeiboMessage(mAccessToken.getToken(), mAccessToken.getUid());
                    } else {
                        if (listener != null) {
                            listener.onError(3, "");
                        }
                        finish();
                    }
                }
            });
        }

        @Override
        public void cancel() {
            if (listener != null) {
                listener.onCancel(3);
            }
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if (listener != null) {
                listener.onError(3, errorMessage.getErrorMessage());
            }
            finish();
        }
    }

    /**
     * Requests the profile with the token and uid on a new client; both callbacks run on OkHttp's
     * background thread.
     */
    private void getWeiboMessage(String accessToken, String uid) {
        OkHttpClient client = new OkHttpClient();
        String url = "https://api.weibo.com/2/users/show.json";
        url = url + "?access_token=" + accessToken + "&uid=" + uid;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(3, e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                HashMap<String, Object> map = new HashMap<>();
                // Builds the map for type 3: uid from idstr, screen_name, avatar_hd, and gender
                // "m" mapped to sex 1 with anything else mapped to 2.
                map.put("type", 3);
                map.put("uid", jsonObject.getString("idstr"));
                map.put("member_name", jsonObject.getString("screen_name"));
                map.put("head_pic", jsonObject.getString("avatar_hd"));
                map.put("sex", "m".equals(jsonObject.getString("gender")) ? 1 : 2);
                if (listener != null) {
                    listener.onComplete(3, map);
                }
                finish();
            }
        });
    }


    /**
     * Handles the QQ login result: it stores the token and openid, then fetches the profile.
     */
    private class QQLoginListener extends QQBaseUIListener {
        @Override
        protected void doComplete(Object response) {
            super.doComplete(response);
            try {
                // If parsing or storing the token throws, the exception is only printed, so
                // neither the listener nor finish is called on this path.
                JSONObject jsonObject = JSONObject.parseObject(response.toString());
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                // The token and openid must be set on tencent before getQQInfo, which builds its
                // request from tencent's stored token.
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                getQQInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            if (listener != null) {
                listener.onError(1, e.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            if (listener != null) {
                listener.onCancel(1);
            }
            finish();
        }
    }

    /**
     * Turns QQ and Qzone share results into a toast plus a listener call with intentType, then
     * finishes.
     */
    private class QQShareListener extends QQBaseUIListener {
        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onCancel(intentType);
            }
            finish();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onError(intentType, e.errorMessage);
            }
            finish();
        }

        @Override
        protected void doComplete(Object response) {
            Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onComplete(intentType, null);
            }
            finish();
        }
    }

    /**
     * Returns the shared WeChat handle; it is null until initMessage has run.
     */
    public static IWXAPI getApi() {
        return api;
    }

    /**
     * Reports whether initMessage has already run in this process.
     */
    public static boolean isIsInit() {
        return isInit;
    }

    /**
     * Stores the code and error code before raising the flag, so onResume always sees a complete
     * result once isWxLoginFinish is true.
     */
    public static void setWxLoginMessage(String code, int errorCode) {
        wxAccessCode = code;
        wxLoginErrorCode = errorCode;
        isWxLoginFinish = true;
    }

    /**
     * Replaces the single static listener; the last one set receives every result from later
     * launches.
     */
    public static void setLoginListener(LoginUtil.LoginListener loginListener) {
        listener = loginListener;
    }
}
