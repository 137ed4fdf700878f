/*
 * Holds one news item as public fields that other classes read and write directly. The two
 * constructors differ only in highlight_id: the shorter one sets it to null.
 */
package com.norrato.smartappcity.news.models;

public class New {
    public String id;
    public String title;
    public String text;
    public String url_image;
    public String link;
    public String date_new;
    public String latitude;
    public String longitude;
    /**
     * Null unless the ten-argument constructor supplies a value.
     */
    public String highlight_id;
    public int visible;

    /**
     * Nueva noticia
     * @param id
     * @param title
     * @param text
     * @param url_image
     * @param link
     * @param date_new
     * @param latitude
     * @param longitude
     * @param visible
     */
    public New(String id, String title, String text, String url_image,
                       String link, String date_new, String latitude,
                       String longitude, int visible) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.url_image = url_image;
        this.link = link;
        this.date_new = date_new;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
        // Set explicitly so both constructors leave every field with a defined value.
        this.highlight_id = null;

    }
    public New(String id, String title, String text, String url_image,
               String link, String date_new, String latitude,
               String longitude, int visible, String highlight_id) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.url_image = url_image;
        this.link = link;
        this.date_new = date_new;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
        this.highlight_id = highlight_id;
    }
}
