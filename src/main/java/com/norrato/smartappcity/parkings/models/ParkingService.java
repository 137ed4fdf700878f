/*
 * Named parking service with an id and a visibility flag, built with or without that flag.
 */
package com.norrato.smartappcity.parkings.models;

public class ParkingService {

    public String id;
    public String name;
    public int visible;

    /**
     * Leaves visible at its int default of 0.
     */
    public ParkingService(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public ParkingService(String id, String name, int visible) {
        this.id = id;
        this.name = name;
        this.visible = visible;
    }
}
