/*
 * Syncs suggestions from a server payload into the local database, including the child suggestions
 * nested under each one. For every element of the "modified" array, parseSuggestion builds the
 * main Suggestion and parseChildSuggestions builds one Suggestion per entry of its
 * "child_suggestions" array. All of them are flattened into a single list that goes to
 * addSuggestions in one call. The "deleted" array of ids is then joined into a comma-separated
 * string for deleteVariousSuggestion. Any exception is caught in parser, so a failure before the
 * insert stores nothing, and one after it keeps the inserts without running the deletes.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.models.Suggestion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of Json in object Suggestion
 */
public class SuggestionsParser {

    // json properties
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    /**
     * Array of nested suggestions that every modified element must carry, even if empty.
     */
    static final String P_ARRAY_CHILD_SUGGESTIONS = "child_suggestions";
    static final String P_TYPE = "entity_type";
    static final String P_ID= "id";
    static final String P_WS_ID = "ws_id";
    static final String P_PARENT_ID = "parent_id";
    static final String P_SUGGESTION_TYPE = "suggestion_type";

    static final String P_REQUEST_STATE_ID = "request_state_id";
    static final String P_USER_ID = "user_id";
    static final String P_THEMATIC_ID = "thematic_id";
    static final String P_NAME = "name";
    static final String P_SURNAMES = "surnames";
    static final String P_DNI = "dni";
    static final String P_EMAIL = "email";
    static final String P_PHONE = "phone";
    static final String P_SUBJECT = "subject";
    static final String P_TEXT = "text";
    static final String P_ADDRESS = "address";
    static final String P_CITY = "city";
    static final String P_LAT = "lat";
    static final String P_LNG = "lng";
    static final String P_PUBLIC = "public";
    static final String P_APPROVED = "approved";
    static final String P_URL_PREVIEW = "url_preview";
    static final  String P_CREATED_AT = "created_at";

