/*
 * Callback a host implements so content can hide its title bar.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * 宿主页面标题栏的隐藏
 */
public interface TitleChange {

    void hideTitle();
}
