/*
 * Starts third-party login by handing a listener to ShareActivity and launching it with a platform
 * type. The listener interface is shared with sharing, so a single callback channel serves both.
 */
package com.pelnelix.ventures.share.login;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 第三方登录：打开 ShareActivity，结果回调给 LoginListener
 */
public class LoginUtil {

    /**
     * These login types 1 to 3 travel in the same "type" extra as the share types 11 to 15 and 23
     * used by TMShareUtil.
     */
    public static final int QQ = 1;
    public static final int WECHAT = 2;
    public static final int WEIBO = 3;

    /**
     * @param type QQ / WECHAT / WEIBO
     */
    public static void login(Context context, int type, LoginListener listener) {
        // The listener is set before the activity starts so it is already in place when results
        // arrive. Only the type goes in the Intent.
        ShareActivity.setLoginListener(listener);
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 登录或分享的结果，type 为 ShareActivity 的 type。微信、微博登录在网络线程回调
     */
    public interface LoginListener {
        /** data 为 type、uid、member_name、head_pic、sex（分享时为 null） */
        void onComplete(int type, HashMap<String, Object> data);

        void onError(int type, String message);

        void onCancel(int type);
    }
}
