/*
 * Runs the same sync flow as the thematics parser, but for ThematicType. Each "modified" object
 * becomes a ThematicType saved through addThematicTypes, and then the "deleted" ids are joined and
 * passed to deleteVariousThematicType. Saving comes first, so a missing "deleted" array still
 * leaves the new types stored. Any exception ends the batch where it occurs.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.ThematicType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThematicsTypesParser {
    // Constantes
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_CONTROLLER_TYPE = "controller_type_id";
    static final String P_APPLICATION_MENU_ENTRY_ID = "application_menu_entry_id";
    static final String P_DESCRIPTION = "description";

    // Metodos
    public static  void parser(Context context, JSONObject json) {
        try {
            //Lista que se guardará en la base de datos
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            JSONArray array = null;
            ArrayList<ThematicType> thematicsType = new ArrayList<>();
            ThematicType thematic;

            // A missing "modified" array throws here, before any database call.
            array = json.getJSONArray(P_ARRAY_MODIFIED);

            for (int i = 0, tamArray = array.length(); i < tamArray; i++) {

                //Objeto JSON
                JSONObject object = array.getJSONObject(i);

                // Tipo de temática
                String id = (object.has(P_ID) && !object.isNull(P_ID)) ? object.getString(P_ID)
                        : null;
                // All five fields are kept as strings and are null when the key is absent or JSON
                // null; numeric ids arrive as their text.
                String typeName = (object.has(P_NAME) && !object.isNull(P_NAME)) ? object.getString(P_NAME)
                        : null;
                String controllerId = (object.has(P_CONTROLLER_TYPE) && !object.isNull(P_CONTROLLER_TYPE)) ? object.getString(P_CONTROLLER_TYPE)
                        : null;
                String applicationMenuEntry = (object.has(P_APPLICATION_MENU_ENTRY_ID) && !object.isNull(P_APPLICATION_MENU_ENTRY_ID)) ? object.getString(P_APPLICATION_MENU_ENTRY_ID)
                        : null;
                String description = (object.has(P_DESCRIPTION) && !object.isNull(P_DESCRIPTION)) ? object.getString(P_DESCRIPTION)
                        : null;

                // agrego tipo de temática
                thematic = new ThematicType(id, typeName, controllerId, applicationMenuEntry, description);
                // Entries are collected first and written in one call after the loop, so a parse
                // error on any element stores none of them.
                thematicsType.add(thematic);

            }

            // Guardo los tipos de temáticas
            databaseHelper.addThematicTypes(thematicsType);

            // Obtengo los tipos de temáticas a eliminar
            JSONArray deletedArray = json.getJSONArray(P_ARRAY_DELETED);
            String array_string = "";
            int arrayLength = deletedArray.length();
            // Joins ids with a trailing comma: ["2","5"] becomes "2,5,", which is trimmed to "2,5"
            // before the delete. An empty array skips the delete.
            for (int i = 0; i < arrayLength ; i++)
                array_string += deletedArray.getString(i) +",";

            // elimino los tipos de temáticas que ya no existen
            if(!TextUtils.isEmpty(array_string))
                databaseHelper.deleteVariousThematicType(array_string.substring(0, array_string.lastIndexOf(",")));


        } catch (Exception e) {
            // Printing is the only handling; earlier writes are not undone.
            e.printStackTrace();
        }

    }
}
