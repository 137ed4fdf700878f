/*
 * Bus route record keyed by its own code and by its line's code, carrying short and long texts, a
 * way value, the colour code and an int visible flag, all public and set by the constructor.
 */
package com.norrato.smartappcity.bus.models;

public class BusRoute {
    public String id;
    public String code_line;
    public String code_route;
    public String small_text;
    public String big_text;
    public String way;
    public String color_code;
    public int visible;

    public BusRoute(String id, String code_line, String code_route, String small_text, String big_text, String way, String color_code, int visible) {
        this.id = id;
        this.code_line = code_line;
        this.code_route = code_route;
        this.small_text = small_text;
        this.big_text = big_text;
        this.way = way;
        this.color_code = color_code;
        this.visible = visible;
    }
}
