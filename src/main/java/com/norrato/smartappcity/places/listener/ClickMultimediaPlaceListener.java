package com.norrato.smartappcity.places.listener;

/**
 * Receives a category selection by its id and a multimedia item click by its file URL.
 */
public interface ClickMultimediaPlaceListener {

   public void onClickCategory(int id_category);

    public void onClickMultimedia(String url);
}
