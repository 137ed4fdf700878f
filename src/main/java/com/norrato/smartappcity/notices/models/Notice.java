/*
 * Holds one notice record as public fields, set once by the constructor and read directly by
 * callers. Dates and coordinates are kept as strings, while state and visible are ints.
 */
package com.norrato.smartappcity.notices.models;

public class Notice {
    public String id;
    public String notice_parent_id;
    public int state;
    public String title;
    public String text;
    public String address;
    public String source;
    public String url_image;
    public String url_file;
    public String start_at;
    public String finish_at;
    public String latitude;
    public String longitude;
    public int visible;
    public String link;

    /**
     * Assigns each of the fifteen parameters to the field of the same name, so callers must pass
     * the values in exactly this order.
     */
    public Notice(String id, String notice_parent_id, int state, String title, String text, String address,
                  String source, String url_image, String url_file, String start_at, String finish_at,
                  String latitude, String longitude, int visible, String link) {
        this.id = id;
        this.notice_parent_id = notice_parent_id;
        this.state = state;
        this.title = title;
        this.text = text;
        this.address = address;
        this.source = source;
        this.url_image = url_image;
        this.url_file = url_file;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
        this.link = link;
    }
}
