/*
 * Holds one scan record from JSON, keeping ids, money, points, time and token as strings.
 */
package com.norrato.smartappcity.loyalty.models;

public class LoyaltyScan {
    public String id;
    public String promo_id;
    public String user_id;
    public String comercio_id;
    public String money;
    public String points;

    public String created;
    public String nombre_comercio;
    public String user_token;
    /**
     * nombre_comercio and participacion are not set by the constructor, so they stay null and
     * false until assigned.
     */
    public boolean participacion;

    public LoyaltyScan(String id, String promo_id, String user_id, String comercio_id, String money, String points, String created, String user_token) {
        this.id = id;
        this.promo_id = promo_id;
        this.user_id = user_id;
        this.comercio_id = comercio_id;
        this.money = money;
        this.points = points;
        this.created = created;
        this.user_token = user_token;
    }
}
