/*
 * Keeps the local SQLite store for commerces, their sectors, deals and events, plus two link
 * tables that tie deals and events to commerces. Static methods create the tables and write server
 * data, mostly as insert-then-update upserts inside transactions. They read rows back into
 * Commerce, CommerceSector, Deals and CommEvents models. Deal and event readers call
 * numCommercesWithDeal or numCommercesWithEvent and then getCommerceName to label each item with
 * one commerce name or the shared multiple_commerces string. Several deal and event list queries
 * filter on visibility, date windows, saved favorites and
 * MyApplication.application_menu_entry_selected, and several commerce readers add a distance from
 * MyApplication.mLastLocation and follow a sort order stored in shared preferences.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Every member is static and every data method takes the SQLiteDatabase from its caller. The class
 * holds nothing but constant strings, so opening, closing and threading of the database stay with
 * the caller. Many methods below spell table and column names as string literals instead of using
 * these constants, so a rename has to change both the constant and every literal.
 */
public class DB_Commerce {

    //Commerce table
    public static final String TABLE_COMMERCES = "Commerces";
    //Commerce Columns
    public static final String KEY_COMMERCE_ID = "commerce_id";
    /**
     * Holds a commerce_sector_id from CommerceSectors; the sector-ordered and sector-filtered
     * commerce queries join on this column, and commerces without a matching sector row drop out
     * of those joins.
     */
    public static final String KEY_COMMERCE_COMM_SECTOR_ID = "commerce_comm_sector_id";
    public static final String KEY_COMMERCE_NAME = "commerce_name";
    public static final String KEY_COMMERCE_ADDRESS = "commerce_address";
    public static final String KEY_COMMERCE_POSTAL_CODE = "commerce_postal_code";
    public static final String KEY_COMMERCE_PHONE = "commerce_phone";
    public static final String KEY_COMMERCE_FAX = "commerce_fax";
    public static final String KEY_COMMERCE_EMAIL = "commerce_email";
    /**
     * Latitude and longitude are stored as text. The map queries compare them against FLOAT casts,
     * and the list readers parse them with Double.parseDouble only after Methods.validateLocation
     * accepts them.
     */
    public static final String KEY_COMMERCE_LATITUDE = "commerce_latitude";
    public static final String KEY_COMMERCE_LONGITUDE = "commerce_longitude";
    public static final String KEY_COMMERCE_SERVICE_TYPE = "commerce_service_type";
    /**
     * DATETIME is only a declared type here and in the other tables; the stored values are
     * compared as text against DATETIME('now'), so they order correctly only when written in the
     * same 'YYYY-MM-DD HH:MM:SS' layout.
     */
    public static final String KEY_COMMERCE_FINAL_SERVICE_DATE = "commerce_final_service_date";
    public static final String KEY_COMMERCE_SCHEDULE = "commerce_schedule";
    public static final String KEY_COMMERCE_WEB = "commerce_web";
    public static final String KEY_COMMERCE_FACEBOOK = "commerce_facebook";
    public static final String KEY_COMMERCE_TWITTER = "commerce_twitter";
    public static final String KEY_COMMERCE_INSTAGRAM = "commerce_instagram";
    public static final String KEY_COMMERCE_DESCRIPTION = "commerce_description";
    public static final String KEY_COMMERCE_URL_IMAGE = "commerce_url_image";
    /**
     * Every commerce reader in this class that filters on visibility keeps only rows where this
     * column equals 1.
     */
    public static final String KEY_COMMERCE_VISIBLE = "commerce_visible";
    /**
     * Searched with a case-insensitive LIKE together with name and description in the filtered
     * commerce, deal and event queries.
     */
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
    /**
     * Single commerce id held on the deal row itself; readers use it for the displayed name only
     * when Deals_to_commerces links the deal to at most one commerce.
     */
    public static final String KEY_COMMDEAL_COMMERCE_ID = "deal_commerce_id";
    public static final String KEY_COMMDEAL_APPLICATION_MENU_ENTRY = "deal_application_menu_entry";
    public static final String KEY_COMMDEAL_URL_NEGOCIOS = "deal_url_negocios";
    /**
     * Unlike the other deal columns, the SQL column name equals the constant's own name.
     * addCommDeals writes it only when asked for highlights, and getCommDealsByHighLightId filters
     * on it.
     */
    public static final String KEY_COMMDEAL_HIGHLIGHT_ID = "KEY_COMMDEAL_HIGHLIGHT_ID";

    //Deal-Comerce Relation columns
    public static final String KEY_DEAL_TO_COMMERCE_COMM_ID = "comm_deal_comm_id";
    /**
     * Deals_to_commerces has a composite primary key over both of these columns, so one deal can
     * link to many commerces and each pair is stored at most once.
     */
    public static final String KEY_DEAL_TO_COMMERCE_DEAL_ID = "comm_deal_deal_id";
    //EVENT- Comerce Relation columns
    public static final String KEY_EVENT_TO_COMMERCE_COMM_ID = "comm_event_comm_id";
    /**
     * Same layout for events: the pair of ids is the primary key of Events_to_commerces, so a
     * duplicate link is rejected on insert.
     */
    public static final String KEY_EVENT_TO_COMMERCE_EVENT_ID = "comm_event_event_id";
    //Commerce Sectors table
    public static final String TABLE_COMMERCE_SECTORS = "CommerceSectors";
    //Commerce Sectors columns
    public static final String KEY_COMMERCE_SECTOR_ID = "commerce_sector_id";
    /**
     * Sector names are sorted with the UNICODE collation in getCommerceSectors and joined into the
     * sector-ordered commerce list.
     */
    public static final String KEY_COMMERCE_SECTOR_NAME = "commerce_sector_name";
    public static final String KEY_COMMERCE_SECTOR_URL_IMAGE  = "commerce_sector_url_image";
    /**
     * getCommerceSectors returns only sectors whose visible flag equals 1; lookups by id ignore
     * it.
     */
    public static final String KEY_COMMERCE_SECTOR_VISIBLE = "commerce_sector_visible";

    /**
     * The event readers below spell this table and its columns as literals such as "CommEvents"
     * and "commev_id", which must stay equal to these constants.
     */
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
    /**
     * Single commerce id on the event; used for the displayed name only when Events_to_commerces
     * links the event to at most one commerce. hasEvents tests this column instead of the link
     * table.
     */
    public static final String KEY_COMMEV_COMMERCE_ID = "commev_commerce_id";
    public static final String KEY_COMMEV_APPLICATION_MENU_ENTRY = "commev_application_menu_entry";
    /**
     * Named after its constant like the deal highlight column. The event writers in this class
     * never put this key, so rows they insert leave it NULL.
     */
    public static final String KEY_COMMEV_HIGHLIGHT_ID = "KEY_COMMEV_HIGHLIGHT_ID";

    /**
     * Method that creates to all tables regarding Commerce
     * @param db Database
     */
    public static void createAllTablesCommerces(SQLiteDatabase db){
        // The tables have no foreign keys between them, so the call order carries no dependency.
        // None of the statements uses IF NOT EXISTS, so running this a second time on the same
        // database throws on the first existing table.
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
        // commerce_sector_id is the primary key, so inserting an existing id makes insertOrThrow
        // throw; the list writer addCommerceSector catches that and updates the row instead.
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
        // commerce_id is a VARCHAR primary key; ids are text throughout, which is why every lookup
        // binds them as String arguments.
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
        // deal_text is declared TEXT while most other text columns are VARCHAR; SQLite gives both
        // TEXT affinity, so the two declarations store values the same way.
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
        // No column besides the two ids exists, so a link row carries nothing but the pair itself.
        db.execSQL("CREATE TABLE " + TABLE_DEALS_TO_COMMERCES + "("
                + KEY_DEAL_TO_COMMERCE_COMM_ID + " VARCHAR, "
                + KEY_DEAL_TO_COMMERCE_DEAL_ID + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_DEAL_TO_COMMERCE_COMM_ID + ", " + KEY_DEAL_TO_COMMERCE_DEAL_ID + ") "
                + ")" );
    }

