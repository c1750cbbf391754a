/*
 * Writes info logs, turning a null message into the text null.
 */
package com.pelnelix.ventures.log;

import android.util.Log;

public class TMLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
