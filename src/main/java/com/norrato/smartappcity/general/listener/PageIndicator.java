/*
 * Page-change listener that binds to a ViewPager, optionally at a start page, selects items, takes
 * another listener and refreshes when data change.
 */
package com.norrato.smartappcity.general.listener;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void notifyDataSetChanged();
}
