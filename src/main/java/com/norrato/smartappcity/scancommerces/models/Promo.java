/*
 * Holds one promotion as public mutable fields; the constructor copies its twenty-six arguments
 * one-to-one into same-named fields, in declaration order.
 */
package com.norrato.smartappcity.scancommerces.models;

public class Promo {

    public String id, asociacion_id, comercio_id, name, description, url_image, owner, type;
    public String euro_to_point, order_to_point;
    public int participation;
    public String scans_user, scans_user_day, scans_comercio;
    public String start_at, finish_at, publication_date;
    public int private_promo, active;
    public String created, modified, deleted;
    /**
     * Only participation, private_promo and active are ints; every other value, including points,
     * money and scans, is kept as a String and must be parsed by callers before any arithmetic.
     */
    public String points, money, scans, comercios;

    /**
     * With twenty-six positional parameters, mostly Strings, a misordered argument compiles
     * silently, so callers should match the declaration order above exactly.
     */
    public Promo(String id, String asociacion_id, String comercio_id, String name, String description, String url_image,
                 String owner, String type, String euro_to_point, String order_to_point, int participation,
                 String scans_user, String scans_user_day, String scans_comercio, String start_at, String finish_at,
                 String publication_date, int private_promo, int active, String created, String modified, String deleted,
                 String points, String money, String scans, String comercios) {
        this.id = id;
        this.asociacion_id = asociacion_id;
        this.comercio_id = comercio_id;
        this.name = name;
        this.description = description;
        this.url_image = url_image;
        this.owner = owner;
        this.type = type;
        this.euro_to_point = euro_to_point;
        this.order_to_point = order_to_point;
        this.participation = participation;
        this.scans_user = scans_user;
        this.scans_user_day = scans_user_day;
        this.scans_comercio = scans_comercio;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.publication_date = publication_date;
        this.private_promo = private_promo;
        this.active = active;
        this.created = created;
        this.modified = modified;
        this.deleted = deleted;
        this.points = points;
        this.money = money;
        this.scans = scans;
        this.comercios = comercios;
    }
}
