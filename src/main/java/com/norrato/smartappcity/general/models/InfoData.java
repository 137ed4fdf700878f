/*
 * Holds one info record's id, description, language id and controller type id as public strings,
 * all set by the constructor.
 */
package com.norrato.smartappcity.general.models;

public class InfoData {

    public String id;
    public String description;
    public String language_id;
    public String controller_type_id;


    public InfoData(String id, String description, String language_id, String controller_type_id){
        this.id=id;
        this.description=description;
        this.language_id=language_id;
        this.controller_type_id=controller_type_id;
    }
}