    public static void parser(Context context, JSONObject jsonObject) {
        try {

            // BD helper instance
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            // Parser of the array modified with id-items added or modified and insert in BD
            /** modified **/
            final JSONArray arrayModified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);

            int lengthModified = arrayModified.length();
            ArrayList<Suggestion> listModified = new ArrayList<>();
            // Each parent is added before its own children, so the list keeps that order per
            // element, e.g. A, A's children, B, B's children.
            for (int i = 0; i < lengthModified; i++){
                JSONObject jso = arrayModified.getJSONObject(i);
                // main suggestion parser
                Suggestion suggestion = parseSuggestion(jso);
                if(suggestion != null){
                    listModified.add(suggestion);
                    // object child suggestions parser
                    ArrayList<Suggestion> childSuggestions = parseChildSuggestions(jso);
                    if (childSuggestions != null && childSuggestions.size() > 0){
                        listModified.addAll(childSuggestions);
                    }
                }
            }
            // Skipped when modified is empty, so no empty insert is issued.
            if (listModified.size() > 0) {
                // insert all list in BD
                databaseHelper.addSuggestions(listModified);
            }

            //== NOW DELETE THE ITEMS MARKED FOR DELETION

            // Parser of the array deleted with id-items deleted and remove of BD
            /** deleted **/
            JSONArray arrayDeleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            // Each id gets a trailing comma, e.g. ["12","15"] builds "12,15," and the substring
            // before the last comma passes "12,15"; with no ids the string stays empty and no
            // delete runs.
            String idsDeleted = "";
            for (int i = 0; i < lengthDeleted; i++) {
                idsDeleted += arrayDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(idsDeleted)) {
                // remove suggestions by id
                databaseHelper.deleteVariousSuggestion(idsDeleted.substring(0, idsDeleted.lastIndexOf(",") ));
            }

        } catch (Exception e) {
            // Errors are only printed, so the caller cannot learn that the sync failed.
            e.printStackTrace();
        }
    }

    /**
     * Parser for the list of childSuggestions
     * @param jso the parent suggestion object
     * @return the parsed child suggestions
     * @throws JSONException if the child suggestions array is missing or malformed
     */
    private static ArrayList<Suggestion> parseChildSuggestions(JSONObject jso) throws JSONException {
        // object childSuggestion parser
        final JSONArray arrayChildSuggestions = jso.getJSONArray(P_ARRAY_CHILD_SUGGESTIONS);
        // Child entries go through the same parseSuggestion as parents, so they share every field
        // rule and default.
        int length = arrayChildSuggestions.length();
        ArrayList<Suggestion> list = new ArrayList<>();
        for (int i = 0; i < length; i++){
            Suggestion suggestion = parseSuggestion(arrayChildSuggestions.getJSONObject(i));
            if(suggestion != null)
                list.add(suggestion);
        }
        return list;
    }

    /**
     * Parser for the suggestion object
     * @param jso the suggestion object
     * @return the parsed suggestion, or null if jso is null
     * @throws JSONException if a field is malformed
     */
    private static Suggestion parseSuggestion(JSONObject jso) throws JSONException {
        // Only a null argument returns null; an object with none of the known keys still yields a
        // Suggestion with null fields and defaults.
        if(jso == null)
            return null;
        // Ids and most fields are read with getString, which also turns numeric JSON values into
        // text; absent or JSON-null keys become null.
        String id = (jso.has(P_ID) && !jso.isNull(P_ID) ? jso.getString(P_ID) : null);
        String ws_id = (jso.has(P_WS_ID) && !jso.isNull(P_WS_ID) ? jso.getString(P_WS_ID) : null);
        String parent_id = (jso.has(P_PARENT_ID) && !jso.isNull(P_PARENT_ID) ? jso.getString(P_PARENT_ID) : null);
        // Kept as Integer so an absent suggestion_type stays null instead of 0; getInt throws on a
        // non-numeric value.
        Integer suggestion_type = (jso.has(P_SUGGESTION_TYPE) && !jso.isNull(P_SUGGESTION_TYPE) ? jso.getInt(P_SUGGESTION_TYPE) : null);
        String request_state_id = (jso.has(P_REQUEST_STATE_ID) && !jso.isNull(P_REQUEST_STATE_ID) ? jso.getString(P_REQUEST_STATE_ID) : null);
        String user_id = (jso.has(P_USER_ID) && !jso.isNull(P_USER_ID) ? jso.getString(P_USER_ID) : null);
        String thematic_id = (jso.has(P_THEMATIC_ID) && !jso.isNull(P_THEMATIC_ID) ? jso.getString(P_THEMATIC_ID) : null);
        String name = (jso.has(P_NAME) && !jso.isNull(P_NAME) ? jso.getString(P_NAME) : null);
        String email = (jso.has(P_EMAIL) && !jso.isNull(P_EMAIL) ? jso.getString(P_EMAIL) : null);
        String surnames = (jso.has(P_SURNAMES) && !jso.isNull(P_SURNAMES) ? jso.getString(P_SURNAMES) : null);
        String dni = (jso.has(P_DNI) && !jso.isNull(P_DNI) ? jso.getString(P_DNI) : null);
        String phone = (jso.has(P_PHONE) && !jso.isNull(P_PHONE) ? jso.getString(P_PHONE) : null);
        String subject = (jso.has(P_SUBJECT) && !jso.isNull(P_SUBJECT) ? jso.getString(P_SUBJECT) : null);
        String text = (jso.has(P_TEXT) && !jso.isNull(P_TEXT) ? jso.getString(P_TEXT) : null);
        String address = (jso.has(P_ADDRESS) && !jso.isNull(P_ADDRESS) ? jso.getString(P_ADDRESS) : null);
        String city = (jso.has(P_CITY) && !jso.isNull(P_CITY) ? jso.getString(P_CITY) : null);
        String lat = (jso.has(P_LAT) && !jso.isNull(P_LAT) ? jso.getString(P_LAT) : null);
        String lng = (jso.has(P_LNG) && !jso.isNull(P_LNG) ? jso.getString(P_LNG) : null);
        // Both flags are false when missing or null, and true only for a JSON true or a "true"
        // string, which getBoolean also accepts.
        boolean sis_public = (jso.has(P_PUBLIC) && !jso.isNull(P_PUBLIC) && jso.getBoolean(P_PUBLIC));
        boolean approved = (jso.has(P_APPROVED) && !jso.isNull(P_APPROVED) && jso.getBoolean(P_APPROVED));
        String url_preview = (jso.has(P_URL_PREVIEW) && !jso.isNull(P_URL_PREVIEW) ? jso.getString(P_URL_PREVIEW) : null);
        String created = (jso.has(P_CREATED_AT) && !jso.isNull(P_CREATED_AT) ? jso.getString(P_CREATED_AT) : null);
        // Entity type falls back to MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT when
        // absent or null.
        int type = (jso.has(P_TYPE) && !jso.isNull(P_TYPE) ? jso.getInt(P_TYPE) : MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT);

        // Suggestion parse: pending_sync = 1
        Suggestion suggestion = new Suggestion(id, address, city, lat, lng, url_preview,
                thematic_id, subject, text, name, email, phone,
                ws_id, created, 1, suggestion_type, parent_id,
                user_id, request_state_id, sis_public, approved, type
        );
        // Surnames and dni are not constructor arguments; they are assigned to the object's fields
        // after it is built.
        suggestion.surnames_user = surnames;
        suggestion.dni_user = dni;
        return suggestion;
    }

}
