package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.CommEvents;

import java.util.ArrayList;

public class DB_Commerce {

    //Commerce table
    public static final String TABLE_COMMERCES = "Commerces";
    //Commerce Columns
    public static final String KEY_COMMERCE_ID = "commerce_id";
    public static final String KEY_COMMERCE_COMM_SECTOR_ID = "commerce_comm_sector_id";
    public static final String KEY_COMMERCE_NAME = "commerce_name";
    public static final String KEY_COMMERCE_ADDRESS = "commerce_address";
    public static final String KEY_COMMERCE_POSTAL_CODE = "commerce_postal_code";
    public static final String KEY_COMMERCE_PHONE = "commerce_phone";
    public static final String KEY_COMMERCE_FAX = "commerce_fax";
    public static final String KEY_COMMERCE_EMAIL = "commerce_email";
    public static final String KEY_COMMERCE_LATITUDE = "commerce_latitude";
    public static final String KEY_COMMERCE_LONGITUDE = "commerce_longitude";
    public static final String KEY_COMMERCE_SERVICE_TYPE = "commerce_service_type";
    public static final String KEY_COMMERCE_FINAL_SERVICE_DATE = "commerce_final_service_date";
    public static final String KEY_COMMERCE_SCHEDULE = "commerce_schedule";
    public static final String KEY_COMMERCE_WEB = "commerce_web";
    public static final String KEY_COMMERCE_FACEBOOK = "commerce_facebook";
    public static final String KEY_COMMERCE_TWITTER = "commerce_twitter";
    public static final String KEY_COMMERCE_INSTAGRAM = "commerce_instagram";
    public static final String KEY_COMMERCE_DESCRIPTION = "commerce_description";
    public static final String KEY_COMMERCE_URL_IMAGE = "commerce_url_image";
    public static final String KEY_COMMERCE_VISIBLE = "commerce_visible";
    public static final String KEY_COMMERCE_TAGS = "commerce_tags";
    public static final String KEY_COMMERCE_URL_NEGOCIOS = "commerce_url_negocios";



    //Deals table
    public static final String TABLE_COMMERCES_DEALS = "Deals";
    //Deals Commerces relation table
    public static final String TABLE_DEALS_TO_COMMERCES = "Deals_to_commerces";
    //EVENTS Commerces relation table
    public static final String TABLE_EVENTS_TO_COMMERCES = "Events_to_commerces";

    //Deals Columns
    public static final String KEY_COMMDEAL_ID = "deal_id";
    public static final String KEY_COMMDEAL_TITLE = "deal_title";
    public static final String KEY_COMMDEAL_TEXT = "deal_text";
    public static final String KEY_COMMDEAL_VALIDATION_CODE = "deal_validation_code";
    public static final String KEY_COMMDEAL_USES = "deal_uses";
    public static final String KEY_COMMDEAL_URL_IMAGE = "deal_url_image";
    public static final String KEY_COMMDEAL_CONDITIONS = "deal_conditions";
    public static final String KEY_COMMDEAL_USE_DESCRIPTION = "deal_use_description";
    public static final String KEY_COMMDEAL_HIGHLIGHT = "deal_highlight";
    public static final String KEY_COMMDEAL_VISIBLE = "deal_visible";
    public static final String KEY_COMMDEAL_START_AT = "deal_start_at";
    public static final String KEY_COMMDEAL_FINISH_AT = "deal_finish_at";
    public static final String KEY_COMMDEAL_USE_START_AT = "deal_use_start_at";
    public static final String KEY_COMMDEAL_USE_FINISH_AT = "deal_use_finish_at";
    public static final String KEY_COMMDEAL_PUBLICATION_DATE = "deal_publication_date";
    public static final String KEY_COMMDEAL_COMMERCE_ID = "deal_commerce_id";
    public static final String KEY_COMMDEAL_APPLICATION_MENU_ENTRY = "deal_application_menu_entry";
    public static final String KEY_COMMDEAL_URL_NEGOCIOS = "deal_url_negocios";
    /**
     * The column name is this literal string, unlike the lowercase names around it. Changing it
     * changes the schema of databases that are already created.
     */
    public static final String KEY_COMMDEAL_HIGHLIGHT_ID = "KEY_COMMDEAL_HIGHLIGHT_ID";

