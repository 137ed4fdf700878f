/*
 * Syncs pharmacies and their opening schedules from a payload with "modified" and "deleted"
 * arrays. Each modified pharmacy is written at once, by update when the helper reports that it
 * exists and by insert otherwise. Schedules from all modified pharmacies are gathered in one list
 * and replaced in a single step after the loop, and the deleted IDs are removed last. An exception
 * stops the remaining steps, while pharmacies written before it stay written.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PharmaciesParser {

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_ADDRESS = "address";
    static final String P_LAT = "lat";
    static final String P_LNG = "lng";
    static final String P_PHONE = "phone";
    static final String P_PH_SCHEDULES = "schedules";

    /**
     * Keys of each schedule object inside a pharmacy's "schedules" array.
     */
    static final String P_PH_SCHEDULES_DATE = "date";
    static final String P_PH_SCHEDULES_OPEN = "open";

    public static void parser(Context context, JSONObject json) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

            // Verifico los datos en la PHARMACIES
            JSONArray jsonArrayModified = json.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = jsonArrayModified.length();
            ArrayList<PharmacySchedule> schedules = new ArrayList<>();
            // Collects every modified pharmacy ID, including those that send no schedules, for the
            // schedule clearing call below.
            ArrayList<String> ids_modified = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jObject = jsonArrayModified.getJSONObject(i);
                String id = null;
                String name = null;
                String address = null;
                String lat = null;
                String lng = null;
                String phone = null;


                if (jObject.has(P_ID) && !jObject.isNull(P_ID))
                    id = jObject.getString(P_ID);

                if (jObject.has(P_NAME) && !jObject.isNull(P_NAME))
                    name = jObject.getString(P_NAME);

                if (jObject.has(P_ADDRESS) && !jObject.isNull(P_ADDRESS))
                    address = jObject.getString(P_ADDRESS);

                if (jObject.has(P_LAT) && !jObject.isNull(P_LAT))
                    lat = jObject.getString(P_LAT);

                if (jObject.has(P_LNG) && !jObject.isNull(P_LNG))
                    lng = jObject.getString(P_LNG);

                if (jObject.has(P_PHONE) && !jObject.isNull(P_PHONE))
                    phone = jObject.getString(P_PHONE);

                Pharmacy pharmacy = new Pharmacy(id, name, address, lat, lng, phone);

                // This per-pharmacy upsert writes inside the loop, one pharmacy at a time.
                if (dbHelper.existePharmacy(id)) {
                    dbHelper.updatePharmacy(pharmacy);
                } else {
                    dbHelper.addPharmacy(pharmacy);
                }
                ids_modified.add(id);

                // Horarios de la farmacia
                JSONArray jsonArrayschedule = new JSONArray();
                if (jObject.has(P_PH_SCHEDULES) && !jObject.isNull(P_PH_SCHEDULES))
                    jsonArrayschedule = jObject.getJSONArray(P_PH_SCHEDULES);

                int lengthschedule = jsonArrayschedule.length();
                for (int j = 0; j < lengthschedule; j++) {
                    JSONObject jObjectPxSched = jsonArrayschedule.getJSONObject(j);

                    String date = null;
                    int open = 0;

                    if (jObjectPxSched.has(P_PH_SCHEDULES_DATE) && !jObjectPxSched.isNull(P_PH_SCHEDULES_DATE))
                        date = jObjectPxSched.getString(P_PH_SCHEDULES_DATE);

                    // Read as an integer; only 1 counts as open when the schedule is built, so 0,
                    // 2 or a missing key all give closed.
                    if (jObjectPxSched.has(P_PH_SCHEDULES_OPEN) && !jObjectPxSched.isNull(P_PH_SCHEDULES_OPEN))
                        open = jObjectPxSched.getInt(P_PH_SCHEDULES_OPEN);

                    // Each schedule carries its pharmacy's id, which ties it to that pharmacy.
                    PharmacySchedule schedule = new PharmacySchedule(id, date, (open == 1));
                    schedules.add(schedule);
                }
            }

            // The whole replace step needs at least one schedule in the batch. For example, with
            // pharmacies 3 and 5 modified and only 3 sending schedules, the schedules of "3,5" are
            // cleared and those of 3 are added. If neither sends any, existing schedules are left
            // untouched.
            if (schedules.size() > 0) {
                // Borro los anteriores schedules de las farmacias modificadas
                dbHelper.deleteVariousPharmacySchedule(TextUtils.join(",", ids_modified));
                // Guardo los schedules
                dbHelper.addPharmaciesSchedule(schedules);
            }

            // Deletion runs last, after every upsert and the schedule replace.
            JSONArray jsonArrayDeleted = json.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = jsonArrayDeleted.length();
            String ids = "";
            for (int i = 0; i < lengthDeleted; i++) {
                String id = jsonArrayDeleted.getString(i);
                // Same trailing-comma join as the other parsers: ["2","6"] gives "2,6,", which is
                // trimmed to "2,6" below.
                ids += id + ",";
            }

            // No delete call is made when the deleted array is empty.
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.lastIndexOf(","));
                // Borro los registros que fueron eliminados
                dbHelper.deleteVariousPharmacy(ids);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
