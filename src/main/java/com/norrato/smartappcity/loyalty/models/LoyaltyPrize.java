/*
 * Holds one prize linked to a promotion through promo_id, with most values kept as strings and
 * type_prize, participations and active as ints.
 */
package com.norrato.smartappcity.loyalty.models;

public class LoyaltyPrize {
    public String id;
    public String promo_id;
    public String name;
    public String description;
    public int type_prize;
    public String points;
    public int participations;
    public String start_at;
    public String finish_at;
    public String url_image;
    public String url_web;
    public int active;
    public String created;
    public String modified;
    public String deleted;
    public String name_promo;
    public int puntos_promo;
    public int participaciones_promo;
    public int progreso;

    /**
     * Sets every field except name_promo, puntos_promo, participaciones_promo and progreso, which
     * stay null or 0 until code assigns them after construction.
     */
    public LoyaltyPrize(String id, String promo_id, String name, String description, int type_prize, String points, int participations, String start_at, String finish_at, String url_image, String url_web, int active, String created, String modified, String deleted) {
        this.id = id;
        this.promo_id = promo_id;
        this.name = name;
        this.description = description;
        this.type_prize = type_prize;
        this.points = points;
        this.participations = participations;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.url_image = url_image;
        this.url_web = url_web;
        this.active = active;
        this.created = created;
        this.modified = modified;
        this.deleted = deleted;

    }
}
