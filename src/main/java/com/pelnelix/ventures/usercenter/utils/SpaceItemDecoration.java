/*
 * Adds spacing to each RecyclerView item. The bottom always gets the full space. Type 1 also
 * splits the space into left and right halves by integer division, and any other type adds only
 * the bottom. For example, space 15 with type 1 gives left 7, right 7 and bottom 15.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：type 1 网格（左右各半、底部一份），type 0 列表（底部一份）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int type;

    public SpaceItemDecoration(int space, int type) {
        this.space = space;
        this.type = type;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (type == 1) {
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
        outRect.bottom = space;
    }
}
