/*
 * Turns a sync payload with "modified" and "deleted" arrays into local notice rows. Each object in
 * "modified" becomes a Notice built field by field, with absent or null keys left at null or 0.
 * The whole list goes to the database helper in one call. The "deleted" IDs are then joined into
 * one comma-separated string and removed in a single call. Saving runs before deleting, and any
 * exception stops the remaining work while keeping what was already written.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.notices.models.Notice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticesParser {
    /**
     * Both top-level arrays are read with getJSONArray, so a payload missing either key throws and
     * ends the parse in the catch below.
     */
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Keys read from each object in the modified array.
     */
    static final String P_ID = "id";
    static final String P_NOTICE_PARENT = "notice_id";
    static final String P_STATE = "state";
    static final String P_TITLE = "title";
    static final String P_TEXT = "text";
    static final String P_ADDRESS = "address";
    static final String P_SOURCE = "source";
    static final String P_URL_IMAGE = "url_image";
    static final String P_URL_FILE = "url_file";
    static final String P_FINISH_AT = "finish_at";
    static final String P_START_AT = "start_at";
    static final String P_LAT = "lat";
    static final String P_LNG = "lng";
    static final String P_VISIBLE = "visible";
    static final String P_LINK = "link";

    /**
     * Static entry point; the Context is only used to obtain the shared DatabaseHelper.
     */
    public static void parser(Context context, JSONObject json){
        try{
            DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

            // Verifico los avisos modificados
            JSONArray jsonArrayModified = json.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = jsonArrayModified.length();
            ArrayList<Notice> notices = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jObject = jsonArrayModified.getJSONObject(i);
                // Defaults kept when a key is absent or JSON null: null for the text fields, 0 for
                // state and visible.
                String id = null;
                String notice_parent = null;
                int state = 0;
                String title = null;
                String text = null;
                String address = null;
                String source = null;
                String url_image = null;
                String url_file = null;
                String finish_at = null;
                String start_at = null;
                String lat = null;
                String lng = null;
                int visible = 0;
                String link = null;

                // isNull also catches keys that are present with a JSON null, so those fields stay
                // null in the Notice too.
                if(jObject.has(P_ID) && !jObject.isNull(P_ID))
                    id = jObject.getString(P_ID);
                if(jObject.has(P_TITLE)&& !jObject.isNull(P_TITLE))
                    title = jObject.getString(P_TITLE);
                if(jObject.has(P_TEXT)&& !jObject.isNull(P_TEXT))
                    text = jObject.getString(P_TEXT);
                if(jObject.has(P_ADDRESS)&& !jObject.isNull(P_ADDRESS))
                    address = jObject.getString(P_ADDRESS);
                if(jObject.has(P_LAT)&& !jObject.isNull(P_LAT))
                    lat = jObject.getString(P_LAT);
                if(jObject.has(P_LNG)&& !jObject.isNull(P_LNG))
                    lng = jObject.getString(P_LNG);
                if(jObject.has(P_URL_IMAGE)&& !jObject.isNull(P_URL_IMAGE))
                    url_image = jObject.getString(P_URL_IMAGE);
                if(jObject.has(P_URL_FILE)&& !jObject.isNull(P_URL_FILE))
                    url_file = jObject.getString(P_URL_FILE);
                if(jObject.has(P_START_AT)&& !jObject.isNull(P_START_AT))
                    start_at = jObject.getString(P_START_AT);
                if(jObject.has(P_FINISH_AT)&& !jObject.isNull(P_FINISH_AT))
                    finish_at = jObject.getString(P_FINISH_AT);
                if(jObject.has(P_SOURCE)&& !jObject.isNull(P_SOURCE))
                    source = jObject.getString(P_SOURCE);
                if(jObject.has(P_LINK)&& !jObject.isNull(P_LINK))
                    link = jObject.getString(P_LINK);
                // Without a notice_id the notice is its own parent, e.g. {"id":"12"} gives id "12"
                // and parent "12"; if id is missing as well, both stay null.
                if(jObject.has(P_NOTICE_PARENT)&& !jObject.isNull(P_NOTICE_PARENT))
                    notice_parent = jObject.getString(P_NOTICE_PARENT);
                else
                    notice_parent = id;

                if(jObject.has(P_STATE)&& !jObject.isNull(P_STATE))
                    state = jObject.getInt(P_STATE);
                // getBoolean maps true to 1 and false to 0; a value it cannot read as a boolean
                // throws and aborts the whole parse.
                if(jObject.has(P_VISIBLE)&& !jObject.isNull(P_VISIBLE))
                    visible = jObject.getBoolean(P_VISIBLE)?1:0;

                // Arguments are positional and almost all Strings, so swapping two of them would
                // still compile but store fields in the wrong columns.
                Notice notice = new Notice(id,notice_parent,state,title,text,address,source,url_image,url_file,start_at,finish_at,lat,lng,visible,link);
                notices.add(notice);

            }

            // Guardando los resultados de los que fueron modificados
            dbHelper.addNotices(notices);

            // Deletions run after the save, so an ID listed in both arrays ends up removed.
            JSONArray jsonArrayDeleted = json.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = jsonArrayDeleted.length();
            // IDs are joined with a trailing comma, e.g. ["4","7"] gives "4,7,", which the
            // substring below cuts to "4,7".
            String ids = "";
            for (int i = 0; i < lengthDeleted; i++) {
                String id = jsonArrayDeleted.getString(i);
                ids += id + ",";
            }

            // An empty deleted array leaves ids empty, so no delete call is made.
            if(!TextUtils.isEmpty(ids)){
                ids = ids.substring(0,ids.lastIndexOf(","));
                // Borro los registros que fueron eliminados
                dbHelper.deleteVariousNotice(ids);
            }




        }
        catch (Exception e){
            // Failures are only printed; the caller gets no signal, and rows saved before the
            // failure stay saved.
            e.printStackTrace();
        }
    }
}
