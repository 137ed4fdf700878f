/*
 * Value object for one external link entry: an id, a display name, Android and iOS download
 * addresses, a modification stamp, an image address and a sort position. Every field is set once
 * by the constructor and afterwards only read through getters.
 */
package com.norrato.smartappcity.external_links.models;

/**
 * Enlace externo (app recomendada): nombre, enlaces de descarga Android e iOS, imagen y orden.
 */
public class ExternalLink {

    private String id;
    private String name;
    private String download_android;
    private String download_ios;
    /**
     * Kept as the string given; nothing here parses it as a date.
     */
    private String modified;
    private String url_image;
    private int order;

    public ExternalLink(String id, String name, String download_android, String download_ios, String modified, String url_image, int order) {
        this.id = id;
        this.name = name;
        this.download_android = download_android;
        this.download_ios = download_ios;
        this.modified = modified;
        this.url_image = url_image;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDownload_android() {
        return download_android;
    }

    public String getDownload_ios() {
        return download_ios;
    }

    public String getModified() {
        return modified;
    }

    public String getUrl_image() {
        return url_image;
    }

    public int getOrder() {
        return order;
    }
}
