// Stand-in for the Banner library's com.youth.bannertm.loader.ImageLoaderInterface (not served
// on Maven Central): makes and fills the view of one banner image.
package com.youth.bannertm.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    /** The view for one image; null lets the banner use a plain ImageView. */
    T createImageView(Context context, Object path);

    void displayImage(Context context, Object path, T view);
}
