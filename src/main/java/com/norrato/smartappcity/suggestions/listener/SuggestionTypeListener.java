package com.norrato.smartappcity.suggestions.listener;

/**
 * Reports the chosen suggestion type's id, name and list position.
 */
public interface SuggestionTypeListener {

    /*
        @position: posicion del elemento en la lista
     */
    void clickSuggestionType(String id, String name, int position);
}
