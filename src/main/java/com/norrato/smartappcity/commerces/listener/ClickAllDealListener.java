package com.norrato.smartappcity.commerces.listener;

/**
 * Callback for a tap on a listed item, with its type code, id and list position.
 */
public interface ClickAllDealListener {
    void clickElement(int type, String id, int position);
}
