package com.pelnelix.ventures.usercenter.event;

/**
 * 缓存已清除
 */
public class ClearCacheEvent {
}
