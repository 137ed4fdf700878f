/*
 * Callbacks from the brotherhood list: opening an item with its position, showing a location by
 * id, marking a favourite with the row's ViewHolder, and adding a calendar entry.
 */
package com.norrato.smartappcity.semana_santa.listener;

import com.norrato.smartappcity.semana_santa.adapter.BrotherhoodsAdapter;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;

public interface ClickBrotherhoodListener {

    void clickBrotherhood(Brotherhood brotherhood, int position);

    void showLocation(String id);

    void addFavorite(String description, int position, BrotherhoodsAdapter.ViewHolder viewHolder);

    void addCalendar(Brotherhood brotherhood);
}
