/*
 * Callback that receives the id of a radar chosen from a list.
 */
package com.norrato.smartappcity.radars.listeners;

public interface ClickRadarListener {
    void clickRadar(String id);
}
