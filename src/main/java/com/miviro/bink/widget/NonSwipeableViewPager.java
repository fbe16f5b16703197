package com.miviro.bink.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes; pages change only through setCurrentItem, e.g. from tab taps.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any constructor calls made without an AttributeSet do not exist here; the class is built
     * only from a layout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never steal touches, so the card pagers inside the pages can swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dropping the pager's own touch handling means drags on it move nothing.
        return false;
    }
}
