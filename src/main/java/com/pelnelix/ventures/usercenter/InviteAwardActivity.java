/*
 * Shows the invite code of the logged-in member. It fetches member info, stores it in the
 * MemberInfo singleton and reads the code back from there.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 邀请有奖：标题取 extra inviteTitle，显示会员信息里的邀请码
 */
public class InviteAwardActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_award);
        setHeaderTitle(getIntent().getStringExtra("inviteTitle"));
        TextView codeTv = findViewById(R.id.invite_code_tv);
        TMUser user = TMSharedPUtil.getTMUser(this);
        if (user == null) {
            // Without a stored user no request is made, and only the prompt is shown.
            codeTv.setText("登录后查看邀请码");
            return;
        }
        // The callback runs only for a code 200 reply. answer() handles the other codes and
        // network errors.
        TMLoginedUserAjaxModelImpl.getInstance(this).getMemberInfoNew(user.getMember_code(), answer(data -> {
            MemberInfo.getInstance().parsingMessage(data);
            // The code is read from the singleton that was just filled, so it reflects this reply.
            codeTv.setText("我的邀请码：" + MemberInfo.getInstance().getInviteCode());
        }));
    }
}
