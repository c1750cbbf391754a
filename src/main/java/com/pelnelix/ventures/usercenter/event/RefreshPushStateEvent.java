package com.pelnelix.ventures.usercenter.event;

/**
 * 推送开关已改变，个人中心重绘
 */
public class RefreshPushStateEvent {
}
