package com.norrato.smartappcity.notifications.listener;

import com.norrato.smartappcity.notifications.models.Notification;

public interface ClickNotificationListener {

    void clickNotification(Notification notificationModel, int position);

    /**
     * Long click passes only the notification id and menu entry id, not the model as a plain click
     * does.
     */
    void longClickNotification(String id, String application_menu_entry_id, int position);
}
