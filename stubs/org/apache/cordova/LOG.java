// Stand-in for Cordova's LOG (org.apache.cordova): android.util.Log with a minimum level.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static final int DEBUG = Log.DEBUG;
    public static final int WARN = Log.WARN;

    private static int logLevel = Log.ERROR;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= WARN) {
            Log.w(tag, msg);
        }
    }
}
