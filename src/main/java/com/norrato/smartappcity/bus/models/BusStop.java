/*
 * Bus stop record holding its codes, short and long texts, and latitude and longitude kept as
 * strings rather than numbers, plus an int visible flag; every field is public.
 */
package com.norrato.smartappcity.bus.models;

public class BusStop {
    public String id;
    public String stop_code;
    public String small_text;
    public String big_text;
    public String latitude;
    public String longitude;
    public int visible;

    public BusStop(String id, String stop_code, String small_text, String big_text, String latitude, String longitude, int visible) {
        this.id = id;
        this.stop_code = stop_code;
        this.small_text = small_text;
        this.big_text = big_text;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
    }
}
