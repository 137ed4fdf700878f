/*
 * Applies a sync payload of virtual visits to the local database. The "modified" array is read
 * element by element into VirtualVisit objects. Any place embedded in an element is parsed and
 * stored at once, while the visits themselves are written in one batch after the loop. The
 * "deleted" array, a list of plain ids, is handled only after that batch and removes one visit per
 * id. Errors are printed, not thrown, so callers get no signal of failure.
 */
package com.norrato.smartappcity.virtual_visits.parser;

import android.content.Context;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.parser.PlacesParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.virtual_visits.models.VirtualVisit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualVisitsParser {

    //PARAMETROS JSON
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    static final String P_ID = "id";
    static final String P_PLACE_ID = "place_id";
    static final String P_TITLE = "title";
    static final String P_DESCRIPTION = "description";
    static final String P_URL_VIRTUAL_VISIT = "url_virtual_visit";
    static final String P_URL_IMAGE = "url_image";
    static final String P_ACTIVE = "active";
    static final String P_PLACE = "place";

    public static void parser(Context context, JSONObject json) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);

            //MODIFIED / ADDED
            JSONArray modified = json.getJSONArray(P_ARRAY_MODIFIED);
            int num_modified = modified.length();

            ArrayList<VirtualVisit> virtualVisits = new ArrayList<>();

            for (int i = 0; i < num_modified; i++) {
                JSONObject elemento = modified.getJSONObject(i);

                // An absent or JSON-null field becomes null instead of throwing, so a partial
                // element still produces a VirtualVisit.
                String id = elemento.has(P_ID) && !elemento.isNull(P_ID) ? elemento.getString(P_ID) : null;
                String title = elemento.has(P_TITLE) && !elemento.isNull(P_TITLE) ? elemento.getString(P_TITLE) : null;
                String place_id = elemento.has(P_PLACE_ID) && !elemento.isNull(P_PLACE_ID) ? elemento.getString(P_PLACE_ID) : null;
                String description = elemento.has(P_DESCRIPTION) && !elemento.isNull(P_DESCRIPTION) ? elemento.getString(P_DESCRIPTION) : null;
                String url_image = elemento.has(P_URL_IMAGE) && !elemento.isNull(P_URL_IMAGE) ? elemento.getString(P_URL_IMAGE) : null;
                String url_virtual_visit = elemento.has(P_URL_VIRTUAL_VISIT) && !elemento.isNull(P_URL_VIRTUAL_VISIT) ? elemento.getString(P_URL_VIRTUAL_VISIT) : null;
                // active is stored as an int: true gives 1, while false, absent or null give 0.
                int active = elemento.has(P_ACTIVE) && !elemento.isNull(P_ACTIVE) ? (elemento.getBoolean(P_ACTIVE) ? 1 : 0) : 0;
                JSONObject place = elemento.has(P_PLACE) && !elemento.isNull(P_PLACE) ? elemento.getJSONObject(P_PLACE) : null;


                if(place!=null) {
                    // A place that parses to null is skipped, but its visit is still added below.
                    Place pl = PlacesParser.parsePlaceMainData(place);
                    if(pl!=null){
                        MyApplication.db.addPlace(pl);
                    }
                }

                virtualVisits.add(new VirtualVisit(id,place_id,title,description,url_virtual_visit,url_image,active));

            }
            // With an empty "modified" array no batch write happens.
            if(virtualVisits.size()>0) {
                db.addVirtualVisits(virtualVisits);
            }

            //DELETED ONLY ID
            JSONArray deleted = json.getJSONArray(P_ARRAY_DELETED);

            int num_deleted = deleted.length();

            for (int i = 0; i < num_deleted; i++) {
                String id = deleted.getString(i);
                db.deleteVirtualVisit(id);
            }

        } catch (Exception e) {
            // Any exception ends the whole method. A missing "modified" array saves nothing. A
            // failure inside the loop comes before the batch, so no visit is saved, though places
            // stored earlier stay. A failure while deleting leaves the batch written and the
            // remaining ids undeleted.
            e.printStackTrace();
        }
    }
}
