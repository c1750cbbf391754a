// Stands in for the QQ open SDK's com.tencent.tauth.Tencent (not served on Maven Central).
// There is no QQ client here: every request is logged and answered through its listener with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static final String TAG = "Tencent";
    /** 没有 QQ 客户端可处理请求 */
    public static final int ERROR_NO_CLIENT = -6;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The real QQ SDK login opens the QQ client or a web page and reports back later. Here the
     * listener gets onError before login returns, and login returns ERROR_NO_CLIENT.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        return answer("login " + qqToken.getAppId() + " scope=" + scope, listener);
    }

    /** QQ 客户端的返回结果；这里没有客户端，不会有结果 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer("shareToQQ " + params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer("shareToQzone " + params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer("publishToQzone " + params, listener);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** 记录请求并回调错误 */
    public static int answer(String request, IUiListener listener) {
        Log.i(TAG, request);
        listener.onError(new UiError(ERROR_NO_CLIENT, "没有可用的QQ客户端", request));
        return ERROR_NO_CLIENT;
    }
}
