/*
 * Plain mutable record of one traffic camera, with id, address and coordinates as strings and an
 * int visibility flag. The constructor leaves the bitmap and last date null, and they can be set
 * later through the public fields.
 */
package com.norrato.smartappcity.traffic_cams.models;

import android.graphics.Bitmap;

public class TrafficCam {
    public String last_date;
    public Bitmap bmp;
    public String id, address, latitude, longitude;

    public int visible;

    public TrafficCam(String id, String address, String latitude, String longitude, int visible) {
        this.id = id;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
    }
}
