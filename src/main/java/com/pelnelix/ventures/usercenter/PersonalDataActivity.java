/*
 * Shows member profile fields loaded from the server and routes taps to real-name authentication
 * or the invite page. Intent extras fix the lock flag, the channel row's visibility and the invite
 * entry's title and visibility before loading starts.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 个人资料：昵称、姓名、手机号，实名认证入口，邀请入口。
 * extra editInformation 为 true 时不允许修改资料（不能进实名认证），showChannel 显示渠道（邀请）码，
 * showNewInvite 显示标题为 inviteTitle 的邀请入口
 */
public class PersonalDataActivity extends UCBaseActivity {

    /**
     * Set from the "editInformation" extra and checked only when the auth row is tapped.
     */
    private boolean cantEditInformation;
    /**
     * Shown on the invite entry and passed on to InviteAwardActivity as its header title.
     */
    private String inviteTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        setHeaderTitle("个人资料");
        cantEditInformation = getIntent().getBooleanExtra("editInformation", false);
        inviteTitle = getIntent().getStringExtra("inviteTitle");
        // Only visibility is set here. The row's text is filled after member info loads, whether
        // or not it is shown.
        findViewById(R.id.channel_tv).setVisibility(getIntent().getBooleanExtra("showChannel", false) ? View.VISIBLE : View.GONE);
        TextView inviteTv = findViewById(R.id.invite_tv);
        inviteTv.setText(inviteTitle);
        inviteTv.setVisibility(getIntent().getBooleanExtra("showNewInvite", false) ? View.VISIBLE : View.GONE);

        // Assumes a stored user exists. On a code 200 reply the data fills the MemberInfo
        // singleton, and all four rows are read from it.
        TMLoginedUserAjaxModelImpl.getInstance(this).getMemberInfoNew(TMSharedPUtil.getTMUser(this).getMember_code(), answer(data -> {
            MemberInfo memberInfo = MemberInfo.getInstance();
            memberInfo.parsingMessage(data);
            ((TextView) findViewById(R.id.nickname_tv)).setText("昵称：" + memberInfo.getMemberNickname());
            ((TextView) findViewById(R.id.member_name_tv)).setText("姓名：" + memberInfo.getMemberName());
            ((TextView) findViewById(R.id.mobile_tv)).setText("手机号：" + memberInfo.getMobile());
            ((TextView) findViewById(R.id.channel_tv)).setText("渠道码：" + memberInfo.getInviteCode());
        }));
    }

    @Override
    public void onClick(View v) {
        // super handles the back button.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.auth_row_tv) {
            if (cantEditInformation) {
                // The toast replaces navigation, so locked profiles never reach UserAuthActivity.
                Toast.makeText(this, "暂不允许修改资料", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, UserAuthActivity.class));
        } else if (id == R.id.invite_tv) {
            // Passes the same title so the invite page header matches the entry text.
            startActivity(new Intent(this, InviteAwardActivity.class).putExtra("inviteTitle", inviteTitle));
        }
    }
}
