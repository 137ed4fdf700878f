/*
 * Holds a route's identifier, name, description, date, distance and time, all as strings. The
 * constructor leaves num_places at 0, so it must be set separately.
 */
package com.norrato.smartappcity.places.models;

public class Route {

    public String id;
    public String name;
    public String description;
    public String date;

    public String km;
    public String time;

    public int num_places;

    public Route(String id, String name, String description, String date, String km, String time) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.date = date;
        this.km = km;
        this.time = time;
    }
}
