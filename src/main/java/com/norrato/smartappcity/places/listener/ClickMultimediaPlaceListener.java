package com.norrato.smartappcity.places.listener;

/**
 * Receives a category selection by number and a multimedia item click by id.
 */
public interface ClickMultimediaPlaceListener {

   public void onClickCategory(int num);

    public void onClickMultimedia(String id);
}
