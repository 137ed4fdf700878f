/*
 * Record pairing a bus line, given by code and id and shown with its colour and long name, with a
 * time kept as a string.
 */
package com.norrato.smartappcity.bus.models;

public class BusLineTime {
    public String code_line;
    public String id_line;
    public String color_code;
    public String big_name;
    public String time;

    public BusLineTime(String code_line, String id_line, String color_code, String big_name, String time) {
        this.code_line = code_line;
        this.id_line = id_line;
        this.color_code = color_code;
        this.big_name = big_name;
        this.time = time;
    }
}
