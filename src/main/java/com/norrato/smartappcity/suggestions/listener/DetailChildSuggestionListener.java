/*
 * Callback contract for a suggestion detail row's web, location and file actions.
 */
package com.norrato.smartappcity.suggestions.listener;

public interface DetailChildSuggestionListener {

    void clickWeb(String url);

    void clickLocation(String id_sugerencia);

    void clickFile(String url);
}
