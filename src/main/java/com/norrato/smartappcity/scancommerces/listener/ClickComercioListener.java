package com.norrato.smartappcity.scancommerces.listener;

/**
 * Callback carrying the id of the chosen commerce.
 */
public interface ClickComercioListener {
    void onClick(String commerce_id);
}
