package com.norrato.smartappcity.places.listener;

/**
 * Interface created to listen to thematic actions (click) one place
 */
public interface ClickThematicListener {

    /**
     * Called when a thematic is clicked
     *
     * @param id_thematic id of a thematic place
     */
    public void clickThematicPlace(String id_thematic, String title);
}
