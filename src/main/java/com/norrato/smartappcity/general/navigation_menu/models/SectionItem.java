/*
 * Plain holder for a list section, with an id, a name and position_section set by the constructor;
 * the constructor does not set sectioned_position, so it starts at 0.
 */
package com.norrato.smartappcity.general.navigation_menu.models;

public class SectionItem {
    public int sectioned_position;
    public String id_section;
    public String name;
    public int position_section;

    public SectionItem(String id_section, String name, int position_section) {
        this.id_section = id_section;
        this.name = name;
        this.position_section = position_section;
    }
}
