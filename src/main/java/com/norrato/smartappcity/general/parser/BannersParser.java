/*
 * Applies one banner sync payload. Each object in the modified array is read into a Banner, and
 * its image is downloaded to the emoji folder on external storage unless a non-empty file of that
 * name is already there. Banners are collected in a list and written with one addBanners call
 * after the loop. The ids in the deleted array are then removed in one comma-joined call. Because
 * the write comes after the loop, an exception on any object means none of this payload's banners
 * are added, though downloads for earlier objects may already have started.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.tasks.DownloadEmoji;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannersParser {

    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_DESCRIPTION = "description";
    static final String P_APPLICATION_MENU_ENTRY = "application_menu_entry_id";
    static final String P_CONTROLLER_TYPE = "controller_type";
    static final String P_ID_ELEMENT = "id_element";
    static final String P_TARGET_CONTROLLER_TYPE = "target_controller_type";
    static final String P_TARGET_ID_ELEMENT = "target_id_element";
    static final String P_TARGET_APPLICATION_MENU_ENTRY = "target_application_menu_entry_id";
    static final String P_URL_IMAGE = "url_image";
    static final String P_URL = "url";
    static final String P_MAX_VIEWS = "max_views";
    static final String P_VISIBLE = "visible";
    static final String P_DATE_START = "date_start";
    static final String P_DATE_END = "date_end";
    static final String P_FEATURED = "featured";
    static final String P_ORDER = "order";

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";


    public static void parser(Context context, JSONObject json) {
        JSONArray jArray_modified;
        try {
            // The helper comes from DatabaseHelper.getHelper with the passed context.
            DatabaseHelper db = DatabaseHelper.getHelper(context);
            jArray_modified = json.getJSONArray(P_ARRAY_MODIFIED);
            int count_elementos_modified = jArray_modified.length();
            ArrayList<Banner> list_banners = new ArrayList<>();
            for (int i = 0; i < count_elementos_modified; i++) {
                JSONObject jobject = jArray_modified.getJSONObject(i);

                String id = null;
                String name = null;
                String description = null;
                String application_menu_entry_id = null;
                String controller_type = null;
                String id_element = null;
                String target_controller_type = null;
                String target_id_element = null;
                String target_application_menu_entry_id = null;
                String url_image = null;
                String url = null;
                Integer max_views = null;
                // Visible defaults to 0 when the key is absent, unlike citizen in the menu
                // parsers, which defaults to 1.
                int visible = 0;
                Integer order = null;
                String date_start = null;
                String date_end = null;
                Boolean featured = null;

                if (jobject.has(P_ID) && !jobject.isNull(P_ID)) {
                    id = jobject.getString(P_ID);
                }
                if (jobject.has(P_NAME) && !jobject.isNull(P_NAME)) {
                    name = jobject.getString(P_NAME);
                }
                if (jobject.has(P_DESCRIPTION) && !jobject.isNull(P_DESCRIPTION)) {
                    description = jobject.getString(P_DESCRIPTION);
                }
                if (jobject.has(P_APPLICATION_MENU_ENTRY) && !jobject.isNull(P_APPLICATION_MENU_ENTRY)) {
                    application_menu_entry_id = jobject.getString(P_APPLICATION_MENU_ENTRY);
                }

                if (jobject.has(P_CONTROLLER_TYPE) && !jobject.isNull(P_CONTROLLER_TYPE)) {
                    controller_type = jobject.getString(P_CONTROLLER_TYPE);
                }
                if (jobject.has(P_ID_ELEMENT) && !jobject.isNull(P_ID_ELEMENT)) {
                    id_element = jobject.getString(P_ID_ELEMENT);
                }
                if (jobject.has(P_TARGET_CONTROLLER_TYPE) && !jobject.isNull(P_TARGET_CONTROLLER_TYPE)) {
                    target_controller_type = jobject.getString(P_TARGET_CONTROLLER_TYPE);
                }
                if (jobject.has(P_TARGET_ID_ELEMENT) && !jobject.isNull(P_TARGET_ID_ELEMENT)) {
                    target_id_element = jobject.getString(P_TARGET_ID_ELEMENT);
                }

                if (jobject.has(P_TARGET_APPLICATION_MENU_ENTRY) && !jobject.isNull(P_TARGET_APPLICATION_MENU_ENTRY)) {
                    target_application_menu_entry_id = jobject.getString(P_TARGET_APPLICATION_MENU_ENTRY);
                }


                if (jobject.has(P_URL_IMAGE) && !jobject.isNull(P_URL_IMAGE)) {
                    url_image = jobject.getString(P_URL_IMAGE);
                }
                if (jobject.has(P_URL) && !jobject.isNull(P_URL)) {
                    url = jobject.getString(P_URL);
                }
                if (jobject.has(P_MAX_VIEWS) && !jobject.isNull(P_MAX_VIEWS)) {
                    // max_views and order are read with getInt, not through getString and parseInt
                    // as in the menu parsers.
                    max_views= jobject.getInt(P_MAX_VIEWS);
                }
                if (jobject.has(P_VISIBLE) && !jobject.isNull(P_VISIBLE)) {
                    visible= jobject.getBoolean(P_VISIBLE) ? 1 : 0;
                }
                if (jobject.has(P_DATE_START) && !jobject.isNull(P_DATE_START)) {
                    date_start= jobject.getString(P_DATE_START);
                }
                if (jobject.has(P_DATE_END) && !jobject.isNull(P_DATE_END)) {
                    date_end= jobject.getString(P_DATE_END);
                }
                if (jobject.has(P_FEATURED) && !jobject.isNull(P_FEATURED)) {
                    featured= jobject.getBoolean(P_FEATURED);
                }

                if (jobject.has(P_ORDER) && !jobject.isNull(P_ORDER)) {
                    order = jobject.getInt(P_ORDER);
                }


                // Descarga imagen emoji png (se guarda con el mismo nombre que el archivo)
                if (url_image != null) {
                    // The file name is the text after the last slash of url_image, so
                    // "img/emoji/smile.png" gives "smile.png". With no slash, lastIndexOf returns
                    // -1 and the whole string is used.
                    String name_emotion_png = url_image.substring(url_image.lastIndexOf("/") + 1);
                    File picture = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_EMOJIS + "/" + name_emotion_png);
                    boolean existeArchivo = picture.exists();
                    // A download starts when the file is missing or has zero length, so an empty
                    // file is fetched again. A non-empty file is never fetched again here, even if
                    // the image at the url has changed.
                    if (!existeArchivo || picture.length() <= 0)
                        new DownloadEmoji(context, url_image, name_emotion_png).execute();
                }
                
                // The banner joins the batch whether or not its image was present or fetched.
                list_banners.add(new Banner(id, name, description, application_menu_entry_id, controller_type, id_element,
                        target_controller_type, target_id_element, target_application_menu_entry_id,
                        url_image, url, max_views, visible, date_start, date_end, featured, order));
            }
            // addBanners is skipped for an empty modified array, but the deleted array is still
            // processed.
            if(list_banners.size() > 0) {
                db.addBanners(list_banners);
            }
            jArray_modified = json.getJSONArray(P_ARRAY_DELETED);
            int count_elementos_delete = jArray_modified.length();
            String elementos_id="";
            for (int i = 0; i < count_elementos_delete; i++) {
                // Ids are joined as in the menu parsers: ["21","22"] gives "21,22," and is trimmed
                // to "21,22"; an empty array makes no delete call.
                elementos_id += jArray_modified.getString(i)+",";
            }
            if(!TextUtils.isEmpty(elementos_id))
                db.deleteVariousBanner(elementos_id.substring(0, elementos_id.lastIndexOf(",")));
        } catch (Exception e) {
            // A missing modified or deleted array, or any other exception, is printed and
            // swallowed. A missing deleted array still lets the banners already batched be added
            // first, since addBanners runs before that lookup.
            e.printStackTrace();
        }
    }
}
