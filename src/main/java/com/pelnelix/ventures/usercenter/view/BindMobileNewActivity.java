/*
 * Reads the member_code and appBindMobile extras in onCreate. When binding is mandatory, it hides
 * the back button and ignores the back key. A click on either the send-code or bind button first
 * requires a non-empty trimmed mobile number. Sending a code uses the non-login model. Binding
 * uses the logged-in model; on success it shows a toast, posts ModifyMemberSuccessEvent so other
 * screens refresh, and closes. Both replies go through the base class's answer wrapper.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机：手机号 + 短信验证码。extra member_code 是要绑定的会员，appBindMobile 为 true 时
 * 必须绑定，不能返回
 */
public class BindMobileNewActivity extends UCBaseActivity {

    private EditText phoneEt, codeEt;
    private String memberCode;
    private boolean appBindMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        setHeaderTitle("绑定手机");
        phoneEt = findViewById(R.id.phone_et);
        codeEt = findViewById(R.id.code_et);
        memberCode = getIntent().getStringExtra("member_code");
        appBindMobile = getIntent().getBooleanExtra("appBindMobile", false);
        // Hiding back_rl and the onBackPressed guard together keep a mandatory binding on screen.
        findViewById(R.id.back_rl).setVisibility(appBindMobile ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing when binding is mandatory, so only a successful bind, which calls
        // finish, leaves this screen.
        if (!appBindMobile) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Clicks other than the two buttons stop here, after the base class has seen them.
        if (id != R.id.send_code_tv && id != R.id.bind_tv) {
            return;
        }
        String mobile = phoneEt.getText().toString().trim();
        // This check covers both buttons, so neither request goes out without a mobile number.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.send_code_tv) {
            TMUserAjaxModelImpl.getInstance(this).sendCode(mobile, answer(data ->
                    Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show()));
        } else {
            // The code field is not checked here, and an empty code is sent as is. The event is
            // posted before finish, so subscribers refresh while this screen closes.
            TMLoginedUserAjaxModelImpl.getInstance(this).bindMobile(memberCode, mobile, codeEt.getText().toString().trim(), answer(data -> {
                Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                finish();
            }));
        }
    }
}
