/*
 * Extends the general menu entry with highlight placement data: a linked object id, a bus line id,
 * page, personal order, widget flag and a numeric type. Both full constructors pass the shared
 * fields to the parent constructors and then fill these extra fields. The single-argument
 * constructor sets only the widget flag. All fields are plain mutable state behind getters and
 * setters.
 */
package com.norrato.smartappcity.front.models;

import com.norrato.smartappcity.general.models.ApplicationMenuEntry;

public class HighLightApplicationMenuEntry extends ApplicationMenuEntry {

    private String id_object;
    private boolean is_widget;
    private int page;
    private int personal_order;
    private String idBusLine;
    private int type;

    /**
     * Leaves every other field at its Java default (null strings, zero ints) and relies on the
     * parent's no-argument constructor, so callers must use the setters before reading ids, page
     * or order.
     */
    public HighLightApplicationMenuEntry(boolean is_widget) {
        this.is_widget = is_widget;
    }

    public HighLightApplicationMenuEntry(String code, String title, String icon, String url, String name, String id_object, String idBusLine, int page, int personal_order, boolean is_widget, int type) {
        super(code, title, icon, url, name);
        this.id_object = id_object;
        this.idBusLine = idBusLine;
        this.is_widget = is_widget;
        this.page = page;
        this.personal_order = personal_order;
        this.type = type;
        this.name = name;
    }

    /**
     * Layout variant: colors, size, order, visibility, status and both coordinate pairs go to the
     * parent, while the highlight fields are set here exactly as in the shorter constructor.
     */
    public HighLightApplicationMenuEntry(String code, String title, String icon, String url, String color, int height, int width, int order, boolean visibility, boolean status, int x, int y, int xpos, int ypos, String s_url, String id_object, String idBusLine, int page, int personal_order, boolean is_widget, int type, String name) {
        super(code, title, icon, url, color, height, width, order, visibility, status, x, y, xpos, ypos, s_url, name);
        this.id_object = id_object;
        this.idBusLine = idBusLine;
        this.is_widget = is_widget;
        this.page = page;
        this.personal_order = personal_order;
        this.type = type;
        this.name = name;
    }

    public String getId_object() {
        return id_object;
    }

    public void setId_object(String id_object) {
        this.id_object = id_object;
    }

    public boolean is_widget() {
        return is_widget;
    }

    public void setIs_widget(boolean is_widget) {
        this.is_widget = is_widget;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPersonal_order() {
        return personal_order;
    }

    public void setPersonal_order(int personal_order) {
        this.personal_order = personal_order;
    }

    public String getIdBusLine() {
        return idBusLine;
    }

    public void setIdBusLine(String idBusLine) {
        this.idBusLine = idBusLine;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
