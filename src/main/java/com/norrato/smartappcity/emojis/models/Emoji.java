package com.norrato.smartappcity.emojis.models;

/**
 *         Clase emoji
 *
 */


public class Emoji {
    /**
     * The Id.
     */
    public String id;
    /**
     * The Icon.
     */
    public String icon;
    /**
     * The Name.
     */
    public String name;

    /**
     * The Order.
     */
    public int order;

    /**
     * The Visible.
     */
    public int visible;

    /**
     * Instantiates a new Emoji.
     *
     * @param id      the id
     * @param name    the name
     * @param icon    the icon
     * @param order   the order
     * @param visible the visible
     */
    public Emoji(String id, String name, String icon, int order, int visible) {
        // Fields are stored exactly as given, with no checks.
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.order = order;
        this.visible = visible;
    }

    /**
     * Instantiates a new Emoji.
     *
     * @param id    the id
     * @param name  the name
     * @param icon  the icon
     * @param order the order
     */
    public Emoji(String id, String name, String icon, int order) {
        // This constructor leaves visible at its default of 0.
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.order = order;
    }
}
