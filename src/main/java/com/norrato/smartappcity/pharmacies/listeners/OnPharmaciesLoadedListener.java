/*
 * Callback receiving the array of pharmacies a background load produced.
 */
package com.norrato.smartappcity.pharmacies.listeners;

import com.norrato.smartappcity.pharmacies.models.Pharmacy;

public interface OnPharmaciesLoadedListener {
    void onTaskFinished(Pharmacy[] pharmacy);
}
