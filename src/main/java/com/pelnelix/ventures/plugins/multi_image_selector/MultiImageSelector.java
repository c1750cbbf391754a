/*
 * Builder that starts MultiImageSelectorActivity for a result. single and showCamera set flags.
 * start passes those flags as Intent extras along with the caller's request code. The chosen paths
 * come back in the select_result extra.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * 选图：打开 MultiImageSelectorActivity，选中图片的路径以 ArrayList&lt;String&gt; 放在结果的
 * extra select_result 里
 */
public class MultiImageSelector {

    /**
     * Key of the ArrayList of file paths in the result Intent; the picker activity sets it only
     * when at least one path was produced.
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * False by default, which allows multiple selection.
     */
    private boolean single;
    private boolean showCamera;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * 只选一张
     */
    public MultiImageSelector single() {
        single = true;
        return this;
    }

    /**
     * 同时提供拍照
     */
    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(intent, requestCode);
    }
}
