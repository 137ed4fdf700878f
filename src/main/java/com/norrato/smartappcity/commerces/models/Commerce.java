/*
 * Models one commerce with its contact, schedule and social fields stored as text, and gives its
 * map position to the Google Maps clustering utility as a ClusterItem. Coordinates stay as
 * strings; getPosition parses them on each call through getLatitudeDouble and getLongitudeDouble,
 * which return out-of-range values when a field is empty or is not a number.
 */
package com.norrato.smartappcity.commerces.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Commerce implements ClusterItem {

    public String id;
    public String name;
    public String sector_id;
    public String address;
    public String postal_code;
    public String phone;
    public String fax;
    public String email;
    public String latitude;
    public String longitude;
    public String service_type;
    public String final_service_date;
    public String schedule;
    public String web;
    public String facebook;
    public String twitter;
    public String instagram;
    public String description;
    public String url_image;
    public int visible;
    public double distance;
    public String tags;
    public String url_negocios;
    /**
     * distanceToLocation is reached only through its getter and setter; the public distance field
     * is separate, and nothing in this class links the two.
     */
    private double distanceToLocation;

    /**
     * The id-only constructor leaves every other string null, visible at 0 and both distances at
     * 0.0.
     */
    public Commerce(String id){
        this.id = id;
    }

    public Commerce(String id, String name, String sector_id, String address, String postal_code, String phone, String fax, String email, String latitude, String longitude, String service_type, String final_service_date, String schedule, String web, String facebook, String twitter, String instagram, String description, String url_image, int visible, String tags, String url_negocios) {
        this.id = id;
        this.name = name;
        this.sector_id = sector_id;
        this.address = address;
        this.postal_code = postal_code;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.service_type = service_type;
        this.final_service_date = final_service_date;
        this.schedule = schedule;
        this.web = web;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.description = description;
        this.url_image = url_image;
        this.visible = visible;
        this.tags = tags;
        this.url_negocios = url_negocios;
    }

    public double getDistanceToLocation() {
        return distanceToLocation;
    }

    public void setDistanceToLocation(double distanceToLocation) {
        this.distanceToLocation = distanceToLocation;
    }

    public double getLatitudeDouble(){
        // 91 lies outside the valid latitude range of -90 to 90, so it cannot be a real latitude.
        // It is returned for a null, empty or unparseable latitude: "40.41" gives 40.41, "abc"
        // gives 91.
        double latitud_double = 91;
        if(!TextUtils.isEmpty(this.latitude)){
            try {
                latitud_double = Double.valueOf(this.latitude);
            }catch (NumberFormatException e){
                latitud_double = 91;
            }
        }
        return latitud_double;
    }

    public double getLongitudeDouble(){
        // Same pattern for longitude, with 181 as the fallback because it lies outside -180 to
        // 180.
        double longitude_double = 181;
        if(!TextUtils.isEmpty(this.longitude)){
            try {
                longitude_double = Double.valueOf(this.longitude);
            }catch (NumberFormatException e){
                longitude_double = 181;
            }
        }
        return longitude_double;
    }


    @Override
    public LatLng getPosition() {
        // LatLng clamps latitude and wraps longitude into range, so the fallbacks reach the map as
        // 90 and -179; to detect missing coordinates, test the raw getters rather than this
        // position.
        return new LatLng(getLatitudeDouble(), getLongitudeDouble());
    }
}
