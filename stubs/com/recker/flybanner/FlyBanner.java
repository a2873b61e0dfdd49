/*
 * Stand-in for the FlyBanner library view, which no registry here serves: a banner that shows the
 * given drawables one after another while auto play runs.
 */
package com.recker.flybanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FlyBanner extends ImageView {
    private static final long PAGE_TIME = 3000;
    private List<Integer> mImages = new ArrayList<>();
    private int mPage;
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            showPage(mPage + 1);
            postDelayed(this, PAGE_TIME);
        }
    };

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImages(List<Integer> images) {
        mImages = images;
        showPage(0);
    }

    private void showPage(int page) {
        if (!mImages.isEmpty()) {
            mPage = page % mImages.size();
            setImageResource(mImages.get(mPage));
        }
    }

    public void startAutoPlay() {
        removeCallbacks(mNextPage);
        postDelayed(mNextPage, PAGE_TIME);
    }

    public void stopAutoPlay() {
        removeCallbacks(mNextPage);
    }
}
