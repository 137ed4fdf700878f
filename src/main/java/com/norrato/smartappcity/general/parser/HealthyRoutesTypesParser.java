/*
 * Syncs walk route types from a server response into the local database when its success flag is
 * true. Types from the modified array, followed by two fixed entries with ids -1 and 3, are saved
 * in one call. Ids from the deleted array are then removed in one call as a comma-separated list.
 * Any exception is caught and printed, which stops the rest.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.paseos_saludables.models.RouteType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthyRoutesTypesParser {
    static final String P_SUCCESS = "success";
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "walk_type_id";
    static final String P_TYPE = "type";

    public static void parser(Context context, JSONObject jsonObject){
        ArrayList<RouteType> routeTypeArrayList = new ArrayList<>();

        try {
            if (jsonObject.getBoolean(P_SUCCESS)){
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
                JSONArray dataJSONArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                JSONObject dataJSONObject;

                int i1 = dataJSONArray.length();
                for (int i = 0; i < i1; i++) {

                    dataJSONObject = dataJSONArray.getJSONObject(i);

                    // A missing or null id or type gives null, which is passed on to RouteType as
                    // is.
                    Integer id = (!dataJSONObject.has(P_ID) || dataJSONObject.isNull(P_ID)) ? null : dataJSONObject.getInt(P_ID);
                    String type = (!dataJSONObject.has(P_TYPE) || dataJSONObject.isNull(P_TYPE)) ? null : dataJSONObject.getString(P_TYPE);

                    routeTypeArrayList.add(new RouteType(id, type));
                }

                // Both fixed entries are appended on every successful call, even when modified is
                // empty, so they are written again with each sync.
                routeTypeArrayList.add(new RouteType(-1, "INCOMPLETA"));

                routeTypeArrayList.add(new RouteType(3, "ENVIADA"));

                databaseHelper.addHealthyRouteTypes(routeTypeArrayList);

                // Deletes run after the save, so an id in the deleted array removes its row even
                // if it was just written, fixed entries included.
                dataJSONArray = jsonObject.getJSONArray(P_ARRAY_DELETED);

                i1 = dataJSONArray.length();

                String ids = "";

                for (int i = 0; i < i1; i++) {

                    ids += dataJSONArray.getString(i) + ",";
                }

                // An empty deleted array skips the call; otherwise the trailing comma is trimmed,
                // so "5,6," becomes "5,6".
                if (!TextUtils.isEmpty(ids)){
                    databaseHelper.deleteVariousHealthyRouteType(ids.substring(0, ids.lastIndexOf(",")));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
