/*
 * Turns a places sync payload into Place objects, returns them, and stores them with their
 * multimedia and bus lines through DatabaseHelper. parsePlaceMainData reads the scalar fields of
 * one entry and returns null when that fails, and such an entry is then skipped entirely. For each
 * accepted place, the multimedia list and the bus lines are written right away. The places
 * themselves are written in one call after the loop, and the deleted ids are handled last. Errors
 * are caught and printed, and the caller still gets whatever places were parsed before the
 * failure.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesParser {

    /**
     * Root keys. The caller can replace the modified key, but not the deleted key.
     */
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Place field keys; the coordinates come from lat and lng.
     */
    static final String P_ID = "id";
    static final String P_THEMATIC_ID = "thematic_id";
    static final String P_TITLE = "title";
    static final String P_NAME = "name";
    static final String P_LATITUDE = "lat";
    static final String P_LONGITUDE = "lng";
    static final String P_TEXT = "text";
    static final String P_URL_IMAGE = "url_image";
    static final String P_LINK = "link";
    static final String P_ADDRESS = "address";
    static final String P_PHONE = "phone";
    static final String P_SCHEDULE = "schedule";
    static final String P_EMAIL = "email";
    static final String P_VISIBLE = "visible";
    static final String P_TOURISM = "tourism";
    static final String P_URL_IMAGE_360 = "url_image_360";
    static final String P_URL_AUDIO = "url_audio";
    static final String P_URL_VIDEO = "url_video";
    static final String P_URL_RESERVATIONS = "url_reservations";


    /**
     * Keys of the nested arrays inside each place entry, and the file URL key of a multimedia
     * item.
     */
    static final String P_ARRAY_MULTIMEDIA = "multimedia";
    static final String P_BUS_LINES = "bus_lines";
    static final String P_URL_FILE = "url_file";

    /**
     * Same as the three-argument form, reading places from the default modified array.
     */
    public static ArrayList<Place> parser(Context context, JSONObject jsonObject) {
        return parser(context, jsonObject, null);
    }

    /**
     * When alternativeArrayName is not null, it names the root array to read places from instead
     * of modified; deletions are still taken from deleted. The returned list is never null and
     * holds, in payload order, only the places whose main data parsed.
     */
    public static ArrayList<Place> parser(Context context, JSONObject jsonObject, @Nullable String alternativeArrayName) {

        // Created outside the try, so a failure midway still returns the places gathered so far.
        ArrayList<Place> places = new ArrayList<>();
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            /*Elementos Actualizados*/
            JSONArray modifiedArray = null;
            if(alternativeArrayName == null){
                modifiedArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            }else{
                modifiedArray = jsonObject.getJSONArray(alternativeArrayName);
            }

            int length = modifiedArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject object = modifiedArray.getJSONObject(i);

                // Null means the entry could not be read; no multimedia, bus line or place row is
                // written for it.
                Place place = parsePlaceMainData( object);

                if(place != null) {
                    places.add(place);

                    /*Multimedia*/
                    JSONArray mArray;
                    if (object.has(P_ARRAY_MULTIMEDIA) && !object.isNull(P_ARRAY_MULTIMEDIA)) {
                        mArray = object.getJSONArray(P_ARRAY_MULTIMEDIA);
                    } else {
                        mArray = new JSONArray();
                    }

                    int mLength = mArray.length();

                    ArrayList<EventMultimedia> eventMultimedias = new ArrayList<>();
                    for (int j = 0; j < mLength; j++) {
                        JSONObject mObject = mArray.getJSONObject(j);

                        String idMultimedia;
                        if (mObject.has(P_ID) && !mObject.isNull(P_ID)) {
                            // Multimedia ids get a "Place" prefix, so id 5 becomes "Place5"; the
                            // owner key passed below is built the same way from the place id.
                            idMultimedia = "Place" + mObject.getString(P_ID);
                        } else {
                            idMultimedia = null;
                        }

                        String name;
                        if (mObject.has(P_NAME) && !mObject.isNull(P_NAME)) {
                            name = mObject.getString(P_NAME);
                        } else {
                            name = null;
                        }

                        String url_file;
                        if (mObject.has(P_URL_FILE) && !mObject.isNull(P_URL_FILE)) {
                            url_file = mObject.getString(P_URL_FILE);
                        } else {
                            url_file = null;
                        }

                        Integer visible;

                        if (mObject.has(P_VISIBLE) && !mObject.isNull(P_VISIBLE)) {
                            visible = mObject.getBoolean(P_VISIBLE) ? 1 : 0;
                        } else {
                            visible = null;
                        }

                        eventMultimedias.add(new EventMultimedia(idMultimedia, "Place" + place.id, name, url_file, visible.intValue()));

                    }

                    // Written once per place, before the place rows are stored after the loop.
                    databaseHelper.addEventMultimedias(eventMultimedias);

                    JSONArray busArray;
                    if (object.has(P_BUS_LINES) && !object.isNull(P_BUS_LINES)) {
                        busArray = object.getJSONArray(P_BUS_LINES);
                    } else {
                        busArray = new JSONArray();
                    }

                    int busLength = busArray.length();

                    // The place's existing bus lines are removed before the current ones are
                    // added, so the payload replaces the whole set; a missing or empty bus_lines
                    // array leaves the place with none.
                    databaseHelper.deletePlaceBusLines(place.id);

                    for (int j = 0; j < busLength; j++) {
                        JSONObject busObjet = busArray.getJSONObject(j);

                        String busLineId;
                        if (busObjet.has(P_ID) && !busObjet.isNull(P_ID)) {
                            busLineId = busObjet.getString(P_ID) ;
                        } else {
                            // A bus line entry without id is still passed on to addPlaceBusLine,
                            // with a null id.
                            busLineId = null;
                        }

                        databaseHelper.addPlaceBusLine(place.id, busLineId);

                    }

                }
            }

            // All accepted places are stored in one call after the loop, after their multimedia
            // and bus lines.
            databaseHelper.addPlaces(places);
            /*Elementos Eliminados*/
            JSONArray deletedArray = jsonObject.getJSONArray(P_ARRAY_DELETED);
            length = deletedArray.length();
            String deleteIds = "";

            for (int i = 0; i < length; i++) {
                // Ids are joined with a trailing comma, e.g. ["4","9"] gives "4,9,", which the
                // block below trims to "4,9" before the one delete call; an empty deleted array
                // skips the call.
                deleteIds += "" + deletedArray.getString(i) + ",";
            }

            if (!TextUtils.isEmpty(deleteIds)) {
                deleteIds = deleteIds.substring(0, deleteIds.lastIndexOf(","));
                databaseHelper.deleteVariousPlace(deleteIds);
            }
        } catch (Exception ex) {
            // A missing root array or a failing nested entry ends the parse here. Writes already
            // made stay, and the partial list is still returned.
            ex.printStackTrace();
        }
        return places;
    }

    /**
     * Reads one place entry. Absent or null string fields become null, and the coordinates are
     * kept as strings. The visible and tourism booleans become 1 or 0. Any exception makes the
     * method return null instead of throwing.
     */
    public static Place parsePlaceMainData( JSONObject object){
        try {

            String idPlace;
            if (object.has(P_ID) && !object.isNull(P_ID)) {
                idPlace = object.getString(P_ID);
            } else {
                idPlace = null;
            }

            String idThematic;
            if (object.has(P_THEMATIC_ID) && !object.isNull(P_THEMATIC_ID)) {
                idThematic = object.getString(P_THEMATIC_ID);
            } else {
                idThematic = null;
            }

            String title;
            if (object.has(P_TITLE) && !object.isNull(P_TITLE)) {
                title = object.getString(P_TITLE);
            } else {
                title = null;
            }


            String text;
            if (object.has(P_TEXT) && !object.isNull(P_TEXT)) {
                text = object.getString(P_TEXT);
            } else {
                text = null;
            }

            String link_url;
            if (object.has(P_LINK) && !object.isNull(P_LINK)) {
                link_url = object.getString(P_LINK);
            } else {
                link_url = null;
            }


            String url_image;
            if (object.has(P_URL_IMAGE) && !object.isNull(P_URL_IMAGE)) {
                url_image = object.getString(P_URL_IMAGE);
            } else {
                url_image = null;
            }

            String address;
            if (object.has(P_ADDRESS) && !object.isNull(P_ADDRESS)) {
                address = object.getString(P_ADDRESS);
            } else {
                address = null;
            }

            String phone;
            if (object.has(P_PHONE) && !object.isNull(P_PHONE)) {
                phone = object.getString(P_PHONE);
            } else {
                phone = null;
            }

            String schedule;
            if (object.has(P_SCHEDULE) && !object.isNull(P_SCHEDULE)) {
                schedule = object.getString(P_SCHEDULE);
            } else {
                schedule = null;
            }
            String email;
            if (object.has(P_EMAIL) && !object.isNull(P_EMAIL)) {
                email = object.getString(P_EMAIL);
            } else {
                email = null;
            }


            String latitude;
            if (object.has(P_LATITUDE) && !object.isNull(P_LATITUDE)) {
                latitude = object.getString(P_LATITUDE);
            } else {
                latitude = null;
            }

            String longitude;
            if (object.has(P_LONGITUDE) && !object.isNull(P_LONGITUDE)) {
                longitude = object.getString(P_LONGITUDE);
            } else {
                longitude = null;
            }

            Integer visible;

            if (object.has(P_VISIBLE) && !object.isNull(P_VISIBLE)) {
                visible = object.getBoolean(P_VISIBLE) ? 1 : 0;
            } else {
                visible = null;
            }


            Integer tourism;
            if (object.has(P_TOURISM) && !object.isNull(P_TOURISM)) {
                tourism = object.getBoolean(P_TOURISM) ? 1 : 0;
            } else {
                tourism = null;
            }

            String url_image_360;
            if (object.has(P_URL_IMAGE_360) && !object.isNull(P_URL_IMAGE_360)) {
                url_image_360 = object.getString(P_URL_IMAGE_360);
            } else {
                url_image_360 = null;
            }

            String url_audio;
            if (object.has(P_URL_AUDIO) && !object.isNull(P_URL_AUDIO)) {
                url_audio = object.getString(P_URL_AUDIO);
            } else {
                url_audio = null;
            }

            String url_video;
            if (object.has(P_URL_VIDEO) && !object.isNull(P_URL_VIDEO)) {
                url_video = object.getString(P_URL_VIDEO);
            } else {
                url_video = null;
            }

            String url_reservations;
            if (object.has(P_URL_RESERVATIONS) && !object.isNull(P_URL_RESERVATIONS)) {
                url_reservations = object.getString(P_URL_RESERVATIONS);
            } else {
                url_reservations = null;
            }

            // visible.intValue() and later tourism.intValue() throw if that flag was absent, which
            // sends control to the catch and yields null, so both flags are in effect required.
            Place place = new Place(idPlace, idThematic, title, text, link_url, url_image, address, phone, schedule,
                    email, latitude, longitude, visible.intValue(), url_image_360, url_audio, url_video, url_reservations);

            // tourism is not a constructor argument, so it is set on the field afterwards.
            place.tourism = tourism.intValue();

            return place;
        }catch (Exception e){
            // Malformed or incomplete place: skipped by the caller
        }

        // Reached only through the catch above.
        return null;
    }

}
