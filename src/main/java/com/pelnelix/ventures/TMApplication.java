/*
 * At process start, stores the application instance for static access, then applies a saved server
 * address and makes sure a PNG copy of the logo exists on disk. The domain step reads a JSON
 * string from the domain preferences. When that JSON has a non-empty url, the step overwrites
 * TMServerConfig.BASE_URL, so code that reads the field after onCreate sees the saved address. The
 * logo step writes the logo drawable into the files directory and stores its path. Later starts
 * reuse that file while it still exists.
 */
package com.pelnelix.ventures;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;

import java.io.File;
import java.io.FileOutputStream;

public class TMApplication extends Application {

    private static TMApplication instance;

    public static TMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps so getInstance returns this object from here on; it returns
        // null before onCreate runs.
        instance = this;
        applyDomain();
        saveLocalLogo();
    }

    /**
     * DialogDomain 保存的域名 {"url":..,"hasUsed":..} 作为服务端地址
     */
    private void applyDomain() {
        String domain = getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", "");
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        // Malformed JSON, a non-object value or a non-string url throws here and leaves BASE_URL
        // at its default.
        try {
            JsonObject object = JsonParser.parseString(domain).getAsJsonObject();
            if (object.has("url") && !TextUtils.isEmpty(object.get("url").getAsString())) {
                TMServerConfig.BASE_URL = object.get("url").getAsString();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 分享用的 logo 写成本地文件，路径存到 local_logo/local_logo
     */
    private void saveLocalLogo() {
        SharedPreferences sp = getSharedPreferences("local_logo", Context.MODE_PRIVATE);
        String path = sp.getString("local_logo", "");
        // Work is skipped only while the saved path points at an existing file; if that file was
        // deleted, it is written again.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return;
        }
        File file = new File(getFilesDir(), "logo.png");
        Drawable drawable = getResources().getDrawable(TMConstant.logo);
        // Only bitmap-backed drawables can be compressed here; for any other drawable nothing is
        // written and the preference stays unset.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is saved only after compress returns with the stream still open, so a
            // failed write leaves the preference unchanged.
            sp.edit().putString("local_logo", file.getPath()).apply();
        } catch (Exception ignored) {
        }
    }
}
