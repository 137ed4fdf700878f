/*
 * Turns a lighting and sensor-count response into one IntelligentSensor object for the caller,
 * without touching the database. Only the first object of the modified array is read: its radar
 * and camera counts with their dates, and its illumination series. Each entry of the series
 * becomes a Luminaria with an on flag derived from its intensity. The method returns null when
 * success is false, when modified is empty, or when any exception is thrown while parsing.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.iluminacion_inteligente.model.IntelligentSensor;
import com.norrato.smartappcity.iluminacion_inteligente.model.Luminaria;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IlluminationSensorsParser {
    /**
     * Top-level and per-entry JSON keys: the count and date keys sit in the first modified object,
     * and the id through date keys sit in each entry of its illumination series.
     */
    static final String P_SUCCESS = "success";
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_COUNT_RADARS = "cont_radares";
    static final String P_COUNT_RADARS_DATE = "date_radares";
    static final String P_COUNT_CAMERAS = "cont_camaras";
    static final String P_COUNT_CAMERAS_DATE = "date_camaras";
    static final String P_ILLUMINATION_DATA = "iluminacion_serie";

    static final String P_ILLUMINATION_ID = "id";
    static final String P_ILLUMINATION_GROUP = "grupo";
    static final String P_ILLUMINATION_INTENSITY = "intensidad";
    static final String P_ILLUMINATION_CURRENT = "corriente";
    static final String P_ILLUMINATION_DATE = "date";

    /**
     * Callers must handle a null result, since every path except a fully parsed first entry ends
     * at the final return null.
     */
    public static IntelligentSensor parser(Context context, JSONObject jsonObject){

        try {
            if (jsonObject.getBoolean(P_SUCCESS)){
                /** Modified **/
                JSONArray dataJSONArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                JSONObject dataJSONObject;

                // Entries after index 0 are ignored, and an empty array falls through to return
                // null.
                if (dataJSONArray.length() > 0){
                    dataJSONObject = dataJSONArray.getJSONObject(0);

                    // Counts and dates are kept as strings, with null for a missing or JSON null
                    // key.
                    String cont_radares = (!dataJSONObject.has(P_COUNT_RADARS) || dataJSONObject.isNull(P_COUNT_RADARS)) ? null : dataJSONObject.getString(P_COUNT_RADARS);
                    String date_radares = (!dataJSONObject.has(P_COUNT_RADARS_DATE) || dataJSONObject.isNull(P_COUNT_RADARS_DATE)) ? null : dataJSONObject.getString(P_COUNT_RADARS_DATE);

                    String cont_camaras = (!dataJSONObject.has(P_COUNT_CAMERAS) || dataJSONObject.isNull(P_COUNT_CAMERAS)) ? null : dataJSONObject.getString(P_COUNT_CAMERAS);
                    String date_camaras = (!dataJSONObject.has(P_COUNT_CAMERAS_DATE) || dataJSONObject.isNull(P_COUNT_CAMERAS_DATE)) ? null : dataJSONObject.getString(P_COUNT_CAMERAS_DATE);

                    // A missing or null series becomes an empty JSONArray, so the loop runs zero
                    // times and the sensor gets an empty luminaria list rather than null.
                    JSONArray dataIllumination = (!dataJSONObject.has(P_ILLUMINATION_DATA) || dataJSONObject.isNull(P_ILLUMINATION_DATA)) ? new JSONArray() : dataJSONObject.getJSONArray(P_ILLUMINATION_DATA);
                    JSONObject dataIlluminationObject;

                    ArrayList<Luminaria> luminariaArrayList = new ArrayList<>();
                    if (dataIllumination != null){
                        int i = dataIllumination.length();

                        String group_id, group, intensity, current, date;
                        boolean on;

                        for (int k = 0; k < i ; k++){

                            dataIlluminationObject = dataIllumination.getJSONObject(k);

                            group_id = (!dataIlluminationObject.has(P_ILLUMINATION_ID) || dataIlluminationObject.isNull(P_ILLUMINATION_ID)) ? null : dataIlluminationObject.getString(P_ILLUMINATION_ID);
                            group = (!dataIlluminationObject.has(P_ILLUMINATION_GROUP) || dataIlluminationObject.isNull(P_ILLUMINATION_GROUP)) ? null : dataIlluminationObject.getString(P_ILLUMINATION_GROUP);
                            intensity = (!dataIlluminationObject.has(P_ILLUMINATION_INTENSITY) || dataIlluminationObject.isNull(P_ILLUMINATION_INTENSITY)) ? null : dataIlluminationObject.getString(P_ILLUMINATION_INTENSITY);
                            current = (!dataIlluminationObject.has(P_ILLUMINATION_CURRENT) || dataIlluminationObject.isNull(P_ILLUMINATION_CURRENT)) ? null :dataIlluminationObject.getString(P_ILLUMINATION_CURRENT);
                            // An intensity of exactly "-1" marks the group as off, and any other
                            // value, "0" included, counts as on. A missing or null intensity
                            // counts as off.
                            on = (intensity != null && intensity.compareTo("-1") != 0);
                            date = (!dataIlluminationObject.has(P_ILLUMINATION_DATE) || dataIlluminationObject.isNull(P_ILLUMINATION_DATE)) ? null : dataIlluminationObject.getString(P_ILLUMINATION_DATE);

                            // The on flag is an exact text comparison, so an intensity written as
                            // "-1.0" or " -1" counts as on.
                            Luminaria luminaria = new Luminaria(group_id, group, intensity, current, on, date);
                            luminariaArrayList.add(luminaria);
                        }
                    }

                    // The constructor takes the camera count and date before the radar ones, the
                    // reverse of the order they were read in.
                    IntelligentSensor intelligentSensor = new IntelligentSensor(cont_camaras, date_camaras, cont_radares, date_radares, luminariaArrayList);

                    return intelligentSensor;
                }
            }
        }catch (Exception e){
            // A failure anywhere, such as a series entry that is not an object, discards
            // everything parsed so far and leads to the null return.
            e.printStackTrace();
        }

        return null;
    }
}
