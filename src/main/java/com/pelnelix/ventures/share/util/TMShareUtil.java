/*
 * Shares links or opens a WeChat mini program by launching ShareActivity with a numeric type in
 * the "type" extra. Before each launch, intent() registers an adapter with ShareActivity that
 * turns LoginListener callbacks into PlatformActionListener calls with a null platform. The public
 * share methods choose a type and delegate to the private shareLink, which adds the share kind and
 * the link.
 */
package com.pelnelix.ventures.share.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.share.login.ShareActivity;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享：打开 ShareActivity（type 11 微信 12 朋友圈 13 QQ 14 QQ空间 15 微博 23 微信小程序），
 * 结果经 ShareActivity 的 LoginListener 回调给 PlatformActionListener
 */
public class TMShareUtil {

    /**
     * The first share type. Types 12 to 15 are reached by adding the dialog index to it.
     */
    private static final int WX = 11;
    private static final int QQ = 13;
    /**
     * Mini program type, passed in "type". The mini program build type travels separately in
     * "app_type".
     */
    private static final int WX_APP = 23;
    /** 选择框的顺序即 type 11 - 15 */
    private static final String[] PLATFORMS = {"微信", "朋友圈", "QQ", "QQ空间", "微博"};

    /**
     * Used to build the dialog and Intents and to start the activity, so it must be able to start
     * activities.
     */
    private final Context context;

    private TMShareUtil(Context context) {
        this.context = context;
    }

    /**
     * Creates a new instance on every call and holds no shared state. Each instance is bound to
     * the given context.
     */
    public static TMShareUtil getInstance(Context context) {
        return new TMShareUtil(context);
    }

    public void shareLink(TMLinkShare linkShare) {
        // With a null listener no callback is registered, so the share result is not reported.
        shareLink(linkShare, null);
    }

    /**
     * 选择平台后分享链接
     */
    public void shareLink(final TMLinkShare linkShare, final PlatformActionListener listener) {
        // The index of the tapped item is added to WX. For example, "QQ空间" at index 3 gives type
        // 14.
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORMS, (dialog, which) -> shareLink(WX + which, linkShare, listener))
                .show();
    }

    /**
     * 分享链接给微信好友
     *
     * @param extra 未使用
     */
    public void shareWechatOnlyLink(TMLinkShare linkShare, Object extra, PlatformActionListener listener) {
        // Skips the dialog and always uses type 11.
        shareLink(WX, linkShare, listener);
    }

    public void shareQQOnlyLink(TMLinkShare linkShare, PlatformActionListener listener) {
        // Skips the dialog and always uses type 13.
        shareLink(QQ, linkShare, listener);
    }

    /**
     * 打开微信小程序
     *
     * @param username 小程序原始 id
     * @param path     页面路径，可为空
     * @param type     0 正式版 1 开发版 2 体验版
     */
    public void goWXApp(String username, String path, int type, PlatformActionListener listener) {
        // The mini program id, path and build type go in extras beside type 23. No share_type or
        // share_param is set.
        Intent intent = intent(WX_APP, listener);
        intent.putExtra("username", username);
        intent.putExtra("path", path);
        intent.putExtra("app_type", type);
        context.startActivity(intent);
    }

    private void shareLink(int type, TMLinkShare linkShare, PlatformActionListener listener) {
        Intent intent = intent(type, listener);
        // share_type 1 is the link kind. The link object itself goes in share_param.
        intent.putExtra("share_type", 1);
        intent.putExtra("share_param", linkShare);
        context.startActivity(intent);
    }

    /**
     * Registers the result adapter and builds the base Intent carrying only the type. A null
     * listener is passed on as null, so ShareActivity gets no callback. Callers add their own
     * extras and start the activity.
     */
    private Intent intent(int type, final PlatformActionListener listener) {
        ShareActivity.setLoginListener(listener == null ? null : new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int type, HashMap<String, Object> data) {
                // The platform argument is always null. The type is passed on as the action, and
                // the data map is passed unchanged.
                listener.onComplete(null, type, data);
            }

            @Override
            public void onError(int type, String message) {
                // The message string is wrapped in a Throwable because PlatformActionListener
                // takes an exception.
                listener.onError(null, type, new Throwable(message));
            }

            @Override
            public void onCancel(int type) {
                listener.onCancel(null, type);
            }
        });
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
}
