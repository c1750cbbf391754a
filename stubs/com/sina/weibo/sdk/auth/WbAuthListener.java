// Stands in for the old Weibo SDK's com.sina.weibo.sdk.auth.WbAuthListener (not served on Maven Central).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
