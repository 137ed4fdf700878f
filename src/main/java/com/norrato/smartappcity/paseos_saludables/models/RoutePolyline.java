package com.norrato.smartappcity.paseos_saludables.models;

/**
 * Encoded polyline of one stretch of a healthy route.
 */
public class RoutePolyline {
    public String id;
    public String idRoute;
    public int order;
    public String polyLine;

    public RoutePolyline(String id, String idRoute, int order, String polyLine) {
        this.id = id;
        this.idRoute = idRoute;
        this.order = order;
        this.polyLine = polyLine;
    }
}
