/*
 * Plain holder for one application menu entry, with public mutable fields that callers read and
 * write directly. The full constructor sets everything except is_deleted_order, url and
 * num_favorites. The five-argument one sets only id, controller type, icons and name, leaving the
 * rest at Java defaults (null, 0, false), so visible and show_in_home are false. The empty one
 * leaves every field at its default.
 */
package com.norrato.smartappcity.general.models;

public class ApplicationMenuEntry {
    public String id;
    public String parent_id;
    public String controller_type;
    public String url_menu_icon;
    public String url_home_icon;
    public int order_home;
    public int order_info;
    public int order_section;
    public boolean show_in_home;
    public boolean visible;
    public int highlight_menu;
    public int tourism;
    public int citizen;
    public int mi_nube;
    public String application_menu_section_id;
    /**
     * Starts at 0 and no constructor sets it; DataProviderFrontItem copies it into an item's
     * deleted value.
     */
    public int is_deleted_order = 0;
    public String name;
    public int num_favorites;
    public String url;

    public ApplicationMenuEntry(String id, String parent_id, String controller_type, String url_menu_icon, String url_home_icon, int order_home, int order_info, int order_section, boolean show_in_home, boolean visible, int highlight_menu, int tourism, int citizen, int mi_nube, String application_menu_section_id, String name) {
        this.id = id;
        this.parent_id = parent_id;
        this.controller_type = controller_type;
        this.url_menu_icon = url_menu_icon;
        this.url_home_icon = url_home_icon;
        this.order_home = order_home;
        this.order_info = order_info;
        this.order_section = order_section;
        this.show_in_home = show_in_home;
        this.visible = visible;
        this.highlight_menu = highlight_menu;
        this.tourism = tourism;
        this.citizen = citizen;
        this.mi_nube = mi_nube;
        this.application_menu_section_id = application_menu_section_id;
        this.name = name;
    }

    /**
     * Parameter order is home icon then menu icon, the reverse of the full constructor, so
     * swapping the arguments swaps the icons.
     */
    public ApplicationMenuEntry(String id, String controller_type, String url_home_icon, String url_menu_icon, String name) {
        this.id = id;
        this.controller_type = controller_type;
        this.url_home_icon = url_home_icon;
        this.url_menu_icon = url_menu_icon;
        this.name = name;
    }

    public ApplicationMenuEntry() {
    }
}
