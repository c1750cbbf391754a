// Stands in for the old Weibo SDK's com.sina.weibo.sdk.api.TextObject (not served on Maven Central).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
