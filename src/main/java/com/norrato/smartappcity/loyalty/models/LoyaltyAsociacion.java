/*
 * Holds one association record as public string fields, from ids and name to image URL,
 * description and the created, modified and deleted values, all set as given by its single
 * constructor.
 */
package com.norrato.smartappcity.loyalty.models;

public class LoyaltyAsociacion {
    public String id;
    public String user_id;
    public String name;
    public String url_image;
    public String descripcion;
    public String created;
    public String modified;
    public String deleted;

    public LoyaltyAsociacion(String id, String user_id, String name, String url_image, String descripcion, String created, String modified, String deleted) {
        this.id = id;
        this.user_id = user_id;
        this.name = name;
        this.url_image = url_image;
        this.descripcion = descripcion;
        this.created = created;
        this.modified = modified;
        this.deleted = deleted;

    }
}
