/*
 * Links one element, by string id and type, to a multimedia item and its category, which are both
 * referenced by int id.
 */
package com.norrato.smartappcity.general.models;

public class MultimediaCategoriesElement {

    /**
     * The only element type named in this class; type_element may still hold any string.
     */
    public static final String TYPE_ELEMENT_PLACE="place";


    public String element_id;
    public int multimedia_id;
    public int multimedia_category_id;
    public String type_element;



    public MultimediaCategoriesElement(String element_id, int multimedia_id, int multimedia_category_id, String type_element){

        this.element_id=element_id;
        this.multimedia_id=multimedia_id;
        this.multimedia_category_id=multimedia_category_id;
        this.type_element=type_element;
    }
}
