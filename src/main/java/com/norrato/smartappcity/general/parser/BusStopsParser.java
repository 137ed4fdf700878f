/*
 * Applies a sync payload of bus stops. Every object in "modified" becomes a BusStop, and the whole
 * list is passed to addBusStops in one call. The ids in "deleted" are then joined and removed in
 * one call. Nothing is deleted before the insert. Any exception, including a missing top-level
 * array, is caught and printed and ends the run at that point.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusStopsParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_STOP_CODE = "stop_code";
    static final String P_SMALL_TEXT = "small_text";
    static final String P_BIG_TEXT = "big_text";
    static final String P_LATITUDE = "latitude";
    static final String P_LONGITUDE = "longitude";
    static final String P_VISIBLE = "visible";


    public static void parser(Context context, JSONObject jBusStops) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);
            ArrayList<BusStop> array_bus_stops = new ArrayList<>();

            JSONArray jModified = jBusStops.getJSONArray(P_ARRAY_MODIFIED);
            int количество = jModified.length();
            for (int i = 0; i < количество; i++) {
                JSONObject jBusStop = jModified.getJSONObject(i);

                // Fields stay null when absent or JSON null. Coordinates are kept as text, so
                // numeric latitude and longitude values are passed on in their string form.
                String id = null, stop_code = null, small_text = null, big_text = null, latitude = null, longitude = null;
                Integer visible = 0;

                if (jBusStop.has(P_ID) && !jBusStop.isNull(P_ID))
                    id = jBusStop.getString(P_ID);

                if (jBusStop.has(P_STOP_CODE) && !jBusStop.isNull(P_STOP_CODE))
                    stop_code = jBusStop.getString(P_STOP_CODE);

                if (jBusStop.has(P_SMALL_TEXT) && !jBusStop.isNull(P_SMALL_TEXT))
                    small_text = jBusStop.getString(P_SMALL_TEXT);

                if (jBusStop.has(P_BIG_TEXT) && !jBusStop.isNull(P_BIG_TEXT))
                    big_text = jBusStop.getString(P_BIG_TEXT);

                if (jBusStop.has(P_LATITUDE) && !jBusStop.isNull(P_LATITUDE))
                    latitude = jBusStop.getString(P_LATITUDE);

                if (jBusStop.has(P_LONGITUDE) && !jBusStop.isNull(P_LONGITUDE))
                    longitude = jBusStop.getString(P_LONGITUDE);

                // Stored as 1 or 0, or 0 when absent. An unreadable value throws and ends the
                // run.
                if (jBusStop.has(P_VISIBLE) && !jBusStop.isNull(P_VISIBLE)) {
                    if (jBusStop.getBoolean(P_VISIBLE))
                        visible = 1;
                    else
                        visible = 0;
                }

                array_bus_stops.add(new BusStop(id, stop_code, small_text, big_text, latitude, longitude, visible));
            }
            Log.e("busstops", array_bus_stops.size() + "-");
            // Called even when the list is empty, and before "deleted" is read, so a payload
            // without "deleted" still stores its stops.
            db.addBusStops(array_bus_stops);

            JSONArray jDeleted = jBusStops.getJSONArray(P_ARRAY_DELETED);
            количество = jDeleted.length();
            // Joined with a trailing comma that is then cut: ["7"] builds "7," and passes "7". No
            // ids means an empty str and no delete call.
            String str = "";
            for (int i = 0; i < количество; i++) {
                str += jDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(str))
                db.deleteVariousBusStop(str.substring(0, str.lastIndexOf(",")));

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
