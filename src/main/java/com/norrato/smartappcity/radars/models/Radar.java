/*
 * Plain data holder for one radar, filled field by field by its constructor, with every field
 * public and mutable. Coordinates and the speed limit are kept as Strings. The list adapter shows
 * speed_limit as text and hides the way row when way is null or empty.
 */
package com.norrato.smartappcity.radars.models;

public class Radar {
    public String id;
    public String name;
    public String address;
    public String way;
    public String latitude;
    public String longitude;
    public String info_radar;
    public String speed_limit;
    public String speed_limit_unit;
    public int visible;
    public int order;

    public Radar(String id, String name, String address, String way, String latitude, String longitude, String info_radar,
                 String speed_limit, String speed_limit_unit, int visible, int order) {
        this.id=id;
        this.name = name;
        this.address = address;
        this.way=way;
        this.latitude = latitude;
        this.longitude = longitude;
        this.info_radar=info_radar;
        this.speed_limit=speed_limit;
        this.speed_limit_unit=speed_limit_unit;
        this.visible = visible;
        this.order = order;
    }
}
