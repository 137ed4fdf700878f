/*
 * Carries one snapshot of environmental readings and a chart series. It holds current, maximum and
 * minimum sound values with their dates, and nitrogenOxide, ozone, particles and sulfureOxide
 * values, each with a unit, plus a list of SensorDataChart points. Every reading is kept as a raw
 * string, and nothing here parses or checks it. The one piece of logic is the static
 * getCurrentDbsFormatted, which turns a date string into text formatted for the device and returns
 * an empty string when it cannot.
 */
package com.norrato.smartappcity.sensors_green_tic.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SensorGreenTic
{
    /**
     * The sound values and their dates share the single soundUnit field; there is no unit per
     * sound value.
     */
    private String currentSound;

    private String currentSoundDate;

    private String maxSound;

    private String maxSoundDate;

    private String minSound;

    private String minSoundDate;

    /**
     * Each pollutant value has its own unit string beside it, and the two are set and read
     * independently, so a value can change without its unit.
     */
    private String nitrogenOxide;

    private String nitrogenOxideUnit;

    private String ozone;

    private String ozoneUnit;

    private String particles;

    private String particlesUnit;

    private String soundUnit;

    private String sulfureOxide;

    private String sulfureOxideUnit;

    /**
     * Chart points, each with its hour already derived by SensorDataChart.
     */
    private List<SensorDataChart> dataChartList;

    /**
     * Stores every argument as given, with no null or format checks; the list is kept by
     * reference, not copied.
     */
    public SensorGreenTic(String currentSound,
                          String currentSoundDate, String maxSound,
                          String maxSoundDate, String minSound,
                          String minSoundDate, String nitrogenOxide,
                          String nitrogenOxideUnit, String ozone,
                          String ozoneUnit, String particles,
                          String particlesUnit, String soundUnit,
                          String sulfureOxide, String sulfureOxideUnit,
                          List<SensorDataChart> dataChartList)
    {
        this.currentSound = currentSound;
        this.maxSound = maxSound;
        this.maxSoundDate = maxSoundDate;
        this.minSound = minSound;
        this.minSoundDate = minSoundDate;
        this.nitrogenOxide = nitrogenOxide;
        this.nitrogenOxideUnit = nitrogenOxideUnit;
        this.ozone = ozone;
        this.ozoneUnit = ozoneUnit;
        this.particles = particles;
        this.particlesUnit = particlesUnit;
        this.soundUnit = soundUnit;
        this.sulfureOxide = sulfureOxide;
        this.sulfureOxideUnit = sulfureOxideUnit;
        this.dataChartList = dataChartList;
        this.currentSoundDate = currentSoundDate;
    }

    public String getCurrentSound() {
        return currentSound;
    }

    public void setCurrentSound(String currentSound) {
        this.currentSound = currentSound;
    }

    public String getMaxSound() {
        return maxSound;
    }

    public void setMaxSound(String maxSound) {
        this.maxSound = maxSound;
    }

    public String getMaxSoundDate() {
        return maxSoundDate;
    }

    public void setMaxSoundDate(String maxSoundDate) {
        this.maxSoundDate = maxSoundDate;
    }

    public String getMinSound() {
        return minSound;
    }

    public void setMinSound(String minSound) {
        this.minSound = minSound;
    }

    public String getMinSoundDate() {
        return minSoundDate;
    }

    public void setMinSoundDate(String minSoundDate) {
        this.minSoundDate = minSoundDate;
    }

    public String getNitrogenOxide() {
        return nitrogenOxide;
    }

    public void setNitrogenOxide(String nitrogenOxide) {
        this.nitrogenOxide = nitrogenOxide;
    }

    public String getNitrogenOxideUnit() {
        return nitrogenOxideUnit;
    }

    public void setNitrogenOxideUnit(String nitrogenOxideUnit) {
        this.nitrogenOxideUnit = nitrogenOxideUnit;
    }

    public String getOzone() {
        return ozone;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public String getOzoneUnit() {
        return ozoneUnit;
    }

    public void setOzoneUnit(String ozoneUnit) {
        this.ozoneUnit = ozoneUnit;
    }

    public String getParticles() {
        return particles;
    }

    public void setParticles(String particles) {
        this.particles = particles;
    }

    public String getParticlesUnit() {
        return particlesUnit;
    }

    public void setParticlesUnit(String particlesUnit) {
        this.particlesUnit = particlesUnit;
    }

    public String getSoundUnit() {
        return soundUnit;
    }

    public void setSoundUnit(String soundUnit) {
        this.soundUnit = soundUnit;
    }

    public String getSulfureOxide() {
        return sulfureOxide;
    }

    public void setSulfureOxide(String sulfureOxide) {
        this.sulfureOxide = sulfureOxide;
    }

    public String getSulfureOxideUnit() {
        return sulfureOxideUnit;
    }

    public void setSulfureOxideUnit(String sulfureOxideUnit) {
        this.sulfureOxideUnit = sulfureOxideUnit;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes points changes this
     * object's data.
     */
    public List<SensorDataChart> getDataChartList() {
        return dataChartList;
    }

    public void setDataChartList(List<SensorDataChart> dataChartList) {
        this.dataChartList = dataChartList;
    }

    public String getCurrentSoundDate() {
        return currentSoundDate;
    }

    public void setCurrentSoundDate(String currentSoundDate) {
        this.currentSoundDate = currentSoundDate;
    }

    /**
     * Parses date with the pattern yyyy-MM-dd HH:mm read as GMT, then has DateUtils format that
     * instant as a numeric date plus time in the device's locale and time zone. An empty or null
     * date, or a null context, skips parsing.
     */
    public static String getCurrentDbsFormatted(String date, Context context)
    {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        df2.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date fecha = null;
        if(!TextUtils.isEmpty(date) && context != null)
        {
            try {
                // DateFormat.parse(String) may stop before the end of the text, so a value with
                // seconds such as 17:00:00 still parses and the seconds are ignored. Text that
                // does not match from its start throws and falls through to the empty result.
                fecha = df2.parse(date);
                if (fecha != null) {
                    // The output is in the device zone: 17:00 in the data comes out as 19:00 on a
                    // UTC+2 device.
                    return DateUtils.formatDateTime(context, fecha.getTime(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_RELATIVE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // This empty, non-null result is returned in every failed case, so callers can set it as
        // text directly.
        return new String();
    }
}
