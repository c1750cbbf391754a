// Stands in for the old Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject (not served on Maven Central).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    /** 缩略图压缩为 JPEG */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    @Override
    public String toString() {
        return "title=" + title + ", description=" + description + ", actionUrl=" + actionUrl;
    }
}
