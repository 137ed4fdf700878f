package com.norrato.smartappcity.front.listener;

/**
 * Callback for an add action, carrying the item name and its list position.
 */
public interface AddItemListener {
    void onClickAdd(String name, int position);
}
