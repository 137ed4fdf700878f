package com.norrato.smartappcity.paseos_saludables.listener;

import com.norrato.smartappcity.paseos_saludables.models.Route;

/**
 * Receives the route calculated from Google Directions, or null when there is none.
 */
public interface OnRouteCalculatedListener {
    void onRouteCalculated(Route route);
}
