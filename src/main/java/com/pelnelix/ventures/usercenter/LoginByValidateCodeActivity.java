/*
 * Logs in with a phone number and SMS code, or through QQ, WeChat or Weibo via LoginUtil. Both
 * paths end in the same loginCallback, so every login saves the token and user the same way.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 验证码登录，也可用 QQ / 微信 / 微博登录。登录成功保存用户和 token 后关闭
 */
public class LoginByValidateCodeActivity extends UCBaseActivity {

    private EditText etPhone;
    private EditText etCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_code);
        setHeaderTitle(getString(R.string.login_title));
        etPhone = findViewById(R.id.login_phone);
        etCode = findViewById(R.id.login_code);
        findViewById(R.id.login_get_code).setOnClickListener(v -> sendCode());
        findViewById(R.id.login_submit).setOnClickListener(v -> login());
        // Each platform button passes the same thirdListener, so the platform result always ends
        // in a server login through loginThird.
        findViewById(R.id.login_qq).setOnClickListener(v -> LoginUtil.login(this, LoginUtil.QQ, thirdListener));
        findViewById(R.id.login_wechat).setOnClickListener(v -> LoginUtil.login(this, LoginUtil.WECHAT, thirdListener));
        findViewById(R.id.login_weibo).setOnClickListener(v -> LoginUtil.login(this, LoginUtil.WEIBO, thirdListener));
    }

    /**
     * Requests an SMS code for the trimmed phone. An empty phone is rejected locally before any
     * request.
     */
    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_phone_empty));
            return;
        }
        TMUserAjaxModelImpl.getInstance(this).sendCode(phone, answer(data -> toast(getString(R.string.login_code_sent))));
    }

    /**
     * Only the phone is checked here. The code, even when empty, is sent as typed after trimming,
     * and the server decides.
     */
    private void login() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_phone_empty));
            return;
        }
        TMUserAjaxModelImpl.getInstance(this).login(phone, etCode.getText().toString().trim(), loginCallback);
    }

    /**
     * 登录结果 data 为 {"token":..,"member":{..}}：保存 token 和用户（通知登录监听和个人中心）后关闭
     */
    private final RxStringCallback loginCallback = answer(data -> {
        TMSharedPUtil.saveTMToken(this, data.get("token").getAsString());
        TMSharedPUtil.saveTMUser(this, new Gson().fromJson(data.get("member"), TMUser.class));
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        finish();
    });

    /**
     * 第三方登录结果（可能在网络线程）：完成后交给服务端登录
     */
    private final LoginUtil.LoginListener thirdListener = new LoginUtil.LoginListener() {
        @Override
        public void onComplete(int type, HashMap<String, Object> data) {
            // The third-party data map goes to the server, and its reply runs through
            // loginCallback like a code login.
            runOnUiThread(() -> TMUserAjaxModelImpl.getInstance(LoginByValidateCodeActivity.this).loginThird(data, loginCallback));
        }

        @Override
        public void onError(int type, String message) {
            // The platform message is added after a colon only when it is non-empty, so an empty
            // message leaves no trailing colon.
            runOnUiThread(() -> toast(getString(R.string.login_third_error) + (TextUtils.isEmpty(message) ? "" : "：" + message)));
        }

        @Override
        public void onCancel(int type) {
            runOnUiThread(() -> toast(getString(R.string.login_third_cancel)));
        }
    };

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
