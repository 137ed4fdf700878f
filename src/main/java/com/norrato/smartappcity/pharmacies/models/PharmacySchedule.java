/*
 * Mutable value holder pairing a pharmacy id with a timestamp string and an open-time flag. It
 * does no parsing or validation, so the timestamp's format is whatever the caller stores.
 */
package com.norrato.smartappcity.pharmacies.models;

public class PharmacySchedule {
    private String pharmacyId;
    private String timestamp;
    /**
     * Exposed through isOpenTime/setOpenTime, the bean naming for a boolean property.
     */
    private boolean isOpenTime;

    public PharmacySchedule(String pharmacyId, String timestamp, boolean isOpenTime) {
        this.pharmacyId = pharmacyId;
        this.timestamp = timestamp;
        this.isOpenTime = isOpenTime;
    }

    public String getPharmacyId() {
        return pharmacyId;
    }

    public void setPharmacyId(String pharmacyId) {
        this.pharmacyId = pharmacyId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isOpenTime() {
        return isOpenTime;
    }

    public void setOpenTime(boolean openTime) {
        isOpenTime = openTime;
    }
}
