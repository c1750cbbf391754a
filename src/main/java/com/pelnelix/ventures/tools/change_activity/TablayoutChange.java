/*
 * Callback a host implements so content can show or hide its tab bar.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * 底部/顶部导航栏的显示与隐藏
 */
public interface TablayoutChange {

    void showTablayout();

    void hideTablayout();
}
