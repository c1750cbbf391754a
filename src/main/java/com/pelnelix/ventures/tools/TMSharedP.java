/*
 * Reads a boolean from a named private SharedPreferences file.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;

public class TMSharedP {

    public static boolean getBoolean(Context context, String spName, String key, boolean defValue) {
        // Returns defValue when the key is absent.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
