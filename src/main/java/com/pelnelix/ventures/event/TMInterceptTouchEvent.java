/*
 * Event carrying a page's raw JSON text that says whether it intercepts touch scrolling.
 */
package com.pelnelix.ventures.event;

/**
 * 网页是否拦截触摸滑动，data 为 JSON：{"interceptTouch": true/false}
 */
public class TMInterceptTouchEvent {

    public String data;

    public TMInterceptTouchEvent(String data) {
        this.data = data;
    }
}
