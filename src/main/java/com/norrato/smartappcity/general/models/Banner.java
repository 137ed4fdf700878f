/*
 * Holds one banner's data as public fields, all set together by a single constructor whose
 * parameters follow field order. A banner carries two groups of menu entry, controller type and
 * element id: the plain one and a second prefixed target_, both stored as plain strings. Dates are
 * kept as unparsed strings. visible is an int while featured is a boolean, so callers test them
 * differently.
 */
package com.norrato.smartappcity.general.models;

public class Banner {
    public String id;
    public String name;
    public String description;
    public String application_menu_entry;
    public String controller_type;
    public String id_element;
    public String target_controller_type;
    public String target_id_element;
    public String target_application_menu_entry;
    public String url_image;
    public String url;
    public int max_views;
    public int visible;
    public String date_start;
    public String date_end;
    public boolean featured;
    public int order;

    public Banner(String id, String name, String description, String application_menu_entry, String controller_type, String id_element, String target_controller_type, String target_id_element, String target_application_menu_entry, String url_image, String url, int max_views, int visible, String date_start, String date_end, boolean featured, int order) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.application_menu_entry = application_menu_entry;
        this.controller_type = controller_type;
        this.id_element = id_element;
        this.target_controller_type = target_controller_type;
        this.target_id_element = target_id_element;
        this.target_application_menu_entry = target_application_menu_entry;
        this.url_image = url_image;
        this.url = url;
        this.max_views = max_views;
        this.visible = visible;
        this.date_start = date_start;
        this.date_end = date_end;
        this.featured = featured;
        this.order = order;
    }

}
