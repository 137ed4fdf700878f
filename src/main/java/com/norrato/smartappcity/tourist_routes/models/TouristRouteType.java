package com.norrato.smartappcity.tourist_routes.models;

/**
 * Type of a tourist route (-1 incomplete, 3 sent by the user, the rest from the server).
 */
public class TouristRouteType {
    public int type_id;
    public String type_name;

    public TouristRouteType(int type_id, String type_name) {
        this.type_id = type_id;
        this.type_name = type_name;
    }
}
