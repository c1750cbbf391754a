// Stands in for the old Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served on Maven Central).
// There is no Weibo client here: authorize logs the request and answers failure through the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        Log.i("SsoHandler", "authorize " + WbSdk.getAuthInfo());
        listener.onFailure(new WbConnectErrorMessage("-1", "没有可用的微博客户端"));
    }

    /** 授权结果已在 authorize 中回调，这里没有客户端的返回 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
