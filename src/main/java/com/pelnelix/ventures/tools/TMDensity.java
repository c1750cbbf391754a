/*
 * Converts dp to pixels for the current display density.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;

public class TMDensity {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
