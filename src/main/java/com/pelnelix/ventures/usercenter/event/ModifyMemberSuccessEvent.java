package com.pelnelix.ventures.usercenter.event;

/**
 * 会员信息已改变（登录、退出、修改）
 */
public class ModifyMemberSuccessEvent {

    /** true 时个人中心不再请求会员信息 */
    private boolean getMemberNewMessage;

    public boolean isGetMemberNewMessage() {
        return getMemberNewMessage;
    }
}
