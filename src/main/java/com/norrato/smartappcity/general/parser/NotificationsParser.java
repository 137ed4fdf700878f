/*
 * Turns a sync payload into local notification rows. Every object in "modified" becomes a
 * Notification with its fields kept as strings, and missing or null keys stay null. The list is
 * saved in one call, and then the IDs in "deleted" are removed in one call. An exception at any
 * step stops the rest and is only printed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.notifications.models.Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_TEXT = "text";
    /**
     * These identifier keys are read with getString, so numeric IDs in the payload are kept as
     * text.
     */
    static final String P_CONTROLLER_TYPE = "controller_type_id";
    static final String P_APPLICATION_MENU_ENTRY_ID = "application_menu_entry_id";
    static final String P_TABLE_ITEM_ID = "table_item_id";
    static final String P_SENDED_AT = "sended_at";

    public static void parser(Context context, JSONObject json){
        try{
            DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

            // Verifico las notificaciones modificadas
            ArrayList<Notification> notifications = new ArrayList<>();
            // Read with getJSONArray, so a payload without "modified" throws before anything is
            // saved.
            JSONArray jsonArrayModified = json.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = jsonArrayModified.length();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jObject = jsonArrayModified.getJSONObject(i);
                String id = null;
                String title = null;
                String text = null;
                String controllerType = null;
                String menu_entry = null;
                String table_item = null;
                String sended_at = null;

                if(jObject.has(P_ID) && !jObject.isNull(P_ID))
                    id = jObject.getString(P_ID);
                if(jObject.has(P_TITLE)&& !jObject.isNull(P_TITLE))
                    title = jObject.getString(P_TITLE);
                if(jObject.has(P_TEXT)&& !jObject.isNull(P_TEXT))
                    text = jObject.getString(P_TEXT);
                if(jObject.has(P_CONTROLLER_TYPE)&& !jObject.isNull(P_CONTROLLER_TYPE))
                    controllerType = jObject.getString(P_CONTROLLER_TYPE);
                if(jObject.has(P_APPLICATION_MENU_ENTRY_ID)&& !jObject.isNull(P_APPLICATION_MENU_ENTRY_ID))
                    menu_entry = jObject.getString(P_APPLICATION_MENU_ENTRY_ID);
                if(jObject.has(P_TABLE_ITEM_ID)&& !jObject.isNull(P_TABLE_ITEM_ID))
                    table_item = jObject.getString(P_TABLE_ITEM_ID);
                if(jObject.has(P_SENDED_AT)&& !jObject.isNull(P_SENDED_AT))
                    sended_at = jObject.getString(P_SENDED_AT);

                // The last argument does not come from the JSON; Methods.getDateTodayGMT0() is
                // called separately for each item as it is built.
                Notification notification = new Notification(id,title,text,controllerType,menu_entry,table_item,sended_at, Methods.getDateTodayGMT0());
                notifications.add(notification);
            }

            // Called even when the modified array is empty, with no size check in front of it.
            dbHelper.addNotifications(notifications);

            // A missing "deleted" key throws here, after the modifications have already been
            // saved.
            JSONArray jsonArrayDeleted = json.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = jsonArrayDeleted.length();
            String ids = "";
            for (int i = 0; i < lengthDeleted; i++) {
                String id = jsonArrayDeleted.getString(i);
                // Each ID gets a trailing comma, e.g. ["9"] gives "9,", which the substring below
                // trims to "9".
                ids += id + ",";
            }

            // Skipped when the deleted array is empty.
            if(!TextUtils.isEmpty(ids)){
                ids = ids.substring(0,ids.lastIndexOf(","));
                // Borro los registros que fueron eliminados
                dbHelper.deleteVariousNotification(ids);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
