package com.norrato.smartappcity.pharmacies.listeners;

import com.norrato.smartappcity.pharmacies.adapter.PharmaciesAdapter;

/**
 * Callbacks for actions on one pharmacy row, keyed by pharmacy id; the call gets its phone.
 */
public interface ClickPharmacyListener {
    void showLocation(String idPharmacy);
    void callPharmacy(String telephone);
    void clickPharmacy(String idPharmacy);
    /**
     * Also receives the row's adapter position and holder, so the caller can update that row in
     * place.
     */
    void addFavorite(String idPharmacy, int position, PharmaciesAdapter.ViewHolder holder);
}
