/*
 * A stop saved as a favourite for one line, holding the line and stop codes plus their display
 * names and the line's colour.
 */
package com.norrato.smartappcity.bus.models;

public class FavoriteBusStop {
    public String code_line;
    public String code_stop;
    public String line_name;
    public String stop_name;
    public String color_line;

    public FavoriteBusStop(String code_line, String code_stop, String line_name, String stop_name, String color_line) {
        this.code_line = code_line;
        this.code_stop = code_stop;
        this.line_name = line_name;
        this.stop_name = stop_name;
        this.color_line = color_line;
    }
}
