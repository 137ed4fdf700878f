/*
 * Selectable suggestion type with its id, title and selection flag.
 */
package com.norrato.smartappcity.suggestions.models;

public class SuggestionType {

    public int id;
    public String title;
    public int isSelected;

    public SuggestionType(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
