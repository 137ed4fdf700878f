package com.norrato.smartappcity.front.listener;

import com.norrato.smartappcity.general.models.ApplicationMenuEntry;

/**
 * Callback for the add action on a highlights menu, receiving the clicked menu entry and its
 * settings.
 */
public interface AddHighLightItemListener {
    void onClickAddHighLightsMenu(String name, String title, int nroHighlights, int id_segment, boolean widget, int type, ApplicationMenuEntry menuItem);
}
