/*
 * Links one place to one route by their identifiers, and order gives the place's position within
 * that route.
 */
package com.norrato.smartappcity.places.models;

public class RoutePlaces {

    public String id_place;
    public String id_route;
    public int order;

    public RoutePlaces(String id_place, String id_route, int order) {
        this.id_place = id_place;
        this.id_route = id_route;
        this.order = order;
    }

}
