/*
 * Parameterless callback signalling that a tooltip has finished loading.
 */
package com.norrato.smartappcity.front.listener;

public interface OnToolipLoaded {
    void onTooltipLoaded();
}
