package com.norrato.smartappcity.tourist_routes.models;

/**
 * Encoded polyline of one stretch of a tourist route.
 */
public class TouristRoutePolyline {
    public String id;
    public String idRoute;
    public int order;
    public String polyLine;

    public TouristRoutePolyline(String id, String idRoute, int order, String polyLine) {
        this.id = id;
        this.idRoute = idRoute;
        this.order = order;
        this.polyLine = polyLine;
    }
}
