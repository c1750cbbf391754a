/*
 * Wraps UUID.randomUUID to return a new random 36-character id on every call.
 */
package com.qiniu.droid.rtc.util;

import java.util.UUID;

public class IdUtils {

    /**
     * 生成唯一 id（用作信令请求的 rpcid）
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
