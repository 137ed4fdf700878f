package com.norrato.smartappcity.general.utils;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    private static final int[] EMPTY_STATE = new int[]{};

    /**
     * Puts a (ripple or selector) drawable back into its empty state, so a recycled view shows no
     * pressed state left over from its previous item.
     */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
