/*
 * Receives a tapped place's id with its list position, or a phone number.
 */
package com.norrato.smartappcity.places.listener;

public interface ClickPlaceListener {

    public void clickPlace(String id_place, int position);

    public void clickPhone(String phone);
}
