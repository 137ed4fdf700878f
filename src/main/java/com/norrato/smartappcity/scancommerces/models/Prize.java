/*
 * Holds one prize and the promotion it belongs to as public mutable fields; the constructor copies
 * its sixteen arguments one-to-one into same-named fields.
 */
package com.norrato.smartappcity.scancommerces.models;

public class Prize {

    public String id, promo_id, promo_name, name, description;
    public int type, points, participations;
    public String start_at, finish_at;
    public String url_image, url_web;
    public boolean active;
    public String created, modified;
    public String user_point_for_prize;

    /**
     * Parameters are positional, and many neighbouring ones share a type, so misordered Strings or
     * ints still compile; points is an int while user_point_for_prize is a String, so comparing
     * them needs a parse.
     */
    public Prize(String id, String promo_id, String promo_name, String name, String description, int type, int points,
                 int participations, String start_at, String finish_at, String url_image, String url_web, boolean active, String created,
                 String modified, String user_point_for_prize) {
        this.id = id;
        this.promo_id = promo_id;
        this.promo_name = promo_name;
        this.name = name;
        this.description = description;
        this.type = type;
        this.points = points;
        this.participations = participations;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.url_image = url_image;
        this.url_web = url_web;
        this.active = active;
        this.created = created;
        this.modified = modified;
        this.user_point_for_prize = user_point_for_prize;
    }
}
