/*
 * Turns a sync payload of thematics into database writes. Every object in the "modified" array
 * becomes a Thematic, and the whole list goes to the DatabaseHelper in one addThematics call. The
 * ids in the "deleted" array are then joined with commas and removed in one deleteVariousThematic
 * call. The save happens before the deleted array is read, so a payload without "deleted" still
 * stores its modified entries. All work sits in one try block, so the first exception stops the
 * rest of the batch and is only printed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Thematic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless: its one static method is the whole entry point and keeps nothing between calls.
 */
public class ThematicsParser {
    // Constantes
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_LANGUAGE_ID = "language_id";
    static final String P_URL_ICON = "url_icon";
    static final String P_URL_PLACEHOLDER = "url_placeholder";
    static final String P_THEMATIC_TYPE_ID = "thematic_type_id";
    static final String P_RECOMMENDED = "recommended";
    static final String P_THEMATIC_DESCRIPTION = "description";
    static final String P_THEMATIC_TAGS = "tags_thematic";
    static final String P_THEMATIC_INICIAL = "inicial";
    static final String P_THEMATIC_ORDER = "order_thematic";
    static final String P_THEMATIC_COLOR = "color";
    static final String P_THEMATIC_VISIBLE = "visible";

    // Metodos
    public static  void parser(Context context, JSONObject json) {
        try {
            //Lista que se guardará en la base de datos
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            JSONArray array = null;
            ArrayList<Thematic> thematics = new ArrayList<>();
            Thematic thematic;

            // getJSONArray throws when "modified" is missing or not an array, so nothing is saved
            // or deleted in that case. An empty array still leads to an addThematics call with an
            // empty list.
            array = json.getJSONArray(P_ARRAY_MODIFIED);

            for (int i = 0, tam = array.length(); i < tam; i++) {
                //Objeto JSON
                JSONObject object = array.getJSONObject(i);
                // Both flags start at 0 again for each object, so a value never carries over from
                // the previous element.
                Integer visible = 0;
                Integer recommended = 0;

                // Temática
                String thematicID = (object.has(P_ID) && !object.isNull(P_ID)) ? object.getString(P_ID)
                        : null;
                // Each string field is null when its key is absent or JSON null. getString also
                // gives the text of a number, so an id sent as 7 is stored as "7".
                String title = (object.has(P_TITLE) && !object.isNull(P_TITLE)) ? object.getString(P_TITLE)
                        : null;
                String languageID = (object.has(P_LANGUAGE_ID) && !object.isNull(P_LANGUAGE_ID)) ? object.getString(P_LANGUAGE_ID)
                        : null;
                String urlIcon = (object.has(P_URL_ICON) && !object.isNull(P_URL_ICON)) ? object.getString(P_URL_ICON)
                        : null;
                String urlPlaceholder = (object.has(P_URL_PLACEHOLDER) && !object.isNull(P_URL_PLACEHOLDER)) ? object.getString(P_URL_PLACEHOLDER)
                        : null;
                String thematicTypeID = (object.has(P_THEMATIC_TYPE_ID) && !object.isNull(P_THEMATIC_TYPE_ID)) ? object.getString(P_THEMATIC_TYPE_ID)
                        : null;
                String description = (object.has(P_THEMATIC_DESCRIPTION) && !object.isNull(P_THEMATIC_DESCRIPTION)) ? object.getString(P_THEMATIC_DESCRIPTION)
                        : null;
                String tags = (object.has(P_THEMATIC_TAGS) && !object.isNull(P_THEMATIC_TAGS)) ? object.getString(P_THEMATIC_TAGS)
                        : null;
                String color = (object.has(P_THEMATIC_COLOR) && !object.isNull(P_THEMATIC_COLOR)) ? object.getString(P_THEMATIC_COLOR)
                        : null;
                String initial = (object.has(P_THEMATIC_INICIAL) && !object.isNull(P_THEMATIC_INICIAL)) ? object.getString(P_THEMATIC_INICIAL)
                        : null;
                // order falls back to 0. getInt also reads a numeric string such as "3"; anything
                // else throws and ends the batch.
                Integer order = (object.has(P_THEMATIC_ORDER) && !object.isNull(P_THEMATIC_ORDER)) ? object.getInt(P_THEMATIC_ORDER)
                        : 0;

                // visible and recommended are stored as 1 or 0, or left 0 when the key is
                // absent or null. A value that getBoolean cannot read aborts the whole batch.
                if((object.has(P_THEMATIC_VISIBLE) && !object.isNull(P_THEMATIC_VISIBLE)))
                    visible = (object.getBoolean(P_THEMATIC_VISIBLE) ? 1: 0);

                if((object.has(P_RECOMMENDED) && !object.isNull(P_RECOMMENDED)))
                    recommended = (object.getBoolean(P_RECOMMENDED) ? 1: 0);

                // agrego temática
                thematic = new Thematic(thematicID, title, languageID, urlIcon,
                        urlPlaceholder, thematicTypeID, description, tags, color, initial, order, visible);
                // recommended is not a constructor argument, so it is set on the field after the
                // object is built.
                thematic.recommended = recommended;
                thematics.add(thematic);
            }

            // Guardo las temáticas
            databaseHelper.addThematics(thematics);

            // Obtengo las temáticas a eliminar
            JSONArray deletedArray = json.getJSONArray(P_ARRAY_DELETED);
            String array_string = "";
            int arrayLength = deletedArray.length();
            // Builds a comma list with a trailing comma: ["4","9"] gives "4,9,", and the substring
            // up to the last comma sends "4,9". An empty array leaves the string empty, so no
            // delete call is made.
            for (int i = 0; i < arrayLength ; i++)
                array_string += deletedArray.getString(i) +",";

            // elimino las temáticas que ya no existen
            if(!TextUtils.isEmpty(array_string))
                databaseHelper.deleteVariousThematic(array_string.substring(0, array_string.lastIndexOf(",")));

        } catch (Exception e) {
            // The error is only printed, so callers get no sign that the batch failed, and rows
            // written before the failure stay.
            e.printStackTrace();
        }

    }
}
