/*
 * Holds one event record with creation time, coordinates as strings, title, integer type and
 * address. PARAMS names the keys for these values and TYPES the two known type codes. The
 * seven-argument constructor copies the given values, while the two-argument one fills time,
 * location and address from the app's current state.
 */
package com.norrato.smartappcity.general.models;

import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CartoDbObject {

    /**
     * Public and not final, so any code can reassign this shared default title.
     */
    public static String TITLE_INIT = "Inicio";
    public String id; //Id generado por cartobd
    public String created; //Fecha de creación del objeto
    public String latitude; //Latitud
    public String longitude; //Longitud
    public String title; //Text (nombre)
    public int type; //Int
    public String address; //Text (dirección)
    public CartoDbObject(String id, String created, String latitude, String longitude, String text, int type, String address) {
        this.id = id;
        this.created = created;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = text;
        this.type = type;
        this.address = address;
    }


    /**
     * Leaves id null. Coordinates are null when MyApplication.mLastLocation is null, and address
     * is "" when there is no last address. The title is lowercased and then capitalized, so "BUS
     * STOP" becomes "Bus stop", and a null text becomes "".
     */
    public CartoDbObject(String text, int type) {
        this.created = Methods.getDateTodayGMT0();
        this.latitude = MyApplication.mLastLocation != null ? String.valueOf(MyApplication.mLastLocation.getLatitude()) : null;
        this.longitude = MyApplication.mLastLocation != null ? String.valueOf(MyApplication.mLastLocation.getLongitude()) : null;
        this.title = text != null ? StringUtils.capitalize(text.toLowerCase(Locale.getDefault())) : "";
        this.type = type;
        this.address = MyApplication.mLastAddress !=null? MyApplication.mLastAddress :"";
    }



    public interface PARAMS {
        String PARAM_EVENTS = "events";
        String PARAM_CREATTED = "created";
        String PARAM_LATITUDE = "lat";
        String PARAM_LONGITUDE = "lng";

        String PARAM_TITLE = "title";
        String PARAM_ADDRESS = "address";
        String PARAM_TYPE = "type";
    }

    public interface TYPES {
        int TYPE_SECTIONS = 0;
        int TYPE_BUS_STOP = 1;

    }
}
