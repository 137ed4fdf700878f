package com.norrato.smartappcity.notifications.listener;

import com.norrato.smartappcity.notifications.models.Notification;

public interface ClickNotificationListener {

    void clickNotification(Notification notificationModel, int position);

    /**
     * Long click passes only the menu entry id and the item id, not the model as a plain click
     * does.
     */
    void longClickNotification(String application_menu_entry_id, String table_item_id, int position);
}
