/*
 * Static helpers that read, from a Context, the app's display label and whether the user allows
 * its notifications.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class AndroidUtil {

    /**
     * 应用程序名称
     */
    public static String getAppName(Context context) {
        // Null is returned when context is null or the label lookup throws; the error is logged.
        if (context != null) {
            try {
                // 如果application标签中不设置label的话，默认使用包名来替代
                CharSequence cs = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
                return String.valueOf(cs);
            } catch (Throwable e) {
                Log.i("AndroidUtil", "getAppName >> e:" + e.toString());
            }
        }
        return null;
    }

    /**
     * 通知权限是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        // context must be non-null; the answer comes from NotificationManagerCompat.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
