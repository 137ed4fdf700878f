/*
 * Holds one multimedia file's metadata (id, numeric type, MIME type, size, name, visible flag and
 * file URL), all public and set by the constructor.
 */
package com.norrato.smartappcity.general.models;

public class Multimedia {
    /**
     * These codes run from 0 to 9, one per file kind, with 0 for none and 9 for any other kind;
     * they are the values expected in multimedia_type_id.
     */
    public static final int MULTIMEDIA_TYPE_NONE=0;
    public static final int MULTIMEDIA_TYPE_IMAGE=1;
    public static final int MULTIMEDIA_TYPE_AUDIO=2;
    public static final int MULTIMEDIA_TYPE_VIDEO=3;
    public static final int MULTIMEDIA_TYPE_PDF=4;
    public static final int MULTIMEDIA_TYPE_WORD=5;
    public static final int MULTIMEDIA_TYPE_EXCEL=6;
    public static final int MULTIMEDIA_TYPE_POWERPOINT=7;
    public static final int MULTIMEDIA_TYPE_COMPRESSED=8;
    public static final int MULTIMEDIA_TYPE_OTHER=9;


    public int id;
    public int multimedia_type_id;
    public String mime_type;
    public int file_size;
    public String name;
    /**
     * Visibility is kept as an int rather than a boolean, and this class puts no rule on its
     * values.
     */
    public int visible;
    public String url_file;


    public Multimedia(int id, int multimedia_type_id, String mime_type, int file_size, String name, int visible, String url_file){

        this.id=id;
        this.multimedia_type_id=multimedia_type_id;
        this.mime_type=mime_type;
        this.file_size=file_size;
        this.name=name;
        this.visible=visible;
        this.url_file=url_file;
    }


}
