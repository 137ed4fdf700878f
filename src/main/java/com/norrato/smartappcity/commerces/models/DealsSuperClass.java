/*
 * Common base for listed deals, events and other items: one type code from the constants below,
 * plus start and end times stored as long values.
 */
package com.norrato.smartappcity.commerces.models;

public class DealsSuperClass {
    public static final int TYPE_BANNER = -1;
    public static final int TYPE_DEAL = 1;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_PROMO = 3;

    public int type_object;
    public long date_start;
    public long date_end;

    public DealsSuperClass(int type_object, long date_start, long date_end){
        this.type_object = type_object;
        this.date_start = date_start;
        this.date_end = date_end;
    }
}
