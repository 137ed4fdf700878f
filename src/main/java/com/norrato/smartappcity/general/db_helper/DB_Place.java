/*
 * Stores points of interest, routes and the links between them in SQLite, and turns query rows
 * back into Place and RoutePlaces objects. Every method is static and takes an open
 * SQLiteDatabase, so the caller owns the connection and when it is opened and closed. The create
 * and alter methods build or extend the schema. The add, update and delete methods each run their
 * writes in their own transaction and log failures instead of throwing them. The list getters
 * share two pieces of outside state: the tourist flag in the "preferences_user" shared
 * preferences, which adds a tourism = 1 filter, and MyApplication's static last location, which
 * fills each place's distance in kilometres and reorders the list nearest first. Most place
 * queries keep only rows whose visible column is 1, but getPlacesByIdRoute and existePlace do not
 * filter on it.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.places.models.RoutePlaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds no instance state. The CREATE statements and the queries in this class both build their
 * SQL from the table and column constants below, so renaming a constant changes the schema and
 * these queries together, but not databases already created with the old name.
 */
public class DB_Place {

    /************************************/
    /*          Table Places            */
    /************************************/

    public static final String TABLE_PLACES     = "Places";

    /****************************************/
    /*       Campos Tabla Places            */
    /****************************************/

    public static final String KEY_PLACE_ID                 = "place_id";
    /**
     * Holds the id of a thematic; the thematic-based queries match it against thematic_id from the
     * Thematics table.
     */
    public static final String KEY_PLACE_THEMATIC_ID        = "place_thematic_id";
    public static final String KEY_PLACE_TITLE              = "place_title";
    public static final String KEY_PLACE_TEXT               = "place_text";
    public static final String KEY_PLACE_LINK               = "place_link";
    public static final String KEY_PLACE_URL_IMAGE          = "place_url_image";
    /**
     * Every getter reads this column with getString, so the value is handled as text whatever type
     * the column was declared with.
     */
    public static final String KEY_PLACE_URL_IMAGE_360      = "place_url_image_360";
    public static final String KEY_PLACE_URL_AUDIO          = "place_url_audio";
    public static final String KEY_PLACE_URL_VIDEO          = "place_url_video";
    public static final String KEY_PLACE_URL_RESERVATIONS   = "place_url_reservations";
    public static final String KEY_PLACE_PHONE              = "place_phone";
    public static final String KEY_PLACE_EMAIL              = "place_email";
    public static final String KEY_PLACE_ADDRESS            = "place_address";
    public static final String KEY_PLACE_SCHEDULE           = "place_schedule";
    /**
     * Latitude and longitude are stored as text, and the list getters parse them with
     * Double.parseDouble whenever a location is known, so each must hold a decimal number.
     */
    public static final String KEY_PLACE_LATITUDE           = "place_latitude";
    public static final String KEY_PLACE_LONGITUDE          = "place_longitude";
    /**
     * Most getters keep only rows where this equals 1, so a place written with another value is
     * hidden from them but is still found by existePlace and getPlacesByIdRoute.
     */
    public static final String KEY_PLACE_VISIBLE            = "place_visible";
    /**
     * Compared with 1 only when the user's tourist preference is set; the add and update methods
     * write it from place.tourism.
     */
    public static final String KEY_PLACE_TOURISM            = "place_tourism";
    /**
     * The SQL column name is the literal text KEY_PLACE_HIGHLIGHT_ID rather than a place_ prefixed
     * name, so any hand-written SQL must use exactly that spelling.
     */
    public static final String KEY_PLACE_HIGHLIGHT_ID       = "KEY_PLACE_HIGHLIGHT_ID";

    /************************************/
    /*          Table Routes            */
    /************************************/

    public static final String TABLE_ROUTES = "Routes";

    /****************************************/
    /*       Campos Tabla Routes            */
    /****************************************/

    public static final String KEY_ROUTE_ID = "route_id";
    /**
     * Only createTableRoutes uses these route columns in this class; no method here reads or
     * writes Routes rows.
     */
    public static final String KEY_ROUTE_NAME = "route_name";
    public static final String KEY_ROUTE_DESC = "route_description";
    public static final String KEY_ROUTE_DATE = "route_date";
    public static final String KEY_ROUTE_TIME = "route_time";
    /**
     * With TEXT affinity, SQLite stores numbers written to this column as text.
     */
    public static final String KEY_ROUTE_KM = "route_km";

    /************************************/
    /*          Table RoutesPlaces            */
    /************************************/

    public static final String TABLE_ROUTES_PLACES = "PlacesRoutes";

    /**************************************/
    /*        Campos Tabla RoutesPlaces            */
    /**************************************/

    public static final String KEY_ROUTE_PLACE_ID_PLACE = "place_route_id_place";
    /**
     * Together with place_route_id_route this forms the composite primary key of PlacesRoutes, so
     * a place can be linked to a given route at most once but can appear on many routes.
     */
    public static final String KEY_ROUTE_PLACE_ID_ROUTE = "place_route_id_route";
    /**
     * Position of the place within its route; getRoutePlaces and getPlacesByIdRoute sort on it
     * descending, so the highest value comes first.
     */
    public static final String KEY_ROUTE_PLACE_ORDER    = "place_route_order";

    /**************************************/
    /*           Crear esquema            */
    /**************************************/

    public static void createAllTablesPlaces(SQLiteDatabase db) {
        // No table declares a foreign key, so the three CREATE statements can run in any order.
        // None of them uses IF NOT EXISTS, so calling this on a database that already has any of
        // these tables throws SQLException.
        createTablePlaces(db);
        createTablePlacesRoutes(db);
        createTableRoutes(db);
    }

