/*
 * Plain event object carrying one flag for showing or hiding the tab bar.
 */
package com.pelnelix.ventures.share.event;

/**
 * 网页主页通知底部导航栏显示/隐藏
 */
public class TablayoutEvent {

    /**
     * Defaults to false, so a new event means show.
     */
    private boolean hide;

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
