// Stands in for the maker's click analytics com.sobey.tmkit.dev.track2.AutoTrackerAgent (not served anywhere): logs the click.
package com.sobey.tmkit.dev.track2;

import android.util.Log;
import android.view.View;

public class AutoTrackerAgent {

    public static void onViewClick(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // 代码里生成的 id 没有资源名
            }
        }
        Log.d("AutoTrackerAgent", "click " + name);
    }
}
