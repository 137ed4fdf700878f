/*
 * Plain holder of one stop of a route; idRoute names its Route by id, and order is its place in
 * the sequence, which setRoutePointsFromMarkers sets from the marker's index.
 */
package com.norrato.smartappcity.paseos_saludables.models;

/**
 * Point of a healthy route; latitude and longitude are kept as text.
 */
public class RoutePoint {
    public String id;
    public String idRoute;
    public String name;
    public int order;
    public String address;
    public String latitude;
    public String longitude;

    public RoutePoint(String id, String idRoute, String name, int order, String address, String latitude, String longitude) {
        this.id = id;
        this.idRoute = idRoute;
        this.name = name;
        this.order = order;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
