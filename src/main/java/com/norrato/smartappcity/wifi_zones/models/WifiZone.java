/*
 * Holds one Wi-Fi zone's data in public fields, each copied once by the constructor from the
 * argument in the same position.
 */
package com.norrato.smartappcity.wifi_zones.models;

public class WifiZone {

    public String id;
    public String name;
    public String address;
    /**
     * Coordinates stay text here, so any caller needing numbers must parse them.
     */
    public String latitude;
    public String longitude;
    public int visible;
    public String url_image;


    public WifiZone(String idG, String nameG, String addressG, String latitudeG, String longitudeG, int visibleG, String url_imageG) {

        id = idG;
        name = nameG;
        address = addressG;
        latitude = latitudeG;
        longitude = longitudeG;
        visible = visibleG;
        url_image = url_imageG;
    }

}
