package com.norrato.smartappcity.tourist_routes.listener;

import com.norrato.smartappcity.tourist_routes.models.TouristRoute;

/**
 * Click and long click on a tourist route of the list.
 */
public interface ClickTouristRoute {
    void onClickRoute(TouristRoute touristRoute, int position);

    void onLongClickRoute(TouristRoute touristRoute, int position);
}
