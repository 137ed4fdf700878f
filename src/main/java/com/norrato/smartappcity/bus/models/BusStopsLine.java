/*
 * Links one stop to a route of a line at a given order position. One constructor takes only the
 * link data; the other also carries the stop's long description and its coordinates as strings.
 */
package com.norrato.smartappcity.bus.models;

public class BusStopsLine {
    public String id;
    public String code_line;
    public String code_route;
    public int order;
    public String code_stop;
    public String big_desc;
    public String latitude;
    public String longitude;

    /**
     * Description and coordinates default to empty strings, not null.
     */
    public BusStopsLine(String id, String code_line, String code_route, int order, String code_stop){
        this.id = id;
        this.code_line = code_line;
        this.code_route = code_route;
        this.order = order;
        this.code_stop = code_stop;
        this.big_desc = "";
        this.latitude = "";
        this.longitude= "";
    }

    public BusStopsLine(String id, String code_line, String code_route, int order, String code_stop, String big_desc, String latitude, String longitude) {
        this.id = id;
        this.code_line = code_line;
        this.code_route = code_route;
        this.order = order;
        this.code_stop = code_stop;
        this.big_desc = big_desc;
        this.latitude = latitude;
        this.longitude= longitude;
    }
}
