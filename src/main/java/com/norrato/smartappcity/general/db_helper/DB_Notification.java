/*
 * Stores received notifications in one SQLite table through static helpers that take the caller's
 * open SQLiteDatabase and keep no state. Each write runs in its own transaction that commits only
 * after setTransactionSuccessful; caught exceptions are logged and roll that call back.
 * getNotifications and getNotificationsNoReaded keep only rows whose sent and received timestamps
 * are both set, and the list is ordered newest sent first. The read flag is written by the single
 * add and the update but left out of the batch upsert, and deletion accepts one id, a
 * comma-separated string or a list.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.notifications.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class DB_Notification {
    //region TABLE AND KEYS
    public static final String TABLE_NOTIFICATIONS = "Notifications";
    public static final String KEY_NOTIFICATION_ID = "notifications_id";
    public static final String KEY_NOTIFICATION_TITLE = "notifications_title";
    public static final String KEY_NOTIFICATION_TEXT = "notifications_text";
    public static final String KEY_NOTIFICATION_CONTROLLER_TYPE = "notifications_controller_type";
    public static final String KEY_NOTIFICATION_APPLICATION_MENU_ENTRY_ID = "notifications_application_menu_entry_id";
    public static final String KEY_NOTIFICATION_TABLE_ITEM_ID = "notifications_table_item_id";
    /**
     * Sent time is the sort key for listing; a row missing it or the received time stays stored
     * but is never listed or counted.
     */
    public static final String KEY_NOTIFICATION_SENDED_AT = "notifications_sended_at";
    public static final String KEY_NOTIFICATION_RECEIVED_AT = "notifications_received_at";
    /**
     * 0 means unread; the column defaults to 0 and the unread count matches exactly 0, so a null
     * value is not counted.
     */
    public static final String KEY_NOTIFICATION_READED = "notifications_readed";
