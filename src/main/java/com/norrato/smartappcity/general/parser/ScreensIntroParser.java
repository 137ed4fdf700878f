/*
 * Syncs intro screens from a server payload into the local database. The "modified" array is
 * turned into ScreenIntro objects that go to addScreensIntro in one call. The "deleted" array of
 * ids is then joined into a comma-separated string for deleteVariousScreenIntro. Both arrays must
 * exist, since a missing key throws; because inserts run first, a missing "deleted" array leaves
 * the inserts done but deletes nothing. Every error is caught inside parser, so the caller gets no
 * sign of failure.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.intro.models.ScreenIntro;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of Json in object ScreenIntro
 */
public class ScreensIntroParser {

    // json properties
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID= "id";
    static final String P_TITLE= "title";
    static final String P_TEXT = "texto";
    static final String P_URL_IMAGE = "url_image";
    static final String P_LIST_ORDER= "list_order";
    static final String P_VISIBLE= "visible";
    static final String P_FINISH_DATE= "finish_date";

    /**
     * Takes the payload object holding both arrays; context is used only to get the
     * DatabaseHelper.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {

            // BD helper instance
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            // Parser of the array modified with id-items added or modified and insert in BD
            /** modified **/
            JSONArray arrayModified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = arrayModified.length();
            ArrayList<ScreenIntro> listModified = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                // getJSONObject throws when an element is not an object, which ends the whole run
                // before anything is stored.
                JSONObject jsonObjectItem = arrayModified.getJSONObject(i);
                String id = (jsonObjectItem.has(P_ID) && !jsonObjectItem.isNull(P_ID) ? jsonObjectItem.getString(P_ID) : null);
                String title = (jsonObjectItem.has(P_TITLE) && !jsonObjectItem.isNull(P_TITLE) ? jsonObjectItem.getString(P_TITLE) : null);
                String text = (jsonObjectItem.has(P_TEXT) && !jsonObjectItem.isNull(P_TEXT) ? jsonObjectItem.getString(P_TEXT) : null);
                String url_image = (jsonObjectItem.has(P_URL_IMAGE) && !jsonObjectItem.isNull(P_URL_IMAGE) ? jsonObjectItem.getString(P_URL_IMAGE) : null);
                // Stays null rather than 0 when list_order is absent, so a missing order can be
                // told apart from order 0.
                Integer list_order = (jsonObjectItem.has(P_LIST_ORDER) && !jsonObjectItem.isNull(P_LIST_ORDER) ? jsonObjectItem.getInt(P_LIST_ORDER) : null);
                // A missing, null or false visible yields 0 and only true yields 1, so an item is
                // hidden unless the payload marks it visible.
                int visible = (jsonObjectItem.has(P_VISIBLE) && !jsonObjectItem.isNull(P_VISIBLE) && jsonObjectItem.getBoolean(P_VISIBLE) ? 1 : 0);
                String finish_date = (jsonObjectItem.has(P_FINISH_DATE) && !jsonObjectItem.isNull(P_FINISH_DATE) ? jsonObjectItem.getString(P_FINISH_DATE) : null);

                ScreenIntro service = new ScreenIntro(id, title, text, url_image, list_order, visible, finish_date);
                listModified.add(service);
            }
            // An empty modified array skips the database call entirely.
            if (listModified.size() > 0) {
                // insert in BD
                databaseHelper.addScreensIntro(listModified);
            }

            //== NOW DELETE THE ITEMS MARKED FOR DELETION

            // Parser of the array deleted with id-items deleted and remove of BD
            /** deleted **/
            JSONArray arrayDeleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            // Ids are joined with a trailing comma, e.g. ["4","9"] gives "4,9," and the substring
            // up to the last comma passes "4,9"; an empty array leaves the string empty and no
            // delete is issued.
            String idsDeleted = "";
            for (int i = 0; i < lengthDeleted; i++) {
                idsDeleted += arrayDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(idsDeleted)) {
                // remove intro screens by id
                databaseHelper.deleteVariousScreenIntro(idsDeleted.substring(0, idsDeleted.lastIndexOf(",") ));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
