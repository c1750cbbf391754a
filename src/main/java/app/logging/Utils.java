/*
 * Supplies the app's package name as the prefix for log file names.
 */
package app.logging;

import android.content.Context;

public class Utils {

    /**
     * 日志文件名前缀：应用包名
     */
    public static String getFileNamePrefix(Context context) {
        return context.getPackageName();
    }
}
