/*
 * Keeps the current member's profile in one eagerly created instance that every caller shares
 * through getInstance. parsingMessage fills all fields from a response's data object: string
 * fields become "" when missing or null, and certification becomes 0. Until the first parse, the
 * string getters return null. The three setters let screens update the ID photos and certification
 * state locally, for example after submitting real-name data, without fetching again.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 会员信息（/api/member/info 的 data），全局一份
 */
public class MemberInfo {

    private static final MemberInfo instance = new MemberInfo();

    private String memberNickname;
    private String memberName;
    private String mobile;
    private String inviteCode;
    private String realName;
    private String idcard;
    private String picIdcardZ;
    private String picIdcardF;
    /**
     * 0未认证,1认证成功,2审核中,3认证失败
     */
    private int isCertification;

    public static MemberInfo getInstance() {
        return instance;
    }

    /**
     * Each call overwrites every field, so nothing from an earlier member survives. Example:
     * {"mobile":null,"is_certification":2} gives mobile "", every other string "" and
     * isCertification 2.
     */
    public void parsingMessage(JsonObject data) {
        memberNickname = string(data, "member_nickname");
        memberName = string(data, "member_name");
        mobile = string(data, "mobile");
        inviteCode = string(data, "invite_code");
        realName = string(data, "real_name");
        idcard = string(data, "idcard");
        picIdcardZ = string(data, "pic_idcard_z");
        picIdcardF = string(data, "pic_idcard_f");
        // The status is read here rather than through string() because it is an int. An absent or
        // null value counts as 0, not certified.
        JsonElement status = data.get("is_certification");
        isCertification = status == null || status.isJsonNull() ? 0 : status.getAsInt();
    }

    /**
     * 缺少或为 null 的字段当作空串
     */
    private static String string(JsonObject data, String key) {
        JsonElement element = data.get(key);
        // A JSON object as the value would make getAsString throw, so each field is expected to be
        // a primitive or null.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getPicIdcardZ() {
        return picIdcardZ;
    }

    public void setPicIdcardZ(String picIdcardZ) {
        this.picIdcardZ = picIdcardZ;
    }

    public String getPicIdcardF() {
        return picIdcardF;
    }

    public void setPicIdcardF(String picIdcardF) {
        this.picIdcardF = picIdcardF;
    }

    public int getIsCertification() {
        return isCertification;
    }

    public void setIsCertification(int isCertification) {
        this.isCertification = isCertification;
    }
}