    //Deal-Comerce Relation columns
    public static final String KEY_DEAL_TO_COMMERCE_COMM_ID = "comm_deal_comm_id";
    public static final String KEY_DEAL_TO_COMMERCE_DEAL_ID = "comm_deal_deal_id";
    //EVENT- Comerce Relation columns
    public static final String KEY_EVENT_TO_COMMERCE_COMM_ID = "comm_event_comm_id";
    public static final String KEY_EVENT_TO_COMMERCE_EVENT_ID = "comm_event_event_id";
    //Commerce Sectors table
    public static final String TABLE_COMMERCE_SECTORS = "CommerceSectors";
    //Commerce Sectors columns
    public static final String KEY_COMMERCE_SECTOR_ID = "commerce_sector_id";
    public static final String KEY_COMMERCE_SECTOR_NAME = "commerce_sector_name";
    public static final String KEY_COMMERCE_SECTOR_URL_IMAGE  = "commerce_sector_url_image";
    public static final String KEY_COMMERCE_SECTOR_VISIBLE = "commerce_sector_visible";

    public static final String TABLE_COMMERCES_EVENTS = "CommEvents";
    public static final String KEY_COMMEV_ID = "commev_id";
    public static final String KEY_COMMEV_TITLE = "commev_title";
    public static final String KEY_COMMEV_TEXT = "commev_text";
    public static final String KEY_COMMEV_PUBLICATION_DATE = "commev_publication_date";
    public static final String KEY_COMMEV_VALIDATION_CODE = "commev_validation_code";
    public static final String KEY_COMMEV_USES = "commev_uses";
    public static final String KEY_COMMEV_PLACE = "commev_place";
    public static final String KEY_COMMEV_URL_IMAGE = "commev_url_image";
    public static final String KEY_COMMEV_URL = "commev_url";
    public static final String KEY_COMMEV_LAT = "commev_lat";
    public static final String KEY_COMMEV_LNG = "commev_lng";
    public static final String KEY_COMMEV_CONDITIONS = "commev_conditions";
    public static final String KEY_COMMEV_HIGHLIGHT = "commev_highlight";
    public static final String KEY_COMMEV_USE_DESCRIPTION = "commev_use_description";
    public static final String KEY_COMMEV_VISIBLE = "commev_visible";
    public static final String KEY_COMMEV_START_AT = "commev_start_at";
    public static final String KEY_COMMEV_FINISH_AT = "commev_finish_at";
    public static final String KEY_COMMEV_USE_START_AT = "commev_use_start_at";
    public static final String KEY_COMMEV_USE_FINISH_AT = "commev_use_finish_at";
    public static final String KEY_COMMEV_COMMERCE_ID = "commev_commerce_id";
    public static final String KEY_COMMEV_APPLICATION_MENU_ENTRY = "commev_application_menu_entry";
    /**
     * The column name is this literal string. Changing it changes the schema of databases that are
     * already created.
     */
    public static final String KEY_COMMEV_HIGHLIGHT_ID = "KEY_COMMEV_HIGHLIGHT_ID";

    /**
     * Method that creates to all tables regarding Commerce
     * @param db Database
     */
    public static void createAllTablesCommerces(SQLiteDatabase db){
        createTableCommerces(db);
        createTableCommerceSector(db);
        createTableCommerceDeals(db);
        createTableDealsToCommerces(db);
        createTableCommEvents(db);
        createTableEventsToCommerces(db);
    }

