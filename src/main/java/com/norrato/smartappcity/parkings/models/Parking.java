/*
 * Plain data holder for one parking facility: its identity and type, contact details, coordinates
 * kept as text, and counts of spaces by kind. All fields are public and mutable, and a single
 * constructor fills every field except distance.
 */
package com.norrato.smartappcity.parkings.models;

public class Parking {

    public String id;
    public String parking_type_id;
    public String parking_type_name;
    public String name;
    public String description;
    public String about_us;
    public String address;
    /**
     * Coordinates are held as strings, so any numeric use must parse them first.
     */
    public String latitude;
    public String longitude;
    public String phone;
    public String web;
    public String email;
    public String fax;
    public String max_height;
    public int visible;

    public int spaces;
    public int disabled_spaces;
    public int moto_spaces;
    public int bici_spaces;
    public int electrical_spaces;
    public int available_spaces;
    /**
     * Distance is not a constructor parameter, so it stays 0.0 until a caller assigns it directly.
     */
    public double distance;
    public int has_detail;
    public int availability;

    /**
     * Arguments map onto the fields of the same name, but the int parameters are not in field
     * order: visible comes after available_spaces rather than first. Positional calls must follow
     * this parameter list, not the field declarations.
     */
    public Parking(String id, String parking_type_id, String parking_type_name, String name,
                   String description, String about_us, String address, String latitude,
                   String longitude, String phone, String web, String email, String fax, String max_height,
                   int spaces, int disabled_spaces, int moto_spaces, int bici_spaces,
                   int electrical_spaces, int available_spaces, int visible, int has_detail,
                   int availability) {

        this.id = id;
        this.parking_type_id = parking_type_id;
        this.parking_type_name = parking_type_name;
        this.name = name;
        this.description = description;
        this.about_us = about_us;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.web = web;
        this.email = email;
        this.fax = fax;
        this.max_height = max_height;
        this.spaces = spaces;
        this.disabled_spaces = disabled_spaces;
        this.moto_spaces = moto_spaces;
        this.bici_spaces = bici_spaces;
        this.electrical_spaces = electrical_spaces;
        this.available_spaces = available_spaces;
        this.visible = visible;
        this.has_detail = has_detail;
        this.availability = availability;
    }
}
