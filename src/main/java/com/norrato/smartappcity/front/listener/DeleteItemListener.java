package com.norrato.smartappcity.front.listener;

import com.norrato.smartappcity.general.models.DataProviderFrontItem;

/**
 * Two delete paths: by list position and item id, or by a whole highlight item.
 */
public interface DeleteItemListener {
    public void onClickDelete(int position, String id);
    public void onClickHighLightItemDelete(DataProviderFrontItem.ConcreteData item);
}
