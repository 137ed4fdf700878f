package com.norrato.smartappcity.paseos_saludables.models;

/**
 * Type of a healthy route (-1 incomplete, 3 sent by the user, the rest from the server).
 */
public class RouteType {
    public int type_id;
    public String type_name;

    public RouteType(int type_id, String type_name) {
        this.type_id = type_id;
        this.type_name = type_name;
    }
}
