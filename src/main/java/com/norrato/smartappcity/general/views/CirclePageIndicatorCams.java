package com.norrato.smartappcity.general.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The page dots of the traffic cams pager: larger, white on the camera image.
 */
public class CirclePageIndicatorCams extends CirclePageIndicator {

    public CirclePageIndicatorCams(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        paintPage.setColor(Color.argb(128, 255, 255, 255));
        paintFill.setColor(Color.WHITE);
    }
}
