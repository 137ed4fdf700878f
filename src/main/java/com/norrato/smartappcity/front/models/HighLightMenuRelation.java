/*
 * Plain mutable record linking an id to an id_object with a numeric type; the no-argument
 * constructor leaves both strings null and type 0 until the setters run.
 */
package com.norrato.smartappcity.front.models;

public class HighLightMenuRelation {

    private String id;
    private String id_object;
    private int type;

    public HighLightMenuRelation() {
    }

    public HighLightMenuRelation(String id, String id_object, int type) {
        this.id = id;
        this.id_object = id_object;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_object() {
        return id_object;
    }

    public void setId_object(String id_object) {
        this.id_object = id_object;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
