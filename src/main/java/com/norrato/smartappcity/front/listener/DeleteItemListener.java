package com.norrato.smartappcity.front.listener;

import com.norrato.smartappcity.general.models.DataProviderFrontItem;

/**
 * Two delete paths: by controller and object id, or by a whole highlight item.
 */
public interface DeleteItemListener {
    public void onClickDelete(int controller, String id_object);
    public void onClickHighLightItemDelete(DataProviderFrontItem.ConcreteData item);
}
