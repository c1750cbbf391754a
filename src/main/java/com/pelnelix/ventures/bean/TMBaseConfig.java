package com.pelnelix.ventures.bean;

/**
 * 基础配置
 */
public class TMBaseConfig {
}
