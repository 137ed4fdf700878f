/*
 * Callback for a tap on a thematic type, passing it with its list position.
 */
package com.norrato.smartappcity.special_events.listener;

import com.norrato.smartappcity.general.models.ThematicType;

public interface ClickSpecialEventFrontListener {
    public void clickThematicType(ThematicType thematicType, int position);
}
