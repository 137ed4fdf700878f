package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Setting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of Json in object Setting
 */
public class SettingsParser {

    // json properties
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID= "id";
    static final String P_KEY_NAME= "key_name";
    static final String P_VALUE= "value";

    /**
     * Upserts settings from "modified", then deletes the ids listed in "deleted". Errors are
     * printed and swallowed. If "deleted" is missing, the upserts already made stay in place.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {
            // BD helper instance
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

            // Parser of the array modified with id-items added or modified and insert in BD
            /** modified **/
            JSONArray arrayModified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = arrayModified.length();
            ArrayList<Setting> listModified = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jsonObjectItem = arrayModified.getJSONObject(i);
                String id = (jsonObjectItem.has(P_ID) && !jsonObjectItem.isNull(P_ID) ? jsonObjectItem.getString(P_ID) : null);
                String keyName = (jsonObjectItem.has(P_KEY_NAME) && !jsonObjectItem.isNull(P_KEY_NAME) ? jsonObjectItem.getString(P_KEY_NAME) : null);
                // The value is always stored as text, so a JSON number or a boolean such as true
                // becomes "true". An absent or null key gives null.
                String value = (jsonObjectItem.has(P_VALUE) && !jsonObjectItem.isNull(P_VALUE) ? jsonObjectItem.getString(P_VALUE) : null);

                Setting setting = new Setting(id, keyName, value);
                listModified.add(setting);
            }
            // The helper is not called when "modified" is empty.
            if (listModified.size() > 0) {
                // insert in BD
                databaseHelper.addSettings(listModified);
            }

            //== NOW DELETE THE ITEMS MARKED FOR DELETION

            // Parser of the array deleted with id-items deleted and remove of BD
            /** deleted **/
            JSONArray arrayDeleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            String idsDeleted = "";
            for (int i = 0; i < lengthDeleted; i++) {
                // Ids are joined with a trailing comma that is trimmed below: ["1","8"] becomes
                // "1,8".
                idsDeleted += arrayDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(idsDeleted)) {
                // remove settings by id
                databaseHelper.deleteVariousSetting(idsDeleted.substring(0, idsDeleted.lastIndexOf(",") ));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
