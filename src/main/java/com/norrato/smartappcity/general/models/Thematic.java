/*
 * Holds one thematic entry with display data, ordering, visibility and counters. Two constructors
 * fill either a full entry or a minimal one built from id and title only.
 */
package com.norrato.smartappcity.general.models;

public class Thematic  {
    public String id;
    public String title;
    public String language_id;
    public String url_icon;
    public String url_placeholder;
    public String thematic_type_id;
    public String description;
    public String tags;
    public String color;
    public String inicial;
    public int order_thematic;
    public int visible;
    public int num_items;
    public int recommended;
    public int isSelected;

    // Constructor para temáticas de categorías

    public Thematic(String id, String title, String language_id, String url_icon, String url_placeholder,
    String thematic_type_id, String description, String tags, String color, String inicial, int order_thematic, int visible){

        this.id=id;
        this.title=title;
        this.language_id=language_id;
        this.url_icon=url_icon;
        this.url_placeholder=url_placeholder;
        this.thematic_type_id=thematic_type_id;
        this.description=description;
        this.tags=tags;
        this.color=color;
        this.inicial=inicial;
        this.order_thematic=order_thematic;
        this.visible=visible;
        // Item count starts at zero, and recommended and isSelected are not set here, so Java
        // leaves them at 0.
        this.num_items=0;
    }

    //Constructor para Otras Temáticas

    public Thematic(String id, String title){

        this.id=id;
        this.title=title;

        // Every other text field becomes an empty string, so these fields are non-null after this
        // constructor.
        this.language_id="";
        this.url_icon="";
        this.url_placeholder="";
        this.thematic_type_id="";
        this.description="";
        this.tags="";
        this.color="";
        this.inicial="";
        // Minimal entries get order 0 and visible 1, and, as with the full constructor, start with
        // zero items.
        this.order_thematic=0;
        this.visible=1;

        this.num_items=0;
    }



}
