/*
 * Lays out RecyclerView items as pages the size of the list, stacked vertically, with one scroll
 * offset, scrollY, from which every layout is derived. onLayoutChildren and scrollVerticallyBy
 * clamp that offset and call fill. fill rebuilds only the one or two visible pages and recycles
 * the rest. Smooth scrolls, including the settle after a drag stops between pages, start a
 * FlipSmoothScroller toward a target position.
 */
package com.valrilix.recycler.flip;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 整页翻动的 LayoutManager：每一页与列表等大，纵向排列，滚动停下时落在一整页上
 */
public class FlipLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    // pixels scrolled from the top of page 0; page i starts at i * getHeight()
    private int scrollY;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps after a data or size change: with 5 pages of height 1000 the range is 0..4000, so
        // a scrollY of 6000 left over from 8 pages becomes 4000.
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY()));
        fill(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Consumes only what stays within 0..maxScrollY: with scrollY 3800, max 4000 and dy 500 it
        // consumes 200 and reports the other 300 as unconsumed.
        int consumed = Math.max(-scrollY, Math.min(dy, maxScrollY() - scrollY));
        scrollY += consumed;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps without clamping; the layout pass requested here pulls an out-of-range position
        // back into range.
        scrollY = position * getHeight();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        flipTo(recyclerView.getContext(), position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // a scroll that stops between two pages goes on to the page that shows more
        if (state == RecyclerView.SCROLL_STATE_IDLE && getChildCount() > 0 && scrollY % getHeight() != 0) {
            // Rounding picks the nearer page: scrollY 1600 with height 1000 gives 1.6 and thus
            // page 2, while 1400 gives page 1.
            flipTo(getChildAt(0).getContext(), Math.round((float) scrollY / getHeight()));
        }
    }

    /** Pixels from the list's start to the target page's start. */
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        return new PointF(0, targetPosition * getHeight() - scrollY);
    }

    /** [dx, dy] that bring the page to the list's start. */
    int[] calculateDistanceToFinalSnap(View targetView) {
        return new int[]{0, getDecoratedTop(targetView)};
    }

    private void flipTo(Context context, int position) {
        FlipSmoothScroller scroller = new FlipSmoothScroller(context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private int maxScrollY() {
        // Top of the last page. It is 0 for an empty list or a single page.
        return Math.max(0, getItemCount() - 1) * getHeight();
    }

    /** Lays out the pages that show at scrollY, each as large as the list; recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        // Each pass starts from an empty layout; getViewForPosition takes back views that are
        // still wanted from scrap.
        detachAndScrapAttachedViews(recycler);
        int width = getWidth();
        int height = getHeight();
        // Starts at the page containing scrollY and stops once a page's top reaches the bottom
        // edge. With height 1000, scrollY 1500 lays out pages 1 and 2, and scrollY 2000 lays out
        // only page 2. With zero height the start equals the item count, so nothing is laid out.
        for (int i = height > 0 ? scrollY / height : getItemCount(); i < getItemCount() && i * height < scrollY + height; i++) {
            View page = recycler.getViewForPosition(i);
            addView(page);
            page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            int top = i * height - scrollY;
            layoutDecorated(page, 0, top, width, top + height);
        }
        // Iterates over a copy because recycleView removes holders from the scrap list. Whatever
        // is still in scrap after filling is off screen.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
