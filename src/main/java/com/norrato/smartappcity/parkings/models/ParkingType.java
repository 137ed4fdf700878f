/*
 * Id and display-name pair for one parking type.
 */
package com.norrato.smartappcity.parkings.models;

public class ParkingType {

    public String id;
    public String name;

    public ParkingType(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
