package com.norrato.smartappcity.scancommerces.listener;

/**
 * Callback carrying the scanned QR code and the promo name.
 */
public interface ClickScanPromoListener {
    void onClick(String qr_code, String promo_name);
}
