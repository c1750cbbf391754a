// Stands in for the QQ open SDK's com.tencent.connect.UserInfo (not served on Maven Central).
// There is no QQ client here: the request is answered through its listener with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.answer("getUserInfo " + token.getOpenId(), listener);
    }
}
