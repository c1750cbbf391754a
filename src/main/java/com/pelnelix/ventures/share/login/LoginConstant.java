/*
 * Compile-time string constants for the WeChat, QQ and Weibo platforms. As static final literals
 * they are inlined into the classes that use them, so changing them requires rebuilding those
 * classes.
 */
package com.pelnelix.ventures.share.login;

/**
 * 第三方平台的应用设置。这里是占位值，发布时换成在各开放平台申请的 id 和密钥
 */
public class LoginConstant {

    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String WX_APP_SECRET = "00000000000000000000000000000000";
    public static final String QQ_APP_ID = "1000000000";
    public static final String WB_APP_ID = "0000000000";
    /** 微博授权回调页，与微博开放平台上填写的一致 */
    public static final String WB_APP_URL = "https://api.weibo.com/oauth2/default.html";
}
