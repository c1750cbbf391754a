/*
 * Smooth scroller for a FlipLayoutManager list. While the target view is not yet laid out, it
 * steps toward the target along the scroll vector. Once the view is found, it finishes with the
 * layout manager's distance to the snapped position. Both steps use one helper that sets a
 * decelerating motion timed by the larger axis distance.
 */
package com.valrilix.recycler.flip;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class FlipSmoothScroller extends LinearSmoothScroller {

    public FlipSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        // With no children there is nothing to step from, so the scroll ends.
        if (getChildCount() == 0) {
            stop();
            return;
        }
        PointF scrollVector = computeScrollVectorForPosition(getTargetPosition());
        // When no direction is known, for example a vector of (0,0), the scroller jumps straight
        // to the target instead of animating.
        if (scrollVector == null || (scrollVector.x == 0 && scrollVector.y == 0)) {
            action.jumpTo(getTargetPosition());
            stop();
            return;
        }
        mTargetVector = scrollVector;
        // The vector is used unscaled and cast to int, so a unit vector (0, 1) asks for a 1-pixel
        // step.
        mInterimTargetDx = (int) scrollVector.x;
        mInterimTargetDy = (int) scrollVector.y;
        updateActionForInterimTarget(action, mInterimTargetDx, mInterimTargetDy);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        // Under any other layout manager the action is left as it is.
        if (!(getLayoutManager() instanceof FlipLayoutManager)) {
            return;
        }
        int[] distance = ((FlipLayoutManager) getLayoutManager()).calculateDistanceToFinalSnap(targetView);
        updateActionForInterimTarget(action, distance[0], distance[1]);
    }

    private void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action, int dx, int dy) {
        // The time follows the larger axis: dx=-30 and dy=120 give the deceleration time for 120
        // px. A zero time, as when both distances are 0, skips the update.
        final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
        if (time > 0) {
            action.update(dx, dy, time, mDecelerateInterpolator);
        }
    }
}
