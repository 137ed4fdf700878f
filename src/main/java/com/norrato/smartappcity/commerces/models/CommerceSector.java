/*
 * Holds one commerce sector; the no-argument constructor sets every string to empty rather than
 * null, and both constructors start isSelected at 0.
 */
package com.norrato.smartappcity.commerces.models;

public class CommerceSector {

    public String id;
    public String name;
    public String url_image;
    public int visible;
    public int isSelected;

    public CommerceSector(){
        this.id = "";
        this.name = "";
        this.url_image = "";
        this.visible = 0;
        this.isSelected = 0;
    }

    public CommerceSector(String id, String name, String url_image, int visible){
        this.id = id;
        this.name = name;
        this.url_image = url_image;
        this.visible = visible;
        this.isSelected = 0;
    }
}
