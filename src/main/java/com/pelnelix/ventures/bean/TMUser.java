/*
 * Logged-in member as saved by TMSharedPUtil; it has getters only, and its snake_case fields are
 * filled when Gson reads the saved JSON.
 */
package com.pelnelix.ventures.bean;

/**
 * 登录用户
 */
public class TMUser {

    private String member_code;
    private String member_name;
    private String member_nickname;
    private String head_pic;
    private int point;
    private String site_code;

    public String getMember_code() {
        return member_code;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public int getPoint() {
        return point;
    }

    public String getSite_code() {
        return site_code;
    }
}
