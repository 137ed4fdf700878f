package com.norrato.smartappcity.wifi_zones.listener;

public interface WifiZoneListener {

    /**
     * Only the zone's id reaches the listener; the map opened for it finds the position.
     */
    public void clickLocation(String id_wifi_zone);

}
