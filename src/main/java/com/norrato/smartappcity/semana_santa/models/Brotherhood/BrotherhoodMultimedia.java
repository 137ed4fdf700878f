/*
 * Plain record of one brotherhood media file. The constructor takes name before url_file, unlike
 * the field order, and visible is an int flag.
 */
package com.norrato.smartappcity.semana_santa.models.Brotherhood;

public class BrotherhoodMultimedia {

    public String id;
    public String id_brotherhood;
    public String url_file;
    public String name;
    public int visible;

    public BrotherhoodMultimedia(String id, String id_brotherhood, String name, String url_file, int visible) {
        this.id = id;
        this.id_brotherhood = id_brotherhood;
        this.name = name;
        this.url_file = url_file;
        this.visible = visible;
    }

}