    /**
     *  Method that creates the table for commerces sectors
     * @param db Database
     */
    public static void createTableCommerceSector(SQLiteDatabase db) {
        // The sector id is a text primary key. Visibility is stored as an INTEGER.
        db.execSQL("CREATE TABLE " + TABLE_COMMERCE_SECTORS + "("
                + KEY_COMMERCE_SECTOR_ID + " VARCHAR PRIMARY KEY, "
                + KEY_COMMERCE_SECTOR_NAME +" VARCHAR, "
                + KEY_COMMERCE_SECTOR_URL_IMAGE +" VARCHAR, "
                + KEY_COMMERCE_SECTOR_VISIBLE +" INTEGER" + ")");
    }

    /**
     * Method that creates a table for commerces
     * @param db Database
     */
    public static void createTableCommerces(SQLiteDatabase db) {
        // commerce_id is the primary key, so inserting a duplicate id fails. Latitude and
        // longitude are declared VARCHAR, so SQLite stores them with text affinity.
        db.execSQL("CREATE TABLE " + TABLE_COMMERCES + "("
                + KEY_COMMERCE_ID + " VARCHAR PRIMARY KEY, "
                + KEY_COMMERCE_COMM_SECTOR_ID + " VARCHAR, "
                + KEY_COMMERCE_NAME + " VARCHAR, "
                + KEY_COMMERCE_ADDRESS + " VARCHAR, "
                + KEY_COMMERCE_POSTAL_CODE + " VARCHAR, "
                + KEY_COMMERCE_PHONE + " VARCHAR, "
                + KEY_COMMERCE_FAX + " VARCHAR, "
                + KEY_COMMERCE_EMAIL + " VARCHAR, "
                + KEY_COMMERCE_LATITUDE + " VARCHAR, "
                + KEY_COMMERCE_LONGITUDE + " VARCHAR, "
                + KEY_COMMERCE_SERVICE_TYPE + " VARCHAR, "
                + KEY_COMMERCE_FINAL_SERVICE_DATE + " DATETIME, "
                + KEY_COMMERCE_SCHEDULE + " VARCHAR, "
                + KEY_COMMERCE_WEB + " VARCHAR, "
                + KEY_COMMERCE_FACEBOOK + " VARCHAR, "
                + KEY_COMMERCE_TWITTER + " VARCHAR, "
                + KEY_COMMERCE_INSTAGRAM + " VARCHAR, "
                + KEY_COMMERCE_DESCRIPTION + " VARCHAR, "
                + KEY_COMMERCE_URL_IMAGE + " VARCHAR, "
                + KEY_COMMERCE_VISIBLE + " INTEGER, "
                + KEY_COMMERCE_TAGS + " VARCHAR, "
                + KEY_COMMERCE_URL_NEGOCIOS + " VARCHAR"+")");
    }

    /**
     * Method that creates a table that contains the deals references
     * @param db Database
     */
    public static void createTableCommerceDeals(SQLiteDatabase db){
        // commdeal ids are text primary keys, and deal_text is declared TEXT rather than VARCHAR.
        // Both declarations give text affinity in SQLite.
        db.execSQL("CREATE TABLE " + TABLE_COMMERCES_DEALS + "("
                + KEY_COMMDEAL_ID + " VARCHAR PRIMARY KEY, "
                + KEY_COMMDEAL_TITLE +" VARCHAR, "
                + KEY_COMMDEAL_TEXT + " TEXT, "
                + KEY_COMMDEAL_VALIDATION_CODE +" VARCHAR, "
                + KEY_COMMDEAL_USES + " VARCHAR, "
                + KEY_COMMDEAL_URL_IMAGE + " VARCHAR, "
                + KEY_COMMDEAL_CONDITIONS + " VARCHAR, "
                + KEY_COMMDEAL_USE_DESCRIPTION + " VARCHAR, "
                + KEY_COMMDEAL_HIGHLIGHT + " VARCHAR, "
                + KEY_COMMDEAL_VISIBLE + " INTEGER, "
                + KEY_COMMDEAL_START_AT + " DATETIME, "
                + KEY_COMMDEAL_FINISH_AT + " DATETIME, "
                + KEY_COMMDEAL_USE_START_AT + " DATETIME, "
                + KEY_COMMDEAL_USE_FINISH_AT + " DATETIME, "
                + KEY_COMMDEAL_PUBLICATION_DATE + " DATETIME, "
                + KEY_COMMDEAL_COMMERCE_ID + " VARCHAR, "
                + KEY_COMMDEAL_APPLICATION_MENU_ENTRY + " VARCHAR, "
                + KEY_COMMDEAL_URL_NEGOCIOS + " VARCHAR, "
                + KEY_COMMDEAL_HIGHLIGHT_ID + " VARCHAR"+")");
    }

