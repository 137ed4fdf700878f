package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.parkings.models.ParkingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of Json in object parking_service
 */
public class ServicesParser {

    // json properties
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID= "services_id";
    static final String P_NAME= "service_name";
    static final String P_VISIBLE= "visible";

    /**
     * Upserts services from "modified", keyed by "services_id", then deletes the ids listed in
     * "deleted". Errors are printed and swallowed, and a missing "modified" array skips both
     * steps.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {

            // BD helper instance
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            // Parser of the array modified with id-items added or modified and insert in BD
            /** modified **/
            JSONArray arrayModified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = arrayModified.length();
            ArrayList<ParkingService> listModified = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jsonObjectItem = arrayModified.getJSONObject(i);
                String id = (jsonObjectItem.has(P_ID) && !jsonObjectItem.isNull(P_ID) ? jsonObjectItem.getString(P_ID) : null);
                String name = (jsonObjectItem.has(P_NAME) && !jsonObjectItem.isNull(P_NAME)? jsonObjectItem.getString(P_NAME) : null);
                // Visible has three states: null when absent or null, otherwise 1 for true and 0
                // for false. This differs from the other parsers, which fall back to 1 or 0.
                Integer visible = (jsonObjectItem.has(P_VISIBLE) && !jsonObjectItem.isNull(P_VISIBLE) ? (jsonObjectItem.getBoolean(P_VISIBLE) ? 1 : 0) : null);

                ParkingService service = new ParkingService(id, name, visible);
                listModified.add(service);
            }
            // The helper is not called when "modified" is empty.
            if (listModified.size() > 0) {
                // insert in BD
                databaseHelper.addServices(listModified);
            }

            //== NOW DELETE THE ITEMS MARKED FOR DELETION

            // Parser of the array deleted with id-items deleted and remove of BD
            /** deleted **/
            JSONArray arrayDeleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            String idsDeleted = "";
            for (int i = 0; i < lengthDeleted; i++) {
                // Ids are joined with a trailing comma that the cut below removes: ["2","5"]
                // becomes "2,5".
                idsDeleted += arrayDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(idsDeleted)) {
                // remove services by id
                databaseHelper.deleteVariousService(idsDeleted.substring(0, idsDeleted.lastIndexOf(",") ));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
