/*
 * Reads the device's ANDROID_ID from secure settings.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.provider.Settings;

public class TMAndroid {

    public static String getAndroidId(Context context) {
        // Returns the Settings.Secure value for ANDROID_ID, read through the context's
        // ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
