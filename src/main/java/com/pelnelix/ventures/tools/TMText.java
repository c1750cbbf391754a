/*
 * Builds names for uploaded images.
 */
package com.pelnelix.ventures.tools;

import java.util.UUID;

public class TMText {

    /**
     * 上传文件名：时间戳加随机串
     */
    public static String getFileName() {
        // Produces "<epoch millis>_<first 8 hex chars of a random UUID>.jpg". The random part
        // separates names created in the same millisecond.
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + ".jpg";
    }
}
