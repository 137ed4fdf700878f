/*
 * Applies an info-text sync response to the local database. Each object of the modified array is
 * upserted one at a time, with a check on whether its id is already stored to choose update or
 * insert. Ids from the deleted array are then removed in a single call as a comma-separated list.
 * No success flag is read, and the single catch only prints, so a missing modified or deleted key
 * stops the work and leaves rows written before it in place.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.InfoData;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoDataParser {

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_DESCRIPTION = "description";
    static final String P_LANGUAGE_ID = "language_id";
    static final String P_CONTROLLER_TYPE_ID = "controller_type_id";

    public static void parser(Context context, JSONObject jsonObject) {
        try {
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

                JSONArray infoJSONArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                JSONObject dataJSONObject;

                int i = infoJSONArray.length();
                for (int o = 0; o < i; o++) {

                    dataJSONObject = infoJSONArray.getJSONObject(o);

                    String id = (!dataJSONObject.has(P_ID) || dataJSONObject.isNull(P_ID)) ? null : dataJSONObject.getString(P_ID);
                    String description = (!dataJSONObject.has(P_DESCRIPTION) || dataJSONObject.isNull(P_DESCRIPTION)) ? null : dataJSONObject.getString(P_DESCRIPTION);
                    String language_id = (!dataJSONObject.has(P_LANGUAGE_ID) || dataJSONObject.isNull(P_LANGUAGE_ID)) ? null : dataJSONObject.getString(P_LANGUAGE_ID);
                    String controller_type_id = (!dataJSONObject.has(P_CONTROLLER_TYPE_ID) || dataJSONObject.isNull(P_CONTROLLER_TYPE_ID)) ? null : dataJSONObject.getString(P_CONTROLLER_TYPE_ID);

                    InfoData data = new InfoData(id, description, language_id, controller_type_id);

                    // The existence check and the write are separate calls for each row, so each
                    // entry costs a lookup plus one write; a null id is passed to the check
                    // unchanged.
                    if (databaseHelper.existeInfo(id)) databaseHelper.updateInfo(data);
                    else databaseHelper.addInfo(data);
                }

                // Deletes follow the upserts, so an id present in both arrays ends up removed.
                infoJSONArray  = jsonObject.getJSONArray(P_ARRAY_DELETED);

                i = infoJSONArray.length();

                String ids = "";

                for (int o = 0; o < i; o++) {

                    ids += infoJSONArray.getString(o) + ",";
                }

                // The trailing comma is cut off, so ["2","5"] becomes "2,5"; an empty array skips
                // the call.
                if (!TextUtils.isEmpty(ids)){
                    databaseHelper.deleteVariousInfo(ids.substring(0, ids.lastIndexOf(",")));
                }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
