/*
 * Holds one received notification as public string fields filled by the constructor, plus an int
 * read flag named readed.
 */
package com.norrato.smartappcity.notifications.models;

public class Notification {

    public String id, title, text, controller_type, application_menu_entry_id,table_item_id, sended_at, received_at;
    public int readed;

    public Notification(String id, String title, String text, String controller_type, String application_menu_entry_id, String table_item_id, String sended_at, String received_at) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.controller_type = controller_type;
        this.application_menu_entry_id = application_menu_entry_id;
        this.table_item_id = table_item_id;
        this.sended_at = sended_at;
        this.received_at = received_at;
        // The read flag always starts at 0 here, whatever the constructor is given; code elsewhere
        // has to set it afterwards.
        this.readed = 0;
    }
}
