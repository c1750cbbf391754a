/*
 * Check-in screen. The check-in status is fetched on open, and the button is enabled only when
 * today is not yet signed. The initial fetch and the sign request both reply through showSign, so
 * the screen redraws from each server reply.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 签到：显示今天的签到状态，还没签到时可以签到
 */
public class MemberSignInActivity extends UCBaseActivity {

    /**
     * Cached in onCreate and reused by the sign request.
     */
    private String memberCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sign_in);
        setHeaderTitle("签到");
        // Assumes a stored user exists when this screen is opened.
        memberCode = TMSharedPUtil.getTMUser(this).getMember_code();
        TMLoginedUserAjaxModelImpl.getInstance(this).getMemberPointSign(memberCode, answer(this::showSign));
    }

    /**
     * 与个人中心的读法一致：isTodayIsSign 为 true 表示今天还没签到
     */
    private void showSign(JsonObject data) {
        MemberPointSign pointSign = MemberPointSign.getMemberPointSign();
        // The reply is loaded into the shared MemberPointSign instance, and the view reads from
        // it.
        pointSign.setMessage(data);
        ((TextView) findViewById(R.id.sign_state_tv)).setText(pointSign.isTodayIsSign() ? "今天还没签到哦" : "已连续签到" + pointSign.getSignNum() + "天");
        // After a successful sign the reply marks today as signed, so the button turns disabled.
        findViewById(R.id.sign_btn).setEnabled(pointSign.isTodayIsSign());
    }

    @Override
    public void onClick(View v) {
        // super handles the back button.
        super.onClick(v);
        if (v.getId() == R.id.sign_btn) {
            TMLoginedUserAjaxModelImpl.getInstance(this).sign(memberCode, answer(this::showSign));
        }
    }
}
