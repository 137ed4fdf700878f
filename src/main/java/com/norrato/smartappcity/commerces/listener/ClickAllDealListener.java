package com.norrato.smartappcity.commerces.listener;

/**
 * Callback for a tap on a listed item, with its id and type codes.
 */
public interface ClickAllDealListener {
    void clickElement(int type, String id, int action_type);
}
