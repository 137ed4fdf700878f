/*
 * Holds one event's data as strings, tagged TYPE_EVENT so it can sit in the same DealsSuperClass
 * lists as deals. The constructor copies each argument into a public field and converts start_at
 * and finish_at with Methods.getTimeInMillisDate into the inherited date_start and date_end.
 */
package com.norrato.smartappcity.commerces.models;

import com.norrato.smartappcity.general.utils.Methods;

public class CommEvents extends DealsSuperClass{

    public String id;
    public String title;
    public String text;
    public String publication_date;
    public String validation_code;
    public String uses;
    public String place;
    public String url_image;
    public String url;
    public String lat;
    public String lng;
    public String conditions;
    public String use_description;
    public int visible;
    public String start_at;
    public String finish_at;
    public String use_start_at;
    public String use_finish_at;
    public String comm_commerce_id;
    public String highlight;
    /**
     * application_menu_entry_id and comm_commerce_name are not constructor parameters, so they
     * stay null until they are assigned directly.
     */
    public String application_menu_entry_id;
    public String comm_commerce_name;

    public CommEvents(String id, String title, String text, String publication_date, String validation_code, String uses, String place, String url_image, String url, String lat, String lng, String conditions, String use_description, int visible, String start_at, String finish_at, String use_start_at, String use_finish_at, String comm_commerce_id,String highlight){
        // super must run first, so the conversions read the parameters rather than the fields; the
        // raw start and finish strings are still kept below, so each date is stored both as text
        // and as a long.
        super(TYPE_EVENT, Methods.getTimeInMillisDate(start_at), Methods.getTimeInMillisDate(finish_at));
        this.id = id;
        this.title = title;
        this.text = text;
        this.publication_date = publication_date;
        this.validation_code = validation_code;
        this.uses = uses;
        this.place = place;
        this.url_image = url_image;
        this.url = url;
        this.lat = lat;
        this.lng = lng;
        this.conditions = conditions;
        this.use_description = use_description;
        this.visible = visible;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.use_start_at = use_start_at;
        this.use_finish_at = use_finish_at;
        this.comm_commerce_id = comm_commerce_id;
        this.highlight = highlight;
    }
}
