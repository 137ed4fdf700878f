/*
 * Reads a bus line time response into BusLineTime objects and reports back through static fields
 * of TabsLineStopsFragment. The success flag there is set from the response and cleared on any
 * exception. In the default mode, the entry whose code_line matches
 * TabsLineStopsFragment.code_line, ignoring case, is left out of the list and its time goes to
 * timeThisLine; in neighbours mode every entry is listed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.bus.models.BusLineTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLineTimeParser {

    /* LINE TIME PARENT */
    static final String P_SUCCESS = "success";
    static final String P_MODIFIED = "modified";
    /* LINE TIME */
    static final String P_CODE_LINE = "code_line";
    static final String P_ID_LINE = "id_line";
    static final String P_COLOR_CODE = "color_code";
    static final String P_BIG_NAME = "big_name";
    static final String P_TIME = "time";

    /**
     * Same as the three-argument form with neighbours set to false.
     */
    public static ArrayList<BusLineTime> parser(Context context, JSONObject response){
        return parser(context, response, false);
    }

    public static ArrayList<BusLineTime> parser(Context context, JSONObject response, boolean neighbours){

        ArrayList<BusLineTime> lineTimes = new ArrayList<>();

        try{

            // Written before parsing, so the fragment sees the server's flag even when the list
            // comes back empty.
            TabsLineStopsFragment.success = response.getBoolean(P_SUCCESS);
            if(TabsLineStopsFragment.success) {

                JSONArray modified = response.getJSONArray(P_MODIFIED);
                int length = modified.length();

                for (int i = 0; i < length; i++) {

                    JSONObject object = modified.getJSONObject(i);

                    String code_line = null;
                    String id_line = null;
                    String color_code = null;
                    String big_name = null;
                    // Each field stays null when its key is absent or null.
                    String time = null;

                    if ((object.has(P_CODE_LINE)) && !object.isNull(P_CODE_LINE))
                        code_line = object.getString(P_CODE_LINE);
                    if ((object.has(P_ID_LINE)) && !object.isNull(P_ID_LINE))
                        id_line = object.getString(P_ID_LINE);
                    if ((object.has(P_COLOR_CODE)) && !object.isNull(P_COLOR_CODE))
                        color_code = object.getString(P_COLOR_CODE);
                    if ((object.has(P_BIG_NAME)) && !object.isNull(P_BIG_NAME))
                        big_name = object.getString(P_BIG_NAME);
                    if ((object.has(P_TIME)) && !object.isNull(P_TIME))
                        time = object.getString(P_TIME);


                    // In default mode an entry without code_line never matches, so it is always
                    // listed.
                    if(neighbours) lineTimes.add(new BusLineTime(code_line, id_line, color_code, big_name, time));
                    else if (code_line != null && code_line.equalsIgnoreCase(TabsLineStopsFragment.code_line))
                        TabsLineStopsFragment.timeThisLine = time;
                    else
                        lineTimes.add(new BusLineTime(code_line, id_line, color_code, big_name, time));
                }
            }

        }catch (Exception e){
            // Entries parsed before the failure stay in the returned list.
            e.printStackTrace();
            TabsLineStopsFragment.success = false;
        }

        return lineTimes;
    }

}
