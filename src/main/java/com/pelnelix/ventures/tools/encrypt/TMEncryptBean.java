/*
 * Builds request headers for calls made after login from the stored token and the current time.
 */
package com.pelnelix.ventures.tools.encrypt;

import com.pelnelix.ventures.TMApplication;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后接口的请求头：token 与时间戳（明文，不加密）
 */
public class TMEncryptBean {

    public Map<String, String> getEncryptHeader() {
        // A new map is built on each call, so callers can add entries freely.
        Map<String, String> header = new HashMap<>();
        header.put("token", TMSharedPUtil.getTMToken(TMApplication.getInstance()));
        // The timestamp is in seconds, not milliseconds.
        header.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return header;
    }
}
