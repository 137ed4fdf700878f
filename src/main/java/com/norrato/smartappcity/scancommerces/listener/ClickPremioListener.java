package com.norrato.smartappcity.scancommerces.listener;

/**
 * Callback carrying the user token and the prize id.
 */
public interface ClickPremioListener {
    void onClick(String user_token, String prize_id);
}
