/*
 * Applies a sync payload of commerce events. Each object in "modified" is read into a CommEvents,
 * and its links to commerces are written one by one as they are met. The collected events are
 * stored in one addCommEvents call after the loop, and the ids in "deleted" are then joined with
 * commas and removed in one call. Because links are written inside the loop and events only
 * afterwards, an exception on a later event leaves the links of earlier events stored without
 * their events. All failures are caught and printed at the end of the method.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommEventsParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_TITLE = "title";
    /**
     * Unlike every other per-event key here, this one is read without a has check. An event
     * without it throws, and that ends the whole run.
     */
    static final String P_COMMERCE = "comm_comerces";
    static final String P_PUBLICATION_DATE = "publication_date";
    static final String P_TEXT = "text";
    static final String P_VALIDATION_CODE = "validation_code";
    static final String P_USES = "uses";
    static final String P_PLACE = "address";
    static final String P_LAT = "lat";
    static final String P_LNG = "lng";
    static final String P_URL = "url";
    static final String P_URL_IMAGE = "url_image";
    static final String P_CONDITIONS = "conditions";
    static final String P_USE_DESCRIPTION = "use_description";
    static final String P_VISIBLE = "visible";
    static final String P_START_AT = "start_at";
    static final String P_FINISH_AT = "finish_at";
    static final String P_USE_START_AT = "use_start_at";
    static final String P_USE_FINISH_AT = "use_finish_at";
    static final String P_HIGHLIGHT = "highlight";
    /**
     * The constructor call below does not carry this value, so it is set on the built object
     * afterwards.
     */
    static final String P_APPLICATION_MENU_ENTRY_ID = "application_menu_entry_id";

    public static void parser(Context context, JSONObject jCommEvents) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);

            JSONArray jModified = jCommEvents.getJSONArray(P_ARRAY_MODIFIED);
            int количество = jModified.length();
            ArrayList<CommEvents> array_events = new ArrayList<>();
            for (int i = 0; i < количество; i++) {
                JSONObject jEvent = jModified.getJSONObject(i);

                Integer visible = 0;
                // All of these stay null when absent or JSON null. Dates, coordinates and the
                // highlight value are kept as the strings getString returns.
                String id = null, title = null, text = null, publication_date = null, validation_code = null, uses = null,
                        address = null, url_image = null, lat = null, lng = null, url = null, conditions = null,
                        use_description = null, start_at = null, finish_at = null, use_start_at = null, use_finish_at = null, highlight = null;
                String application_menu_entry_id = null;

                if (jEvent.has(P_ID) && !jEvent.isNull(P_ID))
                    id = jEvent.getString(P_ID);

                if (jEvent.has(P_TITLE) && !jEvent.isNull(P_TITLE))
                    title = jEvent.getString(P_TITLE);

                if (jEvent.has(P_APPLICATION_MENU_ENTRY_ID) && !jEvent.isNull(P_APPLICATION_MENU_ENTRY_ID))
                    application_menu_entry_id = jEvent.getString(P_APPLICATION_MENU_ENTRY_ID);

                if (jEvent.has(P_TEXT) && !jEvent.isNull(P_TEXT))
                    text = jEvent.getString(P_TEXT);

                if (jEvent.has(P_VALIDATION_CODE) && !jEvent.isNull(P_VALIDATION_CODE))
                    validation_code = jEvent.getString(P_VALIDATION_CODE);

                if (jEvent.has(P_USES) && !jEvent.isNull(P_USES))
                    uses = jEvent.getString(P_USES);

                if (jEvent.has(P_URL_IMAGE) && !jEvent.isNull(P_URL_IMAGE))
                    url_image = jEvent.getString(P_URL_IMAGE);

                if (jEvent.has(P_CONDITIONS) && !jEvent.isNull(P_CONDITIONS))
                    conditions = jEvent.getString(P_CONDITIONS);

                if (jEvent.has(P_USE_DESCRIPTION) && !jEvent.isNull(P_USE_DESCRIPTION))
                    use_description = jEvent.getString(P_USE_DESCRIPTION);

                // Stored as 1 or 0, or 0 when absent. An unreadable value throws and ends the
                // run.
                if (jEvent.has(P_VISIBLE) && !jEvent.isNull(P_VISIBLE)) {
                    if (jEvent.getBoolean(P_VISIBLE))
                        visible = 1;
                    else
                        visible = 0;
                }

                if (jEvent.has(P_START_AT) && !jEvent.isNull(P_START_AT))
                    start_at = jEvent.getString(P_START_AT);

                if (jEvent.has(P_FINISH_AT) && !jEvent.isNull(P_FINISH_AT))
                    finish_at = jEvent.getString(P_FINISH_AT);

                if (jEvent.has(P_USE_START_AT) && !jEvent.isNull(P_USE_START_AT))
                    use_start_at = jEvent.getString(P_USE_START_AT);

                if (jEvent.has(P_USE_FINISH_AT) && !jEvent.isNull(P_USE_FINISH_AT))
                    use_finish_at = jEvent.getString(P_USE_FINISH_AT);

                if (jEvent.has(P_PUBLICATION_DATE) && !jEvent.isNull(P_PUBLICATION_DATE))
                    publication_date = jEvent.getString(P_PUBLICATION_DATE);

                if (jEvent.has(P_PLACE) && !jEvent.isNull(P_PLACE))
                    address = jEvent.getString(P_PLACE);

                if (jEvent.has(P_URL) && !jEvent.isNull(P_URL))
                    url = jEvent.getString(P_URL);

                if (jEvent.has(P_LAT) && !jEvent.isNull(P_LAT))
                    lat = jEvent.getString(P_LAT);

                if (jEvent.has(P_LNG) && !jEvent.isNull(P_LNG))
                    lng = jEvent.getString(P_LNG);

                if (jEvent.has(P_HIGHLIGHT) && !jEvent.isNull(P_HIGHLIGHT))
                    highlight = jEvent.getString(P_HIGHLIGHT);

                // The commerce list is required: a missing or null array throws here, after this
                // event's fields were read but before anything was written for it.
                JSONArray array_comm = jEvent.getJSONArray(P_COMMERCE);
                int количество_comm = array_comm.length();
                // comm_id stays "" unless the event names exactly one commerce. ["12"] gives "12",
                // while [] or ["12","15"] give "". A link call is still made for every entry.
                String comm_id = "";
                for (int j = 0; j < количество_comm; j++) {
                    String comm = array_comm.getString(j);
                    if (количество_comm == 1)
                        comm_id = comm;

                    // An existing pair goes through updateEventToCommerce and a new one through
                    // addEventToCommerce. Both receive the event id, which is null when the event
                    // has none.
                    if (db.existeEventToCommerce(comm, id))
                        db.updateEventToCommerce(comm, id);
                    else
                        db.addEventToCommerce(comm, id);

                }

                CommEvents data = new CommEvents(id, title, text, publication_date,
                        validation_code, uses, address, url_image, url, lat, lng, conditions,
                        use_description, visible, start_at, finish_at, use_start_at,
                        use_finish_at, comm_id, highlight);
                // Set after construction because the positional constructor call above does not
                // include it.
                data.application_menu_entry_id = application_menu_entry_id;
                array_events.add(data);
            }
            // One batch for all events of the payload, made even when the list is empty.
            db.addCommEvents(array_events);


            JSONArray jDeleted = jCommEvents.getJSONArray(P_ARRAY_DELETED);
            количество = jDeleted.length();
            // Ids are joined with a trailing comma that is cut before the call: ["5","6"] passes
            // "5,6". An empty array skips the call.
            String str = "";
            for (int i = 0; i < количество; i++) {
                str += jDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(str))
                db.deleteVariousCommEvent(str.substring(0, str.lastIndexOf(",")));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
