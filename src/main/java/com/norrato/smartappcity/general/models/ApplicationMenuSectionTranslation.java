/*
 * Holds one language's name for a menu section, linking language_id to
 * application_menu_section_id; the single constructor sets all four fields.
 */
package com.norrato.smartappcity.general.models;

public class ApplicationMenuSectionTranslation {
    public String id;
    public String language_id;
    public String name;
    public String application_menu_section_id;

    public ApplicationMenuSectionTranslation(String id, String language_id, String name, String application_menu_section_id) {
        this.id = id;
        this.language_id = language_id;
        this.name = name;
        this.application_menu_section_id = application_menu_section_id;
    }
}
