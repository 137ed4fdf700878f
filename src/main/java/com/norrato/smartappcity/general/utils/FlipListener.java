/*
 * Flips a card as its animator runs from 0 to 1. Up to 0.5 the front rotates from 0 to 90 degrees;
 * above 0.5 the back rotates from -90 to 0. The scale dips towards the middle of the run. mFlipped
 * records which face is shown, so the two visibilities switch once each time the value crosses
 * 0.5, in either direction.
 */
package com.norrato.smartappcity.general.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns a card over while its animator runs from 0 to 1: the front view rotates away during the
 * first half and the back view rotates in during the second.
 */
public class FlipListener implements ValueAnimator.AnimatorUpdateListener {

    private final View mFrontView;
    private final View mBackView;
    private boolean mFlipped;

    public FlipListener(View front, View back) {
        this.mFrontView = front;
        this.mBackView = back;
        // The back starts hidden; the front is taken to be visible already.
        this.mBackView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // A parabola that is 1.0 at values 0 and 1 and 0.625 at 0.5. For example, 0.25 gives 0.625
        // + 1.5 × 0.0625 = 0.71875.
        float scaleValue = 0.625f + (1.5f * (value - 0.5f) * (value - 0.5f));

        if (value <= 0.5f) {
            mFrontView.setRotationY(180 * value);
            mFrontView.setScaleX(scaleValue);
            mFrontView.setScaleY(scaleValue);
            if (mFlipped) {
                setStateFlipped(false);
            }
        } else {
            mBackView.setRotationY(-180 * (1 - value));
            mBackView.setScaleX(scaleValue);
            mBackView.setScaleY(scaleValue);
            if (!mFlipped) {
                setStateFlipped(true);
            }
        }
    }

    private void setStateFlipped(boolean flipped) {
        mFlipped = flipped;
        mFrontView.setVisibility(flipped ? View.GONE : View.VISIBLE);
        mBackView.setVisibility(flipped ? View.VISIBLE : View.GONE);
    }
}
