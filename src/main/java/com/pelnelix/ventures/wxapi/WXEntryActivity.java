/*
 * Entry point for WeChat SDK callbacks. It makes sure ShareActivity is initialized, hands the
 * incoming intent to ShareActivity's API to dispatch to onReq or onResp, and finishes immediately.
 * Only auth responses are used: their code and errCode go to ShareActivity, and other response
 * types are ignored.
 */
package com.pelnelix.ventures.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelnelix.ventures.share.login.ShareActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：登录结果交给 ShareActivity，回到 ShareActivity 时继续登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getApi() is used on the next line, so initialization must come first.
        if (!ShareActivity.isIsInit()) {
            ShareActivity.initMessage(getApplicationContext());
        }
        ShareActivity.getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // The code and errCode are passed on without inspection, so ShareActivity decides
            // between success and failure.
            ShareActivity.setWxLoginMessage(((SendAuth.Resp) resp).code, resp.errCode);
        }
    }
}
