/*
 * Turns a sensor reading response into one SensorGreenTic object for the caller, without touching
 * the database. The response must carry success true and a "modified" array, and only the array's
 * first element is read. That element's sound, particle, sulfur, nitrogen and ozone values and
 * their units are kept as strings. Its "sound_serie" array becomes a list of SensorDataChart
 * points. A false success flag, an empty array or any parse error all give null, so callers cannot
 * tell these cases apart.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.sensors_green_tic.model.SensorDataChart;
import com.norrato.smartappcity.sensors_green_tic.model.SensorGreenTic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of Json in object SensorGreenTic
 */
public class SensorGreenTicParser {

    // json properties
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID= "P_ID";
    static final String P_CURRENT_SOUND = "sound_actual";
    static final String P_CURRENT_SOUND_DATE = "sound_actual_date";
    static final String P_SOUND_UNIT = "sound_unit";
    static final String P_MIN_SOUND = "sound_min";
    static final String P_MAX_SOUND = "sound_max";
    static final String P_MIN_SOUND_DATE = "sound_min_date";
    static final String P_MAX_SOUND_DATE = "sound_max_date";
    static final String P_PARTICLES = "pm10";
    static final String P_PARTICLES_UNIT = "pm10_unit";
    static final String P_SULFURE_OXIDE = "so2";
    static final String P_SULFURE_OXIDE_UNIT = "so2_unit";
    static final String P_NITROGEN_OXIDE = "nox";
    static final String P_NITROGEN_OXIDE_UNIT = "nox_unit";
    static final String P_OZONE = "o3";
    static final String P_OZONE_UNIT = "o3_unit";
    static final String P_CHART_DATA = "sound_serie";
    /**
     * Keys read inside each sound_serie entry, not on the top-level item.
     */
    static final String P_CHART_DATA_DB = "value";
    static final String P_CHART_DATA_DATE = "date";
    static final String P_SUCCESS = "success";

