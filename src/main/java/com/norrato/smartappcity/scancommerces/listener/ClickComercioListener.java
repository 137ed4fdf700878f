package com.norrato.smartappcity.scancommerces.listener;

/**
 * Callback carrying the token of the chosen user.
 */
public interface ClickComercioListener {
    void onClick(String user_token);
}
