package app.logging;

import android.util.Log;

/**
 * 日志输出；所有模块的日志都写在 FileLogHelper 收集的标签下
 */
public enum Logger {
    LOG_FILE,
    UTIL;

    // the tag FileLogHelper copies from logcat
    private static final String TAG = "PLDroidMediaStreaming";

    public void info(String tag, String msg) {
        Log.i(TAG, name() + " " + tag + ": " + msg);
    }

    public void error(String tag, String msg) {
        Log.e(TAG, name() + " " + tag + ": " + msg);
    }
}
