// Stand-in for the maker's click analytics (com.sobey.tmkit track2, not published): logs each click.
package com.sobey.tmkit.dev.track2;

import android.util.Log;
import android.view.View;

public class AutoTrackerAgent {

    public static void onViewClick(View view) {
        String id = view.getId() == View.NO_ID ? "no-id" : Integer.toHexString(view.getId());
        Log.i("AutoTrackerAgent", "click " + view.getClass().getSimpleName() + " " + id);
    }
}