    /**
     * Creates the event-to-commerce link table; as with deals, the id pair is the primary key, so
     * adding the same link twice fails at insert time.
     */
    public static void createTableEventsToCommerces(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + TABLE_EVENTS_TO_COMMERCES + "("
                + KEY_EVENT_TO_COMMERCE_COMM_ID + " VARCHAR, "
                + KEY_EVENT_TO_COMMERCE_EVENT_ID + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_EVENT_TO_COMMERCE_COMM_ID + ", " + KEY_EVENT_TO_COMMERCE_EVENT_ID + ") "
                + ")" );
    }

    /**
     * Event rows mirror the deal rows and add place, url and lat/lng text columns; commev_id is
     * the primary key used by every upsert and lookup below.
     */
    public static void createTableCommEvents(SQLiteDatabase db) {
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
    public static void addCommEvent(CommEvents event, SQLiteDatabase db) {
        // A null database makes the whole call a no-op, with nothing logged.
        if(db != null) {
            // Wrapping a single insert in a transaction lets endTransaction roll back when
            // insertOrThrow fails, for example on an existing commev_id, leaving the stored row as
            // it was.
            db.beginTransaction();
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
                db.insertOrThrow(TABLE_COMMERCES_EVENTS, null, values);

                // Reached only when the insert succeeded; on any exception the transaction ends
                // without this mark and is rolled back.
                db.setTransactionSuccessful();
            } catch (Exception exc) {
                // The failure is printed and logged but not rethrown, so the caller cannot tell an
                // added event from a rejected one.
                exc.printStackTrace();
                Log.e("Error commevents", "Error while trying to add commevents to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts a batch of events in one transaction: each event is inserted, and when its commev_id
     * already exists the row is updated by id instead. The batch commits together, or, if an error
     * escapes the per-event handling, none of it is kept.
     */
    public static void addCommEvents(ArrayList<CommEvents> events, SQLiteDatabase db) {
        if(db != null) {
            db.beginTransaction();
            try {

                // One ContentValues instance is reused for the whole batch; every key is put again
                // for each event, so no value from the previous event carries over.
                ContentValues values = new ContentValues();
                // A null list throws inside the try and is only logged; an empty list commits an
                // empty transaction.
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

                    // The inner try keeps a primary-key clash on one event from aborting the rest
                    // of the batch.
                    try {
                        // Inserting Row
                        long insert = db.insertOrThrow(TABLE_COMMERCES_EVENTS, null, values);
                        // A -1 result and a thrown SQLException both lead to the same update by
                        // commev_id, so either way the event ends up stored once with its latest
                        // values.
                        if(insert == -1){
                            db.update(TABLE_COMMERCES_EVENTS, values, KEY_COMMEV_ID + " = ?",
                                    new String[]{event.id});
                        }
                    } catch (SQLException exc) {
                        exc.printStackTrace();
                        // The update rewrites every column, including commev_id with its own
                        // value, so after the batch each stored row matches the given object
                        // except for the highlight id column, which is never put.
                        db.update(TABLE_COMMERCES_EVENTS, values, KEY_COMMEV_ID + " = ?",
                                new String[]{event.id});
                    }
                }
                // Only reached when no exception escaped the loop; an error thrown by an update
                // inside the inner catch would skip this and roll back every event of the batch.
                db.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e("Error commevents", "Error while trying to add commevents to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Overwrites the row whose commev_id equals event.id; when no such row exists nothing is
     * written and no error is raised.
     */
    public static void updateCommEvent(CommEvents event, SQLiteDatabase db){
        if(db != null) {
            db.beginTransaction();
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

                // commev_id is written with the same value that the WHERE clause matches, so the
                // key of the row never changes through this call.
                db.update(TABLE_COMMERCES_EVENTS, values, KEY_COMMEV_ID + " = ?",
                        new String[]{event.id});
                db.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.d("Error commevents", "Error while trying to update commevents to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes only the event row; links for this id in Events_to_commerces are left in place, and
     * numCommercesWithEvent still counts them.
     */
    public static void deleteCommEvent(String comm_ev_id, SQLiteDatabase db){
        if(db != null) {
            db.beginTransaction();
            try {
                // Deleting Row
                db.delete(TABLE_COMMERCES_EVENTS,
                        KEY_COMMEV_ID + " = ?",
                        new String[]{comm_ev_id});
                // A delete that matches no row still commits; the call is silent either way.
                db.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.d("Error commevents", "Error while trying to commevents like to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * comm_ev_ids is a comma-separated list whose items may be wrapped in single quotes. splitIds
     * trims and unquotes them and placeholders builds one ? per item, so "'e1', 'e2',e3" gives
     * commev_id IN (?,?,?) bound to e1, e2 and e3.
     */
    public static void deleteVariousCommEvent(String comm_ev_ids, SQLiteDatabase db){
        if(db != null) {
            db.beginTransaction();
            // splitIds is called twice on the same input, so the placeholder count and the
            // argument array always have the same length. An empty string yields one empty id, and
            // a null list throws inside the try and is only logged.
            try {
                // Deleting Row
                db.delete(TABLE_COMMERCES_EVENTS,
                        KEY_COMMEV_ID + " IN (" + placeholders(splitIds(comm_ev_ids).length) + ")",
                        splitIds(comm_ev_ids));
                db.setTransactionSuccessful();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.d("Error commevents", "Error while trying to commevents like to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true when a row with this id exists; the primary key allows at most one. A null
     * database returns false.
     */
    public static boolean existeCommEvent(String event_id, SQLiteDatabase db){
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_COMMERCES_EVENTS, KEY_COMMEV_ID);
        if(db != null) {
            // String.valueOf turns a null id into the text "null", which is then bound as an
            // ordinary value and matches only a row with that literal id.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(event_id)});
            // getCount runs the query to completion before the cursor is closed, so the count is
            // read first and the cursor is closed before returning.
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
     * Counts link rows for the event. Readers treat a result above 1 as several commerces and 0 or
     * 1 as one named commerce taken from commev_commerce_id; an event linked to commerces A and B
     * returns 2. A null database returns 0.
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
     * Returns null when the database is null or no row has this id; otherwise it builds the event
     * and its display name from one row.
     */
    public static CommEvents getCommEventById(String id, Context context, SQLiteDatabase db){
        CommEvents event = null;

        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_COMMERCES_EVENTS, KEY_COMMEV_ID);
        if(db != null) {
            // Only the primary key is matched; unlike the list readers there is no visibility,
            // date, favorite or menu-entry test, so hidden or expired events are returned too.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String eve_id = cursor.getString(cursor.getColumnIndex(KEY_COMMEV_ID));
                        // The link count is fetched first because it decides below whether the
                        // name is looked up or replaced by the shared multiple_commerces string.
                        int comm_quantity = numCommercesWithEvent(eve_id, db);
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

                        // The menu entry is not among the constructor arguments, so it is assigned
                        // to the field right after construction.
                        event = new CommEvents(eve_id, title, text, publication_date, validation_code,
                                uses, place, url_image, url, lat, lng,
                                conditions, use_description, visible, start_at, finish_at, use_start_at,
                                use_finish_at, comm_commerce_id, highlight);
                        event.application_menu_entry_id = comm_application_menu_entry;
                        // When the relation table links this event to more than one commerce, a
                        // localized db replaces a single name. With zero or one link, the name
                        // comes from the event's own commev_commerce_id column.
                        if(comm_quantity > 1)
                            event.comm_commerce_name = context.getString(R.string.multiple_commerces);
                        else
                            event.comm_commerce_name = getCommerceName(comm_commerce_id, db);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEventById");
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally so that an exception while reading a column
                // still releases it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return event;
    }

    /**
     * Get commevents
     *
     * @return list
     */
    public static ArrayList<CommEvents> getCommEvents(Context context, SQLiteDatabase db) {
        // Builds the event list for the currently selected menu entry; each matching row becomes
        // one CommEvents, in the order the SQL returns them.
        ArrayList<CommEvents> list = new ArrayList<>();
        Cursor cursor = null;
        // The menu entry id is concatenated into the SQL inside single quotes rather than bound,
        // so its value at the moment of the call fixes which rows qualify.
        final String SELECT_CONST =
                "SELECT * FROM %s " +
                        "WHERE %s = '" + MyApplication.application_menu_entry_selected + "' AND  ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN " +
                        "(SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 ORDER BY %s, %s";
        // Arguments fill the %s slots strictly by position, so any change to the SQL must shift
        // this list in step. Visible rows are kept when publication_date <= now <= finish_at, or
        // when use_finish_at is still ahead and the id is saved in Favorites as a 'CommEvent'. For
        // example, an event whose finish_at was yesterday still appears if its use window ends
        // next week and it is a favorite. Results sort by commev_start_at, then commev_finish_at.
        String SELECT = String.format(SELECT_CONST, "CommEvents", "commev_application_menu_entry", "commev_publication_date",
                "commev_finish_at", "commev_use_finish_at", "commev_id", "favorite_id",
                "Favorites", "favorite_type", "commev_visible", "commev_start_at",
                "commev_finish_at");

        // A null database returns the empty list without running the query.
        if (db != null) {
            // No arguments are bound because every value, including the menu entry, is already
            // part of the SQL text.
            cursor = db.rawQuery(SELECT, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // One extra query per row counts the event's links; the count decides both
                        // the commerce id passed to the model and the displayed name.
                        int numCommercesInEvent = numCommercesWithEvent(id, db);
                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publicationDate = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validationCode = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String expirationUses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String imageUrl = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String useDescription = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String startAt = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finishAt = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String useStartAt = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String useFinishAt = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));
                        // With more than one link the commerce id stays empty and the model
                        // receives "", while the name comes from the multiple_commerces string
                        // instead of a lookup.
                        String commerceId = "";
                        //If only has one commerce as an event assign his id
                        if (numCommercesInEvent <= 1) {
                            commerceId = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }
                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        // Read back from the row rather than taken from MyApplication, so the
                        // model carries the value actually stored.
                        String application_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));
                        CommEvents commEvent = new CommEvents(id, title, text, publicationDate, validationCode, expirationUses,
                                place, imageUrl, url, lat, lng, conditions, useDescription, visible, startAt, finishAt,
                                useStartAt, useFinishAt, commerceId, highlight);
                        commEvent.application_menu_entry_id = application_id;
                        //Get commerce name
                        commEvent.comm_commerce_name = numCommercesInEvent <= 1 ? getCommerceName(commerceId, db) : context.getString(R.string.multiple_commerces);
                        list.add(commEvent);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEvents");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Get commevents filtered
     *
     * @param filter       text searched in commerce and event fields
     * @param idsCommerces comma separated sector ids to restrict to, or empty for all
     * @return list
     */
    public static ArrayList<CommEvents> getCommEventsFiltered(String filter, String idsCommerces, Context context, SQLiteDatabase db) {
        // Searches events of the selected menu entry whose linked commerces or own text match
        // filter, optionally limited to commerces in the given sectors. filter and idsCommerces
        // are used before any try block, so a null in either throws to the caller.
        ArrayList<CommEvents> list = new ArrayList<>();
        Cursor cursor = null;
        // Joins each event to every linked commerce, so events without any link never appear. Rows
        // then pass the same date, favorite, visibility and menu rules as getCommEvents and need a
        // linked commerce id returned by the subquery. Inside it AND binds tighter than OR, so it
        // reads (commerce_visible = 1 AND name, description or tags match) OR (event title or text
        // match), with title and text taken from the outer event row; a title or text match lets
        // through any linked commerce that has a sector row.
        final String SELECT_CONST =
                "SELECT * FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = '" + MyApplication.application_menu_entry_selected + "' AND  ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN " +
                        "(SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 AND %s IN (SELECT %s FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                        "OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) ORDER BY %s, %s";
        // Builds one ? per comma-separated sector id; items are trimmed but, unlike splitIds,
        // quotes are kept. " 4, 9" gives "?,?" with arguments 4 and 9.
        StringBuilder idsPlaceholders = new StringBuilder();
        ArrayList<String> idsArgs = new ArrayList<>();
        // An empty idsCommerces still yields one empty item here, but in that case neither these
        // placeholders nor these arguments are used.
        for (String idCommerce : idsCommerces.split(",")) {
            if (idsPlaceholders.length() > 0) {
                idsPlaceholders.append(",");
            }
            idsPlaceholders.append("?");
            idsArgs.add(idCommerce.trim());
        }
        // Same SQL as SELECT_CONST with an extra commerce_comm_sector_id IN (...) clause at the
        // end; its placeholders come after the five keyword ones.
        String SELECT_CONST_USE_COMM_IDS =
                "SELECT * FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = '" + MyApplication.application_menu_entry_selected + "' AND  ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN " +
                        "(SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 AND %s IN (SELECT %s FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                        "OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) AND %s IN (" + idsPlaceholders + ") ORDER BY %s, %s";

        // The keyword is passed to String.format as a literal ?, so each of the five LIKE slots
        // becomes a bound parameter instead of inlined text.
        String keyWord = "?";
        // Single quotes are removed from the filter and it is wrapped in %, so "O'Neil" becomes
        // "%ONeil%" and matches anywhere in a field; a % or _ typed by the user still acts as a
        // LIKE wildcard.
        String keyWordPattern = "%" + filter.replace("'", "") + "%";
        ArrayList<String> queryArgs = new ArrayList<>();
        // Five copies, one for each LIKE placeholder in SQL order: commerce name, description,
        // tags, event title and event text.
        for (int i = 0; i < 5; i++) {
            queryArgs.add(keyWordPattern);
        }
        // Sector ids follow the keyword patterns only when the sector clause is in use, keeping
        // the argument list aligned with the placeholders; an empty idsCommerces adds none.
        if (!idsCommerces.equalsIgnoreCase("")) {
            queryArgs.addAll(idsArgs);
        }
        // Format arguments fill the %s slots strictly by position: tables and join columns, menu
        // and date columns, favorite subquery, visibility, the commerce subquery with its keyword
        // slots, and finally the two sort columns.
        String SELECT = String.format(SELECT_CONST, "CommEvents", "Events_to_commerces", "commev_id",
                "comm_event_event_id", "Commerces", "comm_event_comm_id", "commerce_id",
                "commev_application_menu_entry", "commev_publication_date", "commev_finish_at",
                "commev_use_finish_at", "commev_id", "favorite_id", "Favorites",
                "favorite_type", "commev_visible",
                "comm_event_comm_id", "commerce_id", "Commerces",
                "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible",
                "commerce_name", keyWord,
                "commerce_description", keyWord, "commerce_tags", keyWord,
                "commev_title", keyWord, "commev_text", keyWord,
                "commev_start_at", "commev_finish_at");
        // Differs from SELECT only by commerce_comm_sector_id inserted before the two sort
        // columns, which fills the %s in front of the IN list.
        String SELECT_USE_COMM_IDS = String.format(SELECT_CONST_USE_COMM_IDS, "CommEvents", "Events_to_commerces",
                "commev_id",
                "comm_event_event_id", "Commerces", "comm_event_comm_id", "commerce_id",
                "commev_application_menu_entry",
                "commev_publication_date", "commev_finish_at",
                "commev_use_finish_at", "commev_id", "favorite_id", "Favorites",
                "favorite_type", "commev_visible",
                "comm_event_comm_id", "commerce_id", "Commerces",
                "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible",
                "commerce_name", keyWord,
                "commerce_description", keyWord, "commerce_tags", keyWord,
                "commev_title", keyWord, "commev_text", keyWord, "commerce_comm_sector_id",
                "commev_start_at", "commev_finish_at");
        // An empty sector string means no sector restriction; any other value selects the variant
        // with the IN clause.
        String useSql = idsCommerces.equalsIgnoreCase("") ? SELECT : SELECT_USE_COMM_IDS;

        // A null database returns the empty list.
        if (db != null) {
            // Each event is joined with each of its links, so an event whose several linked
            // commerces all pass the subquery comes back once per passing link.
            cursor = db.rawQuery(useSql, queryArgs.toArray(new String[0]));
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // The count covers all links of the event, not only the ones that matched
                        // the search.
                        int numCommercesInEvent = numCommercesWithEvent(id, db);
                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publicationDate = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validationCode = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String expirationUses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String imageUrl = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String useDescription = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String startAt = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finishAt = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String useStartAt = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String useFinishAt = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));
                        // Kept empty when several commerces are linked, matching the behaviour of
                        // getCommEvents.
                        String commerceId = "";
                        //If only has one commerce as an event assign his id
                        if (numCommercesInEvent <= 1) {
                            commerceId = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }
                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));
                        CommEvents commEvent = new CommEvents(id, title, text, publicationDate, validationCode, expirationUses,
                                place, imageUrl, url, lat, lng, conditions, useDescription, visible, startAt, finishAt, useStartAt,
                                useFinishAt, commerceId, highlight);
                        commEvent.application_menu_entry_id = application_id;
                        //Get commerce name
                        commEvent.comm_commerce_name = numCommercesInEvent <= 1 ? getCommerceName(commerceId, db) : context.getString(R.string.multiple_commerces);
                        list.add(commEvent);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEvents");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }


    /**
     * Returns the visible, not yet finished commevents that are marked as favorites
     *
     * @param context Context to get the event's commerces name
     * @param db      Database that will be used
     * @return List of all favorite commevents
     */
    public static ArrayList<CommEvents> getCommEventsFavorites(Context context, SQLiteDatabase db) {
        // Favorite events need only commev_finish_at still ahead and commev_visible = 1; there is
        // no publication-date, use-window or menu-entry test, so a saved event appears here in any
        // menu until it ends.
        ArrayList<CommEvents> commeventlist = new ArrayList<>();

        // The extra conditions sit in the ON clause of an inner join, where they filter exactly as
        // they would in a WHERE clause; rows sort by start then finish date.
        String selectQuery =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 'CommEvent' AND %s >= DATETIME('now') AND %s = 1 ORDER BY %s, %s",
                                "CommEvents", "Favorites",
                                "commev_id", "favorite_id", "favorite_type", "commev_finish_at",
                                "commev_visible", "commev_start_at", "commev_finish_at");

        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // One extra query per favorite counts its links; the count picks between a
                        // single name and the multiple_commerces string.
                        int count = numCommercesWithEvent(id, db);

                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publication_date = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validation_code = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String uses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String url_image = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String use_description = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String start_at = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finish_at = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String use_start_at = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String use_finish_at = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));

                        String commerce_id;
                        // With several linked commerces the id is left empty, and the name below
                        // comes from the string resource instead of getCommerceName.
                        if (count > 1) {
                            commerce_id = "";
                        } else {
                            commerce_id = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }

                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_menu_entry_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));

                        CommEvents commEvent = new CommEvents(id, title, text, publication_date, validation_code, uses, place, url_image, url, lat, lng, conditions, use_description,
                                visible, start_at, finish_at, use_start_at, use_finish_at, commerce_id, highlight);

                        commEvent.application_menu_entry_id = application_menu_entry_id;

                        // Same choice as in getCommEvents, written as an if/else: more than one
                        // link gives the shared label, otherwise the name of commev_commerce_id.
                        if (count > 1) {
                            commEvent.comm_commerce_name = context.getString(R.string.multiple_commerces);
                        } else {
                            commEvent.comm_commerce_name = getCommerceName(commerce_id, db);
                        }

                        commeventlist.add(commEvent);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEvents");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return commeventlist;
    }

    /**
     * Returns the visible commevents of a certain commerce that are running now,
     * or that are favorites and not yet over
     *
     * @param id      the commerce's id
     * @param context the context to get the string multiple_commerces
     * @param db      the database that will be used
     * @return an ArrayList of commevents under that commerce
     */
    public static ArrayList<CommEvents> getCommEventsByCommerceId(String id, Context context, SQLiteDatabase db) {
        // Lists events linked through Events_to_commerces to the given commerce, with the date,
        // favorite and visibility rules of getCommEvents but no menu-entry filter.
        ArrayList<CommEvents> commeventlist = new ArrayList<>();

        // The comma join with comm_event_event_id = commev_id acts as an inner join, and the
        // commerce id is the only bound argument.
        String selectQuery = String.format("SELECT * FROM %s, %s WHERE %s = ? AND %s = %s AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 ORDER BY %s, %s",
                "CommEvents", "Events_to_commerces", "comm_event_comm_id", "comm_event_event_id", "commev_id",
                "commev_publication_date", "commev_finish_at", "commev_use_finish_at", "commev_id", "favorite_id",
                "Favorites", "favorite_type", "commev_visible", "commev_start_at", "commev_finish_at");

        // A null id matches no row
        if (db != null && id != null) {
            // Reached only with a non-null database and id; otherwise the empty list is returned.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

            try {
                if (cursor.moveToFirst()) {
                    do {
                        String event_id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // The count covers every commerce of the event, so an event shared by two
                        // commerces is labelled with multiple_commerces even when listed under
                        // just one of them.
                        int count = numCommercesWithEvent(event_id, db);

                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publication_date = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validation_code = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String uses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String url_image = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String use_description = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String start_at = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finish_at = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String use_start_at = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String use_finish_at = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));

                        String commerce_id;
                        if (count > 1) {
                            commerce_id = "";
                        } else {
                            commerce_id = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }

                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_menu_entry_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));


                        // The commerce id passed here is the event's own column or "", not the id
                        // this method was called with.
                        CommEvents commEvent = new CommEvents(event_id, title, text, publication_date, validation_code, uses, place, url_image, url, lat, lng, conditions, use_description,
                                visible, start_at, finish_at, use_start_at, use_finish_at, commerce_id, highlight);

                        commEvent.application_menu_entry_id = application_menu_entry_id;

                        if (count > 1) {
                            commEvent.comm_commerce_name = context.getString(R.string.multiple_commerces);
                        } else {
                            commEvent.comm_commerce_name = getCommerceName(commerce_id, db);
                        }

                        commeventlist.add(commEvent);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEvents");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return commeventlist;
    }

    /**
     * Returns true if a commerce has events, returns false otherwise
     *
     * @param id the commerce's id
     * @param db the database that will be used
     * @return true if a commerce has any event, false otherwise
     */
    public static boolean hasEvents(String id, SQLiteDatabase db) {
        // Looks only at commev_commerce_id in CommEvents, not at Events_to_commerces, and applies
        // no date or visibility filter, so a hidden or expired event still makes this true.
        boolean res = false;

        // The commerce id is bound as the single argument; a null id or database skips the query
        // and returns false.
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", "CommEvents", "commev_commerce_id");

        // A null id matches no row
        if (db != null && id != null) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

            int count = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // True for any count above zero.
            res = count > 0 ? true : false;
        }

        return res;
    }

    /**
     * Inserts the given commdeal to database
     *
     * @param commDeal The deal to be added
     * @param db       the database that will be used
     */
    public static void addCommDeal(Deals commDeal, SQLiteDatabase db) {
        // Inserts one deal inside a transaction; an existing deal_id makes insertOrThrow throw,
        // which is logged and rolled back, so the stored row keeps its old values.
        if (db != null) {
            db.beginTransaction();
            try {
                // A null database skips the whole block; nothing is logged.
                ContentValues cv = new ContentValues();

                // Column names are written as literals; they must match the KEY_COMMDEAL_* names
                // used by createTableCommerceDeals.
                cv.put("deal_id", commDeal.id);
                cv.put("deal_title", commDeal.title);
                cv.put("deal_text", commDeal.text);
                cv.put("deal_validation_code", commDeal.validation_code);
                cv.put("deal_uses", commDeal.uses);
                cv.put("deal_url_image", commDeal.url_image);
                cv.put("deal_conditions", commDeal.conditions);
                cv.put("deal_use_description", commDeal.use_description);
                cv.put("deal_highlight", commDeal.highlight);
                cv.put("deal_visible", commDeal.visible);
                cv.put("deal_start_at", commDeal.start_at);
                cv.put("deal_finish_at", commDeal.finish_at);
                cv.put("deal_use_start_at", commDeal.use_start_at);
                cv.put("deal_use_finish_at", commDeal.use_finish_at);
                cv.put("deal_publication_date", commDeal.publication_date);
                cv.put("deal_commerce_id", commDeal.comm_commerce_id);
                // This single-deal path always writes highlight_id, while addCommDeals writes it
                // only when asked for highlights.
                cv.put("KEY_COMMDEAL_HIGHLIGHT_ID", commDeal.highlight_id);
                cv.put("deal_application_menu_entry", commDeal.application_menu_entry_id);
                cv.put("deal_url_negocios", commDeal.url_negocios);

                // Insert the new row, returning the primary key value of the new row
                db.insertOrThrow("Deals", null, cv);
                // Reached only after a successful insert; the transaction is otherwise rolled back
                // by endTransaction.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error commdeals", "Error while trying to add commdeals to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts the given commdeals to database
     *
     * @param commDeals The deals to be added
     * @param db        the database that will be used
     */
    public static void addCommDeals(ArrayList<Deals> commDeals, SQLiteDatabase db) {
        // Delegates with addHighlght false, so the highlight id of deals that already exist is
        // left as it is.
        addCommDeals(commDeals, false, db);
    }

    /**
     * Inserts the given commdeals to database, updating the ones that already exist
     *
     * @param commDeals   The deals to be added
     * @param addHighlght True if the deals added are highlights of any entity
     * @param db          the database that will be used
     */
    public static void addCommDeals(ArrayList<Deals> commDeals, boolean addHighlght, SQLiteDatabase db) {
        // Upserts a batch of deals in one transaction; each deal is inserted, or updated by
        // deal_id when it already exists. A null database skips the call.
        if (db != null) {
            db.beginTransaction();
            try {
                // One ContentValues is reused across the batch; each listed key is put again for
                // every deal, so no earlier value remains except where the highlight flag decides.
                ContentValues cv = new ContentValues();

                // A null list throws inside the try and is only logged; an empty list commits
                // nothing.
                for (Deals deal : commDeals) {
                    cv.put("deal_id", deal.id);
                    cv.put("deal_title", deal.title);
                    cv.put("deal_text", deal.text);
                    cv.put("deal_validation_code", deal.validation_code);
                    cv.put("deal_uses", deal.uses);
                    cv.put("deal_url_image", deal.url_image);
                    cv.put("deal_conditions", deal.conditions);
                    cv.put("deal_use_description", deal.use_description);
                    cv.put("deal_highlight", deal.highlight);
                    cv.put("deal_visible", deal.visible);
                    cv.put("deal_start_at", deal.start_at);
                    cv.put("deal_finish_at", deal.finish_at);
                    cv.put("deal_use_start_at", deal.use_start_at);
                    cv.put("deal_use_finish_at", deal.use_finish_at);
                    cv.put("deal_publication_date", deal.publication_date);
                    cv.put("deal_commerce_id", deal.comm_commerce_id);
                    cv.put("deal_application_menu_entry", deal.application_menu_entry_id);
                    cv.put("deal_url_negocios", deal.url_negocios);
                    // When the flag is false this key is never put, so new rows get NULL and
                    // updated rows keep their current highlight id; when true it is written for
                    // every deal, null included.
                    if (addHighlght){
                        cv.put("KEY_COMMDEAL_HIGHLIGHT_ID", deal.highlight_id);
                    }

                    try {
                        // Insert the new row, returning the primary key value of the new row
                        if (db.insertOrThrow("Deals", null, cv) == -1) {
                            db.update("Deals", cv, "deal_id = ?", new String[]{deal.id});
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        db.update("Deals", cv, "deal_id = ?", new String[]{deal.id});
                    }
                }

                // An exception escaping an update inside the inner catch skips this mark and rolls
                // back the whole batch.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error commdeals", "Error while trying to add commdeals to database");
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Rewrites every deal column except the highlight id for the row with deal.id; when no such
     * row exists nothing is written. A null database returns at once.
     */
    public static void updateCommDeal(Deals deal, SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        database.beginTransaction();

        try {

            ContentValues values1 = new ContentValues();
            values1.put("deal_id", deal.id);
            values1.put("deal_title", deal.title);
            values1.put("deal_text", deal.text);
            values1.put("deal_validation_code", deal.validation_code);
            values1.put("deal_uses", deal.uses);
            values1.put("deal_url_image", deal.url_image);
            values1.put("deal_conditions", deal.conditions);
            values1.put("deal_use_description", deal.use_description);
            values1.put("deal_highlight", deal.highlight);
            values1.put("deal_visible", deal.visible);
            values1.put("deal_start_at", deal.start_at);
            values1.put("deal_finish_at", deal.finish_at);
            values1.put("deal_use_start_at", deal.use_start_at);
            values1.put("deal_use_finish_at", deal.use_finish_at);
            values1.put("deal_publication_date", deal.publication_date);
            values1.put("deal_commerce_id", deal.comm_commerce_id);
            values1.put("deal_application_menu_entry", deal.application_menu_entry_id);
            values1.put("deal_url_negocios", deal.url_negocios);

            // deal_id is set to the same value the WHERE clause matches, so the key never changes
            // here.
            database.update("Deals", values1, "deal_id = ?", new String[]{deal.id});

            database.setTransactionSuccessful();

        } catch (Exception exception) {

            exception.printStackTrace();
            Log.d("Error commdeals", "Error while trying to update commdeals to database");

        } finally {

            database.endTransaction();

        }
    }

    /**
     * Removes only the deal row; links in Deals_to_commerces stay, so numCommercesWithDeal still
     * counts them. A null database returns at once.
     */
    public static void deleteCommDeal(String deal_id, SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        database.beginTransaction();

        try
        {
            // A delete that matches nothing still commits.
            database.delete("Deals", "deal_id = ?", new String[] {deal_id});
            database.setTransactionSuccessful();
        } catch (Exception exception) {

            exception.printStackTrace();
            Log.d("Error commdeals", "Error while trying to commdeals like to database");

        } finally
        {
            database.endTransaction();
        }
    }

    /**
     * Binds each comma-separated id in deal_id as its own argument in the IN list. Same null, logging and rollback
     * behaviour as deleteCommDeal.
     */
    public static void deleteVariousCommDeal(String deal_id, SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        database.beginTransaction();

        try
        {
            // For "d1,'d2'" the clause becomes deal_id IN (?,?) with arguments d1 and d2; an empty
            // string binds a single empty id.
            database.delete("Deals", "deal_id IN (" + placeholders(splitIds(deal_id).length) + ")", splitIds(deal_id));
            database.setTransactionSuccessful();
        } catch (Exception exception) {

            exception.printStackTrace();
            Log.d("Error commdeals", "Error while trying to commdeals like to database");

        } finally
        {
            database.endTransaction();
        }

    }

    /**
     * Returns true when a row with this deal_id exists, whatever its visibility or dates; a null
     * database returns false.
     */
    public static boolean existeCommDeal(String deal_id, SQLiteDatabase database) {

        boolean flag = false;
        String s = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"Deals", "deal_id"});

        if (database != null)
        {
            int i;
            // A null deal_id is bound as the text "null" through String.valueOf.
            Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(deal_id)});
            int j = cursor.getCount();
            i =j;

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
                i = j;
            }
            if (i > 0)
            {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Counts links in Deals_to_commerces for the deal, 0 when the database is null. Callers label
     * a deal with multiple_commerces when this is above 1.
     */
    public static int numCommercesWithDeal(String deal_id, SQLiteDatabase database) {

        int cont_coms = 0;
        String s = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"Deals_to_commerces", "comm_deal_deal_id"});

        if (database != null)
        {
            int i;
            Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(deal_id)});
            int j = cursor.getCount();
            i =j;

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                i = j;
            }
            cont_coms = i;
        }

        return cont_coms;
    }

    /**
     * Returns the deal with this id regardless of visibility or dates, or null when the database
     * is null or no row matches.
     */
    public static Deals getCommDealById(String id, Context context, SQLiteDatabase database) {

        Deals deal = null;
        String s = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"Deals", "deal_id"});

        if (database != null) {

            Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(id)});

            try {

                boolean tmp = cursor.moveToFirst();

                if (tmp) {

                    // The loop ends once moveToNext fails; since deal_id is the primary key it
                    // runs at most once.
                    while (true) {

                        String deal_id = cursor.getString(cursor.getColumnIndex("deal_id"));

                        String deal_title = cursor.getString(cursor.getColumnIndex("deal_title"));
                        String deal_text = cursor.getString(cursor.getColumnIndex("deal_text"));

                        String deal_validation_code = cursor.getString(cursor.getColumnIndex("deal_validation_code"));
                        String deal_uses = cursor.getString(cursor.getColumnIndex("deal_uses"));
                        String deal_url_image = cursor.getString(cursor.getColumnIndex("deal_url_image"));

                        String deal_conditions = cursor.getString(cursor.getColumnIndex("deal_conditions"));
                        String deal_use_description = cursor.getString(cursor.getColumnIndex("deal_use_description"));
                        String deal_highlight = cursor.getString(cursor.getColumnIndex("deal_highlight"));

                        int deal_visible =  cursor.getInt(cursor.getColumnIndex("deal_visible"));

                        String deal_start_at = cursor.getString(cursor.getColumnIndex("deal_start_at"));
                        String deal_finish_at = cursor.getString(cursor.getColumnIndex("deal_finish_at"));
                        String deal_use_start_at = cursor.getString(cursor.getColumnIndex("deal_use_start_at"));
                        String deal_use_finish_at = cursor.getString(cursor.getColumnIndex("deal_use_finish_at"));
                        String deal_publication_date = cursor.getString(cursor.getColumnIndex("deal_publication_date"));
                        String deal_comm_commerce_id = cursor.getString(cursor.getColumnIndex("deal_commerce_id"));

                        String deal_application_menu_entry_id = cursor.getString(cursor.getColumnIndex("deal_application_menu_entry"));
                        String deal_url_negocios = cursor.getString(cursor.getColumnIndex("deal_url_negocios"));

                        deal = new Deals(deal_id,
                                deal_title,
                                deal_text,
                                deal_validation_code,
                                deal_uses,
                                deal_url_image,
                                deal_conditions,
                                deal_use_description,
                                deal_highlight,
                                deal_visible,
                                deal_start_at,
                                deal_finish_at,
                                deal_use_start_at,
                                deal_use_finish_at,
                                deal_publication_date,
                                deal_comm_commerce_id);

                        deal.application_menu_entry_id = deal_application_menu_entry_id;
                        deal.url_negocios = deal_url_negocios;

                        // Taken after building the deal; unlike the list readers, deal_commerce_id
                        // is kept on the model even when several commerces are linked.
                        int num_coms = numCommercesWithDeal(deal_id, database);

                        // Zero or one link gives the name of deal_commerce_id; more gives the
                        // multiple_commerces string.
                        String commerce_name = null;
                        if (num_coms <= 1) {

                            commerce_name = DB_Commerce.getCommerceName(deal_comm_commerce_id, database);
                        }
                        else {

                            commerce_name = context.getString(R.string.multiple_commerces);
                        }

                        deal.comm_commerce_name = commerce_name;

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                Log.e("Error commdeals", "Error getCommDealById");
                exception.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return deal;
    }

    /**
     * Returns the deal only if it is visible and either inside its publication window or a
     * favorite whose use window is still open; otherwise null. Unlike getCommDealById there is no
     * null check, so database must not be null.
     */
    public static Deals getCommDealActiveById(String id, Context context, SQLiteDatabase database) {

        Deals deal = null;
        // Favorites are matched on favorite_type 'Deal'; the menu entry is not tested, and the
        // ORDER BY has no effect on a single-row result.
        String s = String.format("SELECT * FROM %s WHERE %s = ? AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s", new Object[]{
                "Deals", "deal_id", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "deal_start_at", "deal_finish_at"});

        // The id is bound through String.valueOf, so a null id is sent as the text "null".
        Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(id)});

            try {

                boolean tmp = cursor.moveToFirst();

                if (tmp) {

                    while (true) {

                        String deal_id = cursor.getString(cursor.getColumnIndex("deal_id"));
                        int num_coms = numCommercesWithDeal(deal_id, database);

                        String deal_title = cursor.getString(cursor.getColumnIndex("deal_title"));
                        String deal_text = cursor.getString(cursor.getColumnIndex("deal_text"));

                        String deal_validation_code = cursor.getString(cursor.getColumnIndex("deal_validation_code"));
                        String deal_uses = cursor.getString(cursor.getColumnIndex("deal_uses"));
                        String deal_url_image = cursor.getString(cursor.getColumnIndex("deal_url_image"));

                        String deal_conditions = cursor.getString(cursor.getColumnIndex("deal_conditions"));
                        String deal_use_description = cursor.getString(cursor.getColumnIndex("deal_use_description"));
                        String deal_highlight = cursor.getString(cursor.getColumnIndex("deal_highlight"));

                        int deal_visible =  cursor.getInt(cursor.getColumnIndex("deal_visible"));

                        String deal_start_at = cursor.getString(cursor.getColumnIndex("deal_start_at"));
                        String deal_finish_at = cursor.getString(cursor.getColumnIndex("deal_finish_at"));
                        String deal_use_start_at = cursor.getString(cursor.getColumnIndex("deal_use_start_at"));
                        String deal_use_finish_at = cursor.getString(cursor.getColumnIndex("deal_use_finish_at"));
                        String deal_publication_date = cursor.getString(cursor.getColumnIndex("deal_publication_date"));
                        String deal_comm_commerce_id = cursor.getString(cursor.getColumnIndex("deal_commerce_id"));

                        String deal_application_menu_entry_id = cursor.getString(cursor.getColumnIndex("deal_application_menu_entry"));
                        String deal_url_negocios = cursor.getString(cursor.getColumnIndex("deal_url_negocios"));

                        deal = new Deals(deal_id,
                                deal_title,
                                deal_text,
                                deal_validation_code,
                                deal_uses,
                                deal_url_image,
                                deal_conditions,
                                deal_use_description,
                                deal_highlight,
                                deal_visible,
                                deal_start_at,
                                deal_finish_at,
                                deal_use_start_at,
                                deal_use_finish_at,
                                deal_publication_date,
                                deal_comm_commerce_id);

                        deal.application_menu_entry_id = deal_application_menu_entry_id;
                        deal.url_negocios = deal_url_negocios;

                        String commerce_name = null;
                        if (num_coms <= 1) {

                            commerce_name = DB_Commerce.getCommerceName(deal_comm_commerce_id, database);
                        }
                        else {

                            commerce_name = context.getString(R.string.multiple_commerces);
                        }

                        deal.comm_commerce_name = commerce_name;

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                Log.e("Error commdeals", "Error getCommDealById");
                exception.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        return deal;
    }

    /**
     * Builds the deals screen from one source: with loyalty true the list comes from
     * LoyaltyDatabaseHelper promos, with loyalty false from getCommDeals. The three branches cover
     * every flag combination, so exactly one source is used.
     */
    public static DealsSuperClass[] getAllCommercesDeals(boolean menu_soft, boolean menu_contact, boolean loyalty, Context context, SQLiteDatabase database) {

        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);

        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        // Soft menu with loyalty: only loyalty promos, no banner.
        if (menu_soft && loyalty)
        {
            deals_list.addAll(loyalty_db.getLoyaltyPromosByMenu(context));
        }
        else if (!menu_soft && loyalty)
        {
            // The banner entry is added only for the non-soft loyalty case with menu_contact set;
            // it then takes part in the sort like every other entry.
            if (menu_contact)
            {
                DealsSuperClass deals_recycleview_adapter_type = new DealsSuperClass(DealsSuperClass.TYPE_BANNER, 0, 0);
                deals_list.add(deals_recycleview_adapter_type);
            }
            deals_list.addAll(loyalty_db.getLoyaltyPromosByMenu(context));
        }
        else if (!loyalty)
        {
            deals_list.addAll(DB_Commerce.getCommDeals(context, database));
        }

        // The list is copied into an array sized to fit, and the array is sorted and returned.
        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        // Orders ascending by date_end. Entries with the same date_end compare as equal;
        // otherwise the one with the smaller date_end goes first.
        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            // Arrays.sort on objects is stable, so entries with equal date_end keep the order in
            // which they were added to the list.
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                // This early return gives the same result as the date_end test below whenever it
                // fires, so the order depends on date_end alone.
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : (o1.date_end > o2.date_end ? 1 : 0);
            }
        });

        return deals_super_class;
    }

    /**
     * Commerce deals are always included; with menu_soft true loyalty promos are appended after
     * them, with menu_soft false a banner entry goes first.
     */
    public static DealsSuperClass[] getAllCommercesDeals(boolean menu_soft, Context context, SQLiteDatabase database) {

        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);

        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        // The banner is added before the deals, so with equal date_end the stable sort keeps it
        // ahead of them.
        if (!menu_soft)
        {
            DealsSuperClass deals_recycleview_adapter_type = new DealsSuperClass(DealsSuperClass.TYPE_BANNER, 0 , 0);

            deals_list.add(deals_recycleview_adapter_type);
        }

        deals_list.addAll(DB_Commerce.getCommDeals(context, database));
        // Loyalty promos are appended after the commerce deals only for the soft menu.
        if (menu_soft) {

            deals_list.addAll(loyalty_db.getLoyaltyPromosByMenu(context));
        }

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        // Same ascending date_end sort as the four-flag overload.
        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : (o1.date_end > o2.date_end ? 1 : 0);
            }
        });

        return deals_super_class;
    }

    /**
     * Combines the commerce's deals from getCommDealsByCommerceId with its loyalty promos from the
     * loyalty helper, then sorts both together by date_end.
     */
    public static DealsSuperClass[] getAllCommercesDealsByCommerceId(boolean menu_contact, String comm_id, Context context, SQLiteDatabase database)
    {
        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);
        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        deals_list.addAll(DB_Commerce.getCommDealsByCommerceId(comm_id, context, database));

        // Promos follow the deals in the list, so for equal date_end the stable sort keeps deals
        // first.
        deals_list.addAll(loyalty_db.getLoyaltyPromosByMenuAndCommerce(context, comm_id));

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : (o1.date_end > o2.date_end ? 1 : 0);
            }
        });

        return deals_super_class;
    }

    /**
     * Same source choice as getAllCommercesDeals, using filtered loyalty promos or
     * getCommDealsFiltered.
     */
    public static DealsSuperClass[] getAllCommercesDealsFiltered(boolean menu_soft, boolean menu_contact, String type, String search_query, boolean loyalty, Context context, SQLiteDatabase database)
    {
        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);
        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        if (menu_soft && loyalty)
        {
            deals_list.addAll(loyalty_db.getLoyaltyPromosFiltered(context, type, search_query));
        }
        else if (!menu_soft && loyalty)
        {
            if (menu_contact)
            {
                DealsSuperClass deals_recycleview_adapter_type = new DealsSuperClass(DealsSuperClass.TYPE_BANNER, 0, 0);
                deals_list.add(deals_recycleview_adapter_type);
            }
            deals_list.addAll(loyalty_db.getLoyaltyPromosFiltered(context, type, search_query));
        }
        else if (!loyalty)
        {
            // type is passed as the search text and search_query as the comma-separated sector
            // list of getCommDealsFiltered.
            deals_list.addAll(getCommDealsFiltered(type, search_query, context, database));
        }

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : (o1.date_end > o2.date_end ? 1 : 0);
            }
        });

        return deals_super_class;
    }

    /**
     * Lists only favorite commerce deals from getCommDealsFavorites, sorted ascending by date_end.
     */
    public static DealsSuperClass[] getAllCommercesDealsFavorites(boolean menu_contact, boolean loyalty, Context context, SQLiteDatabase database)
    {
        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        // The favorite query already sorts by start date; the date_end sort below replaces that
        // order, keeping it only among equal date_end.
        deals_list.addAll(getCommDealsFavorites(context, database));

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : (o1.date_end > o2.date_end ? 1 : 0);
            }
        });

        return deals_super_class;
    }

    // DEALS

    /**
     * Obtiene todas las ofertas que pertenezcan a la aplicación seleccioanda
     *
     * @return Todas las ofertas de los comercios para la apliación seleccionada
     */
    public static ArrayList<Deals> getCommDeals(Context context, SQLiteDatabase db) {
        // db must not be null, since rawQuery runs before any guard.
        ArrayList<Deals> deals = new ArrayList<>();
        // The menu entry is bound as a parameter here, unlike getCommEvents. A deal qualifies when
        // visible and either now lies between deal_publication_date and deal_finish_at, or its
        // deal_use_finish_at is still ahead and it is saved as a 'Deal' favorite; rows sort by
        // start then finish date.
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? " +

                        "AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s",
                "Deals", "deal_application_menu_entry", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible",
                "deal_start_at", "deal_finish_at"), new String[]{String.valueOf(MyApplication.application_menu_entry_selected)});

        // Exceptions while reading rows are logged and end the loop, returning whatever deals were
        // already added.
        try {
            if (c.moveToFirst()) {

                do {
                    String deal_id = c.getString(c.getColumnIndex("deal_id"));
                    // One extra query per deal counts its links; the count selects the commerce id
                    // and the label below.
                    int num_commerces = numCommercesWithDeal(deal_id, db);

                    String deal_title = c.getString(c.getColumnIndex("deal_title"));
                    String deal_text = c.getString(c.getColumnIndex("deal_text"));
                    String deal_validation_code = c.getString(c.getColumnIndex("deal_validation_code"));
                    String deal_uses = c.getString(c.getColumnIndex("deal_uses"));
                    String deal_url_image = c.getString(c.getColumnIndex("deal_url_image"));
                    String deal_conditions = c.getString(c.getColumnIndex("deal_conditions"));
                    String deal_use_description = c.getString(c.getColumnIndex("deal_use_description"));
                    String deal_highlight = c.getString(c.getColumnIndex("deal_highlight"));
                    int deal_visible = c.getInt(c.getColumnIndex("deal_visible"));
                    String deal_start_at = c.getString(c.getColumnIndex("deal_start_at"));
                    String deal_finish_at = c.getString(c.getColumnIndex("deal_finish_at"));
                    String deal_use_start_at = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String deal_use_finish_at = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String deal_publication_date = c.getString(c.getColumnIndex("deal_publication_date"));
                    // "" when several commerces are linked, so the model carries no single
                    // commerce id in that case.
                    String deal_commerce_id = "";
                    if (num_commerces <= 1) {
                        deal_commerce_id = c.getString(c.getColumnIndex("deal_commerce_id"));
                    }
                    String deal_application_menu_entry = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String deal_url_negocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(deal_id, deal_title, deal_text, deal_validation_code, deal_uses, deal_url_image, deal_conditions, deal_use_description, deal_highlight, deal_visible, deal_start_at, deal_finish_at, deal_use_start_at, deal_use_finish_at, deal_publication_date, deal_commerce_id);
                    deal.application_menu_entry_id = deal_application_menu_entry;
                    deal.url_negocios = deal_url_negocios;
                    // With 0 or 1 link the name comes from getCommerceName, which returns "" when
                    // the id is not found.
                    if (num_commerces <= 1) {
                        deal.comm_commerce_name = getCommerceName(deal_commerce_id, db);
                    } else {
                        deal.comm_commerce_name = context.getString(R.string.multiple_commerces);
                    }

                    deals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("Error commdeals", "Error getCommDeals");
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return deals;
    }

    /**
     * Obtiene todas las ofertas que pertenezcan a la apliación seleccionada y a búsqueda modificada
     *
     * @return Todas las ofertas de los comercios para la busqueda modificada
     */
    public static ArrayList<Deals> getCommDealsFiltered(String stringFiltered, String deals_to_commerces_filtered, Context context, SQLiteDatabase db) {
        // stringFiltered and deals_to_commerces_filtered must not be null; both are used before
        // the query runs and outside any try.
        ArrayList<Deals> deals = new ArrayList<>();
        // Single quotes are removed and the text is wrapped in %, so "Cafe's" becomes "%Cafes%".
        stringFiltered = stringFiltered.replace("'", "");
        stringFiltered = "%" + stringFiltered + "%";

        // Arguments are collected in placeholder order: the menu entry first, then five keyword
        // patterns, then any sector ids appended after the query is built.
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(MyApplication.application_menu_entry_selected));
        for (int i = 0; i < 5; i++) {
            args.add(stringFiltered);
        }

        // splitInList trims each item and removes one pair of single quotes, so "'2', '5'" yields
        // 2 and 5; an empty string gives no sector ids.
        String[] sectorIds = deals_to_commerces_filtered.equalsIgnoreCase("") ? new String[0] : splitInList(deals_to_commerces_filtered);
        // One ? per sector id, separated by ", "; the string is spliced into the sector variant of
        // the query.
        StringBuilder sectorPlaceholders = new StringBuilder();
        for (int i = 0; i < sectorIds.length; i++) {
            if (i > 0) {
                sectorPlaceholders.append(", ");
            }
            sectorPlaceholders.append("?");
        }

        // Joins each deal to its linked commerces, so deals without links never appear. The
        // subquery has the same AND/OR grouping as in getCommEventsFiltered: a deal title or text
        // match lets through any linked commerce that has a sector row, visible or not.
        String defaultQuery = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ? " +
                        "AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 AND %s IN (SELECT %s FROM %s JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "deal_id", "comm_deal_deal_id", "Commerces", "comm_deal_comm_id", "commerce_id",
                "deal_application_menu_entry", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "comm_deal_comm_id",
                "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible", "commerce_name", "?", "commerce_description", "?", "commerce_tags", "?", "deal_title", "?", "deal_text", "?", "deal_start_at", "deal_finish_at");

        // The sector variant adds commerce_comm_sector_id IN (...) after the search conditions; an
        // empty sector string keeps defaultQuery.
        String query = deals_to_commerces_filtered.equalsIgnoreCase("") ? defaultQuery : String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ? " +
                        "AND((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 AND %s IN (SELECT %s FROM %s JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) AND %s IN (" + sectorPlaceholders + ") ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "deal_id", "comm_deal_deal_id", "Commerces", "comm_deal_comm_id", "commerce_id",
                "deal_application_menu_entry", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "comm_deal_comm_id",
                "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible", "commerce_name", "?", "commerce_description", "?", "commerce_tags", "?", "deal_title", "?", "deal_text", "?", "commerce_comm_sector_id", "deal_start_at", "deal_finish_at");

        // Sector ids go last because their placeholders are the last ones in the SQL.
        for (String sectorId : sectorIds) {
            args.add(sectorId);
        }

        // A deal linked to several commerces that all pass the subquery comes back once per
        // passing link.
        Cursor c = db.rawQuery(query, args.toArray(new String[0]));
        try {
            if (c.moveToFirst()) {

                do {
                    String deal_id = c.getString(c.getColumnIndex("deal_id"));
                    int num_commerces = numCommercesWithDeal(deal_id, db);

                    String deal_title = c.getString(c.getColumnIndex("deal_title"));
                    String deal_text = c.getString(c.getColumnIndex("deal_text"));
                    String deal_validation_code = c.getString(c.getColumnIndex("deal_validation_code"));
                    String deal_uses = c.getString(c.getColumnIndex("deal_uses"));
                    String deal_url_image = c.getString(c.getColumnIndex("deal_url_image"));
                    String deal_conditions = c.getString(c.getColumnIndex("deal_conditions"));
                    String deal_use_description = c.getString(c.getColumnIndex("deal_use_description"));
                    String deal_highlight = c.getString(c.getColumnIndex("deal_highlight"));
                    int deal_visible = c.getInt(c.getColumnIndex("deal_visible"));
                    String deal_start_at = c.getString(c.getColumnIndex("deal_start_at"));
                    String deal_finish_at = c.getString(c.getColumnIndex("deal_finish_at"));
                    String deal_use_start_at = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String deal_use_finish_at = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String deal_publication_date = c.getString(c.getColumnIndex("deal_publication_date"));
                    String deal_commerce_id = "";
                    if (num_commerces <= 1) {
                        deal_commerce_id = c.getString(c.getColumnIndex("deal_commerce_id"));
                    }
                    String deal_application_menu_entry = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String deal_url_negocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(deal_id, deal_title, deal_text, deal_validation_code, deal_uses, deal_url_image, deal_conditions, deal_use_description, deal_highlight, deal_visible, deal_start_at, deal_finish_at, deal_use_start_at, deal_use_finish_at, deal_publication_date, deal_commerce_id);
                    deal.application_menu_entry_id = deal_application_menu_entry;
                    deal.url_negocios = deal_url_negocios;
                    if (num_commerces <= 1) {
                        deal.comm_commerce_name = getCommerceName(deal_commerce_id, db);
                    } else {
                        deal.comm_commerce_name = context.getString(R.string.multiple_commerces);
                    }

                    deals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("Error commdeals", "Error getCommDeals");
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return deals;
    }

    /**
     * Splits on commas, trims, and removes one surrounding pair of single quotes. Empty items are
     * kept, and String.split drops trailing empty ones, so "'a',,b," gives [a, "", b].
     */
    private static String[] splitInList(String list) {
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            // Items shorter than two characters are left as they are, so a lone quote ' is not
            // stripped.
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            items[i] = item;
        }
        return items;
    }

    /**
     * Obtiene todas las ofertas que pertenezcan a un highlight determinado
     *
     * @return Todas las ofertas de los comercios pertenecientes al highlight determinado
     */
    public static ArrayList<Deals> getCommDealsByHighLightId(String highlight_id, Context context, SQLiteDatabase db) {
        // Keeps visible deals of the given highlight whose finish and use-finish dates are both
        // still ahead. No publication-date, favorite or menu-entry test applies, and rows sort by
        // deal_finish_at alone. db must not be null.
        ArrayList<Deals> deals = new ArrayList<>();
        // The highlight column is named KEY_COMMDEAL_HIGHLIGHT_ID in SQL, matching the value of
        // its constant.
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s >= DATETIME('now') AND %s >= DATETIME('now') AND %s = 1 AND %s = ? ORDER BY %s",
                "Deals", "deal_finish_at", "deal_use_finish_at", "deal_visible", "KEY_COMMDEAL_HIGHLIGHT_ID", "deal_finish_at"), new String[]{String.valueOf(highlight_id)});

        try {
            if (c.moveToFirst()) {
                do {
                    String deal_id = c.getString(c.getColumnIndex("deal_id"));
                    int num_commerces = numCommercesWithDeal(deal_id, db);

                    String deal_title = c.getString(c.getColumnIndex("deal_title"));
                    String deal_text = c.getString(c.getColumnIndex("deal_text"));
                    String deal_validation_code = c.getString(c.getColumnIndex("deal_validation_code"));
                    String deal_uses = c.getString(c.getColumnIndex("deal_uses"));
                    String deal_url_image = c.getString(c.getColumnIndex("deal_url_image"));
                    String deal_conditions = c.getString(c.getColumnIndex("deal_conditions"));
                    String deal_use_description = c.getString(c.getColumnIndex("deal_use_description"));
                    String deal_highlight = c.getString(c.getColumnIndex("deal_highlight"));
                    int deal_visible = c.getInt(c.getColumnIndex("deal_visible"));
                    String deal_start_at = c.getString(c.getColumnIndex("deal_start_at"));
                    String deal_finish_at = c.getString(c.getColumnIndex("deal_finish_at"));
                    String deal_use_start_at = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String deal_use_finish_at = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String deal_publication_date = c.getString(c.getColumnIndex("deal_publication_date"));
                    String deal_commerce_id = "";
                    if (num_commerces <= 1) {
                        deal_commerce_id = c.getString(c.getColumnIndex("deal_commerce_id"));
                    }
                    String deal_application_menu_entry = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    // The highlight id is read back and passed to the 17-argument constructor,
                    // unlike the other deal readers.
                    String commdeal_highlight_id = c.getString(c.getColumnIndex("KEY_COMMDEAL_HIGHLIGHT_ID"));
                    String deal_url_negocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    // The last argument carries the highlight id; the commerce id before it is ""
                    // when several commerces are linked.
                    Deals deal = new Deals(deal_id, deal_title, deal_text, deal_validation_code, deal_uses, deal_url_image, deal_conditions, deal_use_description, deal_highlight, deal_visible, deal_start_at, deal_finish_at, deal_use_start_at, deal_use_finish_at, deal_publication_date, deal_commerce_id, commdeal_highlight_id);
                    deal.application_menu_entry_id = deal_application_menu_entry;
                    deal.url_negocios = deal_url_negocios;
                    if (num_commerces <= 1) {
                        deal.comm_commerce_name = getCommerceName(deal_commerce_id, db);
                    } else {
                        deal.comm_commerce_name = context.getString(R.string.multiple_commerces);
                    }

                    deals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("Error commdeals", "Error getCommDeals");
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return deals;
    }


    /**
     * Favorite deals need visibility and both deal_finish_at and deal_use_finish_at still ahead, a
     * stricter rule than getCommEventsFavorites, which checks only the finish date. db must not be
     * null.
     */
    public static ArrayList<Deals> getCommDealsFavorites(Context context, SQLiteDatabase db) {
        ArrayList<Deals> listDeals = new ArrayList<>();
        // The favorite type and date conditions sit in the inner join's ON clause, which filters
        // like a WHERE clause; no argument is bound.
        Cursor c = db.rawQuery(String.format("SELECT * " +
                        "FROM %s JOIN %s ON %s = %s AND %s = 'Deal' AND %s >= DATETIME('now') AND %s >= DATETIME('now') AND %s = 1 ORDER BY %s, %s",
                "Deals", "Favorites", "deal_id", "favorite_id", "favorite_type", "deal_finish_at", "deal_use_finish_at", "deal_visible", "deal_start_at", "deal_finish_at"), null);
        try {
            if (c.moveToFirst()) {
                do {
                    String dealId = c.getString(c.getColumnIndex("deal_id"));
                    int quantityCommerces = numCommercesWithDeal(dealId, db);

                    String titleDeal = c.getString(c.getColumnIndex("deal_title"));
                    String textDeal = c.getString(c.getColumnIndex("deal_text"));
                    String valCodeDeal = c.getString(c.getColumnIndex("deal_validation_code"));
                    String usesDeal = c.getString(c.getColumnIndex("deal_uses"));
                    String imageDeal = c.getString(c.getColumnIndex("deal_url_image"));
                    String conditionsDeal = c.getString(c.getColumnIndex("deal_conditions"));
                    String useDescription = c.getString(c.getColumnIndex("deal_use_description"));
                    String highlightedDeal = c.getString(c.getColumnIndex("deal_highlight"));
                    int visibleDeal = c.getInt(c.getColumnIndex("deal_visible"));
                    String startAtDeal = c.getString(c.getColumnIndex("deal_start_at"));
                    String finishtAtDeal = c.getString(c.getColumnIndex("deal_finish_at"));
                    String useStartAtDeal = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String useFinishAtDeal = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String publicationAt = c.getString(c.getColumnIndex("deal_publication_date"));

                    // The deal's own commerce id is kept only for 0 or 1 link; otherwise it
                    // becomes "".
                    String comm = null;
                    if (quantityCommerces <= 1) {
                        comm = c.getString(c.getColumnIndex("deal_commerce_id"));
                    } else {
                        comm = "";
                    }
                    String applicationMenuEntryDeal = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String urlNegocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(dealId, titleDeal, textDeal, valCodeDeal, usesDeal,
                            imageDeal, conditionsDeal, useDescription, highlightedDeal, visibleDeal, startAtDeal,
                            finishtAtDeal, useStartAtDeal, useFinishAtDeal, publicationAt, comm);

                    deal.application_menu_entry_id = applicationMenuEntryDeal;
                    deal.url_negocios = urlNegocios;


                    String commName = "";
                    if (quantityCommerces > 1) {
                        commName = context.getString(R.string.multiple_commerces);
                    } else {
                        commName = getCommerceName(comm, db);
                    }

                    deal.comm_commerce_name = commName;

                    listDeals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error commdeals", "Error getCommDeals");
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return listDeals;
    }

    /**
     * Lists deals linked to the given commerce through Deals_to_commerces, with the visibility,
     * publication-window and favorite rules of getCommDeals but no menu-entry filter. db must not
     * be null.
     */
    public static ArrayList<Deals> getCommDealsByCommerceId(String commerceId, Context context, SQLiteDatabase db) {
        ArrayList<Deals> listDeals = new ArrayList<Deals>();
        // The comma join with comm_deal_deal_id = deal_id acts as an inner join, and the commerce
        // id is the only bound argument.
        Cursor c = db.rawQuery(String.format(
                "SELECT * " +
                        "FROM %s, %s " +
                        "WHERE %s = ? AND %s = %s AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "comm_deal_comm_id", "comm_deal_deal_id", "deal_id", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "deal_start_at", "deal_finish_at"),
                new String[]{String.valueOf(commerceId)});
        try {
            if (c.moveToFirst()) {
                do {
                    String dealId = c.getString(c.getColumnIndex("deal_id"));
                    // The count covers every commerce of the deal, so a shared deal is labelled
                    // with multiple_commerces even on one commerce's page.
                    int quantityCommerces = numCommercesWithDeal(dealId, db);

                    String titleDeal = c.getString(c.getColumnIndex("deal_title"));
                    String textDeal = c.getString(c.getColumnIndex("deal_text"));
                    String valCodeDeal = c.getString(c.getColumnIndex("deal_validation_code"));
                    String usesDeal = c.getString(c.getColumnIndex("deal_uses"));
                    String imageDeal = c.getString(c.getColumnIndex("deal_url_image"));
                    String conditionsDeal = c.getString(c.getColumnIndex("deal_conditions"));
                    String useDescription = c.getString(c.getColumnIndex("deal_use_description"));
                    String highlightedDeal = c.getString(c.getColumnIndex("deal_highlight"));
                    int visibleDeal = c.getInt(c.getColumnIndex("deal_visible"));
                    String startAtDeal = c.getString(c.getColumnIndex("deal_start_at"));
                    String finishtAtDeal = c.getString(c.getColumnIndex("deal_finish_at"));
                    String useStartAtDeal = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String useFinishAtDeal = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String publicationAt = c.getString(c.getColumnIndex("deal_publication_date"));

                    String comm = null;
                    if (quantityCommerces <= 1) {
                        comm = c.getString(c.getColumnIndex("deal_commerce_id"));
                    } else {
                        comm = "";
                    }
                    String applicationMenuEntryDeal = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String urlNegocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(dealId, titleDeal, textDeal, valCodeDeal, usesDeal,
                            imageDeal, conditionsDeal, useDescription, highlightedDeal, visibleDeal, startAtDeal
                            , finishtAtDeal, useStartAtDeal, useFinishAtDeal, publicationAt, comm);

                    deal.application_menu_entry_id = applicationMenuEntryDeal;
                    deal.url_negocios = urlNegocios;


                    String commName = "";
                    if (quantityCommerces > 1) {
                        commName = context.getString(R.string.multiple_commerces);
                    } else {
                        commName = getCommerceName(comm, db);
                    }

                    deal.comm_commerce_name = commName;

                    listDeals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error commdeals", "Error getCommDeals");
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return listDeals;
    }

    /**
     * Runs the same query as getCommDealsByCommerceId and only counts the rows, so it is true
     * exactly when that list would be non-empty. db must not be null.
     */
    public static boolean hasDeals(String idCommerce, SQLiteDatabase db) {
        Cursor c = db.rawQuery(String.format("SELECT * " +
                        "FROM %s, %s " +
                        "WHERE %s = ? AND %s = %s AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "comm_deal_comm_id", "comm_deal_deal_id", "deal_id", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "deal_start_at", "deal_finish_at"),
                new String[]{String.valueOf(idCommerce)});
        // getCount reads the result before the cursor is closed.
        int contador = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return contador > 0;
    }

    /**
     * db must not be null. The pair is the primary key, so adding an existing link throws in
     * insertOrThrow; that is logged and rolled back, leaving one copy.
     */
    public static void addDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commDealValues = new ContentValues();
            commDealValues.put("comm_deal_comm_id", idComm);
            commDealValues.put("comm_deal_deal_id", idDeal);
            // Column names here must match KEY_DEAL_TO_COMMERCE_COMM_ID and
            // KEY_DEAL_TO_COMMERCE_DEAL_ID.
            db.insertOrThrow("Deals_to_commerces", null, commDealValues);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error deal to com", "Error while trying to add deal to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches the link on both ids and writes back the same two values; the table has no other
     * columns to change.
     */
    public static void updateDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commDealValues = new ContentValues();
            commDealValues.put("comm_deal_comm_id", idComm);
            commDealValues.put("comm_deal_deal_id", idDeal);
            // Both ids appear in the WHERE clause and in the values, so at most one row is
            // touched.
            db.update("Deals_to_commerces", commDealValues, "comm_deal_comm_id = ? AND comm_deal_deal_id = ?", new String[]{idComm, idDeal});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error deal to com", "Error while trying to update deal to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a single link; the deal and the commerce rows stay, and the deal's link count drops
     * by one.
     */
    public static void deleteDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.delete("Deals_to_commerces", "comm_deal_comm_id = ? AND comm_deal_deal_id = ?", new String[]{idComm, idDeal});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error deal to com", "Error while trying to deal to com like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when the exact pair is stored; both ids go through String.valueOf, so a null is bound
     * as "null".
     */
    public static boolean existeDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", "Deals_to_commerces", "comm_deal_comm_id", "comm_deal_deal_id"),
                new String[]{String.valueOf(idComm), String.valueOf(idDeal)});
        int contador = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return contador > 0;
    }

    /**
     * db must not be null. An existing pair is rejected by insertOrThrow because the two ids form
     * the primary key; the error is logged and rolled back.
     */
    public static void addEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commEventValues = new ContentValues();
            commEventValues.put("comm_event_comm_id", idComm);
            commEventValues.put("comm_event_event_id", idEvent);
            // Column names here must match KEY_EVENT_TO_COMMERCE_COMM_ID and
            // KEY_EVENT_TO_COMMERCE_EVENT_ID.
            db.insertOrThrow("Events_to_commerces", null, commEventValues);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error event to com", "Error while trying to add event to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches the link on both ids and writes back the same two values; the table holds no other
     * column.
     */
    public static void updateEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commEventValues = new ContentValues();
            commEventValues.put("comm_event_comm_id", idComm);
            commEventValues.put("comm_event_event_id", idEvent);
            db.update("Events_to_commerces", commEventValues, "comm_event_comm_id = ? AND comm_event_event_id = ?", new String[]{idComm, idEvent});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error events to com", "Error while trying to update events to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one event link; numCommercesWithEvent then reports one fewer commerce for the event.
     */
    public static void deleteEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.delete("Events_to_commerces", "comm_event_comm_id = ? AND comm_event_event_id = ?", new String[]{idComm, idEvent});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error event to com", "Error while trying to event to com like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when the exact commerce and event pair is stored in Events_to_commerces.
     */
    public static boolean existeEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", "Events_to_commerces", "comm_event_comm_id", "comm_event_event_id"),
                new String[]{String.valueOf(idComm), String.valueOf(idEvent)});
        int contador = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return contador > 0;
    }


    /**
     * db must not be null. An existing commerce_id makes insertOrThrow throw, and the commerce
     * keeps its stored values; the failure is logged without a stack trace.
     */
    public static void addCommerce(Commerce c, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("commerce_id", c.id);
            values.put("commerce_comm_sector_id", c.sector_id);
            values.put("commerce_name", c.name);
            values.put("commerce_address", c.address);
            values.put("commerce_postal_code", c.postal_code);
            values.put("commerce_phone", c.phone);
            values.put("commerce_fax", c.fax);
            values.put("commerce_email", c.email);
            values.put("commerce_latitude", c.latitude);
            values.put("commerce_longitude", c.longitude);
            values.put("commerce_service_type", c.service_type);
            values.put("commerce_final_service_date", c.final_service_date);
            values.put("commerce_schedule", c.schedule);
            values.put("commerce_web", c.web);
            values.put("commerce_facebook", c.facebook);
            values.put("commerce_twitter", c.twitter);
            values.put("commerce_instagram", c.instagram);
            values.put("commerce_description", c.description);
            values.put("commerce_url_image", c.url_image);
            values.put("commerce_visible", c.visible);
            values.put("commerce_tags", c.tags);
            values.put("commerce_url_negocios", c.url_negocios);

            // Column names in this insert must match those in createTableCommerces.
            db.insertOrThrow("Commerces", null, values);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Only a debug log line is written, so rejected inserts are easy to miss.
            Log.d("Error commerces", "Error while trying to add commerce to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts a batch of commerces in one transaction: insert first, update by commerce_id on a
     * clash. db must not be null.
     */
    public static void addCommerces(ArrayList<Commerce> commerces, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            // One ContentValues is reused; every column is put again for each commerce, so values
            // never leak between items.
            ContentValues values = new ContentValues();
            for (Commerce c : commerces) {
                values.put("commerce_id", c.id);
                values.put("commerce_comm_sector_id", c.sector_id);
                values.put("commerce_name", c.name);
                values.put("commerce_address", c.address);
                values.put("commerce_postal_code", c.postal_code);
                values.put("commerce_phone", c.phone);
                values.put("commerce_fax", c.fax);
                values.put("commerce_email", c.email);
                values.put("commerce_latitude", c.latitude);
                values.put("commerce_longitude", c.longitude);
                values.put("commerce_service_type", c.service_type);
                values.put("commerce_final_service_date", c.final_service_date);
                values.put("commerce_schedule", c.schedule);
                values.put("commerce_web", c.web);
                values.put("commerce_facebook", c.facebook);
                values.put("commerce_twitter", c.twitter);
                values.put("commerce_instagram", c.instagram);
                values.put("commerce_description", c.description);
                values.put("commerce_url_image", c.url_image);
                values.put("commerce_visible", c.visible);
                values.put("commerce_tags", c.tags);
                values.put("commerce_url_negocios", c.url_negocios);

                try {
                    // A -1 result and the SQLException below both lead to the same update, so each
                    // commerce is stored once with its latest values.
                    if (db.insertOrThrow("Commerces", null, values) == -1){
                        db.update("Commerces", values, "commerce_id = ? ", new String[] {c.id});
                    }

                } catch (SQLException e){
                    e.printStackTrace();
                    db.update("Commerces", values, "commerce_id = ? ", new String[] {c.id});
                }
            }

            // An exception escaping an update in the inner catch skips this mark, and
            // endTransaction rolls back the whole batch.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error commerces", "Error while trying to add commerces to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Overwrites the row whose commerce_id equals c.id; nothing happens when it is absent. db must
     * not be null.
     */
    public static void updateCommerce(Commerce c, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("commerce_id", c.id);
            values.put("commerce_comm_sector_id", c.sector_id);
            values.put("commerce_name", c.name);
            values.put("commerce_address", c.address);
            values.put("commerce_postal_code", c.postal_code);
            values.put("commerce_phone", c.phone);
            values.put("commerce_fax", c.fax);
            values.put("commerce_email", c.email);
            values.put("commerce_latitude", c.latitude);
            values.put("commerce_longitude", c.longitude);
            values.put("commerce_service_type", c.service_type);
            values.put("commerce_final_service_date", c.final_service_date);
            values.put("commerce_schedule", c.schedule);
            values.put("commerce_web", c.web);
            values.put("commerce_facebook", c.facebook);
            values.put("commerce_twitter", c.twitter);
            values.put("commerce_instagram", c.instagram);
            values.put("commerce_description", c.description);
            values.put("commerce_url_image", c.url_image);
            values.put("commerce_visible", c.visible);
            values.put("commerce_tags", c.tags);
            values.put("commerce_url_negocios", c.url_negocios);

           // commerce_id is set to the same value the WHERE clause matches, so the key never
           // changes.
           db.update("Commerces", values, "commerce_id = ?", new String[] {c.id});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error commerces", "Error while trying to commerce to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Removes only the commerce row; links in Deals_to_commerces and Events_to_commerces stay in
     * place.
     */
    public static void deleteCommerce(String c_id, SQLiteDatabase db) {

        db.beginTransaction();

        try {

            db.delete("Commerces", "commerce_id = ? ", new String[]{c_id});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comm", "Error while trying to delete commerce to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes all commerces listed in a comma-separated, optionally quoted id string in one
     * statement; db must not be null.
     */
    public static void deleteVariousCommerces(String queryIds, SQLiteDatabase db) {

        db.beginTransaction();

        try {

            // For "'c1', c2" the clause is commerce_id IN (?,?) with c1 and c2; an empty string
            // binds a single empty id.
            db.delete("Commerces", "commerce_id IN (" + placeholders(splitIds(queryIds).length) + ") ", splitIds(queryIds));

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comm", "Error while trying to delete commerce to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when a row with this commerce_id exists, whatever its visibility; db must not be null.
     */
    public static boolean existeCommerce(String commerce_id, SQLiteDatabase db) {

        String SELECT_QUERY = "SELECT * FROM %s WHERE %s = ?";

        Cursor cursor = db.rawQuery(String.format(SELECT_QUERY, "Commerces", "commerce_id"),
                new String[]{String.valueOf(commerce_id)});
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * Counts visible commerces, optionally limited to a map viewport given by its corners; when
     * either corner is null every visible commerce is counted.
     */
    public static int getMapCommercesSize(LatLng northeast, LatLng southwest, SQLiteDatabase db) {
        String params = "";

        // Both corners are needed for the box; with one missing params stays empty and no
        // coordinate filter applies.
        if (northeast != null && southwest != null) {
            // Coordinates are written into the SQL text with '.' as the decimal separator.
            String neLat = String.valueOf(northeast.latitude).replace(',', '.');
            String swLong = String.valueOf(southwest.longitude).replace(',', '.');
            String swLat = String.valueOf(southwest.latitude).replace(',', '.');

            // Bounds are strict and rows with a null coordinate are excluded. The casts give the
            // right side REAL affinity, so the text coordinates compare as numbers. With corners
            // (40.5, -3.6) and (40.3, -3.8), a commerce at 40.4, -3.7 counts, while one exactly at
            // 40.5 does not. A box whose northeast longitude is below its southwest longitude
            // matches nothing.
            params = String.format(" AND %s IS NOT NULL AND %s IS NOT NULL " +
                            "AND %s < CAST('%s' AS FLOAT) AND %s < CAST('%s' AS FLOAT) " +
                            "AND %s > CAST('%s' AS FLOAT) AND %s > CAST('%s' AS FLOAT) ",
                    "commerce_latitude", "commerce_longitude",
                    "commerce_latitude", neLat, "commerce_longitude",
                    String.valueOf(northeast.longitude).replace(',', '.'),
                    "commerce_latitude", swLat, "commerce_longitude",
                    swLong);
        }

        // ORDER BY random() only shuffles the rows; the count does not depend on it.
        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 " + params
                        + " ORDER BY random()"
                , "Commerces", "commerce_visible");

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                // The count is returned only after moveToFirst succeeds; an empty result falls
                // through to 0.
                return cursor.getCount();
            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
            // An error while reading returns 0; the finally block still closes the cursor.
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Returns the ids of visible commerces inside the same strict viewport test as
     * getMapCommercesSize, or of every visible commerce when a corner is null.
     */
    public static ArrayList<String> getMapCommercesIds(LatLng northeast, LatLng southwest, SQLiteDatabase db) {
        ArrayList<String> commerceIds = new ArrayList<>();

        String params = "";

        // Same bounding-box clause as getMapCommercesSize, with null coordinates excluded and the
        // casts making the comparison numeric.
        if (northeast != null && southwest != null) {
            String neLat = String.valueOf(northeast.latitude).replace(',', '.');
            String swLong = String.valueOf(southwest.longitude).replace(',', '.');
            String swLat = String.valueOf(southwest.latitude).replace(',', '.');

            params = String.format(" AND %s IS NOT NULL AND %s IS NOT NULL " +
                            "AND %s < CAST('%s' AS FLOAT) AND %s < CAST('%s' AS FLOAT) " +
                            "AND %s > CAST('%s' AS FLOAT) AND %s > CAST('%s' AS FLOAT) ",
                    "commerce_latitude", "commerce_longitude",
                    "commerce_latitude", neLat, "commerce_longitude",
                    String.valueOf(northeast.longitude).replace(',', '.'),
                    "commerce_latitude", swLat, "commerce_longitude",
                    swLong);
        }

        // No ORDER BY is given, so the order of the ids is whatever SQLite returns.
        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 " + params,
                "Commerces", "commerce_visible");

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    commerceIds.add(cursor.getString(cursor.getColumnIndex("commerce_id")));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerceIds;
    }

    /**
     * Maps commerce_id to Commerce for every visible commerce, without computing any distance.
     */
    public static HashMap<String, Commerce> getCommercesForMap(SQLiteDatabase db) {
        try {
            HashMap<String, Commerce> commercesHashMap = new HashMap<>();

            String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 "
                    , "Commerces", "commerce_visible");

            // db must not be null, since the query runs straight away.
            Cursor cursor = db.rawQuery(SELECT_QUERY, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        String commerce_id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                        String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                        String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                        String sector_id = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                        String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                        String postal_code = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                        String phone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                        String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                        String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                        String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                        String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                        String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                        String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                        String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                        String service_type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                        String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                        String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                        String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                        String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                        String final_service_date	 = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                        String url_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                        Commerce commerce = new Commerce(commerce_id, name, sector_id, address, postal_code, phone, fax, email, latitude, longitude
                                , service_type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, url_negocios);

                        // The id is the primary key, so each commerce fills exactly one entry of
                        // the map.
                        commercesHashMap.put(commerce_id, commerce);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error SQL_COMMERCES", "Error getCommerces");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return commercesHashMap;
        } catch (Throwable thrown) {
            // Rethrows any throwable without declaring it
            throw thrown;
        }
    }


    /**
     * Returns every visible commerce in the order chosen in user preferences, with distance in
     * kilometres when a location is known.
     */
    public static ArrayList<Commerce> getCommerces(Context context, SQLiteDatabase db) {
        ArrayList<Commerce> commercesArray = new ArrayList<>();

        // Random order is the default and stays in effect for any preference value outside 0..3.
        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY random()"
                , "Commerces", "commerce_visible");

        String[] selectionArgs = null;

        // Preference preferences_user_order_commerces gives -1 when unset, which keeps the random
        // default.
        SharedPreferences sp = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        int commerces_order = sp.getInt("preferences_user_order_commerces", -1);

        // 0 sorts by name, 1 by sector name then name, 2 by distance after loading, and 3 puts
        // commerces with loyalty promos first.
        switch (commerces_order) {
            case 0:
                /*Order by commerce_name asc*/
                SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE"
                        , "Commerces", "commerce_visible", "commerce_name");
                break;
            // The inner join with CommerceSectors drops commerces whose sector id has no sector
            // row.
            case 1:
                /*Order by commerce_sector, commerce_name asc*/
                SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s " +
                                "WHERE %s = 1 ORDER BY %s, %s COLLATE UNICODE"
                        , "Commerces", "CommerceSectors"
                        , "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible"
                        , "commerce_sector_name", "commerce_name");
                break;
            // Loaded by name here; the distance sort runs after the rows are read, because
            // distance is computed in Java.
            case 2:
                /*Order by commerce_distance asc*/
                SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE"
                        , "Commerces", "commerce_visible", "commerce_name");
                break;
            // Visible commerces whose ids have loyalty promos come first with num_deals 1, then
            // the rest with num_deals 0, each part by name.
            case 3:
                LoyaltyDatabaseHelper mLoyaltyDatabase = new LoyaltyDatabaseHelper(context);
                String commerceIds = mLoyaltyDatabase.getCommercesWithPromos();
                // The helper returns a comma-separated id string; splitIdList trims, unquotes and
                // drops empty items.
                String[] promoIds = splitIdList(commerceIds);
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < promoIds.length; i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                }
                // The same ids fill both the IN and the NOT IN lists, so the argument array holds
                // them twice: ids 3 and 7 give [3, 7, 3, 7].
                selectionArgs = new String[promoIds.length * 2];
                System.arraycopy(promoIds, 0, selectionArgs, 0, promoIds.length);
                System.arraycopy(promoIds, 0, selectionArgs, promoIds.length, promoIds.length);
                // Each id falls into exactly one half, so every visible commerce appears once.
                // With no promo ids both lists are empty; SQLite treats IN () as false and NOT IN
                // () as true, so every commerce lands in the second half.
                SELECT_QUERY = String.format("SELECT *, 1 num_deals FROM %s "
                                + "WHERE %s = 1 AND %s IN(" + placeholders + ") "
                                + "UNION "
                                + "SELECT *, 0 num_deals FROM %s "
                                + "WHERE %s = 1 AND %s NOT IN(" + placeholders + ")"
                                + "ORDER BY num_deals desc, %s COLLATE UNICODE"
                        , "Commerces", "commerce_visible", "commerce_id"
                        , "Commerces", "commerce_visible", "commerce_id"
                        , "commerce_name");
                break;
        }

        // selectionArgs stays null except for option 3, so the other queries bind nothing.
        Cursor cursor = db.rawQuery(SELECT_QUERY, selectionArgs);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String commerce_id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector_id = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postal_code = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String phone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String service_type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String final_service_date	 = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    String url_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                    Commerce commerce = new Commerce(commerce_id, name, sector_id, address, postal_code, phone, fax, email, latitude, longitude
                            , service_type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, url_negocios);

                    // Distance is set only when a last location exists and the stored coordinates
                    // pass Methods.validateLocation; otherwise the commerce keeps whatever
                    // distance its constructor gave.
                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location commerceLocation = new Location("");
                        commerceLocation.setLatitude(Double.parseDouble(latitude));
                        commerceLocation.setLongitude(Double.parseDouble(longitude));

                        Location currentLocation = new Location("");
                        currentLocation.setLatitude(MyApplication.mLastLocation.getLatitude());
                        currentLocation.setLongitude(MyApplication.mLastLocation.getLongitude());

                        // distanceTo returns metres; the next line stores kilometres.
                        float distance = commerceLocation.distanceTo(currentLocation);

                        // 2500 metres becomes 2.5 kilometres.
                        commerce.distance = distance / 1000;
                    }

                    commercesArray.add(commerce);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //Si está ordenado por "Cercanía"
        if (commerces_order == 2) {
            //ordenar por distancia
            Commerce[] commerces_array = new Commerce[commercesArray.size()];
            // The SQL returned rows by name, and the stable sort keeps that name order among
            // commerces with equal distance.
            commercesArray.toArray(commerces_array);
            Arrays.sort(commerces_array, new Comparator<Commerce>() {
                @Override
                public int compare(Commerce commerce, Commerce commerce2) {
                    // Returns 0 for equal distances, -1 when the first is closer and 1 otherwise:
                    // 0.4 km sorts before 1.2 km.
                    if (commerce.distance == commerce2.distance)
                        return 0;
                    return commerce.distance < commerce2.distance ? -1 : 1;
                }
            });
            // Replaces the list with a new ArrayList built from the sorted array.
            commercesArray = new ArrayList<>(Arrays.asList(commerces_array));
        }

        return commercesArray;
    }

    /**
     * Turns a comma-separated id string into bind arguments: a null input gives an empty array,
     * and "'3', \"7\", ,9" gives [3, 7, 9].
     */
    private static String[] splitIdList(String ids) {
        ArrayList<String> result = new ArrayList<>();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String id = part.trim();
                // Removes one surrounding pair of either single or double quotes, unlike splitIds
                // which handles only single quotes.
                if (id.length() >= 2
                        && ((id.startsWith("'") && id.endsWith("'"))
                        || (id.startsWith("\"") && id.endsWith("\"")))) {
                    id = id.substring(1, id.length() - 1);
                }
                // Empty items are dropped here, so the placeholder count never includes an empty
                // id.
                if (!id.isEmpty()) {
                    result.add(id);
                }
            }
        }
        return result.toArray(new String[0]);
    }

/**
 * Gestiona la información de comercios y su relación con favoritos, ofertas y filtros.
 *
 * Construye consultas SQL sobre la base local y transforma los registros en modelos {@link Commerce},
 * incluyendo cálculo de distancia respecto a la ubicación actual y aplicación de orden seleccionado por el usuario.
 */

    public static ArrayList<Commerce> getCommercesFavorites(SQLiteDatabase db) {
        // Lists visible commerces saved as 'Commerce' favorites, sorted by name with the UNICODE
        // collation, each with a distance when a location is known; db must not be null.
        ArrayList<Commerce> commFavList = new ArrayList<>();
        // The favorite type and visibility conditions sit in the join's ON clause, where they
        // filter like a WHERE clause.
        String selectQuery = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 'Commerce' AND %s = 1 ORDER BY %s COLLATE UNICODE",
                "Commerces", "Favorites", "favorite_id", "commerce_id",
                "favorite_type", "commerce_visible",
                "commerce_name");
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String telephone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String enlace_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));

                    Commerce commerce = new Commerce(id, name, sector, address, postalCode, telephone, fax, email, latitude, longitude, type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, enlace_negocios);

                    // Same distance rule as getCommerces: a last location and valid stored
                    // coordinates are both required, and the result is in kilometres.
                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location selected_location = new Location("");
                        selected_location.setLatitude(Double.parseDouble(latitude));
                        selected_location.setLongitude(Double.parseDouble(longitude));

                        Location near_location = new Location("");
                        near_location.setLatitude(MyApplication.mLastLocation.getLatitude());
                        near_location.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float dis = selected_location.distanceTo(near_location) / 1000;

                        commerce.distance = dis;
                    }

                    commFavList.add(commerce);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return commFavList;
    }

    /**
     * Shared by the delete and filter methods to turn a quoted, comma-separated id list into bind
     * arguments: " 'a', b ,'c'" gives [a, b, c]. Only single quotes are removed, trailing empty
     * items vanish through String.split, and a null input throws.
     */
    static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // Items shorter than two characters are kept as they are, so a lone ' stays unchanged.
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * placeholders(3) returns "?,?,?" and placeholders(0) returns an empty string.
     */
    static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A comma goes before every ? except the first.
            if (i > 0) sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Returns the ids of visible commerces that have a sector row, joined by commas through
     * GROUP_CONCAT, optionally limited to the given sector ids.
     */
    public static String getIdsCommercesFiltered(String query_bus, String sector_ids_p, SQLiteDatabase db) {
        String ids = "";
        String queryCommerces;
        String[] sectorArgs = null;

        // The base query has no sector restriction and binds nothing.
        String queryFiltered = String.format("SELECT GROUP_CONCAT(%s) ids FROM %s JOIN %s ON %s = %s WHERE %s = 1", "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible");
        // A non-empty sector string adds commerce_comm_sector_id IN (...) with one placeholder per
        // id from splitIds.
        if (!sector_ids_p.equalsIgnoreCase("")) {
            sectorArgs = splitIds(sector_ids_p);
            queryCommerces = String.format("SELECT GROUP_CONCAT(%s) ids FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND %s IN (" + placeholders(sectorArgs.length) + ")", "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible", "commerce_comm_sector_id");
        }
        else
            queryCommerces = queryFiltered;

        // sectorArgs is null for the unrestricted query, which therefore binds no arguments.
        Cursor cursor = db.rawQuery(queryCommerces, sectorArgs);
        try {
            // The aggregate always yields one row; when no commerce qualifies its ids value is
            // NULL, so the method can return null instead of "".
            if (cursor.moveToFirst()) {
                do {
                    ids = cursor.getString(cursor.getColumnIndex("ids"));
                } while (cursor.moveToNext());
            } else
                ids = "";
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getIdsCommercesFiltered");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Searches visible commerces that have a sector row by name, description or tags, optionally
     * limited to sectors, then orders them by the saved preference. query_bus and sector_ids_p
     * must not be null.
     */
    public static ArrayList<Commerce> getCommercesFiltered(String query_bus, String sector_ids_p, Context context, SQLiteDatabase db) {
        ArrayList<Commerce> commList = new ArrayList<>();
        // Single quotes are removed and the text is wrapped in %, so "Joe's" becomes "%Joes%".
        String query_q = query_bus.replace("'", "");
        query_q = "%" + query_q + "%";

        String query = "";
        ArrayList<String> queryArgs = new ArrayList<>();
        // Three copies, one per LIKE placeholder: name, description and tags.
        queryArgs.add(query_q);
        queryArgs.add(query_q);
        queryArgs.add(query_q);

        String queryCommerces = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?))",
                "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id",
                "commerce_visible", "commerce_name",
                "commerce_description", "commerce_tags");
        // Sector ids are appended after the three patterns, matching the IN clause placed after
        // the LIKE conditions.
        if (!sector_ids_p.equalsIgnoreCase("")) {
            String[] sectorArgs = splitIds(sector_ids_p);
            queryArgs.addAll(Arrays.asList(sectorArgs));
            queryCommerces = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s IN (" + placeholders(sectorArgs.length) + ")", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id",
                    "commerce_visible", "commerce_name",
                    "commerce_description", "commerce_tags", "commerce_comm_sector_id");
        }

        SharedPreferences settings = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // -1 when the preference is unset, which falls to the random default.
        int option = settings.getInt("preferences_user_order_commerces", -1);


        // Option 3, which getCommerces uses for promo-first order, falls to the random default
        // here.
        switch (option) {

            case 0:
                query = queryCommerces + " ORDER BY commerce_name COLLATE UNICODE";
                break;
            case 1:
                query = queryCommerces + " ORDER BY commerce_sector_name, commerce_name COLLATE UNICODE";
                break;
            case 2:
                // Orden por cercanía: se ordena por distancia tras la consulta
                query = queryCommerces + " ORDER BY random()";
                break;

            // Any other value, -1 included, leaves the order random.
            default:
                query = queryCommerces + " ORDER BY random()";
                break;
        }

        // Arguments are the three patterns followed by any sector ids, in placeholder order.
        Cursor cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String telephone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String enlace_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    Commerce commerce = new Commerce(id, name, sector, address, postalCode, telephone, fax, email, latitude, longitude, type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, enlace_negocios);

                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location selected_location = new Location("");
                        selected_location.setLatitude(Double.parseDouble(latitude));
                        selected_location.setLongitude(Double.parseDouble(longitude));

                        Location near_location = new Location("");
                        near_location.setLatitude(MyApplication.mLastLocation.getLatitude());
                        near_location.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float dis = selected_location.distanceTo(near_location) / 1000;

                        commerce.distance = dis;
                    }

                    commList.add(commerce);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Sorted by distance in kilometres, ascending; commerces without a computed distance keep
        // their default value in the comparison.
        if (option == 2) {
            Commerce[] comMasCerca = new Commerce[commList.size()];
            commList.toArray(comMasCerca);
            Arrays.sort(comMasCerca, new Comparator<Commerce>() {
                @Override
                public int compare(Commerce b1, Commerce b2) {
                    return b1.distance == b2.distance ? 0 : b1.distance < b2.distance ? -1 : 1;
                }
            });
            commList = new ArrayList<>(Arrays.asList(comMasCerca));
        }

        return commList;
    }

    /**
     * Lists visible commerces linked to the deal through Deals_to_commerces, sorted by name with
     * the UNICODE collation, each with a distance when a location is known; db must not be null.
     */
    public static ArrayList<Commerce> getCommercesByDeal(String deal_id, SQLiteDatabase db) {
        ArrayList<Commerce> commList = new ArrayList<>();
        // The comma join with commerce_id = comm_deal_comm_id acts as an inner join, and the deal
        // id is the only bound argument.
        String selectQuery = String.format("SELECT * FROM %s, %s WHERE %s = %s AND %s = ? AND %s = 1 ORDER BY %s COLLATE UNICODE",
                "Commerces", "Deals_to_commerces", "commerce_id", "comm_deal_comm_id", "comm_deal_deal_id", "commerce_visible",
                "commerce_name");
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(deal_id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String telephone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String enlace_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    Commerce commerce = new Commerce(id, name, sector, address, postalCode, telephone, fax, email, latitude, longitude, type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, enlace_negocios);

                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location selected_location = new Location("");
                        selected_location.setLatitude(Double.parseDouble(latitude));
                        selected_location.setLongitude(Double.parseDouble(longitude));

                        Location near_location = new Location("");
                        near_location.setLatitude(MyApplication.mLastLocation.getLatitude());
                        near_location.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float dis = selected_location.distanceTo(near_location) / 1000;

                        commerce.distance = dis;
                    }

                    commList.add(commerce);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error commerces", "Error getCommercesByDeal");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return commList;
    }


    /**
     * Lists visible commerces linked to the event through Events_to_commerces, sorted by name,
     * each with a distance when a location is known; db must not be null.
     */
    public static ArrayList<Commerce> getCommercesByEvent(String event_id, SQLiteDatabase db) {
        ArrayList<Commerce> commerces = new ArrayList<>();
        // The comma join with commerce_id = comm_event_comm_id acts as an inner join, and the
        // event id is the only bound argument.
        String query = String.format("SELECT * FROM %s, %s WHERE %s = %s AND %s = ? AND %s = 1 ORDER BY %s COLLATE UNICODE",
                "Commerces", "Events_to_commerces",
                "commerce_id", "comm_event_comm_id",
                "comm_event_event_id",
                "commerce_visible",
                "commerce_name");

        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(event_id)});

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector_id = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postal_code = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String phone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String service_type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    String url_negocio = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                    Commerce commerce = new Commerce(id, name, sector_id, address, postal_code, phone, fax, email,
                            latitude, longitude, service_type, final_service_date, schedule, web, facebook, twitter,
                            instagram, description, url_image, visible, tags, url_negocio);

                    // Distance from commerce
                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location commLocation = new Location("");
                        commLocation.setLatitude(Double.parseDouble(latitude));
                        commLocation.setLongitude(Double.parseDouble(longitude));

                        Location userLocation = new Location("");
                        userLocation.setLatitude(MyApplication.mLastLocation.getLatitude());
                        userLocation.setLongitude(MyApplication.mLastLocation.getLongitude());

                        commerce.distance = (commLocation.distanceTo(userLocation) / 1000);
                    }

                    // Adding commerce to list
                    commerces.add(commerce);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error commerces", "Error getCommercesByEvent");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerces;
    }

    /**
     * Returns the commerce with this id whatever its visibility, or null when no row matches; no
     * distance is computed. db must not be null.
     */
    public static Commerce getCommerceById(String id_comm, SQLiteDatabase db) {
        Commerce commerce = null;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "Commerces",
                "commerce_id");

        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm)});

        try {
            // reading the first matching row
            if (cursor.moveToFirst()) {
                // The fax column is read into the variable named telemail and passed in the fax
                // position of the constructor.
                String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                String describe = cursor.getString(cursor.getColumnIndex("commerce_description"));
                String category = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                String postal_code = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                String phone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                String telemail = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                String service_type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                String url_negocio = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                commerce = new Commerce(id, name, category, address, postal_code, phone, telemail, email,
                        latitude, longitude, service_type, final_service_date, schedule, web, facebook, twitter,
                        instagram, describe, url_image, visible, tags, url_negocio);
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_COMMERCE", "Error getCommerceById");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerce;
    }

    /**
     * Returns the stored name, or "" when no commerce has this id. A null id is bound as the text
     * "null" through String.valueOf, so it also yields "". db must not be null.
     */
    public static String getCommerceName(String id_comm, SQLiteDatabase db) {
        Cursor cursor;
        String commName = "";
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "Commerces",
                "commerce_id");

        // Visibility is not tested, so hidden commerces still give their name to deals and events.
        cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm)});

        try {
            // keeps the name of the last matching row
            if (cursor.moveToFirst()) {
                do {
                    commName = cursor.getString(cursor.getColumnIndex("commerce_name"));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error commName", "Error getCommerceName " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commName;
    }

    /*
     * COMMERCE SECTORS
     */
    public static void addCommerceSector(CommerceSector commerceSector, SQLiteDatabase db) {
        // Inserts one sector; an existing id makes insertOrThrow throw, which is logged and rolled
        // back, leaving the old row. db must not be null.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("commerce_sector_id", commerceSector.id);
            values.put("commerce_sector_name", commerceSector.name);
            values.put("commerce_sector_url_image", commerceSector.url_image);
            values.put("commerce_sector_visible", commerceSector.visible);

            // Inserting Row
            db.insertOrThrow("CommerceSectors", null, values);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.d("Error commsectors", "Error while trying to add commerce sector to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts a list of sectors in one transaction: insert, or update by commerce_sector_id on a
     * clash.
     */
    public static void addCommerceSector(ArrayList<CommerceSector> commerceSectors, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (CommerceSector retailSector : commerceSectors) {
                values.put("commerce_sector_id", retailSector.id);
                values.put("commerce_sector_name", retailSector.name);
                values.put("commerce_sector_url_image", retailSector.url_image);
                values.put("commerce_sector_visible", retailSector.visible);

                try {
                    // Inserting Row
                    long rowInserted = db.insertOrThrow("CommerceSectors", null, values);
                    // Insert failed: update the existing row
                    if (rowInserted == -1) {
                        // Updating row
                        db.update("CommerceSectors", values,
                                "commerce_sector_id = ? ", new String[] {retailSector.id});
                    }
                }
                catch (SQLException sqle){
                    sqle.printStackTrace();
                    // Updating row
                    db.update("CommerceSectors", values,
                            "commerce_sector_id = ? ", new String[] {retailSector.id});
                }
            }
            // Reached only when no exception escaped the loop; otherwise every sector of the list
            // is rolled back.
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.d("Error commsectors", "Error while trying to add commerce sector to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites the sector with commerceSector.id; nothing happens when it is absent.
     */
    public static void updateCommerceSector(CommerceSector commerceSector, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("commerce_sector_id", commerceSector.id);
            values.put("commerce_sector_name", commerceSector.name);
            values.put("commerce_sector_url_image", commerceSector.url_image);
            values.put("commerce_sector_visible", commerceSector.visible);

            // Updating row
            db.update("CommerceSectors", values,
                    "commerce_sector_id = ?", new String[] {commerceSector.id});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Error commsectors", "Error while trying to commerce sector to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one sector row; commerces that point to it stay, and the sector-joined commerce
     * queries then leave them out.
     */
    public static void deleteCommerceSector(String id_commerce_sector, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete("CommerceSectors",
                    "commerce_sector_id = ? ", new String[] {id_commerce_sector});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evm", "Error while trying to delete events mult to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every sector in a comma-separated, optionally quoted id list in one statement;
     * commerces that point to a removed sector stay in place.
     */
    public static void deleteVariousCommerceSector(String ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Each comma-separated id is bound as its own parameter inside IN.
            db.delete("CommerceSectors",
                    "commerce_sector_id IN (" + placeholders(splitIds(ids).length) + ") ", splitIds(ids));
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evm", "Error while trying to delete events mult to database");
        }
        finally {
            db.endTransaction();
        }
    }
    /**
     * True when a sector with this id exists, whatever its visibility; db must not be null.
     */
    public static boolean existeCommerceSector(String id_comm, SQLiteDatabase db) {
        boolean existe = false;
        Cursor cursor;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "CommerceSectors",
                "commerce_sector_id");
        // A null id is bound as the text "null" through String.valueOf.
        cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm)});

        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0)
            existe = true;

        return existe;
    }

    /**
     * Returns the visible sectors sorted by name with the UNICODE collation; an empty list when
     * none exist or reading fails.
     */
    public static ArrayList<CommerceSector> getCommerceSectors(SQLiteDatabase db) {
        ArrayList<CommerceSector> commerceSectors = new ArrayList<>();
        Cursor cursor;
        // Only commerce_sector_visible = 1 is kept, so hidden sectors are missing from pickers
        // built on this list.
        String query = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE",
                "CommerceSectors",
                "commerce_sector_visible",
                "commerce_sector_name");
        cursor = db.rawQuery(query, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_sector_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_sector_name"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_sector_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_sector_visible"));

                    // Adding sector to list
                    commerceSectors.add(new CommerceSector(id, name, url_image, visible));

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_COMM_SECTORS", "Error getCommerceSectors");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerceSectors;
    }

    /**
     * Never returns null: when no row matches or reading fails, a sector built with the
     * no-argument constructor is returned.
     */
    public static CommerceSector getCommerceSectorById(String id_comm_sector, SQLiteDatabase db) {
        CommerceSector commerceSector = null;
        Cursor cursor;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "CommerceSectors",
                "commerce_sector_id");
        cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm_sector)});
        try {
            // reading the first matching row
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("commerce_sector_id"));
                String name = cursor.getString(cursor.getColumnIndex("commerce_sector_name"));
                String url_image = cursor.getString(cursor.getColumnIndex("commerce_sector_url_image"));
                int visible = cursor.getInt(cursor.getColumnIndex("commerce_sector_visible"));

                commerceSector = new CommerceSector(id, name, url_image, visible);
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_COMM_SECTOR", "Error getCommerceSectorById");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Callers get an object either way, so they can read fields without a null check.
        if (commerceSector == null)
            commerceSector = new CommerceSector();

        return commerceSector;
    }
}
