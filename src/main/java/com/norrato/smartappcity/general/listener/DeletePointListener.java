/*
 * Callback that receives the index of a point to delete.
 */
package com.norrato.smartappcity.general.listener;

public interface DeletePointListener {
    void clickDeletePoint(int index);
}
