/*
 * Holds one multimedia category's id, title, description, int visibility flag and image URL, all
 * public and set by the constructor.
 */
package com.norrato.smartappcity.general.models;

public class MultimediaCategories {

    public int id;
    public String title;
    public String description;
    public int visible;
    public String url_image;



    public MultimediaCategories(int id, String title, String description, int visible, String url_image){

        this.id=id;
        this.title=title;
        this.description=description;
        this.visible=visible;
        this.url_image=url_image;

    }
}
