/*
 * Plain bus line record whose public, mutable fields are set once by the constructor; order and
 * visible are ints, and the constructor's color argument is stored as color_code.
 */
package com.norrato.smartappcity.bus.models;

public class BusLine {
    public String id;
    public String line_code;
    public String small_name;
    public String big_name;
    public int order;
    public String color_code;
    public int visible;

    public BusLine(String id, String line_code, String small_name, String big_name, int order, String color, int visible) {
        this.id = id;
        this.line_code = line_code;
        this.small_name = small_name;
        this.big_name = big_name;
        this.order = order;
        this.color_code = color;
        this.visible = visible;
    }
}
