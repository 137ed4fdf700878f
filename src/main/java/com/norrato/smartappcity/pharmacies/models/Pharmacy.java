package com.norrato.smartappcity.pharmacies.models;

/**
 * A pharmacy as stored in the database. Latitude and longitude are kept as text; distance (in
 * kilometres from the last known location), next schedule and favourite are filled in when read.
 */
public class Pharmacy {
    private String id;
    private String name;
    private String address;
    private String lat;
    private String lng;
    private String phone;
    private PharmacySchedule nextSchedule;
    private float distance;
    private boolean favourite;

    public Pharmacy(String id, String name, String address, String lat, String lng, String phone) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }

    public PharmacySchedule getNextSchedule() {
        return nextSchedule;
    }

    public void setNextSchedule(PharmacySchedule nextSchedule) {
        this.nextSchedule = nextSchedule;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
