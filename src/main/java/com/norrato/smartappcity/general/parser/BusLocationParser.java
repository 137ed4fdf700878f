/*
 * Collects the last stop code of each entry in a bus location response into a list of strings, in
 * response order. It copies the response's success flag into TabsLineStopsFragment.success. On an
 * exception it clears TabsLineStopsFragment.success_stop_bus and returns whatever was collected.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLocationParser {

    /* LOCATION PARENT */
    static final String P_SUCCESS = "success";
    static final String P_MODIFIED = "modified";
    /* LOCATION */
    static final String P_LAST_STOP_CODE = "last_stop_code";

    /**
     * Same as the three-argument form with neighbours set to false.
     */
    public static ArrayList<String> parser(Context context, JSONObject response){
        return parser(context, response, false);
    }

    public static ArrayList<String> parser(Context context, JSONObject response, boolean neighbours){

        ArrayList<String> stop_codes = new ArrayList<>();

        try{

            TabsLineStopsFragment.success = response.getBoolean(P_SUCCESS);

            if(TabsLineStopsFragment.success) {

                JSONArray modified = response.getJSONArray(P_MODIFIED);
                int length = modified.length();

                for (int i = 0; i < length; i++) {

                    JSONObject object = modified.getJSONObject(i);

                    String stop_code = null;

                    if ((object.has(P_LAST_STOP_CODE)) && !object.isNull(P_LAST_STOP_CODE))
                        stop_code = object.getString(P_LAST_STOP_CODE);

                    // Added even when null, so the list holds one element per entry in the same
                    // order.
                    stop_codes.add(stop_code);
                }
            }

        }catch (Exception e){

            e.printStackTrace();
            TabsLineStopsFragment.success_stop_bus = false;

        }

        return stop_codes;
    }

}
