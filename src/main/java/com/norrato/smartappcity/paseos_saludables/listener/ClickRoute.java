package com.norrato.smartappcity.paseos_saludables.listener;

import com.norrato.smartappcity.paseos_saludables.models.Route;

/**
 * Click and long click on a route of the list.
 */
public interface ClickRoute {
    void onClickRoute(Route route, int position);

    void onLongClickRoute(Route route, int position);
}
