/*
 * Plain holder of a parking tariff: an id, a name and a price, all as text.
 */
package com.norrato.smartappcity.parkings.models;

public class ParkingTarifa {

    public String id;
    public String name;
    public String price;

    public ParkingTarifa(String id, String name, String price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }
}
