/*
 * Holds one promotion as read from JSON: most values stay strings and three flags are 1/0 ints.
 * The superclass receives the promotion type, together with start and finish converted to
 * milliseconds, so the promotion can be handled like other deals. The constructor sets every field
 * except url_negocios, nombre_comercio and application_menu_entry_id, which start null and must be
 * assigned afterwards.
 */
package com.norrato.smartappcity.loyalty.models;

import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.general.utils.Methods;

public class LoyaltyPromo extends DealsSuperClass {

    public String id;
    public String asociacion_id;
    public String comercio_id;
    public String name;
    public String description;
    public String url_image;
    public String url_negocios;
    public String owner;
    public String type;
    public String euro_to_point;
    public String order_to_point;
    /**
     * 1 or 0; InfoScansParser sets 1 only when the JSON participation value is true.
     */
    public int participation;
    public String scans_user;
    public String scans_user_day;
    public String scans_comercio;
    public String start_at;
    public String finish_at;
    public String publication_date;
    /**
     * 1 or 0 by the same rule, from the JSON private value; active_promo below follows it too,
     * from the JSON active value.
     */
    public int private_promo;
    public int active_promo;
    public String points;
    public String money;
    public String scans;
    public String comercios;
    public String created;
    public String modified;
    public String deleted;
    public String nombre_comercio;
    public String application_menu_entry_id;

    public LoyaltyPromo(String id, String asociacion_id, String comercio_id, String name, String description, String url_image, String owner, String type, String euro_to_point, String order_to_point, int participation, String scans_user, String scans_user_day, String scans_comercio, String start_at, String finish_at, String publication_date, int private_promo, int active_promo, String points, String money, String scans, String comercios, String created, String modified, String deleted) {

        // The superclass call must come first, so the dates are converted from the parameters
        // rather than from the fields, which are still null here; TYPE_PROMO is not declared in
        // this class and resolves through DealsSuperClass.
        super(TYPE_PROMO, Methods.getTimeInMillisDate(start_at), Methods.getTimeInMillisDate(finish_at));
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
        this.active_promo = active_promo;
        this.points = points;
        this.money = money;
        this.scans = scans;
        this.comercios = comercios;
        this.created = created;
        this.modified = modified;
        this.deleted = deleted;

    }
}
