/*
 * Plain data holder for one event, with public fields that callers read and fill directly. The two
 * full constructors differ only in highlight_id, which the shorter one sets to null. The remaining
 * fields, such as the dates, the schedule flags and the linked Place and Thematic objects, are
 * left at their defaults for the caller to assign.
 */
package com.norrato.smartappcity.events.models;

import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.places.models.Place;

//Events
public class Event {
	public String id;
    public String place_id;
    public String place;
    public String thematic_id;
    public String application_menu_entry_id;
    public String title;
    public String text;
    public String publication_date;
    public String url_image;
    public String language_id;
    public String link;
    public String address;
    /**
     * Coordinates are kept as strings, so callers must parse them before any numeric use.
     */
    public String latitude;
    public String longitude;
    /**
     * Visibility is stored as an int flag rather than a boolean.
     */
    public int visible;

    public String highlight_id;
    public String date;
    public String date_end;
	 
	 
    /**
     * No constructor sets these; they stay null until a caller attaches the related Place and
     * Thematic.
     */
    public Place place_event;
    public Thematic thematic;

    public String header_title;

    public String schedule_id;
    public boolean noStartTime;
    public boolean noFinishTime;
	 
	/**
	 * Leaves every String and object field null, visible at 0 and both time flags false.
	 */
	public Event(){}

    public Event(String id, String place_id, String place, String thematic_id, String application_menu_entry_id,
                 String title, String text, String publication_date, String url_image,
                 String language_id, String link, String address, String latitude, String longitude, int visible) {
        super();
        this.id = id;
        this.place_id = place_id;
        this.place = place;
        this.thematic_id = thematic_id;
        this.application_menu_entry_id = application_menu_entry_id;
        this.title = title;
        this.text = text;
        this.publication_date = publication_date;
        this.url_image = url_image;
        this.language_id = language_id;
        this.link = link;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
        this.highlight_id = null;
    }

    /**
     * Same as the constructor above, but also stores the highlight id.
     */
    public Event(String id, String place_id, String place, String thematic_id, String application_menu_entry_id,
                 String title, String text, String publication_date, String url_image,
                 String language_id, String link, String address, String latitude, String longitude, int visible,
                 String highlight) {
        super();
        this.id = id;
        this.place_id = place_id;
        this.place = place;
        this.thematic_id = thematic_id;
        this.application_menu_entry_id = application_menu_entry_id;
        this.title = title;
        this.text = text;
        this.publication_date = publication_date;
        this.url_image = url_image;
        this.language_id = language_id;
        this.link = link;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visible = visible;
        this.highlight_id = highlight;
    }
}
