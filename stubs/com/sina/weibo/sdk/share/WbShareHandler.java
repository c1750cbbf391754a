// Stands in for the old Weibo SDK's com.sina.weibo.sdk.share.WbShareHandler (not served on Maven Central).
// There is no Weibo client here: shareMessage logs the message and answers failure to the activity's WbShareCallback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Log.i("WbShareHandler", "shareMessage " + message);
        if (activity instanceof WbShareCallback) {
            ((WbShareCallback) activity).onWbShareFail();
        }
    }

    /** 微博客户端返回的结果：_weibo_resp_errcode 0 成功，1 取消，其他失败 */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = data.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
