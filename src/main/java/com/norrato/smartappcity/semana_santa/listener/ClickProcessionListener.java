/*
 * Callbacks from the procession list: opening an item with its position, showing a location by id,
 * adding a calendar entry, and marking a favourite with the row's ViewHolder.
 */
package com.norrato.smartappcity.semana_santa.listener;

import com.norrato.smartappcity.semana_santa.adapter.ProcessionsAdapter;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

public interface ClickProcessionListener {

    void clickProcession(Procession procession, int position);

    void showLocation(String id);

    void addCalendar(Procession procession);

    void addFavorite(Procession procession, int position, ProcessionsAdapter.ViewHolder viewHolder);

}
