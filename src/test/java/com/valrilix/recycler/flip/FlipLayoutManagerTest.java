/*
 * Checks with Robolectric that FlipLayoutManager shows one full-size page at a time and always
 * comes to rest on a whole page. The test sets up a 100 by 200 RecyclerView with five text pages,
 * scrolls to a position, and then drags partway between pages. After each move it lets the
 * animation finish and asserts that the single child fills the list at top 0.
 */
package com.valrilix.recycler.flip;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlipLayoutManagerTest {

    @Test
    public void flipsOnePageAtATime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new FlipLayoutManager());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("page " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // The fixed 100 by 200 size lets assertPage check that a page fills the list exactly.
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 200));
        settle();
        assertPage(list, 0);

        list.smoothScrollToPosition(3);
        settle();
        assertPage(list, 3);

        // a scroll that stops between pages goes on to the page that shows more
        list.smoothScrollBy(0, 120);
        settle();
        // Page 3 starts at offset 600, and scrolling 120 px brings it to 720. There page 4 shows
        // 120 of its 200 px and page 3 only 80, so page 4 wins.
        assertPage(list, 4);
        // Page 4 rests at 800, so scrolling back 80 px stops at 720 again. Page 4 still shows
        // more, so the list returns to page 4.
        list.smoothScrollBy(0, -80);
        settle();
        assertPage(list, 4);
    }

    private static void settle() {
        // Moves the main looper three seconds forward in fake time, so layout and the
        // smooth-scroll and snap frames posted in that time run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void assertPage(RecyclerView list, int position) {
        // A count of exactly one means pages that have left the screen must be detached, not kept
        // as extra children.
        assertEquals(1, list.getChildCount());
        TextView page = (TextView) list.getChildAt(0);
        assertEquals("page " + position, page.getText().toString());
        assertEquals(0, page.getTop());
        assertEquals(200, page.getHeight());
        assertEquals(100, page.getWidth());
    }
}
