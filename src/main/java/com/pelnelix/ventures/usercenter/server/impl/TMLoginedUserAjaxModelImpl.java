/*
 * Extends the base request helper with a fixed header map that is sent on every call. The
 * one-argument getInstance takes the header from TMEncryptBean.getEncryptHeader(), and the
 * two-argument form accepts any map. Each call creates a new instance, so a caller that needs a
 * fresh header asks again. Every endpoint method either builds a GET URL, usually with a
 * member_code query, or a POST form body, then hands it to the inherited get or post. Those call
 * send, which copies this header into the request.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.util.Map;

import okhttp3.FormBody;

/**
 * 需要登录的用户接口：请求头带 TMEncryptBean 的 token
 */
public class TMLoginedUserAjaxModelImpl extends TMUserAjaxModelImpl {

    /**
     * putAll copies the entries into the inherited map. Later changes to the caller's map
     * therefore do not reach this instance.
     */
    private TMLoginedUserAjaxModelImpl(Map<String, String> header) {
        this.header.putAll(header);
    }

    public static TMLoginedUserAjaxModelImpl getInstance(Context context) {
        // A new header is computed on each call, so it reflects the token at call time.
        return getInstance(context, new TMEncryptBean().getEncryptHeader());
    }

    public static TMLoginedUserAjaxModelImpl getInstance(Context context, Map<String, String> header) {
        // The context is passed in but not stored, so a new instance is returned every time.
        return new TMLoginedUserAjaxModelImpl(header);
    }

    public void getMemberInfoNew(String memberCode, RxStringCallback callback) {
        get(url("/api/member/info").addQueryParameter("member_code", memberCode), callback);
    }

    public void getMemberPointSign(String memberCode, RxStringCallback callback) {
        get(url("/api/member/sign").addQueryParameter("member_code", memberCode), callback);
    }

    public void getStarAndFoot(String memberCode, RxStringCallback callback) {
        get(url("/api/member/star_foot").addQueryParameter("member_code", memberCode), callback);
    }

    /**
     * Numbers become query text. For example, page 2 and size 20 produce
     * /api/message/list?page=2&size=20.
     */
    public void messageList(int page, int size, RxStringCallback callback) {
        get(url("/api/message/list").addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("size", String.valueOf(size)), callback);
    }

    /**
     * 提交实名认证
     */
    public void putAuth(String realName, String idcard, String picIdcardZ, String picIdcardF, RxStringCallback callback) {
        // The four values go in a form body rather than the URL, in the order added.
        post("/api/member/auth", new FormBody.Builder()
                .add("real_name", realName)
                .add("idcard", idcard)
                .add("pic_idcard_z", picIdcardZ)
                .add("pic_idcard_f", picIdcardF)
                .build(), callback);
    }

    /**
     * 签到，data 为 {"isTodayIsSign":..,"signNum":..}
     */
    public void sign(String memberCode, RxStringCallback callback) {
        // Shares its path with getMemberPointSign: that call is a GET that reads the status, while
        // this POST performs the sign-in.
        post("/api/member/sign", new FormBody.Builder().add("member_code", memberCode).build(), callback);
    }

    public void bindMobile(String memberCode, String mobile, String code, RxStringCallback callback) {
        // member_code goes into the body here, while the read calls put it in the query.
        post("/api/member/bind_mobile", new FormBody.Builder().add("member_code", memberCode)
                .add("mobile", mobile).add("code", code).build(), callback);
    }

    public void feedback(String content, RxStringCallback callback) {
        post("/api/feedback", new FormBody.Builder().add("content", content).build(), callback);
    }

    /**
     * 收藏列表，data 为 {"list":[{"title":..}]}
     */
    public void starList(String memberCode, RxStringCallback callback) {
        get(url("/api/member/star_list").addQueryParameter("member_code", memberCode), callback);
    }

    /**
     * 浏览历史列表，data 同 starList
     */
    public void footprintList(String memberCode, RxStringCallback callback) {
        get(url("/api/member/footprint_list").addQueryParameter("member_code", memberCode), callback);
    }
}
