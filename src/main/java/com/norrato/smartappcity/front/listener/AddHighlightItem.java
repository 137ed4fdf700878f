/*
 * Callback that passes a list position together with the highlight data item chosen at it.
 */
package com.norrato.smartappcity.front.listener;

import com.norrato.smartappcity.general.models.DataProviderFrontItem;

public interface AddHighlightItem {
    public void onAddHighlightMenuItem(int position, DataProviderFrontItem.ConcreteData item);
}
