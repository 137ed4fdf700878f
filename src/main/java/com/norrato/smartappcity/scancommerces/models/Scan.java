/*
 * Holds one scan record, linking a promotion, a user token and a commerce, as seven public String
 * fields.
 */
package com.norrato.smartappcity.scancommerces.models;

public class Scan {

    public String id, promo_id, user_token, comercio_id, money, points, created;

    /**
     * money and points arrive as Strings and are stored unparsed.
     */
    public Scan(String id, String promo_id, String user_token, String comercio_id, String money, String points, String created) {
        this.id = id;
        this.promo_id = promo_id;
        this.user_token = user_token;
        this.comercio_id = comercio_id;
        this.money = money;
        this.points = points;
        this.created = created;
    }
}
