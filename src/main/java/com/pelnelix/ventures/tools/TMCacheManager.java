/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * both trees recursively and formats the total, and clearAllCache empties both.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部与外部 cache 目录）的大小与清理
 */
public class TMCacheManager {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable. getFolderSize
        // then counts that part as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        // Only the contents are removed. The cache directories themselves stay in place.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Adds up file lengths depth-first. A missing path counts as 0, and a directory whose listing
     * fails (null) also counts as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null directory, a plain file or an unreadable directory gives null here and ends the
        // recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before delete() is called, because File.delete fails on a
            // non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Below 1024 the size is shown in bytes. Otherwise it is divided by 1024 until it drops below
     * 1024 or reaches GB. For example, 1536 gives "1.50KB", and 2^41 bytes stops at "2048.00GB".
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
