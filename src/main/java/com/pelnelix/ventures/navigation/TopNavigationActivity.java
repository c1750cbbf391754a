/*
 * The same two-tab main screen, using a layout with the tabs at the top.
 */
package com.pelnelix.ventures.navigation;

/**
 * 主页面：标签在顶部
 */
public class TopNavigationActivity extends BottomNavigationActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_top_navigation;
    }
}
