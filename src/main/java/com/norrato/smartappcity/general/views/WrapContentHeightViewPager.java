package com.norrato.smartappcity.general.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager as tall as its current page, so it can sit inside a scroll view. The adapter tells
 * it the current page's view through measureCurrentView.
 */
public class WrapContentHeightViewPager extends ViewPager {

    private View mCurrentView;

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Populating the pager (in super.onMeasure) is what hands over the current page.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCurrentView != null) {
            mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = Math.max(0, mCurrentView.getMeasuredHeight());
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }
}
