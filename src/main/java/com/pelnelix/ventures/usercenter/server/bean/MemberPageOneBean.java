/*
 * Holds only data.value, and that string still needs its own JSON parse into the section list.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 个人中心配置的应答：data.value 是配置列表的 JSON 字符串
 */
public class MemberPageOneBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
