/*
 * Applies a sync response to local storage. Each entry of the "modified" array becomes an
 * Object3D. Any nested place is parsed and saved first through MyApplication.db. The collected
 * objects are then handed to DatabaseHelper.addObject3Ds in one batch, and each id in the
 * "deleted" array is removed. Any exception is only logged, so writes done before the failure stay
 * in place.
 */
package com.norrato.smartappcity.objects_3d.parser;

import android.content.Context;
import android.util.Log;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.parser.PlacesParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.objects_3d.models.Object3D;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Object3DParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_PLACE_ID = "place_id";
    static final String P_DESCRIPTION = "description";
    static final String P_URL_PLAYER = "url_player";
    static final String P_ACTIVE = "active";
    static final String P_PLACE = "place";

    /**
     * Both arrays must be present. A missing "modified" key throws before anything is stored. A
     * missing "deleted" key throws only after the batch was added, so no deletions run.
     */
    public static void parser(Context context, JSONObject response) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);

            JSONArray modified = response.getJSONArray(P_ARRAY_MODIFIED);
            int len_modified = modified.length();
            ArrayList<Object3D> list_3d_objects = new ArrayList<>();
            for (int i = 0; i < len_modified; i++) {
                JSONObject element = modified.getJSONObject(i);

                // An absent key and a JSON null both yield Java null instead of throwing, so
                // entries may omit any of these fields.
                String object_3d_id = (element.has(P_ID) && !element.isNull(P_ID)) ? element.getString(P_ID) : null;
                String name = (element.has(P_NAME) && !element.isNull(P_NAME)) ? element.getString(P_NAME) : null;
                String description = (element.has(P_DESCRIPTION) && !element.isNull(P_DESCRIPTION)) ? element.getString(P_DESCRIPTION) : null;
                String url_player = (element.has(P_URL_PLAYER) && !element.isNull(P_URL_PLAYER)) ? element.getString(P_URL_PLAYER) : null;
                String place_id = (element.has(P_PLACE_ID) && !element.isNull(P_PLACE_ID)) ? element.getString(P_PLACE_ID) : null;
                // Becomes 1 only when the key exists, is not null and reads as true; a missing,
                // null or false value gives 0.
                int active = (element.has(P_ACTIVE) && !element.isNull(P_ACTIVE) && element.getBoolean(P_ACTIVE)) ? 1 : 0;

                JSONObject place = (element.has(P_PLACE) && !element.isNull(P_PLACE)) ? element.getJSONObject(P_PLACE) : null;

                // Save data place
                if (place != null) {
                    // The place is stored through MyApplication.db rather than the helper obtained
                    // above; if parsePlaceMainData returns null, no place is saved and the object
                    // is still built.
                    Place place_obj = PlacesParser.parsePlaceMainData(place);
                    if (place_obj != null) MyApplication.db.addPlace(place_obj);
                }

                Object3D object3D = new Object3D(object_3d_id, place_id, name, description, url_player, active);
                list_3d_objects.add(object3D);
            }
            // The helper is not called for an empty "modified" array.
            if (list_3d_objects.size() > 0) helper.addObject3Ds(list_3d_objects);


            JSONArray deleted_modified = response.getJSONArray(P_ARRAY_DELETED);
            int len_deleted = deleted_modified.length();
            for (int i = 0; i < len_deleted; i++) {
                // Each deleted entry is read as a string id and removed on its own, one call per
                // id.
                String item_id = deleted_modified.getString(i);
                helper.deleteObject3D(item_id);
            }

        } catch (Exception err) {
            Log.e("Object3DParser Start", "---------------------");
            err.printStackTrace();
            Log.e("Object3DParser End", "---------------------");
        }
    }
}
