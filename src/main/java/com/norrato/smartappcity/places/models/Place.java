/*
 * Holds one place's data as public fields, filled by one of two constructors that differ only in
 * whether a highlight identifier is given. Coordinates, contact data and media links are kept as
 * strings exactly as passed, and visible is an int flag. Neither constructor sets tourism or
 * distance, so they start at 0 and 0.0 until other code assigns them.
 */
package com.norrato.smartappcity.places.models;

/**
 * Modelo de datos que almacena los datos del lugar
 * */
public class Place {

    public String id;
    public String thematic_id;
    public String title;
    public String text;
    public String link;
    public String url_image;
    public String address;
    public String phone;
    public String schedule;
    public String email;
    public String latitude;
    public String longitude;
    public int visible;

    /**
     * Neither constructor sets this field, so it stays 0 until assigned directly.
     */
    public int tourism;
    /**
     * Neither constructor sets this field, so it stays 0.0 until assigned directly.
     */
    public double distance;

    public String highlight_id;
    public String url_image_360;
    public String url_audio;
    public String url_video;
    public String url_reservations;

    public Place(String id, String thematic_id, String title, String text, String link, String url_image, String address, String phone, String schedule, String email, String latitude, String longitude, int visible,
                 String url_image_360, String url_audio, String url_video, String url_reservations) {
        this.id = id;
        this.thematic_id = thematic_id;
        this.title = title;
        this.text = text;
        this.link = link;
        this.url_image = url_image;
        this.address = address;
        this.phone = phone;
        this.schedule = schedule;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;

        // This constructor takes no highlight parameter, so the identifier is set to null
        // explicitly; code that reads it must allow for null.
        this.highlight_id = null;

        this.url_image_360 = url_image_360;
        this.url_audio = url_audio;
        this.url_video = url_video;
        this.url_reservations = url_reservations;
    }

    public Place(String id, String thematic_id, String title, String text, String link, String url_image, String address, String phone, String schedule, String email, String latitude, String longitude, int visible,
                 String highlight_id,String url_image_360, String url_audio, String url_video, String url_reservations) {
        this.id = id;
        this.thematic_id = thematic_id;
        this.title = title;
        this.text = text;
        this.link = link;
        this.url_image = url_image;
        this.address = address;
        this.phone = phone;
        this.schedule = schedule;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;

        // Apart from this line, the constructor matches the other one; the highlight identifier
        // comes from the caller, who may still pass null.
        this.highlight_id = highlight_id;

        this.url_image_360 = url_image_360;
        this.url_audio = url_audio;
        this.url_video = url_video;
        this.url_reservations = url_reservations;
    }

}
