package com.norrato.smartappcity.scancommerces.listener;

/**
 * Callback carrying both the prize id and the admin prize id.
 */
public interface ClickPremioListener {
    void onClick(String prize_id, String admin_prize_id);
}