    /**
     * Creates Places with place_id as a text primary key; addPlaces relies on that key to make a
     * second insert of the same id fail and fall back to an update. The column list already
     * includes the image 360, audio, video, reservations and highlight columns, so a freshly
     * created table must not also go through the alter methods below, which would fail on the
     * duplicate names.
     */
    public static void createTablePlaces(SQLiteDatabase db) {
        String CREATE_TABLE    = "CREATE TABLE " + TABLE_PLACES
                + "("
                + KEY_PLACE_ID + " VARCHAR PRIMARY KEY, "
                + KEY_PLACE_THEMATIC_ID + " VARCHAR, "
                + KEY_PLACE_TITLE + " VARCHAR, "
                + KEY_PLACE_TEXT + " TEXT, "
                + KEY_PLACE_LINK + " VARCHAR, "
                + KEY_PLACE_URL_IMAGE + " VARCHAR, "
                + KEY_PLACE_ADDRESS + " VARCHAR, "
                + KEY_PLACE_PHONE + " VARCHAR, "
                + KEY_PLACE_SCHEDULE + " VARCHAR, "
                + KEY_PLACE_EMAIL + " VARCHAR, "
                + KEY_PLACE_LATITUDE + " VARCHAR, "
                + KEY_PLACE_LONGITUDE + " VARCHAR, "
                + KEY_PLACE_VISIBLE + " INTEGER, "
                + KEY_PLACE_TOURISM + " VARCHAR, "
                + KEY_PLACE_URL_IMAGE_360 + " INTEGER, "
                + KEY_PLACE_URL_AUDIO + " VARCHAR, "
                + KEY_PLACE_URL_VIDEO + " VARCHAR, "
                + KEY_PLACE_URL_RESERVATIONS + " VARCHAR, "
                + KEY_PLACE_HIGHLIGHT_ID + " VARCHAR"
                + ")";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * The primary key is the pair of place and route ids, with no foreign keys. Links are
     * therefore not removed when a place is deleted, and they may name places that are no longer
     * stored.
     */
    public static void createTablePlacesRoutes(SQLiteDatabase db) {
        String CREATE_TABLE    = "CREATE TABLE " + TABLE_ROUTES_PLACES
                + "("
                + KEY_ROUTE_PLACE_ID_PLACE  + " VARCHAR, "
                + KEY_ROUTE_PLACE_ID_ROUTE  + " VARCHAR, "
                + KEY_ROUTE_PLACE_ORDER     + " INTEGER, "
                + "PRIMARY KEY (" + KEY_ROUTE_PLACE_ID_PLACE + ", "+ KEY_ROUTE_PLACE_ID_ROUTE +") "
                + ")";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * route_id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids and never
     * reuses the id of a deleted row.
     */
    public static void createTableRoutes(SQLiteDatabase db) {
        String CREATE_TABLE    = "CREATE TABLE " + TABLE_ROUTES
                + "("
                + KEY_ROUTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ROUTE_NAME   + " VARCHAR, "
                + KEY_ROUTE_DESC  + " VARCHAR, "
                + KEY_ROUTE_DATE   + " DATETIME, "
                + KEY_ROUTE_KM + " TEXT, "
                + KEY_ROUTE_TIME   + " VARCHAR"
                + ")";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Upgrade step for a Places table created without this column. SQLite refuses ADD COLUMN for a
     * name that already exists, so each alter method may run at most once per database, and only
     * on tables that lack the column; existing rows get NULL in the new column.
     */
    public static void alterTablePlacessAddFieldUrlImage360(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_PLACES + " ADD COLUMN " + DB_Place.KEY_PLACE_URL_IMAGE_360 + " VARCHAR");
    }

    /**
     * Same upgrade pattern for the audio URL; existing rows keep NULL here until a later add or
     * update writes the column.
     */
    public static void alterTablePlacessAddFieldUrlAudio(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_PLACES + " ADD COLUMN " + DB_Place.KEY_PLACE_URL_AUDIO + " VARCHAR");
    }

    /**
     * Adds the video URL column; like the others it throws if the column is already present, so
     * the caller decides when it runs.
     */
    public static void alterTablePlacessAddFieldUrlVideo(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_PLACES + " ADD COLUMN " + DB_Place.KEY_PLACE_URL_VIDEO + " VARCHAR");
    }

