package com.norrato.smartappcity.parkings.listener;

import com.norrato.smartappcity.parkings.adapter.ParkingsAdapter;

public interface ClickParkingListener{
    void clickParking(String id);
    void callParking(String phone);
    void showLocation(String id);
    /**
     * Hands over the tapped row's ViewHolder along with the parking id and the row's position.
     */
    void addFavorite(String favId, int position, ParkingsAdapter.ViewHolder holder);
}
