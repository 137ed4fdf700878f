/*
 * Stores tourist route types from a sync payload when "success" is true. Each "modified" object
 * becomes a TouristRouteType, two fixed types are appended, and the list is saved in one call.
 * Each non-empty id in "deleted" is then parsed as an integer and removed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.tourist_routes.models.TouristRouteType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TouristRoutesTypesParser {

    // Constantes
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_SUCCESS = "success";
    static final String P_ID = "id";
    static final String P_TYPE = "type";

    // Metodos
    public static void parser(Context context, JSONObject json) {
        ArrayList<TouristRouteType> touristRouteTypes = new ArrayList<TouristRouteType>();

        try {
            if (json.getBoolean(P_SUCCESS)) {
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

                JSONArray array = json.getJSONArray(P_ARRAY_MODIFIED);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // id stays null when absent or JSON null, while getInt throws on a value that
                    // is not numeric.
                    Integer id = (jsonObject.has(P_ID) && !jsonObject.isNull(P_ID)) ? jsonObject.getInt(P_ID)
                            : null;

                    String type = (jsonObject.has(P_TYPE) && !jsonObject.isNull(P_TYPE)) ? jsonObject.getString(P_TYPE)
                            : null;

                    touristRouteTypes.add(new TouristRouteType(id, type));
                }
                // These two entries are added on every successful sync, even when "modified" is
                // empty, so they are always part of the saved list.
                touristRouteTypes.add(new TouristRouteType(-1, "INCOMPLETA"));
                touristRouteTypes.add(new TouristRouteType(3, "ENVIADA"));
                databaseHelper.addTouristRouteTypes(touristRouteTypes);

                JSONArray deletedArray = json.getJSONArray(P_ARRAY_DELETED);
                for (int i = 0; i < deletedArray.length(); i++) {
                    // Empty ids are skipped; a non-numeric id makes parseInt throw, which ends the
                    // remaining deletes.
                    String idToDelete = deletedArray.getString(i);
                    if (!TextUtils.isEmpty(idToDelete))
                        databaseHelper.deleteTouristRouteType(Integer.parseInt(idToDelete));
                }
            }
        } catch (Exception e) {
            // Only printed; types saved and ids deleted before the failure stay as they are.
            e.printStackTrace();
        }


    }
}
