/*
 * Callback interface that receives the list of events once they are loaded.
 */
package com.norrato.smartappcity.external_links.listener;

import com.norrato.smartappcity.events.models.Event;

import java.util.ArrayList;

public interface OnEventLoadedListener {

    void onEventsLoaded(ArrayList<Event> events);

}
