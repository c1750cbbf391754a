package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import java.util.HashMap;

/**
 * 验证码登录，也可用 QQ / 微信 / 微博登录。登录成功保存用户和 token 后关闭
 */
public class LoginByValidateCodeActivity extends TMActivity {

    private EditText etPhone;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_code);
        etPhone = findViewById(R.id.login_phone);
        etCode = findViewById(R.id.login_code);
        findViewById(R.id.login_back).setOnClickListener(v -> finish());
        findViewById(R.id.login_get_code).setOnClickListener(v -> sendCode());
        findViewById(R.id.login_submit).setOnClickListener(v -> login());
        findViewById(R.id.login_qq).setOnClickListener(v -> LoginUtil.login(this, LoginUtil.QQ, thirdListener));
        findViewById(R.id.login_wechat).setOnClickListener(v -> LoginUtil.login(this, LoginUtil.WECHAT, thirdListener));
        findViewById(R.id.login_weibo).setOnClickListener(v -> LoginUtil.login(this, LoginUtil.WEIBO, thirdListener));
    }

    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_phone_empty));
            return;
        }
        TMUserAjaxModelImpl.getInstance(this).sendCode(phone, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                toast(json.get("code").getAsInt() == 200 ? getString(R.string.login_code_sent) : message(json));
            }

            @Override
            public void onError(Object tag, Throwable e) {
                toast(getString(R.string.login_network_error));
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_phone_empty));
            return;
        }
        TMUserAjaxModelImpl.getInstance(this).login(phone, etCode.getText().toString().trim(), loginCallback);
    }

    /**
     * 登录结果 {"code":200,"data":{"token":..,"member":{..}}}：保存 token 和用户（通知登录监听）后关闭
     */
    private final RxStringCallback loginCallback = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();
            if (json.get("code").getAsInt() != 200) {
                toast(message(json));
                return;
            }
            JsonObject data = json.getAsJsonObject("data");
            TMSharedPUtil.saveTMToken(LoginByValidateCodeActivity.this, data.get("token").getAsString());
            TMSharedPUtil.saveTMUser(LoginByValidateCodeActivity.this, new Gson().fromJson(data.get("member"), TMUser.class));
            finish();
        }

        @Override
        public void onError(Object tag, Throwable e) {
            toast(getString(R.string.login_network_error));
        }

        @Override
        public void onCancel(Object tag, Throwable e) {
        }
    };

    /**
     * 第三方登录结果（可能在网络线程）：完成后交给服务端登录
     */
    private final LoginUtil.LoginListener thirdListener = new LoginUtil.LoginListener() {
        @Override
        public void onComplete(int type, HashMap<String, Object> data) {
            runOnUiThread(() -> TMUserAjaxModelImpl.getInstance(LoginByValidateCodeActivity.this).loginThird(data, loginCallback));
        }

        @Override
        public void onError(int type, String message) {
            runOnUiThread(() -> toast(getString(R.string.login_third_error) + (TextUtils.isEmpty(message) ? "" : "：" + message)));
        }

        @Override
        public void onCancel(int type) {
            runOnUiThread(() -> toast(getString(R.string.login_third_cancel)));
        }
    };

    private static String message(JsonObject json) {
        return json.has("msg") ? json.get("msg").getAsString() : "";
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