    public static SensorGreenTic parser(Context context, JSONObject jsonObject) {
        try {

            // getBoolean throws when success is missing or not a boolean, which lands in the catch
            // and also returns null.
            boolean success = jsonObject.getBoolean(P_SUCCESS);
            if(!success)
                return null;

            // Parser of the array modified list items
            /** modified **/
            final JSONArray arrayModified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);

            int length = arrayModified.length();
            JSONObject jsonObjectItem;
            // Stays null when modified is empty, and that null is what gets returned.
            SensorGreenTic sensor = null;
            // only the first item is used
            if(length > 0) {
                jsonObjectItem = arrayModified.getJSONObject(0);
                // getString also accepts numbers and returns their text, so a numeric 65.2 arrives
                // as "65.2"; any absent or JSON-null field becomes null.
                String currentSound = (jsonObjectItem.has(P_CURRENT_SOUND) && !jsonObjectItem.isNull(P_CURRENT_SOUND) ? jsonObjectItem.getString(P_CURRENT_SOUND) : null);
                String currentSoundDate = (jsonObjectItem.has(P_CURRENT_SOUND_DATE) && !jsonObjectItem.isNull(P_CURRENT_SOUND_DATE) ? jsonObjectItem.getString(P_CURRENT_SOUND_DATE) : null);
                String soundUnit = (jsonObjectItem.has(P_SOUND_UNIT) && !jsonObjectItem.isNull(P_SOUND_UNIT) ? jsonObjectItem.getString(P_SOUND_UNIT) : null);
                String minSound = (jsonObjectItem.has(P_MIN_SOUND) && !jsonObjectItem.isNull(P_MIN_SOUND) ? jsonObjectItem.getString(P_MIN_SOUND) : null);
                String maxSound = (jsonObjectItem.has(P_MAX_SOUND) && !jsonObjectItem.isNull(P_MAX_SOUND) ? jsonObjectItem.getString(P_MAX_SOUND) : null);
                String minSoundDate = (jsonObjectItem.has(P_MIN_SOUND_DATE) && !jsonObjectItem.isNull(P_MIN_SOUND_DATE) ? jsonObjectItem.getString(P_MIN_SOUND_DATE) : null);
                String maxSoundDate = (jsonObjectItem.has(P_MAX_SOUND_DATE) && !jsonObjectItem.isNull(P_MAX_SOUND_DATE) ? jsonObjectItem.getString(P_MAX_SOUND_DATE) : null);
                String particles = (jsonObjectItem.has(P_PARTICLES) && !jsonObjectItem.isNull(P_PARTICLES) ? jsonObjectItem.getString(P_PARTICLES) : null);
                String particlesUnit = (jsonObjectItem.has(P_PARTICLES_UNIT) && !jsonObjectItem.isNull(P_PARTICLES_UNIT) ? jsonObjectItem.getString(P_PARTICLES_UNIT) : null);
                String sulfureOxide = (jsonObjectItem.has(P_SULFURE_OXIDE) && !jsonObjectItem.isNull(P_SULFURE_OXIDE) ? jsonObjectItem.getString(P_SULFURE_OXIDE) : null);
                String sulfureOxideUnit = (jsonObjectItem.has(P_SULFURE_OXIDE_UNIT) && !jsonObjectItem.isNull(P_SULFURE_OXIDE_UNIT) ? jsonObjectItem.getString(P_SULFURE_OXIDE_UNIT) : null);
                String nitrogenOxide = (jsonObjectItem.has(P_NITROGEN_OXIDE) && !jsonObjectItem.isNull(P_NITROGEN_OXIDE) ? jsonObjectItem.getString(P_NITROGEN_OXIDE) : null);
                String nitrogenOxideUnit = (jsonObjectItem.has(P_NITROGEN_OXIDE_UNIT) && !jsonObjectItem.isNull(P_NITROGEN_OXIDE_UNIT) ? jsonObjectItem.getString(P_NITROGEN_OXIDE_UNIT) : null);
                String ozone = (jsonObjectItem.has(P_OZONE) && !jsonObjectItem.isNull(P_OZONE) ? jsonObjectItem.getString(P_OZONE) : null);
                String ozoneUnit = (jsonObjectItem.has(P_OZONE_UNIT) && !jsonObjectItem.isNull(P_OZONE_UNIT) ? jsonObjectItem.getString(P_OZONE_UNIT) : null);

                // chart data
                JSONArray chartData_Db = (jsonObjectItem.has(P_CHART_DATA) && !jsonObjectItem.isNull(P_CHART_DATA) ? jsonObjectItem.getJSONArray(P_CHART_DATA) : null);

                // Created empty before the check, so a missing or null sound_serie yields an empty
                // list, never null.
                List<SensorDataChart> chartData = new ArrayList<>();
                if(chartData_Db != null) {
                    int m = chartData_Db.length();
                    JSONObject jo;
                    for (int j = 0; j < m; j++) {
                        // A non-object entry throws here and discards the whole sensor, not just
                        // that point.
                        jo = chartData_Db.getJSONObject(j);
                        // Each point keeps its value and date as strings, each null when absent.
                        String soundDB = (jo.has(P_CHART_DATA_DB) && !jo.isNull(P_CHART_DATA_DB) ? jo.getString(P_CHART_DATA_DB) : null);
                        String soundDate = (jo.has(P_CHART_DATA_DATE) && !jo.isNull(P_CHART_DATA_DATE) ? jo.getString(P_CHART_DATA_DATE) : null);
                        SensorDataChart sdc = new SensorDataChart(soundDB, soundDate);
                        chartData.add(sdc);
                    }
                }

                // Arguments follow the constructor's order, with max before min and the gases in a
                // different order from how they were read; all but the last are Strings, so a
                // swapped pair still compiles.
                sensor = new SensorGreenTic(
                        currentSound,
                        currentSoundDate,
                        maxSound,
                        maxSoundDate,
                        minSound,
                        minSoundDate,
                        nitrogenOxide,
                        nitrogenOxideUnit,
                        ozone,
                        ozoneUnit,
                        particles,
                        particlesUnit,
                        soundUnit,
                        sulfureOxide,
                        sulfureOxideUnit,
                        chartData
                );
            }

            // return
            return  sensor;
        } catch (Exception e) {
            // Errors are printed and not rethrown; execution falls through to the final null.
            e.printStackTrace();
        }

        return null;
    }

}
