/*
 * Plain data holder for one publication, with its id, title, date, menu entry, file and image URLs
 * and file size. Every field is a public String set as passed to the constructor, with no parsing
 * or checks.
 */
package com.norrato.smartappcity.publications.models;

public class Publication {

    public String id;
    public String title;
    public String publication_date;
    public String application_menu_entry;
    public String url_file;
    public String url_image;
    public String file_size;

    public Publication(String id, String title, String publication_date, String application_menu_entry, String url_file, String url_image, String file_size) {
        this.id = id;
        this.title = title;
        this.publication_date = publication_date;
        this.application_menu_entry = application_menu_entry;
        this.url_file = url_file;
        this.url_image = url_image;
        this.file_size = file_size;

    }
}
