/*
 * Plain data holder for an emergency entry, with public mutable fields for id, title and phone
 * plus integer visible and order values, all set by the constructor.
 */
package com.norrato.smartappcity.emergencies.models;

public class Emergency {
    public String id;
    public String title;
    public String phone;
    public int visible;
    public int order;

    public Emergency(String id, String title, String phone, int visible, int order) {
        this.id = id;
        this.title = title;
        this.phone = phone;
        this.visible = visible;
        this.order = order;
    }
}
