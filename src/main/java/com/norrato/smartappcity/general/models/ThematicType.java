/*
 * Holds one thematic type: its id, name, controller type, linked application menu entry id and
 * description, all public strings set by the constructor.
 */
package com.norrato.smartappcity.general.models;

public class ThematicType {

    public String id;
    public String name;
    public String controller_type;
    public String application_menu_entry_id;
    public String description;

    public ThematicType(String id, String name, String controller_type,  String application_menu_entry_id,  String description){

        this.id=id;
        this.name=name;
        this.controller_type=controller_type;
        this.application_menu_entry_id=application_menu_entry_id;
        this.description=description;

    }


}