    /**
     * Method that creates the relation between deals and commerces table
     * @param db Database
     */
    public static void createTableDealsToCommerces(SQLiteDatabase db){
        // The composite primary key rejects a second row with the same commerce and deal pair,
        // while one deal may still link to many commerces.
        db.execSQL("CREATE TABLE " + TABLE_DEALS_TO_COMMERCES + "("
                + KEY_DEAL_TO_COMMERCE_COMM_ID + " VARCHAR, "
                + KEY_DEAL_TO_COMMERCE_DEAL_ID + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_DEAL_TO_COMMERCE_COMM_ID + ", " + KEY_DEAL_TO_COMMERCE_DEAL_ID + ") "
                + ")" );
    }

    public static void createTableEventsToCommerces(SQLiteDatabase db){
        // Same rule as the deals relation: each commerce and event pair can appear only once, and
        // an event may link to many commerces.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS_TO_COMMERCES + "("
                + KEY_EVENT_TO_COMMERCE_COMM_ID + " VARCHAR, "
                + KEY_EVENT_TO_COMMERCE_EVENT_ID + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_EVENT_TO_COMMERCE_COMM_ID + ", " + KEY_EVENT_TO_COMMERCE_EVENT_ID + ") "
                + ")" );
    }

    public static void createTableCommEvents(SQLiteDatabase db) {
        // DATETIME is not a native SQLite type. These columns get numeric affinity, and the values
        // written here are read back with getString.
        db.execSQL("CREATE TABLE " + TABLE_COMMERCES_EVENTS + "("
                + KEY_COMMEV_ID + " VARCHAR PRIMARY KEY, "
                + KEY_COMMEV_TITLE +" VARCHAR, "
                + KEY_COMMEV_TEXT + " TEXT, "
                + KEY_COMMEV_PUBLICATION_DATE +" DATETIME, "
                + KEY_COMMEV_VALIDATION_CODE + " VARCHAR, "
                + KEY_COMMEV_USES + " VARCHAR, "
                + KEY_COMMEV_PLACE + " VARCHAR, "
                + KEY_COMMEV_URL_IMAGE + " VARCHAR, "
                + KEY_COMMEV_URL + " VARCHAR, "
                + KEY_COMMEV_LAT + " VARCHAR, "
                + KEY_COMMEV_LNG + " VARCHAR, "
                + KEY_COMMEV_CONDITIONS + " VARCHAR, "
                + KEY_COMMEV_USE_DESCRIPTION + " VARCHAR, "
                + KEY_COMMEV_HIGHLIGHT + " VARCHAR, "
                + KEY_COMMEV_VISIBLE + " INTEGER, "
                + KEY_COMMEV_START_AT + " DATETIME, "
                + KEY_COMMEV_FINISH_AT +" DATETIME, "
                + KEY_COMMEV_USE_START_AT+ " DATETIME, "
                + KEY_COMMEV_USE_FINISH_AT+ " DATETIME, "
                + KEY_COMMEV_COMMERCE_ID + " VARCHAR, "
                + KEY_COMMEV_APPLICATION_MENU_ENTRY + " VARCHAR, "
                + KEY_COMMEV_HIGHLIGHT_ID+" VARCHAR"+")");
    }

    /**
     * Method that adds an event to the database
     * @param event Event to be added
     * @param label Database
     */
    public static void addCommEvent(CommEvents event, SQLiteDatabase label) {
        if(label != null) {
            // Every write in this class follows the same pattern: begin, mark successful only at
            // the end of the try, and end in finally. Any exception thrown before
            // setTransactionSuccessful rolls the change back.
            label.beginTransaction();
            try {

                ContentValues values = new ContentValues();
                values.put(KEY_COMMEV_ID, event.id);
                values.put(KEY_COMMEV_TITLE, event.title);
                values.put(KEY_COMMEV_TEXT, event.text);
                values.put(KEY_COMMEV_PUBLICATION_DATE, event.publication_date);
                values.put(KEY_COMMEV_VALIDATION_CODE, event.validation_code);
                values.put(KEY_COMMEV_USES, event.uses);
                values.put(KEY_COMMEV_PLACE, event.place);
                values.put(KEY_COMMEV_URL_IMAGE, event.url_image);
                values.put(KEY_COMMEV_URL, event.url);
                values.put(KEY_COMMEV_LAT, event.lat);
                values.put(KEY_COMMEV_LNG, event.lng);
                values.put(KEY_COMMEV_CONDITIONS, event.conditions);
                values.put(KEY_COMMEV_USE_DESCRIPTION, event.use_description);
                values.put(KEY_COMMEV_HIGHLIGHT, event.highlight);
                values.put(KEY_COMMEV_VISIBLE, event.visible);
                values.put(KEY_COMMEV_START_AT, event.start_at);
                values.put(KEY_COMMEV_FINISH_AT, event.finish_at);
                values.put(KEY_COMMEV_USE_START_AT, event.use_start_at);
                values.put(KEY_COMMEV_USE_FINISH_AT, event.use_finish_at);
                values.put(KEY_COMMEV_COMMERCE_ID, event.comm_commerce_id);
                values.put(KEY_COMMEV_APPLICATION_MENU_ENTRY, event.application_menu_entry_id);

                // Inserting Row
                label.insertOrThrow(TABLE_COMMERCES_EVENTS, null, values);

                label.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e("Error commevents", "Error while trying to add commevents to database");
            } finally {
                label.endTransaction();
            }
        }
    }

    /**
     * Stores a batch of events in one transaction. New ids are inserted and existing ids are
     * overwritten. A null database does nothing, and a null list throws inside the try, so it is
     * only logged.
     */
    public static void addCommEvents(ArrayList<CommEvents> events, SQLiteDatabase label) {
        if(label != null) {
            label.beginTransaction();
            try {

                ContentValues values = new ContentValues();
                // One ContentValues is reused for every event. This works only because each pass
                // puts every key again, so no value carries over from the previous event. A key
                // added for some events but not others would leak into later rows.
                for (CommEvents event : events) {
                    values.put(KEY_COMMEV_ID, event.id);
                    values.put(KEY_COMMEV_TITLE, event.title);
                    values.put(KEY_COMMEV_TEXT, event.text);
                    values.put(KEY_COMMEV_PUBLICATION_DATE, event.publication_date);
                    values.put(KEY_COMMEV_VALIDATION_CODE, event.validation_code);
                    values.put(KEY_COMMEV_USES, event.uses);
                    values.put(KEY_COMMEV_PLACE, event.place);
                    values.put(KEY_COMMEV_URL_IMAGE, event.url_image);
                    values.put(KEY_COMMEV_URL, event.url);
                    values.put(KEY_COMMEV_LAT, event.lat);
                    values.put(KEY_COMMEV_LNG, event.lng);
                    values.put(KEY_COMMEV_CONDITIONS, event.conditions);
                    values.put(KEY_COMMEV_USE_DESCRIPTION, event.use_description);
                    values.put(KEY_COMMEV_HIGHLIGHT, event.highlight);
                    values.put(KEY_COMMEV_VISIBLE, event.visible);
                    values.put(KEY_COMMEV_START_AT, event.start_at);
                    values.put(KEY_COMMEV_FINISH_AT, event.finish_at);
                    values.put(KEY_COMMEV_USE_START_AT, event.use_start_at);
                    values.put(KEY_COMMEV_USE_FINISH_AT, event.use_finish_at);
                    values.put(KEY_COMMEV_COMMERCE_ID, event.comm_commerce_id);
                    values.put(KEY_COMMEV_APPLICATION_MENU_ENTRY, event.application_menu_entry_id);

                    try {
                        // Inserting Row
                        long insert = label.insertOrThrow(TABLE_COMMERCES_EVENTS, null, values);
                        if(insert == -1){
                            label.update(TABLE_COMMERCES_EVENTS, values, KEY_COMMEV_ID + " = ?",
                                    new String[]{event.id});
                        }
                    } catch (SQLException exc) {
                        exc.printStackTrace();
                        // This update runs inside the outer transaction. If it throws, the outer
                        // catch skips setTransactionSuccessful and every event in the batch is
                        // rolled back, including ones already written.
                        label.update(TABLE_COMMERCES_EVENTS, values, KEY_COMMEV_ID + " = ?",
                                new String[]{event.id});
                    }
                }
                // Reached only when every event was inserted or updated. An empty list commits an
                // empty transaction.
                label.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e("Error commevents", "Error while trying to add commevents to database");
            } finally {
                label.endTransaction();
            }
        }
    }

    /**
     * Overwrites every event column except KEY_COMMEV_HIGHLIGHT_ID with the values in event.
     * Errors are logged and the whole update is rolled back.
     */
    public static void updateCommEvent(CommEvents event, SQLiteDatabase label){
        if(label != null) {
            label.beginTransaction();
            try {

                ContentValues values = new ContentValues();
                values.put(KEY_COMMEV_ID, event.id);
                values.put(KEY_COMMEV_TITLE, event.title);
                values.put(KEY_COMMEV_TEXT, event.text);
                values.put(KEY_COMMEV_PUBLICATION_DATE, event.publication_date);
                values.put(KEY_COMMEV_VALIDATION_CODE, event.validation_code);
                values.put(KEY_COMMEV_USES, event.uses);
                values.put(KEY_COMMEV_PLACE, event.place);
                values.put(KEY_COMMEV_URL_IMAGE, event.url_image);
                values.put(KEY_COMMEV_URL, event.url);
                values.put(KEY_COMMEV_LAT, event.lat);
                values.put(KEY_COMMEV_LNG, event.lng);
                values.put(KEY_COMMEV_CONDITIONS, event.conditions);
                values.put(KEY_COMMEV_USE_DESCRIPTION, event.use_description);
                values.put(KEY_COMMEV_HIGHLIGHT, event.highlight);
                values.put(KEY_COMMEV_VISIBLE, event.visible);
                values.put(KEY_COMMEV_START_AT, event.start_at);
                values.put(KEY_COMMEV_FINISH_AT, event.finish_at);
                values.put(KEY_COMMEV_USE_START_AT, event.use_start_at);
                values.put(KEY_COMMEV_USE_FINISH_AT, event.use_finish_at);
                values.put(KEY_COMMEV_COMMERCE_ID, event.comm_commerce_id);
                values.put(KEY_COMMEV_APPLICATION_MENU_ENTRY, event.application_menu_entry_id);

                // Matches by commev_id only. If no row has that id, zero rows change and no error
                // is raised, so this never inserts.
                label.update(TABLE_COMMERCES_EVENTS, values, KEY_COMMEV_ID + " = ?",
                        new String[]{event.id});
                label.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.d("Error commevents", "Error while trying to update commevents to database");
            } finally {
                label.endTransaction();
            }
        }
    }

    /**
     * Deleting an id that does not exist removes nothing and still commits.
     */
    public static void deleteCommEvent(String comm_ev_id, SQLiteDatabase label){
        if(label != null) {
            label.beginTransaction();
            try {
                // Deleting Row
                label.delete(TABLE_COMMERCES_EVENTS,
                        KEY_COMMEV_ID + " = ?",
                        new String[]{comm_ev_id});
                label.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.d("Error commevents", "Error while trying to commevents like to database");
            } finally {
                label.endTransaction();
            }
        }
    }

    public static void deleteVariousCommEvent(String comm_ev_ids, SQLiteDatabase label){
        if(label != null) {
            label.beginTransaction();
            try {
                // Deleting Row
                label.delete(TABLE_COMMERCES_EVENTS,
                        KEY_COMMEV_ID + " IN (?)",
                        new String[]{comm_ev_ids});
                label.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.d("Error commevents", "Error while trying to commevents like to database");
            } finally {
                label.endTransaction();
            }
        }
    }

    /**
     * Because commev_id is the primary key, the count is 0 or 1. A null database gives false.
     * String.valueOf on a null id binds the text "null".
     */
    public static boolean existeCommEvent(String event_id, SQLiteDatabase label){
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_COMMERCES_EVENTS, KEY_COMMEV_ID);
        if(label != null) {
            Cursor cursor = label.rawQuery(selectQuery, new String[]{String.valueOf(event_id)});
            int i = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (i > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns how many commerces are linked to the event. The composite primary key on the
     * relation table means each commerce counts once. A null database gives 0.
     */
    public static int numCommercesWithEvent(String event_id, SQLiteDatabase db){
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_EVENTS_TO_COMMERCES, KEY_EVENT_TO_COMMERCE_EVENT_ID);
        if(db != null) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(event_id)});
            int i = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return i;
        }
        return 0;
    }

    /**
     * Loads one event by id and also fills comm_commerce_name, which has no column of its own.
     * Exceptions are logged rather than thrown, and the cursor is always closed in the finally
     * block.
     */
    public static CommEvents getCommEventById(String id, Context context, SQLiteDatabase label){
        CommEvents event = null;

        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_COMMERCES_EVENTS, KEY_COMMEV_ID);
        if(label != null) {
            Cursor cursor = label.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            try {
                if (cursor.moveToFirst()) {
                    // commev_id is the primary key, so this loop runs at most once. The method
                    // returns null when no row matches, when the database is null, or when an
                    // exception occurs before the event is built.
                    do {
                        String eve_id = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_ID));
                        // Runs a second query while this cursor is still open. It counts rows in
                        // Events_to_commerces, not in the events table.
                        int comm_quantity = numCommercesWithEvent(eve_id, label);
                        String title = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_TITLE));
                        String text = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_TEXT));
                        String publication_date = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_PUBLICATION_DATE));
                        String validation_code = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_VALIDATION_CODE));
                        String uses = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_USES));
                        String place = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_PLACE));
                        String url_image = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_URL_IMAGE));
                        String url = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_URL));
                        String lat = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_LAT));
                        String lng = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_LNG));
                        String conditions = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_CONDITIONS));
                        String use_description = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_USE_DESCRIPTION));
                        int visible = cursor.getInt(cursor.getColumnIndex(KEY_COMMEV_VISIBLE));
                        String start_at = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_START_AT));
                        String finish_at = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_FINISH_AT));
                        String use_start_at = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_USE_START_AT));
                        String use_finish_at = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_USE_FINISH_AT));
                        String comm_commerce_id = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_COMMERCE_ID));
                        String highlight = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_HIGHLIGHT));
                        String comm_application_menu_entry = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_APPLICATION_MENU_ENTRY));

                        // The argument order here must match the CommEvents constructor, not the
                        // column order: highlight is passed after comm_commerce_id.
                        // KEY_COMMEV_HIGHLIGHT_ID is never read into the event.
                        event = new CommEvents(eve_id, title, text, publication_date, validation_code,
                                uses, place, url_image, url, lat, lng,
                                conditions, use_description, visible, start_at, finish_at, use_start_at,
                                use_finish_at, comm_commerce_id, highlight);
                        event.application_menu_entry_id = comm_application_menu_entry;
                        // When the relation table links this event to more than one commerce, a
                        // localized label replaces a single name. With zero or one link, the name
                        // comes from the event's own commev_commerce_id column.
                        if(comm_quantity > 1)
                            event.comm_commerce_name = context.getString(R.string.multiple_commerces);
                        else
                            event.comm_commerce_name = getCommerceName(comm_commerce_id, label);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEventById");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return event;
    }

}
