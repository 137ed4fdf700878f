package com.norrato.smartappcity.image_recognition.models;

/**
 * Image target of the image recognition: url_image is the picture the tracker looks for and
 * object_3d_id the 3D object shown when it is recognised. visible holds the active flag (1 or 0).
 */
public class ImageRecognition {
    public String id;
    public String name;
    public String url_image;
    public String target_url;
    public String created;
    public String modified;
    public String object_3d_id;
    public int visible;

    public ImageRecognition(String id, String name, String url_image, String target_url, String created,
                            String modified, String object_3d_id, int visible) {
        this.id = id;
        this.name = name;
        this.url_image = url_image;
        this.target_url = target_url;
        this.created = created;
        this.modified = modified;
        this.object_3d_id = object_3d_id;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl_image() {
        return url_image;
    }

    public String getTarget_url() {
        return target_url;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public String getObject3DId() {
        return object_3d_id;
    }

    public int getVisible() {
        return visible;
    }
}
