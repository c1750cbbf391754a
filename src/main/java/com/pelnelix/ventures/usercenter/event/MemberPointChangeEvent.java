package com.pelnelix.ventures.usercenter.event;

/**
 * 会员信息（积分）已更新
 */
public class MemberPointChangeEvent {
}
