/*
 * Callbacks a menu list uses to report taps on plain entries, on highlighted menus and on items
 * inside a highlighted menu; the last one also carries position, element type, folder flag, color
 * and an AddHighlightItem listener.
 */
package com.norrato.smartappcity.general.navigation_menu.listener;

import com.norrato.smartappcity.front.listener.AddHighlightItem;

public interface ClickItemMenuListener {

    void onClickMenu(String application_menu_entry_id, String url, String controller_type);
    void onClickHighlightMenu(String application_menu_entry_id, String name_menu, String url, String controller_type);
    void onClickHighlightMenuItem(String application_menu_entry_id, String controller_type, String url, String id_element, int position, int type_element, boolean folder, AddHighlightItem mListener, int color);

}
