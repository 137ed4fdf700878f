/*
 * Holds one deal's data as strings, tagged TYPE_DEAL so it can share DealsSuperClass lists with
 * events. The two constructors are the same except that the longer one also stores highlight_id,
 * which the shorter one sets to null. Both convert start_at and finish_at with
 * Methods.getTimeInMillisDate into the inherited date_start and date_end, and both also keep the
 * raw strings.
 */
package com.norrato.smartappcity.commerces.models;

import com.norrato.smartappcity.general.utils.Methods;

public class Deals extends DealsSuperClass {

    public String id;
    public String title;
    public String text;
    public String validation_code;
    public String uses;
    public String url_image;
    /**
     * url_negocios is not set by either constructor, so it stays null until it is assigned
     * directly.
     */
    public String url_negocios;
    public String conditions;
    public String use_description;
    /**
     * highlight and highlight_id are separate fields: every constructor sets highlight, but only
     * the longer one fills highlight_id.
     */
    public String highlight;
    public int visible;
    public String start_at;
    public String finish_at;
    public String use_start_at;
    public String use_finish_at;
    public String publication_date;
    public String comm_commerce_id;
    public String highlight_id;
    /**
     * application_menu_entry_id, comm_commerce_name and esta_guardado are not constructor
     * parameters either; they start as null, null and false.
     */
    public String application_menu_entry_id;
    public String comm_commerce_name;
    public boolean esta_guardado;

    public Deals(String id, String title, String text, String validation_code, String uses, String url_image, String conditions, String use_description, String highlight, int visible, String start_at, String finish_at, String use_start_at, String use_finish_at, String publication_date, String comm_commerce_id){
        // super must be the first statement, so the times are computed from the parameters before
        // any field is set.
        super(TYPE_DEAL, Methods.getTimeInMillisDate(start_at), Methods.getTimeInMillisDate(finish_at));
        this.id = id;
        this.title = title;
        this.text = text;
        this.validation_code = validation_code;
        this.uses = uses;
        this.url_image = url_image;
        this.conditions = conditions;
        this.use_description = use_description;
        this.highlight = highlight;
        this.visible = visible;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.use_start_at = use_start_at;
        this.use_finish_at = use_finish_at;
        this.publication_date = publication_date;
        this.comm_commerce_id = comm_commerce_id;
        this.highlight_id = null;
    }

    public Deals(String id, String title, String text, String validation_code, String uses, String url_image, String conditions, String use_description, String highlight, int visible, String start_at, String finish_at, String use_start_at, String use_finish_at, String publication_date, String comm_commerce_id,String highlight_id){
        super(TYPE_DEAL, Methods.getTimeInMillisDate(start_at), Methods.getTimeInMillisDate(finish_at));
        this.id = id;
        this.title = title;
        this.text = text;
        this.validation_code = validation_code;
        this.uses = uses;
        this.url_image = url_image;
        this.conditions = conditions;
        this.use_description = use_description;
        this.highlight = highlight;
        this.visible = visible;
        this.start_at = start_at;
        this.finish_at = finish_at;
        this.use_start_at = use_start_at;
        this.use_finish_at = use_finish_at;
        this.publication_date = publication_date;
        this.comm_commerce_id = comm_commerce_id;
        this.highlight_id = highlight_id;
    }
}
