package com.norrato.smartappcity.wifi_zones.listener;

public interface WifiZoneListener {

    /**
     * Only one string reaches the listener, named latitude; no longitude parameter exists.
     */
    public void clickLocation(String latitude);

}
