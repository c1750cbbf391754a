/*
 * Event posted after member data changes, such as a successful mobile binding, so subscribers
 * refresh.
 */
package com.pelnelix.ventures.usercenter.event;

/**
 * 会员信息有变化（登录状态、实名认证等），个人中心据此刷新
 */
public class ModifyMemberSuccessEvent {

    private boolean getMemberNewMessage;

    public boolean isGetMemberNewMessage() {
        return getMemberNewMessage;
    }
}
