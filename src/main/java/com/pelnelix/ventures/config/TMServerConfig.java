package com.pelnelix.ventures.config;

/**
 * 服务端地址；启动时由 SharedPreferences domain/domain 中保存的域名替换
 */
public class TMServerConfig {

    public static String BASE_URL = "http://api.ventures.example";
}
