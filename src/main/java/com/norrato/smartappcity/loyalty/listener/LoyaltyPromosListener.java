/*
 * Callback that receives the id of a promotion the user clicked.
 */
package com.norrato.smartappcity.loyalty.listener;

public interface LoyaltyPromosListener {
    void clickPromo(String id_promo);
}
