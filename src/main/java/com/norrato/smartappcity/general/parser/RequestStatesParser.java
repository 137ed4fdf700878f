package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.suggestions.models.RequestState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of Json in object RequestState
 */
public class RequestStatesParser {

    // json properties
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID= "id";
    static final String P_TITLE= "title";
    static final String P_COLOR = "color";
    static final String P_VISIBLE= "visible";

    /**
     * Method for parser a JSONObject to RequestState object and insert in BD
     *
     * @param context   A valid Context pointer
     * @param jsonObject    A valid JSONObject
     */
    public static void parser(Context context, JSONObject jsonObject) {
        // Any failure, including a missing "modified" or "deleted" array, is printed and
        // swallowed. Upserts run first, so a missing "deleted" array still leaves the modified
        // rows stored.
        try {

            // BD helper instance
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            // Parser of the array modified with id-items added or modified and insert in BD
            /** modified **/
            JSONArray arrayModified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = arrayModified.length();
            ArrayList<RequestState> listModified = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jsonObjectItem = arrayModified.getJSONObject(i);
                if (jsonObjectItem != null) {
                    String id = (jsonObjectItem.has(P_ID) && !jsonObjectItem.isNull(P_ID) ? jsonObjectItem.getString(P_ID) : null);
                    String title = (jsonObjectItem.has(P_TITLE) && !jsonObjectItem.isNull(P_TITLE) ? jsonObjectItem.getString(P_TITLE) : null);
                    String color = (jsonObjectItem.has(P_COLOR) && !jsonObjectItem.isNull(P_COLOR) ? jsonObjectItem.getString(P_COLOR) : null);
                    // Visible is read as a number and defaults to 1 when the key is absent or
                    // null.
                    int visible = (jsonObjectItem.has(P_VISIBLE) && !jsonObjectItem.isNull(P_VISIBLE) ? jsonObjectItem.getInt(P_VISIBLE) : 1);

                    RequestState requestState = new RequestState(id, title, visible, color);
                    listModified.add(requestState);
                }
            }
            // The helper is not called when nothing was parsed.
            if (listModified.size() > 0) {
                // insert in BD
                databaseHelper.addRequestStates(listModified);
            }

            //== NOW DELETE THE ITEMS MARKED FOR DELETION

            // Parser of the array deleted with id-items deleted and remove of BD
            /** deleted **/
            JSONArray arrayDeleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            // Deletion runs after the upsert, so an id listed in both arrays is passed to the
            // delete last.
            int lengthDeleted = arrayDeleted.length();
            String idsDeleted = "";
            // Ids are joined with a trailing comma, e.g. ["3","7"] gives "3,7,", and the last
            // comma is cut below to leave "3,7".
            for (int i = 0; i < lengthDeleted; i++) {
                idsDeleted += arrayDeleted.getString(i) + ",";
            }
            // An empty "deleted" array leaves the string empty, so no delete is issued.
            if (!TextUtils.isEmpty(idsDeleted)) {
                // remove request states by id
                databaseHelper.deleteVariousRequestState(idsDeleted.substring(0, idsDeleted.lastIndexOf(",") ));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
