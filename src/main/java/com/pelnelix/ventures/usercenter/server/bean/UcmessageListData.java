/*
 * One entry from the message list response, holding a title, push time text, content and a url,
 * exposed through getters only.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 消息列表的一条
 */
public class UcmessageListData {

    private String title;
    private String push_time;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getPush_time() {
        return push_time;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
