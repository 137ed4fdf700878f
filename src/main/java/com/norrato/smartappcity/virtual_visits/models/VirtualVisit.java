/*
 * Holds one virtual visit of a place, linked to it by place_id. The constructor sets every field,
 * and each getter returns its field unchanged. The fields are public, so any direct assignment is
 * what the getters return afterwards.
 */
package com.norrato.smartappcity.virtual_visits.models;

/**
 * Virtual visit of a place, opened through its URL. visible holds the active flag (1 or 0).
 */
public class VirtualVisit {
    public String id;
    public String place_id;
    public String title;
    public String description;
    public String url_virtual_visit;
    public String url_image;
    /**
     * An int, not a boolean, so a value other than 1 or 0 is kept as given and not changed into
     * either.
     */
    public int visible;

    public VirtualVisit(String id, String place_id, String title, String description, String url_virtual_visit,
                        String url_image, int visible) {
        this.id = id;
        this.place_id = place_id;
        this.title = title;
        this.description = description;
        this.url_virtual_visit = url_virtual_visit;
        this.url_image = url_image;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl_virtual_visit() {
        return url_virtual_visit;
    }

    public String getUrl_image() {
        return url_image;
    }

    public int getVisible() {
        return visible;
    }
}
