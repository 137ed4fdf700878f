/*
 * Callback interface with no arguments, called through onStopModified when stops change.
 */
package com.norrato.smartappcity.bus.listener;

public interface AddDeleteStopListener {
    void onStopModified();
}
