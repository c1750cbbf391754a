// Stands in for the maker's click analytics (com.sobey.tmkit.dev.track2, not served anywhere):
// it only logs each click.
package com.sobey.tmkit.dev.track2;

import android.util.Log;
import android.view.View;

public class AutoTrackerAgent {

    public static void onViewClick(View view) {
        Log.i("AutoTrackerAgent", "click " + view.getClass().getSimpleName() + " id=" + view.getId());
    }
}
