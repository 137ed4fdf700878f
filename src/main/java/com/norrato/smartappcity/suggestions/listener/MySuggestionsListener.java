/*
 * Callback contract for opening one suggestion, identified by its id.
 */
package com.norrato.smartappcity.suggestions.listener;

public interface MySuggestionsListener {

    void clickSuggestion(String sugerencia_id);
}
