package com.norrato.smartappcity.special_events.model;

import com.norrato.smartappcity.events.models.Event;

/**
 * Fila de cabecera (el día) en la lista de eventos especiales; solo lleva header_title.
 */
public class HeaderEvent extends Event {

    public HeaderEvent(String header_title) {
        super();
        this.header_title = header_title;
    }
}
