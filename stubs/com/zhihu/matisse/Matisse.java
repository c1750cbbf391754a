// Stand-in for Matisse (com.zhihu.matisse:matisse, not on Maven Central): the picker is the system's
// ACTION_GET_CONTENT; the result comes back to the activity's onActivityResult.
package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

public final class Matisse {

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }
}
