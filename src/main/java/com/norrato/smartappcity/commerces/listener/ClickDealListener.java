/*
 * Single callback that reports a tapped deal by its id.
 */
package com.norrato.smartappcity.commerces.listener;

public interface ClickDealListener {
    void clickDeal(String id);
}
