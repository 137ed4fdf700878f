/*
 * Syncs events and their dependent records from a server payload. For each "modified" event it
 * builds an Event, then immediately writes its multimedia list, its commerce links and its
 * schedule list through the helper. The Event itself is only queued, and all events are stored
 * with one addEvents call after the loop. The "deleted" ids are passed as one comma-separated
 * string to the deletes for events, multimedia and schedules. A thrown exception is printed and
 * stops the rest, so child rows of events already parsed may be written while no Event rows are.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsParser {

    /**
     * The two top-level arrays are required. The three nested ones are optional for each event and
     * are read as empty when absent or null.
     */
    static final String  P_ARRAY_MODIFIED  = "modified" ;
    static final String  P_ARRAY_DELETED   = "deleted"  ;
    static final String  P_ARRAY_MULTIMEDIA= "multimedia";
    static final String  P_ARRAY_COMMERCES = "commerces";
    static final String  P_ARRAY_SCHEDULES = "schedules";

    static final String  P_ID                       = "id"                        ;
    /**
     * Read from each commerce object in the event's "commerces" array, not from the event itself.
     */
    static final String  P_WS_ID                    = "ws_id"                     ;
    static final String  P_PLACE_ID                 = "place_id"                  ;
    static final String  P_PLACE                    = "place"                     ;
    static final String  P_THEMATIC_ID              = "thematic_id"               ;
    static final String  P_APPLICATION_MENU_ENTRY_ID= "application_menu_entry_id" ;
    static final String  P_TITLE                    = "title"                     ;
    static final String  P_TEXT                     = "text"                      ;
    static final String  P_PUBLICATION_DATE         = "publication_date"          ;
    static final String  P_URL_IMAGE                = "url_image"                 ;
    static final String  P_LANGUAGE_ID              = "language_id"               ;
    static final String  P_LINK                     = "link"                      ;
    static final String  P_VISIBLE                  = "visible"                   ;
    static final String  P_ADDRESS                  = "address"                   ;
    static final String  P_LAT                      = "lat"                       ;
    static final String  P_LNG                      = "lng"                       ;

    /**
     * Keys read from each multimedia object.
     */
    static final String  P_URL_FILE                 = "url_file"                  ;
    static final String  P_NAME                     = "name"                      ;

    /**
     * Keys read from each schedule object.
     */
    static final String  P_START_DATE               = "start_date"                ;
    static final String  P_FINISH_DATE              = "finish_date"               ;
    static final String  P_START_TIME               = "start_time"                ;
    static final String  P_FINISH_TIME              = "finish_time"               ;
    static final String  P_START                    = "start"                     ;
    static final String  P_FINISH                   = "finish"                    ;
    static final String  P_NO_START_TIME            = "no_start_time"             ;
    static final String  P_NO_FINISH_TIME           = "no_finish_time"            ;


    /**
     * Expects a JSONObject holding "modified" and "deleted" arrays. Every write goes through the
     * one helper obtained from the context.
     */
    public static void parser(Context context , JSONObject JSONEvents){
        try{

            DatabaseHelper helper = DatabaseHelper.getHelper(context) ;

            ArrayList<Event> eventsList = new ArrayList<>() ;
            JSONArray arrayModified = JSONEvents.getJSONArray(P_ARRAY_MODIFIED);
            int lengthArray = arrayModified.length();

            // Each iteration parses one event and writes its multimedia, commerce links and
            // schedules before moving to the next. The child writes therefore follow the order of
            // the array.
            for (int c = 0; c < lengthArray; c++) {
                JSONObject eventsObject = arrayModified.getJSONObject(c);

                String event_id = null;
                // Each scalar field below follows the same pattern: a missing key or JSON null
                // leaves the Java value null, and getString turns numbers into their text form.
                if (eventsObject.has(P_ID) && !eventsObject.isNull(P_ID))
                    event_id = eventsObject.getString(P_ID);

                String ws_id = null;
                // The event's ws_id value comes from the "place_id" key. P_WS_ID is only used
                // inside the commerce objects.
                if (eventsObject.has(P_PLACE_ID) && !eventsObject.isNull(P_PLACE_ID))
                    ws_id = eventsObject.getString(P_PLACE_ID);

                String place = null;
                if (eventsObject.has(P_PLACE) && !eventsObject.isNull(P_PLACE))
                    place = eventsObject.getString(P_PLACE);

                String thematic_id = null;
                if (eventsObject.has(P_THEMATIC_ID) && !eventsObject.isNull(P_THEMATIC_ID))
                    thematic_id = eventsObject.getString(P_THEMATIC_ID);

                String application_menu_entry_id = null;
                if (eventsObject.has(P_APPLICATION_MENU_ENTRY_ID) && !eventsObject.isNull(P_APPLICATION_MENU_ENTRY_ID))
                    application_menu_entry_id = eventsObject.getString(P_APPLICATION_MENU_ENTRY_ID);

                String title = null;
                if (eventsObject.has(P_TITLE) && !eventsObject.isNull(P_TITLE))
                    title = eventsObject.getString(P_TITLE);

                String text = null;
                if (eventsObject.has(P_TEXT) && !eventsObject.isNull(P_TEXT))
                    text = eventsObject.getString(P_TEXT);


                String publication_date = null;
                if (eventsObject.has(P_PUBLICATION_DATE) && !eventsObject.isNull(P_PUBLICATION_DATE))
                    publication_date = eventsObject.getString(P_PUBLICATION_DATE);

                String url_image = null;
                if (eventsObject.has(P_URL_IMAGE) && !eventsObject.isNull(P_URL_IMAGE))
                    url_image = eventsObject.getString(P_URL_IMAGE);

                String language_id = null;
                if (eventsObject.has(P_LANGUAGE_ID) && !eventsObject.isNull(P_LANGUAGE_ID))
                    language_id = eventsObject.getString(P_LANGUAGE_ID);

                String link = null;
                if (eventsObject.has(P_LINK) && !eventsObject.isNull(P_LINK))
                    link = eventsObject.getString(P_LINK);

                String address = null;
                if (eventsObject.has(P_ADDRESS) && !eventsObject.isNull(P_ADDRESS))
                    address = eventsObject.getString(P_ADDRESS);

                String lat = null;
                // Coordinates are kept as strings exactly as received, not parsed into numbers.
                if (eventsObject.has(P_LAT) && !eventsObject.isNull(P_LAT))
                    lat = eventsObject.getString(P_LAT);

                String lng = null;
                if (eventsObject.has(P_LNG) && !eventsObject.isNull(P_LNG))
                    lng = eventsObject.getString(P_LNG);


                // visible stays null when the key is absent or null, and is passed to Event as
                // null. A present value maps true to 1 and false to 0.
                Integer visible = null;
                if (eventsObject.has(P_VISIBLE) && !eventsObject.isNull(P_VISIBLE))
                    visible = eventsObject.getBoolean(P_VISIBLE)?1:0;

                Event event = new Event(event_id,ws_id ,place ,thematic_id ,application_menu_entry_id ,title ,text ,
                        publication_date ,url_image ,language_id ,link ,address ,lat ,lng, visible );
                //region ADD ARRAY MULTIMEDIA
                JSONArray arrayMultimedia = null;
                // A missing or null "multimedia" key is read as an empty array, so the loop below
                // is skipped but addEventMultimedias still runs.
                if (eventsObject.has(P_ARRAY_MULTIMEDIA) && !eventsObject.isNull(P_ARRAY_MULTIMEDIA))
                    arrayMultimedia = eventsObject.getJSONArray(P_ARRAY_MULTIMEDIA);
                else
                    arrayMultimedia = new JSONArray();

                int length = arrayMultimedia.length();
                ArrayList<EventMultimedia> eventsMultimediaList = new ArrayList<>();
                for (int l = 0; l < length; l++) {
                    JSONObject objMultimedia = arrayMultimedia.getJSONObject(l);

                    // Both the multimedia id and the owning event id get the "Event" prefix. For
                    // example, multimedia "3" of event "10" is stored as id "Event3" with owner
                    // "Event10". A missing multimedia id stays null, without the prefix.
                    String id = null;
                    if (objMultimedia.has(P_ID) && !objMultimedia.isNull(P_ID))
                        id = "Event" + objMultimedia.getString(P_ID);

                    String name = null;
                    if (objMultimedia.has(P_NAME) && !objMultimedia.isNull(P_NAME))
                        name = objMultimedia.getString(P_NAME);

                    String url_file = null;
                    if (objMultimedia.has(P_URL_FILE) && !objMultimedia.isNull(P_URL_FILE))
                        url_file = objMultimedia.getString(P_URL_FILE);

                    Integer visibleMultimedia = null;
                    if (objMultimedia.has(P_VISIBLE) && !objMultimedia.isNull(P_VISIBLE))
                        visibleMultimedia = objMultimedia.getBoolean(P_VISIBLE) ? 1 : 0;

                    eventsMultimediaList.add(new EventMultimedia(id , "Event" + event_id,name , url_file ,visibleMultimedia));

                }
                // The multimedia list is written for each event right away, even when it is empty.
                helper.addEventMultimedias(eventsMultimediaList) ;

                //endregion ARRAY MULTIMEDIAS

                //region ADD ARRAY COMMERCES
                JSONArray arrayCommerces = null;
                // As with multimedia, a missing commerce list gives an empty array and no link
                // writes.
                if (eventsObject.has(P_ARRAY_COMMERCES) && !eventsObject.isNull(P_ARRAY_COMMERCES))
                    arrayCommerces = eventsObject.getJSONArray(P_ARRAY_COMMERCES);
                else
                    arrayCommerces = new JSONArray();

                int lengthCommerces = arrayCommerces.length();
                for (int l = 0; l < lengthCommerces; l++) {
                    JSONObject objCommerces = arrayCommerces.getJSONObject(l);
                    // Each commerce entry is an object, and getString throws if it has no ws_id.
                    // That aborts the whole parse through the catch.
                    String id_commerce = objCommerces.getString(P_WS_ID);

                    // The existence check chooses update or insert for each commerce–event pair
                    // and writes immediately.
                    if(helper.existeEventToCommerce(id_commerce, event_id))
                        helper.updateEventToCommerce(id_commerce, event_id);
                    else
                        helper.addEventToCommerce(id_commerce, event_id);

                }
                //endregion ADD ARRAY COMMERCES

                //region ARRAY SCHEDULES
                JSONArray arraySchedules = null;
                if (eventsObject.has(P_ARRAY_SCHEDULES) && !eventsObject.isNull(P_ARRAY_SCHEDULES))
                    arraySchedules = eventsObject.getJSONArray(P_ARRAY_SCHEDULES);
                else
                    arraySchedules = new JSONArray();

                // Schedules are replaced, not merged: the event's stored schedules are deleted and
                // the freshly parsed list is inserted.
                ArrayList<EventSchedules> listSchedules = new ArrayList<>() ;
                int lengthSchedules = arraySchedules.length();
                helper.deleteEventSchedule(event_id);
                for (int l = 0; l < lengthSchedules; l++) {
                    JSONObject objSchedules = arraySchedules.getJSONObject(l);

                    String id = null;
                    if (objSchedules.has(P_ID) && !objSchedules.isNull(P_ID))
                        id = objSchedules.getString(P_ID);

                    String start_date = null;
                    if (objSchedules.has(P_START_DATE) && !objSchedules.isNull(P_START_DATE))
                        start_date = objSchedules.getString(P_START_DATE);

                    String finish_date = null;
                    if (objSchedules.has(P_FINISH_DATE) && !objSchedules.isNull(P_FINISH_DATE))
                        finish_date = objSchedules.getString(P_FINISH_DATE);

                    String start_time = null;
                    if (objSchedules.has(P_START_TIME) && !objSchedules.isNull(P_START_TIME))
                        start_time = objSchedules.getString(P_START_TIME);

                    String finish_time = null;
                    if (objSchedules.has(P_FINISH_TIME) && !objSchedules.isNull(P_FINISH_TIME))
                        finish_time = objSchedules.getString(P_FINISH_TIME);

                    String start = null;
                    if (objSchedules.has(P_START) && !objSchedules.isNull(P_START))
                        start = objSchedules.getString(P_START);

                    String finish = null;
                    if (objSchedules.has(P_FINISH) && !objSchedules.isNull(P_FINISH))
                        finish = objSchedules.getString(P_FINISH);

                    // A missing or null flag becomes false in the EventSchedules constructor
                    // below. A present value must read as a boolean.
                    Integer no_start_time = null;
                    if (objSchedules.has(P_NO_START_TIME) && !objSchedules.isNull(P_NO_START_TIME))
                        no_start_time = objSchedules.getBoolean(P_NO_START_TIME) ? 1 : 0;

                    Integer no_finish_time = null;
                    if (objSchedules.has(P_NO_FINISH_TIME) && !objSchedules.isNull(P_NO_FINISH_TIME))
                        no_finish_time = objSchedules.getBoolean(P_NO_FINISH_TIME) ? 1 : 0;

                    // Each schedule keeps the raw event_id, without the "Event" prefix used for
                    // multimedia owners.
                    listSchedules.add( new EventSchedules(id , event_id , start_date , finish_date , start_time, finish_time, start , finish ,
                            no_start_time != null && no_start_time == 1, no_finish_time != null && no_finish_time == 1) ) ;
                }

                // Deletion is by event_id and comes right before the insert. An empty "schedules"
                // array therefore leads to a delete followed by adding an empty list.
                helper.deleteEventSchedule(event_id);
                helper.addEventSchedules(listSchedules);

                //endregion
                eventsList.add(event) ;
            }

            // Events are stored together only after every event's child rows are written. An empty
            // "modified" array still calls addEvents, with an empty list.
            helper.addEvents(eventsList);

            //region DELETED ELEMENTS
            {
                // The block scope keeps listIds local to the deletion step.
                String listIds = "";
                JSONArray arrayDeleted = JSONEvents.getJSONArray(P_ARRAY_DELETED);
                int lengthDeleted = arrayDeleted.length();

                // Joins the ids as "a,b," before trimming, so ["10","11"] becomes "10,11". With no
                // ids the string stays "" and all three deletes are skipped.
                for (int c = 0; c < lengthDeleted; c++) {
                    listIds = listIds + arrayDeleted.getString(c)+ ",";
                }

                if(!TextUtils.isEmpty(listIds)){
                    listIds = listIds.substring(0, listIds.lastIndexOf(","));
                    // The same comma-separated id list feeds event, multimedia and schedule
                    // deletion, in that order.
                    helper.deleteVariousEvent(listIds);
                    helper.deleteVariousEventMultimedia(listIds);
                    helper.deleteVariousEventSchedule(listIds);

                }
            }
            //endregion DELETED ELEMENTS
        }catch (Exception e){
            // Any failure is only printed, so the caller cannot tell a full sync from one that
            // stopped partway.
            e.printStackTrace();
        }
    }


}
