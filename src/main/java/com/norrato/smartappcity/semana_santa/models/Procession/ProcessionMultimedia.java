/*
 * Plain record of one procession media file. The constructor takes name before url_file, unlike
 * the field order, and visible is an int flag.
 */
package com.norrato.smartappcity.semana_santa.models.Procession;

public class ProcessionMultimedia {

    public String id;
    public String id_procession;
    public String url_file;
    public String name;
    public int visible;

    public ProcessionMultimedia(String id, String id_procession, String name, String url_file, int visible) {
        this.id = id;
        this.id_procession = id_procession;
        this.name = name;
        this.url_file = url_file;
        this.visible = visible;
    }

}
