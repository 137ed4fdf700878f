/*
 * Stores a speed radar sync payload in the local database. Each modified entry becomes a Radar
 * whose description and speed limit come from its nested info_radars array. All radars are saved
 * in one addRadars call, and the ids in deleted are then removed together. Any exception is
 * printed and ends the run, leaving earlier writes in place.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.radars.models.Radar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadarsParser {


    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_DESCRIPTION = "description";
    static final String P_WAY = "way";
    static final String P_ADDRESS = "address";
    /**
     * The coordinate keys here are latitude and longitude, not the lat and lng used by the place
     * payload.
     */
    static final String P_LATITUDE = "latitude";
    static final String P_LONGITUDE = "longitude";
    /**
     * Nested array that holds description, speed_limit and speed_limit_unit; those three keys are
     * read only inside it, never at the radar level.
     */
    static final String P_INFO_RADARS = "info_radars";
    static final String P_SPEED_LIMIT = "speed_limit";
    static final String P_SPEED_LIMIT_UNIT = "speed_limit_unit";
    static final String P_VISIBLE = "visible";
    static final String P_ORDER = "order";


    /**
     * Needs both root arrays. Without modified nothing is stored; without deleted the radars are
     * stored but nothing is deleted.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {

            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);


            /*Elementos Actualizados*/
            JSONArray modifiedArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);

            int length = modifiedArray.length();
            ArrayList<Radar> radars = new ArrayList<>();
            for (int i = 0 ; i < length; i ++){
                JSONObject object = modifiedArray.getJSONObject(i);


                JSONArray infoRadarArray;

                String id;
                if(object.has(P_ID)  && !object.isNull(P_ID)){
                    id = object.getString(P_ID);
                }else{
                    id = null;
                }

                String name;
                if(object.has(P_NAME)  && !object.isNull(P_NAME)){
                    name = object.getString(P_NAME);
                }else{
                    name = null;
                }

                String address;
                if(object.has(P_ADDRESS)  && !object.isNull(P_ADDRESS)){
                    address = object.getString(P_ADDRESS);
                }else{
                    address = null;
                }


                String way;
                if(object.has(P_WAY)  && !object.isNull(P_WAY)){
                    way = object.getString(P_WAY);
                }else{
                    way = null;
                }

                String latitude;
                if(object.has(P_LATITUDE)  && !object.isNull(P_LATITUDE)){
                    latitude = object.getString(P_LATITUDE);
                }else{
                    latitude = null;
                }

                String longitude;
                if(object.has(P_LONGITUDE)  && !object.isNull(P_LONGITUDE)){
                    longitude = object.getString(P_LONGITUDE);
                }else{
                    longitude = null;
                }

                // Boxed so that a missing flag, like a missing order below, is held as null until
                // the Radar is built.
                Integer visible;

                if (object.has(P_VISIBLE) && !object.isNull(P_VISIBLE)) {
                    visible = object.getBoolean(P_VISIBLE) ? 1 : 0;
                } else {
                    visible = null;
                }


                Integer order;

                if (object.has(P_ORDER) && !object.isNull(P_ORDER)) {
                    order = object.getInt(P_ORDER);
                } else {
                    order = null;
                }

                /* Info radars*/
                if(object.has(P_INFO_RADARS) && !object.isNull(P_INFO_RADARS)){
                    infoRadarArray = object.getJSONArray(P_INFO_RADARS);

                }else{
                    infoRadarArray = null;
                }

                // A missing info_radars gives zero passes, so the three values below stay empty
                // strings.
                int lengthInfoRadar = infoRadarArray != null ? infoRadarArray.length() : 0;
                String desciption = "";
                String speedLimit = "";
                String speedLimitUnit = "";
                // Each pass overwrites all three values, so with several info entries the last one
                // wins. Within an entry, an absent key yields null rather than the empty default.
                for (int j = 0; j < lengthInfoRadar; j++) {

                    JSONObject infoRadarObject = infoRadarArray.getJSONObject(j);

                    if (infoRadarObject.has(P_DESCRIPTION) && !infoRadarObject.isNull(P_DESCRIPTION)) {
                        desciption = infoRadarObject.getString(P_DESCRIPTION);
                    } else {
                        desciption = null;
                    }

                    if (infoRadarObject.has(P_SPEED_LIMIT) && !infoRadarObject.isNull(P_SPEED_LIMIT)) {
                        speedLimit = infoRadarObject.getString(P_SPEED_LIMIT);
                    } else {
                        speedLimit = null;
                    }

                    if (infoRadarObject.has(P_SPEED_LIMIT_UNIT) && !infoRadarObject.isNull(P_SPEED_LIMIT_UNIT)) {
                        speedLimitUnit = infoRadarObject.getString(P_SPEED_LIMIT_UNIT);
                    } else {
                        speedLimitUnit = null;
                    }
                }

                Radar r = new Radar(id, name, address, way, latitude, longitude, desciption, speedLimit, speedLimitUnit, visible.intValue(), order.intValue());
                radars.add(r);
            }

            // All radars are saved in one call after every entry is parsed, before any deletion.
            databaseHelper.addRadars(radars);

            /*Elementos Eliminados*/
            JSONArray deletedArray = jsonObject.getJSONArray(P_ARRAY_DELETED);
            length = deletedArray.length();
            String deleteIds = "";

            for (int i = 0 ; i < length ; i++){
                // Joins ids with a trailing comma, e.g. ["1","6"] gives "1,6,". The comma is cut
                // before the single delete call, and an empty deleted array makes no call.
                deleteIds += "" + deletedArray.getString(i) + ",";
            }

            if (!TextUtils.isEmpty(deleteIds)) {
                deleteIds = deleteIds.substring(0, deleteIds.lastIndexOf(","));
                databaseHelper.deleteVariousRadar(deleteIds);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
