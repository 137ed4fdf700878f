/*
 * Callback receiving the index of a touched point.
 */
package com.norrato.smartappcity.general.listener;

public interface TouchPointListener {
    void onTouchPoint(int index);
}
