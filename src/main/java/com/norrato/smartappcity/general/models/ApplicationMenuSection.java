/*
 * Holds a menu section's id, visibility, order, name and the int fields tourism and citizen, all
 * set by its one constructor.
 */
package com.norrato.smartappcity.general.models;

public class ApplicationMenuSection {
    public String id;
    public boolean visible;
    public int order;
    public int tourism;
    public int citizen;
    public String name;

    public ApplicationMenuSection(String id, boolean visible, int order, int tourism, int citizen, String name) {
        this.id = id;
        this.visible = visible;
        this.order = order;
        this.tourism = tourism;
        this.citizen = citizen;
        this.name = name;
    }
}
