// Stands in for the old Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (not served on Maven Central).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    @Override
    public String toString() {
        return "text=" + (textObject == null ? null : textObject.text)
                + ", media=[" + mediaObject + "], image=" + (imageObject != null);
    }
}
