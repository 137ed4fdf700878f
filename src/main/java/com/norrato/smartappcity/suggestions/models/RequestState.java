/*
 * Holds one request state with its id, title, visibility flag and colour.
 */
package com.norrato.smartappcity.suggestions.models;

import android.text.TextUtils;

public class RequestState {

    public String id, title, colour;
    public int visible;

    public RequestState(String id, String title, int visible, String colour) {
        this.id = id;
        this.title = title;
        this.visible = visible;
        this.colour = colour;
    }

    /**
     * Prefixes "#" when missing and stores it back, so "FF0000" becomes "#FF0000" and later calls
     * add nothing.
     */
    public String getColor() {
        if (!TextUtils.isEmpty(colour) && !colour.contains("#")) {
            colour="#"+colour;
        }

        return colour;
    }
}
