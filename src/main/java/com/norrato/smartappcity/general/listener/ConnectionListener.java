/*
 * Callback reporting a change in connectivity, true meaning connected.
 */
package com.norrato.smartappcity.general.listener;

public interface ConnectionListener {
    void onConnectionChange(boolean isConnected);
}
