/*
 * Callbacks for acting on an event in a list: opening it, sharing it, or creating a notification
 * for it; each gets the event and its position.
 */
package com.norrato.smartappcity.special_events.listener;

import com.norrato.smartappcity.events.models.Event;

public interface ClickSpecialEventListener {
    public void clickEvent(Event event, int position);
    public void shareContent(Event event, int position);
    public void createNotification(Event event, int position);
}
