/*
 * Stores emergency contacts from a server payload. Entries in "modified" become Emergency objects,
 * saved with one addEmergencies call. The ids in "deleted" are then removed in one batched call.
 * Any parse error is caught and printed, which skips every step after the one that failed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.emergencies.models.Emergency;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergenciesParser {

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_PHONE      = "phone";
    static final String P_VISIBLE = "visible";
    static final String P_ORDER_EMERGENCY   = "order_emergency";

    public static void parser(Context context, JSONObject JSONEmergencies) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            ArrayList<Emergency> listEmergencies = new ArrayList<>();
            JSONArray arrayModified = JSONEmergencies.getJSONArray(P_ARRAY_MODIFIED);
            int lengthArray = arrayModified.length();
            for (int c = 0; c < lengthArray; c++) {
                JSONObject emergencyObject = arrayModified.getJSONObject(c);

                String id = null;
                if (emergencyObject.has(P_ID) && !emergencyObject.isNull(P_ID))
                    id = emergencyObject.getString(P_ID);

                String title = null;
                if (emergencyObject.has(P_TITLE) && !emergencyObject.isNull(P_TITLE))
                    title = emergencyObject.getString(P_TITLE);

                String phone = null;
                if (emergencyObject.has(P_PHONE) && !emergencyObject.isNull(P_PHONE))
                    phone = emergencyObject.getString(P_PHONE);


                // Visible defaults to 0 when the key is absent or null; otherwise true maps to 1
                // and false to 0.
                Integer visible = 0;
                if (emergencyObject.has(P_VISIBLE) && !emergencyObject.isNull(P_VISIBLE))
                    visible = emergencyObject.getBoolean(P_VISIBLE)?1:0;

                // Sort position defaults to 0. getInt also accepts a numeric string such as "4",
                // while a non-numeric value throws and aborts the whole parse.
                Integer orderEmergency = 0;

                if (emergencyObject.has(P_ORDER_EMERGENCY) && !emergencyObject.isNull(P_ORDER_EMERGENCY))
                    orderEmergency = emergencyObject.getInt(P_ORDER_EMERGENCY);

                listEmergencies.add(new Emergency(id , title, phone,visible ,orderEmergency ));

            }
            // Saved as one batch after all entries are read, so an error in any entry means none
            // of this payload's emergencies are saved.
            helper.addEmergencies(listEmergencies);

            //region DELETED ELEMENTS
            JSONArray arrayDeleted = JSONEmergencies.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            String idsDeleted = "";
            // Builds "id1,id2," and then trims the final comma, so ["2","8"] gives "2,8". An empty
            // array skips the delete call.
            for (int c = 0; c < lengthDeleted; c++) {
                idsDeleted = idsDeleted + arrayDeleted.getString(c) + ",";
            }
            if (!TextUtils.isEmpty(idsDeleted)) {
                helper.deleteVariousEmergency(idsDeleted.substring(0, idsDeleted.lastIndexOf(",")));
            }
            //endregion DELETED ELEMENTS
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
