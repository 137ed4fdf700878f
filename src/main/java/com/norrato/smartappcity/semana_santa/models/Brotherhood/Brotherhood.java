/*
 * Holds one brotherhood's contact details, its coordinates as text, its processions and its media.
 * It also holds a distance to the device's last known location, which setDistance fills in on
 * demand. distance keeps its previous value (0.0 at construction) until setDistance runs while a
 * location is available.
 */
package com.norrato.smartappcity.semana_santa.models.Brotherhood;

import android.location.Location;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

import java.util.List;

public class Brotherhood {

    public String id;
    public String address;
    public String lng;
    public String web;
    public String phone;
    public String name;
    public String description;
    public String lat;
    public String urlImage;
    public List<Procession> processions;
    public List<BrotherhoodMultimedia> multimedia;
    public boolean visible;
    /**
     * Kilometres from MyApplication.mLastLocation; only setDistance writes it.
     */
    public double distance;

    public Brotherhood(String id, String address, String lng, String web, String phone, String name, String description, String lat, String urlImage, List<Procession> processions, List<BrotherhoodMultimedia> multimedia, boolean visible) {
        this.id = id;
        this.address = address;
        this.lng = lng;
        this.web = web;
        this.phone = phone;
        this.name = name;
        this.description = description;
        this.lat = lat;
        this.urlImage = urlImage;
        this.processions = processions;
        this.multimedia = multimedia;
        this.visible = visible;
    }

    /**
     * Converts lat and lng with Double.parseDouble, so text that is not a number throws
     * NumberFormatException. With no last location the method returns without touching distance.
     */
    public void setDistance() {
        if (MyApplication.mLastLocation != null) {
            Location brotherhoodLocation = new Location("");
            brotherhoodLocation.setLatitude(Double.parseDouble(lat));
            brotherhoodLocation.setLongitude(Double.parseDouble(lng));
            Location myLocation = new Location("");
            myLocation.setLatitude(MyApplication.mLastLocation.getLatitude());
            myLocation.setLongitude(MyApplication.mLastLocation.getLongitude());
            // distanceTo gives metres, so a gap of 2500 m is stored as 2.5.
            distance = (brotherhoodLocation.distanceTo(myLocation) / 1000);
        }
    }
}
