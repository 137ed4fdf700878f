package com.norrato.smartappcity.iluminacion_inteligente.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Snapshot of the intelligent sensors: the current traffic camera and radar detection counts with
 * their dates, and the street light groups. Counts and dates are held as text as given.
 */
public class IntelligentSensor {

    private String currentCameraCount;
    private String currentCameraCountDate;
    private String currentRadarCount;
    private String currentRadarCountDate;
    private ArrayList<Luminaria> illuminations;

    public IntelligentSensor(String currentCameraCount, String currentCameraCountDate,
                             String currentRadarCount, String currentRadarCountDate,
                             ArrayList<Luminaria> illuminations) {
        this.currentCameraCount = currentCameraCount;
        this.currentCameraCountDate = currentCameraCountDate;
        this.currentRadarCount = currentRadarCount;
        this.currentRadarCountDate = currentRadarCountDate;
        this.illuminations = illuminations;
    }

    public String getCurrentCameraCount() {
        return currentCameraCount;
    }

    public String getCurrentRadarCount() {
        return currentRadarCount;
    }

    public String getCurrentRadarCountDate() {
        return currentRadarCountDate;
    }

    public ArrayList<Luminaria> getIlluminations() {
        return illuminations;
    }

    /**
     * Converts a GMT "yyyy-MM-dd HH:mm" timestamp into the time of day in the device's zone and
     * locale. Returns an empty string when the date is null or empty, the context is null, or
     * parsing fails.
     */
    public static String getTimeFormatted(String date, Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("GMT0"));

        if (!TextUtils.isEmpty(date) && context != null) {
            try {
                Date fecha = df.parse(date);
                if (fecha != null) {
                    return DateUtils.formatDateTime(context, fecha.getTime(), DateUtils.FORMAT_SHOW_TIME);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
