/*
 * Holds one tutorial screen. Its fields are public and set once in the constructor, with
 * list_order and visible kept as ints and finish_date kept as text.
 */
package com.norrato.smartappcity.intro.models;

/**
 * Intro screen model
 */

public class ScreenIntro {

    public String id, title, text, url_image, finish_date;
    public int list_order, visible;

    public ScreenIntro(String id, String title, String text, String url_image, int list_order,
                       int visible, String finish_date) {

        this.id = id;
        this.title = title;
        this.text = text;
        this.url_image = url_image;
        this.list_order = list_order;
        this.visible = visible;
        this.finish_date = finish_date;
    }

}
