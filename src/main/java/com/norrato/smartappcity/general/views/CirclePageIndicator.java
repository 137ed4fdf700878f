/*
 * Draws one dot per ViewPager page and fills the dot of the selected page. setViewPager registers
 * the view as the pager's page-change listener and copies the current item. After that, only
 * onPageSelected updates currentPage and triggers a redraw; scroll progress is ignored, so the
 * fill jumps from dot to dot. Dot positions are recomputed on every draw from the view size and
 * the adapter count. Subclasses change radius and the two paints in their constructor.
 */
package com.norrato.smartappcity.general.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one a page, the current one filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * paintPage draws the unselected dots and paintFill draws the selected one.
     */
    protected final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels; at density 2 the radius is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        paintPage.setStyle(Paint.Style.FILL);
        paintPage.setColor(Color.LTGRAY);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.DKGRAY);
    }

    public void setViewPager(ViewPager view) {
        // Unregistering from the previous pager stops it from moving the dots; the new view must
        // not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // With one page or none, nothing is drawn.
        if (count <= 1) return;

        float spacing = radius * 3;
        // The row is centred: for width 300, radius 6 (spacing 18) and 4 pages, the row spans 54,
        // startX = 123, and the centres fall at 123, 141, 159 and 177.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, i == currentPage ? paintFill : paintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
