// Stand-in for the Banner library's com.youth.bannertm.Banner (not served on Maven Central):
// a carousel with one view per image made through the ImageLoaderInterface, showing one at a
// time, advancing on a timer; a tap reports the index of the shown image.
package com.youth.bannertm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.bannertm.listener.OnBannerListener;
import com.youth.bannertm.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % getChildCount());
            handler.postDelayed(this, DELAY_MS);
        }
    };
    private ImageLoaderInterface imageLoader;
    private List<?> images = new ArrayList<>();
    private OnBannerListener listener;
    private int current;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the image views and starts the timer. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        handler.removeCallbacks(advance);
        removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            Object path = images.get(i);
            View view = imageLoader.createImageView(getContext(), path);
            if (view == null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view = imageView;
            }
            final int index = i;
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(index);
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), path, view);
        }
        if (getChildCount() > 0) {
            show(0);
        }
        if (getChildCount() > 1) {
            handler.postDelayed(advance, DELAY_MS);
        }
        return this;
    }

    /**
     * The library's Banner pages with a swipeable ViewPager and can show an indicator. This stub
     * only switches child visibility, so there is no swipe, page animation or indicator.
     */
    private void show(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(advance);
    }
}
