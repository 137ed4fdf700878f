/*
 * Callback receiving the single pharmacy, or null, a background load produced.
 */
package com.norrato.smartappcity.pharmacies.listeners;

import com.norrato.smartappcity.pharmacies.models.Pharmacy;

public interface OnPharmacyLoadedListener {
    void onTaskFinished(Pharmacy pharmacy);
}
