/*
 * Describes one section of the user-center layout: its kind, style, title, description, image and
 * item list. Each item carries its own jump settings and native-component params. The class and
 * both nested classes implement Serializable because a list of these travels in a Bundle under
 * USER_CENTER_FUNCTION_LIST. Serializing a section also serializes its items and their params, so
 * every nested type must stay Serializable.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心配置的一个区块（header、banner、long_banner、short_banner、grid、menu）
 */
public class NewFunctionBean implements Serializable {

    private String type;
    private String style_type;
    private String title;
    private String desc_text;
    private String img_src;
    /**
     * Serialized together with the section, so DataBean must remain Serializable.
     */
    private List<DataBean> data;

    public String getType() {
        return type;
    }

    public String getStyle_type() {
        return style_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc_text() {
        return desc_text;
    }

    public String getImg_src() {
        return img_src;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 区块中的一项
     */
    public static class DataBean implements Serializable {
        private String text;
        private String img_src;
        /** 内部页面 1..13 */
        private String inner_page_id;
        /** 0 无动作，2 原生组件，3 外链，其他按 inner_page_id */
        private String jump_type;
        private String jump_url;
        private String android_url;
        private boolean is_switch;
        private boolean show;
        /**
         * Carried inside the serialized item, which is why ParamsBean is Serializable too.
         */
        private List<ParamsBean> params;

        public String getText() {
            return text;
        }

        public String getImg_src() {
            return img_src;
        }

        public String getInner_page_id() {
            return inner_page_id;
        }

        public String getJump_type() {
            return jump_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public boolean isIs_switch() {
            return is_switch;
        }

        public boolean isShow() {
            return show;
        }

        public List<ParamsBean> getParams() {
            return params;
        }

        /**
         * 原生组件的参数，以 JSON 作为 param 交给打开的 fragment（TMFragmentJsInject 读取这些键）
         */
        public static class ParamsBean implements Serializable {
            private String urlStr;
            private String title;
            private String jsurl;
            private int tmHideNavgation;
        }
    }
}
