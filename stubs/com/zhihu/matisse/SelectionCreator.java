// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse, not on Maven Central): forResult starts
// ACTION_GET_CONTENT for the chosen mime types, several files when maxSelectable > 1. The options of
// Matisse's own gallery (countable, capture, thumbnails, image engine) have nothing to act on here.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionCreator {

    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        String[] names = new String[mimeTypes.size()];
        String group = null;
        int i = 0;
        for (MimeType type : mimeTypes) {
            names[i++] = type.mimeTypeName;
            String prefix = type.mimeTypeName.substring(0, type.mimeTypeName.indexOf('/'));
            group = group == null || group.equals(prefix) ? prefix : "*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(group == null ? "*/*" : group + "/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, names);
        // EXTRA_ALLOW_MULTIPLE is only an on/off flag with no count, so any value above one lets
        // the picker return as many files as the user picks, whereas Matisse stops selection at
        // maxSelectable.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
