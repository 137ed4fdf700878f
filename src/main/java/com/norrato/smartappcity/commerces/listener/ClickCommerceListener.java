/*
 * Callbacks from a commerce list row: open it (flagging a deals tap), favourite it with its
 * holder, call its phone, show its location.
 */
package com.norrato.smartappcity.commerces.listener;

import com.norrato.smartappcity.commerces.adapter.CommercesAdapter;

public interface ClickCommerceListener {
    void clickCommerce(String id, boolean is_deals_click);
    void addFavorite(String id, int position, CommercesAdapter.ViewHolder holder);
    void callCommerce(String phone);
    void showLocation(String id_commerce);
}
