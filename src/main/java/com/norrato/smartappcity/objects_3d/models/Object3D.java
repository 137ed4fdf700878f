/*
 * Plain holder of a 3D object row: its own id, the id of the place it belongs to, display texts
 * and the player URL, with getters that return each field unchanged.
 */
package com.norrato.smartappcity.objects_3d.models;

/**
 * 3D object of a place, shown through its player URL. visible holds the active flag (1 or 0).
 */
public class Object3D {
    public String id;
    /**
     * Links the object to a place by id only; no place object is held.
     */
    public String place_id;
    public String name;
    public String description;
    public String url_player;
    public int visible;

    public Object3D(String id, String place_id, String name, String description, String url_player, int visible) {
        this.id = id;
        this.place_id = place_id;
        this.name = name;
        this.description = description;
        this.url_player = url_player;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl_player() {
        return url_player;
    }

    public int getVisible() {
        return visible;
    }
}
