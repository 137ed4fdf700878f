/*
 * Pager that can ignore the user's swipes and can change how long programmatic page changes take.
 * setPagingEnabled sets a flag that both touch overrides read. changePagerScroller uses reflection
 * to swap ViewPager's private scroller, so every later scroll uses a fixed duration.
 */
package com.norrato.smartappcity.general.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose swiping can be turned off, so pages change only from code (wizards).
 */
public class ViewPagerNotSwipe extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerNotSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, returning false both here and in onInterceptTouchEvent stops the pager
        // from consuming or stealing touches, while its pages still receive them.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * Makes page changes from setCurrentItem scroll in the given number of milliseconds.
     */
    public void changePagerScroller(final int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    // The duration the pager asks for is replaced by the fixed one.
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
