/*
 * Rewrites URLs against TMServerConfig.BASE_URL. Relative paths get the base prefixed, links on
 * the two development hosts keep only their path, and other absolute URLs and empty input come
 * back unchanged.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.text.TextUtils;

import com.pelnelix.ventures.config.TMServerConfig;

public class UrlUtil {

    /**
     * 将相对路径或开发域名链接替换为基础配置域名
     */
    public static String formatUrl(String url) {

        if (!TextUtils.isEmpty(url)) {

            // Anything not starting with "http" counts as relative: "news/1" becomes BASE_URL +
            // "news/1", with no slash added.
            if (url.startsWith("http") || url.startsWith("https")){
                if (url.startsWith("http://dev.alpha.example") || url.startsWith("https://dev.alpha.example")) {
                    String[] splits = url.split("//");
                    String second = splits[1];
                    url = second.indexOf("/") < 0 ? "" : second.substring(second.indexOf("/"));
                    // 替换基础配置文件域名
                    return TMServerConfig.BASE_URL + url;
                } else if (url.startsWith("http://dev.beta.example") || url.startsWith("https://dev.beta.example")) {
                    String[] splits = url.split("//");
                    String second = splits[1];
                    url = second.indexOf("/") < 0 ? "" : second.substring(second.indexOf("/"));
                    // 替换基础配置文件域名
                    return TMServerConfig.BASE_URL + url;
                }
            } else {
                // 相对路径拼接基础配置文件域名
                return TMServerConfig.BASE_URL + url;
            }

        }
        // Reached for null or empty input and for absolute URLs on other hosts.
        return url;
    }

}
