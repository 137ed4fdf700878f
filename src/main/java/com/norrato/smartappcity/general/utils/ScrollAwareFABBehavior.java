/*
 * Lets a CoordinatorLayout hide its floating action button while content scrolls and show it again
 * when the scroll ends. Accepting a nested scroll in onStartNestedScroll is what makes the later
 * hide and show callbacks reach this behaviour.
 */
package com.norrato.smartappcity.general.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * This (Context, AttributeSet) signature lets CoordinatorLayout create the behaviour from a
     * layout_behavior attribute in XML.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    // Ensure we only respond to vertical scrolling
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // The test is exact equality, so a scroll that reports both axes does not match here and
        // falls back to the parent's decision.
        boolean result = (nestedScrollAxes == View.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        return result;
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Hides on every scroll step, whatever the direction or distance, so even a tiny upward
        // scroll hides the button.
        child.hide();
    }

    // Show the FAB again once scrolling stops
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        child.show();
    }
}
