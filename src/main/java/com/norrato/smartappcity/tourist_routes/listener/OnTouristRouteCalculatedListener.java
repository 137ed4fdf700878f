package com.norrato.smartappcity.tourist_routes.listener;

import com.norrato.smartappcity.tourist_routes.models.TouristRoute;

/**
 * Receives the tourist route calculated from Google Directions, or null when there is none.
 */
public interface OnTouristRouteCalculatedListener {
    void onRouteCalculated(TouristRoute touristRoute);
}
