/*
 * Shared sign-in state in one instance. setMessage overwrites both fields from a sign response's
 * data, and the getters return the last values, or false and 0 before any call.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonObject;

/**
 * 签到状态（/api/member/sign 的 data），全局一份
 */
public class MemberPointSign {

    private static final MemberPointSign instance = new MemberPointSign();

    /**
     * true 表示今天还没签到（个人中心据此显示“今天还没签到哦”）
     */
    private boolean todayIsSign;
    private int signNum;

    public static MemberPointSign getMemberPointSign() {
        return instance;
    }

    public void setMessage(JsonObject data) {
        // Both keys must be present: a missing key gives null here, and the getAs call throws.
        todayIsSign = data.get("isTodayIsSign").getAsBoolean();
        signNum = data.get("signNum").getAsInt();
    }

    public boolean isTodayIsSign() {
        return todayIsSign;
    }

    public int getSignNum() {
        return signNum;
    }
}
