/*
 * Keeps the logged-in user, the token, the base config and several display and behaviour settings
 * in the private tm_sp preferences. Objects are stored as Gson JSON strings and read back as null
 * when the value is missing or empty. Plain settings return fixed defaults when unset. Saving or
 * clearing the user also notifies TMLoginManager once the edit has been queued with apply.
 */
package com.pelnelix.ventures.bean.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tools.TMLoginManager;

/**
 * 用户、主题与设置的本地存储（SharedPreferences tm_sp）
 */
public class TMSharedPUtil {

    private static final String SP_NAME = "tm_sp";

    private static final String KEY_USER = "tm_user";
    private static final String KEY_TOKEN = "tm_token";
    private static final String KEY_BASE_CONFIG = "tm_base_config";
    private static final String KEY_THEME_COLOR = "tm_theme_color";
    private static final String KEY_TITLE_BAR_COLOR = "tm_title_bar_color";
    private static final String KEY_TITLE_TEXT_COLOR = "tm_title_text_color";
    private static final String KEY_FONT_SIZE = "tm_font_size";
    private static final String KEY_PUSH = "tm_push";
    private static final String KEY_ONLY_WIFI_LOAD = "tm_only_wifi_load";
    /**
     * Unlike the other keys, this one has no tm_ prefix; renaming it would hide values already
     * saved under this name.
     */
    private static final String KEY_LIST_VIDEO_AUTO_PLAY = "list_video_auto_play";

    /**
     * One shared Gson instance serves every read and write; Gson instances can be shared across
     * threads.
     */
    private static final Gson gson = new Gson();

    /**
     * Looked up on each call; Android hands back the same cached SharedPreferences object for a
     * given name within a process.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录用户，通知登录监听
     */
    public static void saveTMUser(Context context, TMUser user) {
        sp(context).edit().putString(KEY_USER, gson.toJson(user)).apply();
        // apply updates memory at once and writes to disk in the background, so listeners that
        // read the user right away already see the new value.
        TMLoginManager.notifyLogin();
    }

    public static TMUser getTMUser(Context context) {
        String json = sp(context).getString(KEY_USER, null);
        // An absent or empty string gives null, meaning no one is logged in; malformed JSON makes
        // Gson throw.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, TMUser.class);
    }

    /**
     * 清除登录用户与 token，通知退出监听
     */
    public static void clearTMUser(Context context) {
        // User and token are removed in one edit, so neither one survives without the other.
        sp(context).edit().remove(KEY_USER).remove(KEY_TOKEN).apply();
        TMLoginManager.notifyLogout();
    }

    public static void saveTMToken(Context context, String token) {
        sp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getTMToken(Context context) {
        // Returns an empty string, not null, when no token was saved.
        return sp(context).getString(KEY_TOKEN, "");
    }

    public static TMBaseConfig getTMBaseConfig(Context context) {
        String json = sp(context).getString(KEY_BASE_CONFIG, null);
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, TMBaseConfig.class);
    }

    public static String getTMThemeColor(Context context) {
        // Colors are stored as hex strings; the defaults apply until something writes these keys,
        // which this class never does.
        return sp(context).getString(KEY_THEME_COLOR, "#1E88E5");
    }

    /**
     * 标题栏背景图（Base64 保存），没有时为 null
     */
    public static Bitmap getTMTitleBarColor(Context context) {
        // Decodes the stored Base64 text into bytes and then into a Bitmap; invalid Base64 throws
        // IllegalArgumentException, and bytes that are not an image give null.
        String base64 = sp(context).getString(KEY_TITLE_BAR_COLOR, null);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String getTMTitleTextColor(Context context) {
        return sp(context).getString(KEY_TITLE_TEXT_COLOR, "#FFFFFF");
    }

    public static int getTMFontSize(Context context) {
        // The font size defaults to 16 when unset.
        return sp(context).getInt(KEY_FONT_SIZE, 16);
    }

    public static void saveTMPush(Context context, boolean push) {
        sp(context).edit().putBoolean(KEY_PUSH, push).apply();
    }

    public static boolean getTMPush(Context context) {
        // Push, Wi-Fi-only loading and list video autoplay each default to true until they are
        // saved as false.
        return sp(context).getBoolean(KEY_PUSH, true);
    }

    public static void saveTMOnlyWiFiLoad(Context context, boolean onlyWiFi) {
        sp(context).edit().putBoolean(KEY_ONLY_WIFI_LOAD, onlyWiFi).apply();
    }

    public static boolean getTMOnlyWiFiLoad(Context context) {
        return sp(context).getBoolean(KEY_ONLY_WIFI_LOAD, true);
    }

    public static void saveTMListVideoAutoPlay(Context context, boolean autoPlay) {
        sp(context).edit().putBoolean(KEY_LIST_VIDEO_AUTO_PLAY, autoPlay).apply();
    }

    public static boolean getTMListVideoAutoPlay(Context context) {
        return sp(context).getBoolean(KEY_LIST_VIDEO_AUTO_PLAY, true);
    }
}