//    endregion Keys

    public static void createTableNotifications(SQLiteDatabase db){
        // Plain CREATE TABLE makes execSQL throw if the table exists; the primary key on the id
        // rejects duplicates, which the batch upsert relies on.
        String CREATE_TABLE_NOTIFICATION = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_NOTIFICATION_ID + " VARCHAR PRIMARY KEY, "
                + KEY_NOTIFICATION_TITLE + " VARCHAR, "
                + KEY_NOTIFICATION_TEXT + " VARCHAR, "
                + KEY_NOTIFICATION_CONTROLLER_TYPE + " VARCHAR, "
                + KEY_NOTIFICATION_APPLICATION_MENU_ENTRY_ID + " VARCHAR, "
                + KEY_NOTIFICATION_TABLE_ITEM_ID + " VARCHAR, "
                + KEY_NOTIFICATION_SENDED_AT + " DATETIME, "
                + KEY_NOTIFICATION_RECEIVED_AT + " DATETIME, "
                + KEY_NOTIFICATION_READED + " INTEGER DEFAULT 0"
                + ")";

        db.execSQL(CREATE_TABLE_NOTIFICATION);
    }

    /**
     * Inserts one notification including its read flag. A duplicate id throws, the catch logs it
     * without a stack trace and rolls back, so the stored row is unchanged.
     */
    public static void addNotification(Notification notification, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTIFICATION_ID, notification.id);
            values.put(KEY_NOTIFICATION_TITLE, notification.title);
            values.put(KEY_NOTIFICATION_TEXT, notification.text);
            values.put(KEY_NOTIFICATION_CONTROLLER_TYPE, notification.controller_type);
            values.put(KEY_NOTIFICATION_APPLICATION_MENU_ENTRY_ID, notification.application_menu_entry_id);
            values.put(KEY_NOTIFICATION_TABLE_ITEM_ID, notification.table_item_id);
            values.put(KEY_NOTIFICATION_SENDED_AT, notification.sended_at);
            values.put(KEY_NOTIFICATION_RECEIVED_AT, notification.received_at);
            values.put(KEY_NOTIFICATION_READED, notification.readed);
            db.insertOrThrow(TABLE_NOTIFICATIONS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error notif", "Error while trying to add notifications to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts a batch in one transaction, trying an insert and overwriting by id when the id is
     * already stored. The read flag is not put, so a new row takes the default 0 and an
     * overwritten row keeps its current flag: re-sending a notification already marked read leaves
     * it read.
     */
    public static void addNotifications(ArrayList<Notification> notificationList, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (Notification notification: notificationList){
                ContentValues values = new ContentValues();
                values.put(KEY_NOTIFICATION_ID, notification.id);
                values.put(KEY_NOTIFICATION_TITLE, notification.title);
                values.put(KEY_NOTIFICATION_TEXT, notification.text);
                values.put(KEY_NOTIFICATION_CONTROLLER_TYPE, notification.controller_type);
                values.put(KEY_NOTIFICATION_APPLICATION_MENU_ENTRY_ID, notification.application_menu_entry_id);
                values.put(KEY_NOTIFICATION_TABLE_ITEM_ID, notification.table_item_id);
                values.put(KEY_NOTIFICATION_SENDED_AT, notification.sended_at);
                values.put(KEY_NOTIFICATION_RECEIVED_AT, notification.received_at);
                try {
                    if (db.insertOrThrow(TABLE_NOTIFICATIONS, null, values) == -1) {
                        db.update(TABLE_NOTIFICATIONS, values, KEY_NOTIFICATION_ID + " = ? ", new String[]{notification.id});
                    }
                } catch (SQLException e1) {
                    // The per-row SQLException, such as the primary-key conflict, is caught here
                    // so the loop continues; another exception reaches the outer catch and rolls
                    // back the whole batch.
                    e1.printStackTrace();
                    db.update(TABLE_NOTIFICATIONS, values, KEY_NOTIFICATION_ID + " = ? ", new String[]{notification.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error notif", "Error while trying to add notifications to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row with this id, read flag included, so this path can change
     * readed; an id that is not stored writes nothing and raises no error.
     */
    public static void updateNotification(Notification Notification, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTIFICATION_ID, Notification.id);
            values.put(KEY_NOTIFICATION_TITLE, Notification.title);
            values.put(KEY_NOTIFICATION_TEXT, Notification.text);
            values.put(KEY_NOTIFICATION_CONTROLLER_TYPE, Notification.controller_type);
            values.put(KEY_NOTIFICATION_APPLICATION_MENU_ENTRY_ID, Notification.application_menu_entry_id);
            values.put(KEY_NOTIFICATION_TABLE_ITEM_ID, Notification.table_item_id);
            values.put(KEY_NOTIFICATION_SENDED_AT, Notification.sended_at);
            values.put(KEY_NOTIFICATION_RECEIVED_AT, Notification.received_at);
            values.put(KEY_NOTIFICATION_READED, Notification.readed);

            db.update(TABLE_NOTIFICATIONS, values, KEY_NOTIFICATION_ID + " = ?", new String[]{Notification.id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error notif", "Error while trying to update notifications to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the row with this id; an unknown id deletes nothing.
     */
    public static void deleteNotification(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_NOTIFICATIONS, KEY_NOTIFICATION_ID + " = ?", new String[]{ id});
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error notif", "Error while trying to delete notifications to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every notification whose id is in a comma-separated string. For " 12 , 34" the trim
     * and split give 12 and 34, and the clause becomes notifications_id IN (?,?).
     */
    public static void deleteVariousNotification(String notificationIds, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            // trim removes outer spaces and the regex swallows spaces on both sides of each comma,
            // so no id keeps stray whitespace.
            String[] ids = notificationIds.trim().split("\\s*,\\s*");
            // Starts with one "?" and the loop from 1 adds one more per extra id, so the
            // placeholders equal ids.length.
            StringBuilder placeholders = new StringBuilder("?");
            for (int i = 1; i < ids.length; i++) {
                placeholders.append(",?");
            }
            db.delete(TABLE_NOTIFICATIONS, KEY_NOTIFICATION_ID + " IN (" + placeholders + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error notif", "Error while trying to delete notifications to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the listed ids by chaining one equality per id with OR; three ids give
     * notifications_id = ? OR notifications_id = ? OR notifications_id = ?.
     */
    public static void deleteNotifications(List<String> notificationList, SQLiteDatabase db) {
        // Sin ids no hay nada que borrar; una cláusula WHERE vacía borraría toda la tabla
        if (notificationList.isEmpty()) {
            return;
        }
        db.beginTransaction();
        String WHERE = "";
        try{
            for (int i = 0; i < notificationList.size(); i++) {
                if (i < notificationList.size() - 1) {
                    WHERE += KEY_NOTIFICATION_ID + " = ? OR ";
                } else {
                    WHERE += KEY_NOTIFICATION_ID + " = ?";
                }
            }
            // toArray supplies the bind values in list order, the same order as the placeholders.
            db.delete(TABLE_NOTIFICATIONS, WHERE, notificationList.toArray(new String[0]));
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error notif", "Error while trying to delete notifications to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when any row has this id, with no timestamp or read filter, unlike the notice checks.
     */
    public static boolean existeNotification(String notification_id, SQLiteDatabase db) {
        String QUERY_SEARCH_NOTIFICATION = "SELECT * FROM %s WHERE %s = ?";
        String query = String.format(QUERY_SEARCH_NOTIFICATION, TABLE_NOTIFICATIONS, KEY_NOTIFICATION_ID);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(notification_id)});
        boolean existeNotification = false;
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        if (count > 0) existeNotification = true;
        return existeNotification;
    }

    public static ArrayList<Notification> getNotifications(SQLiteDatabase db) {
        ArrayList<Notification> listNotif = new ArrayList<>();
        //Obtenemos las notificaciones enviadas y recibidas, de la más reciente a la más antigua
        String QUERY_GET_NOTIFICATIONS = "SELECT * FROM %s WHERE %s IS NOT NULL AND %s IS NOT NULL ORDER BY %s DESC";
        String query = String.format(QUERY_GET_NOTIFICATIONS,
                DB_Notification.TABLE_NOTIFICATIONS,
                DB_Notification.KEY_NOTIFICATION_RECEIVED_AT,
                DB_Notification.KEY_NOTIFICATION_SENDED_AT,
                DB_Notification.KEY_NOTIFICATION_SENDED_AT);

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_ID));
                    String title = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_TEXT));
                    String controller_type = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_CONTROLLER_TYPE));
                    String app_menu_entry_id = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_APPLICATION_MENU_ENTRY_ID));
                    String table_item_id = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_TABLE_ITEM_ID));
                    String sended_at = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_SENDED_AT));
                    String received_at = cursor.getString(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_RECEIVED_AT));
                    int readed = cursor.getInt(cursor.getColumnIndex(DB_Notification.KEY_NOTIFICATION_READED));
                    Notification record = new Notification(id, title, text, controller_type, app_menu_entry_id,
                            table_item_id, sended_at, received_at);
                    // The constructor takes no read flag, so it is set afterwards from the column.
                    record.readed = readed;
                    listNotif.add(record);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On a failure midway the rows already read are returned, and the finally block closes
            // the cursor.
            Log.e("Error SQL_ROUTES", "Error getNotifications");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listNotif;
    }

    /**
     * Counts the unread subset of what getNotifications lists: readed exactly 0 with both
     * timestamps present.
     */
    public static int getNotificationsNoReaded(SQLiteDatabase db) {
        String SELECT_NOTIFICATION_NO_LEIDOS = "SELECT * FROM %s WHERE %s = 0 AND %s IS NOT NULL AND %s IS NOT NULL";
        String query = String.format(SELECT_NOTIFICATION_NO_LEIDOS,
                TABLE_NOTIFICATIONS, KEY_NOTIFICATION_READED, KEY_NOTIFICATION_RECEIVED_AT, KEY_NOTIFICATION_SENDED_AT);
        Cursor cursor = db.rawQuery(query, null);
        int numNotificationsSinLeer = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return numNotificationsSinLeer;
    }
}
