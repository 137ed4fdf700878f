/*
 * Applies a bus line sync response to the database. Every entry of "modified" becomes a BusLine,
 * the whole list is saved with one addBusLines call, and the ids under "deleted" are then removed
 * in one call as a comma-separated string. No "success" flag is checked. Any exception is printed
 * and skips the remaining steps.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLinesParser {

    /* LINES PARENT */
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    /* LINES */
    static final String P_ID = "id";
    static final String P_CODE_LINE = "code_line";
    static final String P_SMALL_NAME = "small_name";
    static final String P_BIG_NAME = "big_name";
    static final String P_ORDER_LINE = "order_line";
    static final String P_COLOR_CODE = "color_code";
    static final String P_VISIBLE = "visible";

    public static void parser(Context context, JSONObject response) {

        try{

            DatabaseHelper helper = DatabaseHelper.getHelper(context);

            ArrayList<BusLine> lines = new ArrayList<>();

            JSONArray modified = response.getJSONArray(P_ARRAY_MODIFIED);
            int length = modified.length();

            for(int i = 0 ; i < length; i++){

                JSONObject object = modified.getJSONObject(i);

                // Text fields default to null when their key is absent or null; order and
                // visibility default to 0 instead.
                String id = null;
                String code_line = null;
                String small_name = null;
                String big_name = null;
                Integer order_line = 0;
                String color_code = null;
                Integer visible = 0;

                if((object.has(P_ID)) && !object.isNull(P_ID)) id = object.getString(P_ID);
                if((object.has(P_CODE_LINE)) && !object.isNull(P_CODE_LINE)) code_line = object.getString(P_CODE_LINE);
                if((object.has(P_SMALL_NAME)) && !object.isNull(P_SMALL_NAME)) small_name = object.getString(P_SMALL_NAME);
                if((object.has(P_BIG_NAME)) && !object.isNull(P_BIG_NAME)) big_name = object.getString(P_BIG_NAME);
                // The order stays 0 when the key is absent or null. A non-numeric value throws
                // and ends the parse.
                if((object.has(P_ORDER_LINE)) && !object.isNull(P_ORDER_LINE)) order_line = object.getInt(P_ORDER_LINE);
                if((object.has(P_COLOR_CODE)) && !object.isNull(P_COLOR_CODE)) color_code = object.getString(P_COLOR_CODE);
                // Visibility is stored as 1 or 0, and 0 when the key is absent or null.
                if((object.has(P_VISIBLE)) && !object.isNull(P_VISIBLE)) visible = object.getBoolean(P_VISIBLE) ? 1 : 0;

                lines.add(new BusLine(id, code_line, small_name, big_name, order_line, color_code, visible));

            }

            // Lines are saved before the deleted array is read, so a missing "deleted" key throws
            // only after they are stored.
            helper.addBusLines(lines);

            JSONArray arrayDeleted = response.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            String ids = "";

            for(int i = 0; i < lengthDeleted; i++){
                ids += arrayDeleted.getString(i) + ",";
            }

            // Example: ["2","5"] builds "2,5,", which is cut to "2,5" at the last comma; an empty
            // array makes no call.
            if(!TextUtils.isEmpty(ids)) helper.deleteVariousBusLine(ids.substring(0, ids.lastIndexOf(",")));


        }catch (Exception e){
            // Errors are only printed; nothing tells the caller that the update stopped partway.
            e.printStackTrace();
        }
    }
}
