// Stand-in for SpringView (com.liaoinstan.springview.widget.SpringView, not served on Maven
// Central): wraps one scrolling child; a pull down while the child is at its top calls
// onRefresh, a pull up while it is at its end calls onLoadmore; the header or footer shows
// until onFinishFreshAndLoad().
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpringView extends LinearLayout {

    private final int touchSlop;
    private OnFreshListener listener;
    private View header;
    private View footer;
    private View content;
    private float downY;
    /** 1 pulling down, -1 pulling up, 0 none */
    private int pull;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        content();
        this.header = header.getView(this);
        this.header.setVisibility(GONE);
        addView(this.header, 0);
    }

    public void setFooter(DragHander footer) {
        content();
        this.footer = footer.getView(this);
        this.footer.setVisibility(GONE);
        addView(this.footer);
    }

    /** Hides the header and footer again. */
    public void onFinishFreshAndLoad() {
        if (header != null) {
            header.setVisibility(GONE);
        }
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    private View content() {
        if (content == null) {
            content = getChildAt(0);
        }
        return content;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content().canScrollVertically(-1)) {
                pull = 1;
            } else if (dy < -touchSlop && !content().canScrollVertically(1)) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    /**
     * The real SpringView moves its content with the finger and shows the header or footer during
     * the drag. This stub shows nothing while dragging, then shows the header or footer at once
     * when the finger lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && pull != 0) {
            View shown = pull > 0 ? header : footer;
            if (shown != null) {
                shown.setVisibility(VISIBLE);
            }
            if (listener != null) {
                if (pull > 0) {
                    listener.onRefresh();
                } else {
                    listener.onLoadmore();
                }
            }
            pull = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pull = 0;
        }
        return true;
    }

    /** Header or footer of a SpringView: a line of text. */
    public abstract static class DragHander {
        private final Context context;
        private final String text;

        protected DragHander(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        View getView(SpringView parent) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setText(text);
            return view;
        }
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }
}
