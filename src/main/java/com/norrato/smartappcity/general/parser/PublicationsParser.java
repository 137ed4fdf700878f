/*
 * Stores a publications sync payload in the local database. Each entry of modified becomes a
 * Publication whose absent or null fields are set to null. All publications are saved in one
 * addPublications call, and the ids in deleted are then removed in one comma-separated call. Any
 * exception ends the run after its stack trace is printed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.publications.models.Publication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicationsParser {

    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_PUBLICATION_DATE = "publication_date";
    static final String P_URL_IMAGE = "url_image";
    static final String P_URL_FILE = "url_file";
    static final String P_FILE_SIZE = "file_size";
    static final String P_APP_MENU_ENTRY = "application_menu_entry_id";

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Both root arrays are required. Without modified nothing is stored; without deleted the
     * publications are stored but nothing is deleted.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {

            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            /*Elementos Actualizados*/
            JSONArray modifiedArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int length = modifiedArray.length();
            JSONObject object;


            ArrayList<Publication> publications = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                object = modifiedArray.getJSONObject(i);

                String id;
                if(object.has(P_ID)  && !object.isNull(P_ID)){
                    id = object.getString(P_ID);
                }else{
                    id = null;
                }

                String title;
                if(object.has(P_TITLE)  && !object.isNull(P_TITLE)){
                    title = object.getString(P_TITLE);
                }else{
                    title = null;
                }

                String publication_date;
                if(object.has(P_PUBLICATION_DATE)  && !object.isNull(P_PUBLICATION_DATE)){
                    publication_date = object.getString(P_PUBLICATION_DATE);
                }else{
                    publication_date = null;
                }

                String application_menu_entry_id;
                if(object.has(P_APP_MENU_ENTRY)  && !object.isNull(P_APP_MENU_ENTRY)){
                    application_menu_entry_id = object.getString(P_APP_MENU_ENTRY);
                }else{
                    application_menu_entry_id = null;
                }

                String url_image;
                if(object.has(P_URL_IMAGE)  && !object.isNull(P_URL_IMAGE)){
                    url_image = object.getString(P_URL_IMAGE);
                }else{
                    url_image = null;
                }


                String url_file;
                if(object.has(P_URL_FILE)  && !object.isNull(P_URL_FILE)){
                    url_file = object.getString(P_URL_FILE);
                }else{
                    url_file = null;
                }

                // file_size is kept as the raw string and is not parsed as a number.
                String file_size;
                if(object.has(P_FILE_SIZE)  && !object.isNull(P_FILE_SIZE)){
                    file_size = object.getString(P_FILE_SIZE);
                }else{
                    file_size = null;
                }

                // The constructor takes the file URL before the image URL, the reverse of the
                // order in which they are read above.
                publications.add(new Publication(id, title, publication_date, application_menu_entry_id, url_file, url_image, file_size));

            }

            // All publications are saved in one call, before any deletion.
            databaseHelper.addPublications(publications);

            /*Elementos Eliminados*/
            JSONArray deletedArray = jsonObject.getJSONArray(P_ARRAY_DELETED);
            length = deletedArray.length();
            String deleteIds = "";

            for (int i = 0 ; i < length ; i++){
                // Joins ids with a trailing comma, e.g. ["2","8"] gives "2,8,", which is trimmed
                // to "2,8" before deleting; an empty deleted array makes no call.
                deleteIds += "" + deletedArray.getString(i) + ",";
            }

            if (!TextUtils.isEmpty(deleteIds)) {
                deleteIds = deleteIds.substring(0, deleteIds.lastIndexOf(","));
                databaseHelper.deleteVariousPublication(deleteIds);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
