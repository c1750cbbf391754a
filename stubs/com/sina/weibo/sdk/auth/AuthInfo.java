// Stands in for the old Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (not served on Maven Central).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "appKey=" + appKey + ", redirectUrl=" + redirectUrl + ", scope=" + scope;
    }
}
