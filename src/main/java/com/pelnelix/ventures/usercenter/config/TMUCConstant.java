package com.pelnelix.ventures.usercenter.config;

/**
 * 个人中心常量
 */
public class TMUCConstant {

    /**
     * Fragment 参数的键
     */
    public static class BundleParam {
        /** 个人中心配置列表（Serializable List&lt;NewFunctionBean&gt;） */
        public static final String USER_CENTER_FUNCTION_LIST = "user_center_function_list";
        /** 是否显示返回按钮（boolean） */
        public static final String SHOW_BACK_BUTTON = "show_back_button";
    }
}
