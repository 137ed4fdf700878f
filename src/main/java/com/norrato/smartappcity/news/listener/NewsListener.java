package com.norrato.smartappcity.news.listener;

/**
 * Escucha los eventos que se producen en la lista de noticias
 *
 */
public interface NewsListener {
    /**
     * Receives the tapped news id and its list position, so the list can be scrolled back to that
     * row later.
     */
    void clickNew(String news_id,int position);
}
