/*
 * Callback raised from a highlight menu entry, carrying its current order, page, parent position
 * and widget flag.
 */
package com.norrato.smartappcity.front.listener;

import com.norrato.smartappcity.general.models.ApplicationMenuEntry;

public interface AddHighLightItemListener {
    void onClickAddHighLightsMenu(String elementId, String type, int oldOrder, int page, boolean widget, int oldParentPosition, ApplicationMenuEntry menuItem);
}
