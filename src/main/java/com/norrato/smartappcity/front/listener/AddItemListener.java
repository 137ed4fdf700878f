package com.norrato.smartappcity.front.listener;

/**
 * Callback for an add action, carrying the entry id and its deleted-order flag.
 */
public interface AddItemListener {
    void onClickAdd(String id, int is_deleted_order);
}