    /**
     * Adds the reservations URL column. The getters read this column by name, so on an older table
     * that lacks it getColumnIndex returns -1, the read that follows throws inside the getter's
     * try, and the getter returns an empty list.
     */
    public static void alterTablePlacessAddFieldUrlReservations(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_PLACES + " ADD COLUMN " + DB_Place.KEY_PLACE_URL_RESERVATIONS + " VARCHAR");
    }


    /************************************/
    /*        Gestión PLACES            */
    /************************************/

    public static void addPlaceRoute(RoutePlaces place, SQLiteDatabase db) {
        // The insert runs in its own transaction. insertOrThrow throws on a duplicate (place,
        // route) pair or on any other failure, the catch only logs, and endTransaction without
        // setTransactionSuccessful rolls the row back, so the caller is never told that the link
        // was not added.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ROUTE_PLACE_ID_PLACE, place.id_place);
            values.put(KEY_ROUTE_PLACE_ID_ROUTE, place.id_route);
            values.put(KEY_ROUTE_PLACE_ORDER, place.order);

            // A pair that is already linked is not updated here; changing the order of an existing
            // link goes through updatePlaceRoute.
            db.insertOrThrow(TABLE_ROUTES_PLACES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error ro-pl", "Error while trying to add route places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the link matched by route and place id. The id columns are set to the same values
     * they are matched on, so only the order actually changes. If no link matches, zero rows are
     * affected and nothing is inserted, so new links must go through addPlaceRoute.
     */
    public static void updatePlaceRoute(RoutePlaces place, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ROUTE_PLACE_ID_PLACE, place.id_place);
            values.put(KEY_ROUTE_PLACE_ID_ROUTE, place.id_route);
            values.put(KEY_ROUTE_PLACE_ORDER, place.order);

            // The argument array lists the route first and the place second, to match the order of
            // the two placeholders in the WHERE clause.
            db.update(TABLE_ROUTES_PLACES, values, KEY_ROUTE_PLACE_ID_ROUTE + " = ? AND " + KEY_ROUTE_PLACE_ID_PLACE + " = ?",
                    new String[]{place.id_route, place.id_place});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error ro-pl", "Error while trying to update route places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one link between a place and a route and leaves the place itself in Places; a pair
     * that is not stored deletes zero rows, and the transaction still commits.
     */
    public static void deletePlaceRoute(String id_place, String id_route, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_ROUTES_PLACES,
                    KEY_ROUTE_PLACE_ID_ROUTE + " = ? AND " + KEY_ROUTE_PLACE_ID_PLACE + " = ?",
                    new String[]{id_route, id_place});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error ro-pl", "Error while trying to delete route places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts the PlacesRoutes rows for the pair, which the composite key limits to 0 or 1.
     * String.valueOf turns a null id into the text "null", so a null argument matches only a row
     * stored with that text.
     */
    public static boolean existeRoute (String id_place, String id_route, SQLiteDatabase db) {
        String SQL_EXIST = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        // Unlike the update and delete methods, this query puts the place placeholder first, and
        // the argument array follows that order.
        Cursor cursor_exist = db.rawQuery(String.format(SQL_EXIST, TABLE_ROUTES_PLACES, KEY_ROUTE_PLACE_ID_PLACE, KEY_ROUTE_PLACE_ID_ROUTE),
                new String[]{String.valueOf(id_place), String.valueOf(id_route)});

        boolean existe = false;
        // The count is taken before the cursor is closed, because a closed cursor can no longer
        // report it.
        int cont = cursor_exist.getCount();
        if (cursor_exist != null && !cursor_exist.isClosed()) {
            cursor_exist.close();
        }

        if (cont > 0) {
            existe = true;
        }

        return existe;
    }

    /**
     * Returns every link of every route in one list, sorted by place_route_order descending across
     * all routes, so links from different routes are interleaved by their order values; a caller
     * that wants one route filters by id_route itself. If a row fails to read, the loop stops and
     * the links read so far are returned.
     */
    public static ArrayList<RoutePlaces> getRoutePlaces(SQLiteDatabase db) {
        ArrayList<RoutePlaces> list_routes_places = new ArrayList<>();

        String SQL_SELECT = "SELECT * FROM %s ORDER BY %s DESC";
        Cursor cursor_select = db.rawQuery(String.format(SQL_SELECT, TABLE_ROUTES_PLACES, KEY_ROUTE_PLACE_ORDER), null);

        try {
            // moveToFirst returns false on an empty result, so the do-while body never runs and an
            // empty list is returned.
            if (cursor_select.moveToFirst()) {
                do {
                    String id_place = cursor_select.getString(cursor_select.getColumnIndex(KEY_ROUTE_PLACE_ID_PLACE));
                    String id_route = cursor_select.getString(cursor_select.getColumnIndex(KEY_ROUTE_PLACE_ID_ROUTE));
                    int order = cursor_select.getInt(cursor_select.getColumnIndex(KEY_ROUTE_PLACE_ORDER));
                    RoutePlaces place = new RoutePlaces(id_place, id_route, order);

                    list_routes_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTE_PLACES", "Error getRoutePlaces");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when a row read throws partway through.
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        return list_routes_places;
    }

    /**
     * Loads the places on one route by joining PlacesRoutes to Places, highest order first.
     * Because this is an inner join, links to places that are no longer stored are dropped. Unlike
     * the other list getters, it applies no visible or tourism filter and sets no distance.
     */
    public static ArrayList<Place> getPlacesByIdRoute(String id_route, SQLiteDatabase db) {
        ArrayList<Place> list_places = new ArrayList<>();

        // The route filter sits in the ON clause, which for an inner join selects the same rows as
        // a WHERE clause would. SELECT * returns the columns of both tables, and the reads below
        // find them by their distinct place_ and place_route_ names.
        String SQL_SELECT = "SELECT * FROM %s JOIN %s ON %s = %s AND %s = ? ORDER BY %s DESC";
        Cursor cursor_select = db.rawQuery(String.format(SQL_SELECT, TABLE_ROUTES_PLACES, TABLE_PLACES, KEY_ROUTE_PLACE_ID_PLACE, KEY_PLACE_ID, KEY_ROUTE_PLACE_ID_ROUTE, KEY_ROUTE_PLACE_ORDER),
                new String[]{String.valueOf(id_route)});

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    // The seventeen-argument constructor takes no highlight id or tourism value,
                    // so places built here carry neither.
                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);

                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getPlacesByIdRoute");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        return list_places;
    }

    /**
     * Inserts a single place in its own transaction. If the id is already stored, insertOrThrow
     * throws, the catch logs it and the transaction rolls back, so the existing row stays
     * unchanged; addPlaces is the method that inserts or updates. The highlight column is not
     * written, so a new row gets NULL there.
     */
    public static void addPlace(Place place, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PLACE_ID, place.id);
            values.put(KEY_PLACE_THEMATIC_ID, place.thematic_id);
            values.put(KEY_PLACE_TITLE, place.title);
            values.put(KEY_PLACE_TEXT, place.text);
            values.put(KEY_PLACE_LINK, place.link);
            values.put(KEY_PLACE_URL_IMAGE, place.url_image);
            values.put(KEY_PLACE_ADDRESS, place.address);
            values.put(KEY_PLACE_PHONE, place.phone);
            values.put(KEY_PLACE_SCHEDULE, place.schedule);
            values.put(KEY_PLACE_EMAIL, place.email);
            values.put(KEY_PLACE_LATITUDE, place.latitude);
            values.put(KEY_PLACE_LONGITUDE, place.longitude);
            values.put(KEY_PLACE_VISIBLE, place.visible);
            values.put(KEY_PLACE_TOURISM, place.tourism);
            values.put(KEY_PLACE_URL_IMAGE_360, place.url_image_360);
            values.put(KEY_PLACE_URL_AUDIO, place.url_audio);
            values.put(KEY_PLACE_URL_VIDEO, place.url_video);
            values.put(KEY_PLACE_URL_RESERVATIONS, place.url_reservations);

            // insertOrThrow is used so that a primary key conflict surfaces as an exception, which
            // the catch below turns into a logged rollback.
            db.insertOrThrow(TABLE_PLACES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error places", "Error while trying to add places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overload for ordinary places: it passes is_highlight false, so an update keeps any highlight
     * id already stored and a new row gets none.
     */
    public static void addPlaces(ArrayList<Place> list_places, SQLiteDatabase db) {
        addPlaces(list_places, false, db);
    }

    /**
     * Writes the whole list in one transaction, inserting new ids and updating ids that already
     * exist. With is_highlight true, each place's highlight id is written as well. The commit
     * happens only after the loop, so an exception that escapes the inner catch, such as a failing
     * update or a null entry in the list, rolls back every place in the batch. An empty list
     * commits nothing.
     */
    public static void addPlaces(ArrayList<Place> list_places, boolean is_highlight, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // A single ContentValues is reused for every place. This works because each pass puts
            // the same set of keys and overwrites the previous place's values; a key put only for
            // some places would carry over into the places after them.
            ContentValues values = new ContentValues();
            for (Place place : list_places) {
                values.put(KEY_PLACE_ID, place.id);
                values.put(KEY_PLACE_THEMATIC_ID, place.thematic_id);
                values.put(KEY_PLACE_TITLE, place.title);
                values.put(KEY_PLACE_TEXT, place.text);
                values.put(KEY_PLACE_LINK, place.link);
                values.put(KEY_PLACE_URL_IMAGE, place.url_image);
                values.put(KEY_PLACE_ADDRESS, place.address);
                values.put(KEY_PLACE_PHONE, place.phone);
                values.put(KEY_PLACE_SCHEDULE, place.schedule);
                values.put(KEY_PLACE_EMAIL, place.email);
                values.put(KEY_PLACE_LATITUDE, place.latitude);
                values.put(KEY_PLACE_LONGITUDE, place.longitude);
                values.put(KEY_PLACE_VISIBLE, place.visible);
                values.put(KEY_PLACE_TOURISM, place.tourism);
                values.put(KEY_PLACE_URL_IMAGE_360, place.url_image_360);
                values.put(KEY_PLACE_URL_AUDIO, place.url_audio);
                values.put(KEY_PLACE_URL_VIDEO, place.url_video);
                values.put(KEY_PLACE_URL_RESERVATIONS, place.url_reservations);

                // The flag applies to the whole list, not to each place separately.
                if (is_highlight) {
                    values.put(KEY_PLACE_HIGHLIGHT_ID, place.highlight_id);
                }

                // Insert, or update the existing row when the place is already stored
                try {
                    long id_db = db.insertOrThrow(TABLE_PLACES, null, values);
                    if (id_db == -1) {
                        db.update(TABLE_PLACES, values, KEY_PLACE_ID + " = ? ", new String[] {place.id});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_PLACES, values, KEY_PLACE_ID + " = ? ", new String[] {place.id});
                }
            }
            // Reached only when every place was either inserted or updated without an escaping
            // exception.
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error places", "Error while trying to add places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row with the same id, including the highlight column, so
     * passing a place whose highlight_id is null clears a stored highlight. An id with no stored
     * row updates nothing and inserts nothing.
     */
    public static void updatePlace(Place place, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PLACE_ID, place.id);
            values.put(KEY_PLACE_THEMATIC_ID, place.thematic_id);
            values.put(KEY_PLACE_TITLE, place.title);
            values.put(KEY_PLACE_TEXT, place.text);
            values.put(KEY_PLACE_LINK, place.link);
            values.put(KEY_PLACE_URL_IMAGE, place.url_image);
            values.put(KEY_PLACE_ADDRESS, place.address);
            values.put(KEY_PLACE_PHONE, place.phone);
            values.put(KEY_PLACE_SCHEDULE, place.schedule);
            values.put(KEY_PLACE_EMAIL, place.email);
            values.put(KEY_PLACE_LATITUDE, place.latitude);
            values.put(KEY_PLACE_LONGITUDE, place.longitude);
            values.put(KEY_PLACE_VISIBLE, place.visible);
            values.put(KEY_PLACE_TOURISM, place.tourism);
            values.put(KEY_PLACE_HIGHLIGHT_ID, place.highlight_id);
            values.put(KEY_PLACE_URL_IMAGE_360, place.url_image_360);
            values.put(KEY_PLACE_URL_AUDIO, place.url_audio);
            values.put(KEY_PLACE_URL_VIDEO, place.url_video);
            values.put(KEY_PLACE_URL_RESERVATIONS, place.url_reservations);

            // Matching is by place.id alone; writing the same id back into place_id leaves the key
            // unchanged.
            db.update(TABLE_PLACES, values, KEY_PLACE_ID + " = ?", new String[]{place.id});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error places", "Error while trying to update places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes only the place row. PlacesRoutes links that name this id stay in that table, and
     * getPlacesByIdRoute skips them through its inner join.
     */
    public static void deletePlace(String id_place, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // An id that is not stored deletes zero rows, and the transaction still commits.
            db.delete(TABLE_PLACES, KEY_PLACE_ID + " = ?", new String[]{id_place});
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error places", "Error while trying to places to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes several places given as one comma-separated string, where each id may be wrapped in
     * single quotes. splitIds turns "'12', '15',20" into 12, 15 and 20, the loop builds one
     * placeholder per id to give place_id IN (?,?,?), and the ids are bound as arguments.
     */
    public static void deleteVariousPlace(String id_place, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] ids = splitIds(id_place);
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                // The first id gets a bare ? and each later id gets ,? so the list has no leading
                // comma.
                placeholders.append(i == 0 ? "?" : ",?");
            }
            // The number of ? marks equals ids.length because both come from the same array, and
            // delete binds the ids to the marks in array order.
            db.delete(TABLE_PLACES, KEY_PLACE_ID + " IN (" + placeholders + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error places", "Error while trying to places to database");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Reports whether any row has this id, visible or not, so it can return true while
     * getPlaceById returns null for a hidden place.
     */
    public static boolean existePlace (String id_place, SQLiteDatabase db) {
        String SQL_EXIST = "SELECT * FROM %s WHERE %s = ?";
        Cursor cursor_exist = db.rawQuery(String.format(SQL_EXIST, TABLE_PLACES, KEY_PLACE_ID), new String[]{String.valueOf(id_place)});

        boolean existe = false;
        int cont = cursor_exist.getCount();
        if (cursor_exist != null && !cursor_exist.isClosed()) {
            cursor_exist.close();
        }

        if (cont > 0) {
            existe = true;
        }

        return existe;
    }

    /**
     * Returns all visible places, narrowed to tourism places when the user preference is set, and
     * nearest first when a location is known. The preference is stored as text and parsed outside
     * the try, so a non-numeric value throws NumberFormatException to the caller; any number other
     * than 1 counts as not set. The query has no ORDER BY, so without a location the list comes
     * back in whatever order SQLite returns.
     */
    public static ArrayList<Place> getPlaces(Context context, SQLiteDatabase db) {
        boolean is_tourism_configured = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0")) == 1;
        ArrayList<Place> list_places = new ArrayList<>();
        // String.format inserts only this class's constants, so the SQL has no placeholders and
        // rawQuery receives null arguments.
        String SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1", TABLE_PLACES, KEY_PLACE_VISIBLE);

        // The tourism query replaces the base query instead of extending it, so both strings must
        // keep the visible condition.
        if (is_tourism_configured) {
            SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = 1", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_TOURISM);
        }

        Cursor cursor_select = db.rawQuery(SQL_SELECT, null);

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    int tourism         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_TOURISM));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);
                    // Distance is filled only when MyApplication holds a last location; otherwise
                    // this method leaves it as the new Place has it. Location.distanceTo returns
                    // metres, so dividing by 1000 gives kilometres: 2500 m becomes 2.5.
                    if (MyApplication.mLastLocation != null) {
                        Location ubi_lugar = new Location("");
                        // Double.parseDouble throws on a null or non-numeric coordinate. The
                        // exception lands in the outer catch, which ends the loop, so only the
                        // places read before the bad row are returned.
                        ubi_lugar.setLatitude(Double.parseDouble(latitude));
                        ubi_lugar.setLongitude(Double.parseDouble(longitude));
                        Location ubi_actual = new Location("");
                        ubi_actual.setLatitude(MyApplication.mLastLocation.getLatitude());
                        ubi_actual.setLongitude(MyApplication.mLastLocation.getLongitude());

                        place.distance = ubi_lugar.distanceTo(ubi_actual) / 1000.0F;
                    }
                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_PLACES", "Error getPlaces");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        // The location is checked again here. When it is set, the list is copied to an array,
        // sorted by ascending distance and rebuilt. Arrays.sort on objects is stable, so places at
        // the same distance keep the order the query gave them.
        if (MyApplication.mLastLocation != null) {
            Place[] array_places = new Place[list_places.size()];
            list_places.toArray(array_places);
            Arrays.sort(array_places, new Comparator<Place>() {
                @Override
                public int compare(final Place object1, final Place object2) {
                    // Compares the float distances directly and returns -1, 0 or 1, so the nearest
                    // place sorts first; for example 0.8 km comes before 2.5 km.
                    return object1.distance == object2.distance ? 0 : object1.distance < object2.distance ? -1 : 1;
                }
            });
            list_places = new ArrayList<>();
            Collections.addAll(list_places, array_places);
        }

        return list_places;
    }

    /**
     * Follows the same row reading, distance and sorting steps as getPlaces, but keeps only places
     * that have a Favorites row with favorite_type 'Place' and favorite_id equal to the place id.
     * The Favorites table and its columns are named by literals here, not by constants of this
     * class.
     */
    public static ArrayList<Place> getPlacesFavorites(Context context, SQLiteDatabase db) {
        ArrayList<Place> list_places = new ArrayList<>();
        boolean is_tourism_configured = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0")) == 1;

        // All conditions sit in the ON clause of the inner join, which for an inner join is
        // equivalent to a WHERE clause. There is no ORDER BY, so without a location the order is
        // whatever SQLite returns.
        String SQL_SELECT = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 'Place' AND %s = 1", TABLE_PLACES, "Favorites", KEY_PLACE_ID, "favorite_id", "favorite_type", KEY_PLACE_VISIBLE);
        if (is_tourism_configured) {
            SQL_SELECT = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 'Place' AND %s = 1 AND %s = 1", TABLE_PLACES, "Favorites", KEY_PLACE_ID, "favorite_id", "favorite_type", KEY_PLACE_VISIBLE, KEY_PLACE_TOURISM);
        }

        Cursor cursor_select = db.rawQuery(SQL_SELECT, null);

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);
                    if (MyApplication.mLastLocation != null) {
                        Location ubi_lugar = new Location("");
                        ubi_lugar.setLatitude(Double.parseDouble(latitude));
                        ubi_lugar.setLongitude(Double.parseDouble(longitude));
                        Location ubi_actual = new Location("");
                        ubi_actual.setLatitude(MyApplication.mLastLocation.getLatitude());
                        ubi_actual.setLongitude(MyApplication.mLastLocation.getLongitude());

                        place.distance = ubi_lugar.distanceTo(ubi_actual) / 1000.0F;
                    }
                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_PLACES", "Error getPlaces");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        if (MyApplication.mLastLocation != null) {
            Place[] array_places = new Place[list_places.size()];
            list_places.toArray(array_places);
            Arrays.sort(array_places, new Comparator<Place>() {
                @Override
                public int compare(final Place object1, final Place object2) {
                    return object1.distance == object2.distance ? 0 : object1.distance < object2.distance ? -1 : 1;
                }
            });
            list_places = new ArrayList<>();
            Collections.addAll(list_places, array_places);
        }

        return list_places;
    }

    /**
     * Returns the visible place with this id, or null when none is stored, when the place is
     * hidden, or when reading fails; callers cannot tell these cases apart. No tourism filter or
     * distance is applied.
     */
    public static Place getPlaceById (String id_place, SQLiteDatabase db) {
        String SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ?", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_ID);
        Cursor cursor_select = db.rawQuery(SQL_SELECT, new String[]{String.valueOf(id_place)});

        Place place = null;
        try {
            // Only the first row is read; since place_id is the primary key, there cannot be a
            // second.
            if (cursor_select.moveToFirst()) {
                String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);
            }
        } catch (Exception e) {
            Log.e("Error SQL_PLACES", "Error getPlaceById");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        return place;
    }

    /**
     * Lists visible places whose highlight column equals the given id. It does not apply the
     * tourism preference, compute distances or sort, so the order is whatever SQLite returns.
     */
    public static ArrayList<Place> getPlacesByHighlightId(String highlight_id, SQLiteDatabase db) {
        ArrayList<Place> list_places = new ArrayList<>();
        String SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ?", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_HIGHLIGHT_ID);
        // String.valueOf turns a null highlight id into the text "null", so such a call never
        // matches rows whose highlight column is NULL.
        Cursor cursor_select = db.rawQuery(SQL_SELECT, new String[]{String.valueOf(highlight_id)});

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlightId  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    // This eighteen-argument constructor takes highlightId right after visible; it
                    // is the only getter here that hands the highlight id to the Place.
                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, highlightId, url_image_360, url_audio, url_video, url_reservations);

                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error places", "Error getPlaces");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        return list_places;
    }

    /**
     * Lists visible places of one thematic, or, when id_thematic is "-1", of every thematic that
     * belongs to the selected controller type. Results are in title order, then re-sorted by
     * distance when a location is known. id_thematic must not be null, because equalsIgnoreCase is
     * called on it outside the try.
     */
    public static ArrayList<Place> getPlacesByThematicId(String id_thematic, Context context, SQLiteDatabase db) {
        ArrayList<Place> list_places = new ArrayList<>();
        boolean is_tourism_configured = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0")) == 1;

        // For "-1", the subquery collects the thematic ids whose ThematicsType row has
        // thematic_type_controller_type equal to MyApplication.controller_type_selected. That
        // value is concatenated into the SQL inside single quotes rather than bound. COLLATE
        // UNICODE orders titles with Android's Unicode collator.
        String SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s IN (SELECT %s FROM %s JOIN %s ON %s = %s WHERE %s = '"+ MyApplication.controller_type_selected +"') ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID, "thematic_id", "Thematics", "ThematicsType", "thematic_type_id", "thematic_type_id_type", "thematic_type_controller_type", KEY_PLACE_TITLE);
        if (is_tourism_configured) {
            SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s IN (SELECT %s FROM %s JOIN %s ON %s = %s WHERE %s = '"+ MyApplication.controller_type_selected +"') AND %s = 1 ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID, "thematic_id", "Thematics", "ThematicsType", "thematic_type_id", "thematic_type_id_type", "thematic_type_controller_type", KEY_PLACE_TOURISM, KEY_PLACE_TITLE);
        }

        String[] selection_args = null;
        // Any other id replaces both queries with a direct match on place_thematic_id, bound
        // through selection_args. For "-1", selection_args stays null because that query has no
        // placeholder.
        if (!id_thematic.equalsIgnoreCase("-1")) {
            SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID, KEY_PLACE_TITLE);
            if (is_tourism_configured) {
                SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? AND %s = 1 ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID, KEY_PLACE_TOURISM, KEY_PLACE_TITLE);
            }
            selection_args = new String[]{id_thematic};
        }

        Cursor cursor_select = db.rawQuery(SQL_SELECT, selection_args);

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);
                    if (MyApplication.mLastLocation != null) {
                        Location ubi_lugar = new Location("");
                        ubi_lugar.setLatitude(Double.parseDouble(latitude));
                        ubi_lugar.setLongitude(Double.parseDouble(longitude));
                        Location ubi_actual = new Location("");
                        ubi_actual.setLatitude(MyApplication.mLastLocation.getLatitude());
                        ubi_actual.setLongitude(MyApplication.mLastLocation.getLongitude());

                        place.distance = ubi_lugar.distanceTo(ubi_actual) / 1000.0F;
                    }
                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_PLACES", "Error getPlacesByThematicId");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        // The distance sort runs after the SQL ordering, and because the sort is stable, places at
        // the same distance stay in title order.
        if (MyApplication.mLastLocation != null) {
            Place[] array_places = new Place[list_places.size()];
            list_places.toArray(array_places);
            Arrays.sort(array_places, new Comparator<Place>() {
                @Override
                public int compare(final Place object1, final Place object2) {
                    return object1.distance == object2.distance ? 0 : object1.distance < object2.distance ? -1 : 1;
                }
            });
            list_places = new ArrayList<>();
            Collections.addAll(list_places, array_places);
        }

        return list_places;
    }

    /**
     * Lists visible places whose thematic is visible, is linked through ThematicsType to
     * controller type '15', and has a title containing Cultura, Arte, Ocio or Camino de Santiago.
     * It then applies the same tourism filter, distance and sorting steps as getPlaces.
     */
    public static ArrayList<Place> getPlacesRecomendados(Context context, SQLiteDatabase db) {
        ArrayList<Place> list_places = new ArrayList<>();
        boolean is_tourism_configured = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0")) == 1;

        // In String.format, %% becomes a literal %, so each pattern reaches SQLite as '%Cultura%'
        // and matches the word anywhere in the title; SQLite's LIKE ignores case only for ASCII
        // letters. Both joins are inner joins, so a place is excluded when its thematic row or
        // type row is missing.
        String SQL_SELECT = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s AND %s = '15' AND (%s LIKE '%%Cultura%%' OR %s LIKE '%%Arte%%' OR %s LIKE '%%Ocio%%' OR %s LIKE '%%Camino de Santiago%%') AND %s = 1 AND %s = 1 ORDER BY %s COLLATE UNICODE", TABLE_PLACES, "Thematics", KEY_PLACE_THEMATIC_ID, "thematic_id", "ThematicsType", "thematic_type_id_type", "thematic_type_id", "thematic_type_controller_type", "thematic_title", "thematic_title", "thematic_title", "thematic_title", "thematic_visible", KEY_PLACE_VISIBLE, KEY_PLACE_TITLE);
        if (is_tourism_configured) {
            SQL_SELECT = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s AND %s = '15' AND (%s LIKE '%%Cultura%%' OR %s LIKE '%%Arte%%' OR %s LIKE '%%Ocio%%' OR %s LIKE '%%Camino de Santiago%%') AND %s = 1 AND %s = 1 AND %s = 1 ORDER BY %s COLLATE UNICODE", TABLE_PLACES, "Thematics", KEY_PLACE_THEMATIC_ID, "thematic_id", "ThematicsType", "thematic_type_id_type", "thematic_type_id", "thematic_type_controller_type", "thematic_title", "thematic_title", "thematic_title", "thematic_title", "thematic_visible", KEY_PLACE_VISIBLE, KEY_PLACE_TOURISM, KEY_PLACE_TITLE);
        }

        Cursor cursor_select = db.rawQuery(SQL_SELECT, null);

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);
                    if (MyApplication.mLastLocation != null) {
                        Location ubi_lugar = new Location("");
                        ubi_lugar.setLatitude(Double.parseDouble(latitude));
                        ubi_lugar.setLongitude(Double.parseDouble(longitude));
                        Location ubi_actual = new Location("");
                        ubi_actual.setLatitude(MyApplication.mLastLocation.getLatitude());
                        ubi_actual.setLongitude(MyApplication.mLastLocation.getLongitude());

                        place.distance = ubi_lugar.distanceTo(ubi_actual) / 1000.0F;
                    }
                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_PLACES", "Error getPlacesByThematicId");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        if (MyApplication.mLastLocation != null) {
            Place[] array_places = new Place[list_places.size()];
            list_places.toArray(array_places);
            Arrays.sort(array_places, new Comparator<Place>() {
                @Override
                public int compare(final Place object1, final Place object2) {
                    return object1.distance == object2.distance ? 0 : object1.distance < object2.distance ? -1 : 1;
                }
            });
            list_places = new ArrayList<>();
            Collections.addAll(list_places, array_places);
        }

        return list_places;
    }

    /**
     * Searches visible places whose title or text contains word, ignoring case. The search is
     * limited to the given thematic ids, or, when ids_thematics is empty, to all thematics whose
     * thematic_type_id_type is '2'. The tourism filter, distances and distance sort work as in
     * getPlaces. Neither word nor ids_thematics may be null, since both are used outside the try.
     */
    public static ArrayList<Place> getPlacesFiltered(String word, String ids_thematics, Context context, SQLiteDatabase db) {
        boolean is_tourism_configured = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0")) == 1;
        ArrayList<Place> list_places = new ArrayList<>();
        // Single quotes are removed from the word and it is wrapped in %, so "Plaza" becomes
        // %Plaza%. Any % or _ typed by the user keeps its LIKE meaning as a wildcard.
        String pattern = "%" + word.replace("'", "") + "%";
        // The default query has two placeholders, one for the title and one for the text, and both
        // take the same pattern.
        String[] selection_args = new String[]{pattern, pattern};
        // lower on both sides makes the comparison ignore case, but SQLite's built-in lower folds
        // only ASCII letters, so accented capitals still differ from their lower-case forms.
        String SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s IN (SELECT %s FROM %s WHERE %s ='2')AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID, "thematic_id", "Thematics", "thematic_type_id_type", KEY_PLACE_TITLE, KEY_PLACE_TEXT, KEY_PLACE_TITLE);
        if (is_tourism_configured) {
            SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = 1 AND %s IN (SELECT %s FROM %s WHERE %s ='2')AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_TOURISM, KEY_PLACE_THEMATIC_ID, "thematic_id", "Thematics", "thematic_type_id_type", KEY_PLACE_TITLE, KEY_PLACE_TEXT, KEY_PLACE_TITLE);
        }
        // With explicit ids, the type '2' subquery is dropped entirely. The arguments must follow
        // the order of the ? marks: ids first, then the two patterns. For ids "'3','8'" and word
        // "museo", the array is 3, 8, %museo%, %museo%, matched against IN (?,?) followed by the
        // two LIKE placeholders.
        if (!ids_thematics.equalsIgnoreCase("")) {
            String[] ids = splitIds(ids_thematics);
            StringBuilder placeholders = new StringBuilder();
            // The two slots after the ids are reserved for the title and text patterns.
            selection_args = new String[ids.length + 2];
            for (int i = 0; i < ids.length; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
                selection_args[i] = ids[i];
            }
            selection_args[ids.length] = pattern;
            selection_args[ids.length + 1] = pattern;
            SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s IN ("+placeholders+") AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID, KEY_PLACE_TITLE, KEY_PLACE_TEXT, KEY_PLACE_TITLE);
            if (is_tourism_configured) {
                SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = 1 AND %s IN ("+placeholders+") AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) ORDER BY %s COLLATE UNICODE", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_TOURISM, KEY_PLACE_THEMATIC_ID, KEY_PLACE_TITLE, KEY_PLACE_TEXT, KEY_PLACE_TITLE);
            }
        }

        Cursor cursor_select = db.rawQuery(SQL_SELECT, selection_args);

        try {
            if (cursor_select.moveToFirst()) {
                do {
                    String id           = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ID));
                    String thematic_id  = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_THEMATIC_ID));
                    String title        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TITLE));
                    String text         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_TEXT));
                    String link         = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LINK));
                    String url_image    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE));
                    String address      = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_ADDRESS));
                    String phone        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_PHONE));
                    String schedule     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_SCHEDULE));
                    String email        = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_EMAIL));
                    String latitude     = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LATITUDE));
                    String longitude    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_LONGITUDE));
                    int visible         = cursor_select.getInt(cursor_select.getColumnIndex(KEY_PLACE_VISIBLE));
                    String url_image_360= cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_IMAGE_360));
                    String url_audio    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_AUDIO));
                    String url_video    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_VIDEO));
                    String url_reservations    = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_URL_RESERVATIONS));
                    String highlight_id = cursor_select.getString(cursor_select.getColumnIndex(KEY_PLACE_HIGHLIGHT_ID));

                    Place place = new Place(id, thematic_id, title, text, link, url_image, address, phone, schedule, email, latitude, longitude, visible, url_image_360, url_audio, url_video, url_reservations);
                    if (MyApplication.mLastLocation != null) {
                        Location ubi_lugar = new Location("");
                        ubi_lugar.setLatitude(Double.parseDouble(latitude));
                        ubi_lugar.setLongitude(Double.parseDouble(longitude));
                        Location ubi_actual = new Location("");
                        ubi_actual.setLatitude(MyApplication.mLastLocation.getLatitude());
                        ubi_actual.setLongitude(MyApplication.mLastLocation.getLongitude());

                        place.distance = ubi_lugar.distanceTo(ubi_actual) / 1000.0F;
                    }
                    list_places.add(place);
                } while(cursor_select.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_PLACES", "Error getPlacesByThematicId");
            e.printStackTrace();
        } finally {
            if (cursor_select != null && !cursor_select.isClosed()) {
                cursor_select.close();
            }
        }

        if (MyApplication.mLastLocation != null) {
            Place[] array_places = new Place[list_places.size()];
            list_places.toArray(array_places);
            Arrays.sort(array_places, new Comparator<Place>() {
                @Override
                public int compare(final Place object1, final Place object2) {
                    return object1.distance == object2.distance ? 0 : object1.distance < object2.distance ? -1 : 1;
                }
            });
            list_places = new ArrayList<>();
            Collections.addAll(list_places, array_places);
        }

        return list_places;
    }

    /**
     * Splits a comma-separated id string, trims each part and strips one pair of surrounding
     * single quotes, so " '4' ,5" gives 4 and 5. A part loses its quotes only when it has at least
     * two characters and both starts and ends with a quote, so a lone ' or '4 is kept as it is.
     * String.split drops trailing empty parts, so "4,5," gives two ids, but an empty part in the
     * middle, as in "4,,5", stays in the array.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Counts visible places with exactly this thematic id, also requiring tourism = 1 when the
     * preference is set. Unlike getPlacesByThematicId, "-1" has no special meaning here and is
     * matched literally against place_thematic_id.
     */
    public static int getNumPlacesByThematicId(String id_thematic, Context context, SQLiteDatabase db) {
        int cont_places = 0;
        ArrayList<Place> list_places = new ArrayList<>();
        boolean is_tourism_configured = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0")) == 1;
        String SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ?", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_THEMATIC_ID);

        if (is_tourism_configured) {
            SQL_SELECT = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = 1 AND %s = ?", TABLE_PLACES, KEY_PLACE_VISIBLE, KEY_PLACE_TOURISM, KEY_PLACE_THEMATIC_ID);
        }

        Cursor cursor_select = db.rawQuery(SQL_SELECT, new String[]{String.valueOf(id_thematic)});
        // getCount gives the row total without reading any columns, so no Place objects are built.
        cont_places = cursor_select.getCount();

        if (cursor_select != null && !cursor_select.isClosed()) {
            cursor_select.close();
        }

        return cont_places;
    }
}
