/*
 * Syncs stored gas types from a response with a "modified" array of type objects and a "deleted"
 * array of ids. Every modified object becomes a GasType whose absent or null fields are null, and
 * all are stored in one call. The deleted ids are then joined with commas and removed in one call.
 * Any exception, including a missing array, is printed and swallowed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for the gas types JSON response.
 * @see com.norrato.smartappcity.gas_stations.models.GasType
 */
public class GasTypesParser {
    //Gas Types Parameters
    static final String P_ID = "id";
    static final String P_ID_MIET = "id_miet";
    static final String P_NAME = "name";
    static final String P_TAG = "tag";
    static final String P_TYPE = "type";
    static final String P_COLOR_CODE = "color_code";
    //Gas Types Arrays
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Both arrays are required; a missing one throws into the catch after any earlier writes.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            JSONArray array_modified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int length_modified = array_modified.length();
            ArrayList<GasType> gasTypes = new ArrayList<>();
            GasType gasType;
            for (int x = 0; x < length_modified; x++) {
                JSONObject object_gas_types = array_modified.getJSONObject(x);
                // has() plus isNull() treats a missing key and a JSON null the same, giving null.
                String id = object_gas_types.has(P_ID) && !object_gas_types.isNull(P_ID) ? object_gas_types.getString(P_ID) : null;
                String id_miet = object_gas_types.has(P_ID_MIET) && !object_gas_types.isNull(P_ID_MIET) ? object_gas_types.getString(P_ID_MIET) : null;
                String name = object_gas_types.has(P_NAME) && !object_gas_types.isNull(P_NAME) ? object_gas_types.getString(P_NAME) : null;
                String tag = object_gas_types.has(P_TAG) && !object_gas_types.isNull(P_TAG) ? object_gas_types.getString(P_TAG) : null;
                String type = object_gas_types.has(P_TYPE) && !object_gas_types.isNull(P_TYPE) ? object_gas_types.getString(P_TYPE) : null;
                String color_code = object_gas_types.has(P_COLOR_CODE) && !object_gas_types.isNull(P_COLOR_CODE) ? object_gas_types.getString(P_COLOR_CODE) : null;
                gasType = new GasType(id, id_miet, name, tag, type, color_code);
                gasTypes.add(gasType);
            }
            // Called even when the list is empty, unlike the external link parser, which skips an
            // empty batch.
            databaseHelper.addGasTypes(gasTypes);
            //Delete Deleted Gas Types in App
            JSONArray array_deleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int length_deleted = array_deleted.length();
            // For example, ["2","5"] builds "2,5," here.
            String ids_deleted = "";
            for (int x = 0; x < length_deleted; x++) {
                ids_deleted += array_deleted.getString(x) + ",";
            }
            if (!TextUtils.isEmpty(ids_deleted)){
                // Trimming at the last comma gives "2,5". An empty array leaves "", so the delete
                // call is skipped.
                ids_deleted = ids_deleted.substring(0, ids_deleted.lastIndexOf(","));
                databaseHelper.deleteVariousGasType(ids_deleted);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
