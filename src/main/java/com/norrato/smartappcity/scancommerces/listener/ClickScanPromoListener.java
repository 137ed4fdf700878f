package com.norrato.smartappcity.scancommerces.listener;

/**
 * Callback carrying the chosen promotion's id and name.
 */
public interface ClickScanPromoListener {
    void onClick(String promo_id, String promo_name);
}
