/*
 * Holds a user comment with a rating on an element identified by controller_type and id_element.
 * The full constructor sets every field. The five-argument one leaves id, email, name and date
 * null and visible 0.
 */
package com.norrato.smartappcity.general.models;

public class Comment {
    public String id;
    public String controller_type;
    public String id_element;
    public String email;
    public String nick;
    public String name;
    public String text;
    public int rating;
    public int visible;
    public String date;

    public Comment(String id, String controller_type, String id_element, String email, String nick, String name, String text, int rating, int visible, String date) {
        this.id = id;
        this.controller_type = controller_type;
        this.id_element = id_element;
        this.email = email;
        this.nick = nick;
        this.name = name;
        this.text = text;
        this.rating = rating;
        this.visible = visible;
        this.date = date;
    }

    public Comment(String controller_type, String id_element, String nick, String text, int rating) {
        this.controller_type = controller_type;
        this.id_element = id_element;
        this.nick = nick;
        this.text = text;
        this.rating = rating;
    }


}
