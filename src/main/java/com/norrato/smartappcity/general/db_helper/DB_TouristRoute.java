/*
 * Keeps tourist routes in a local SQLite database across four tables: the routes, their types, and
 * the ordered points and polyline pieces that belong to each route by route id. Every method is
 * static and takes an open SQLiteDatabase from the caller, who owns its lifetime. Route readers
 * join each route row to its type row, then run one query for its polylines and one for its
 * points, and return fully built TouristRoute objects. Every writer runs inside its own
 * transaction, and the batch writers fall back from insert to update so that sending the same data
 * again refreshes rows instead of failing. Most failures are logged and swallowed, so callers get
 * an empty list, null or an unchanged table; errors from queries run outside a try block still
 * reach the caller.
 */
package com.norrato.smartappcity.general.db_helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;
import com.norrato.smartappcity.tourist_routes.models.TouristRouteType;

import java.util.ArrayList;
import java.util.List;

/**
 * getColumnIndex returns -1 for an unknown column and lint flags that; the suppression covers the
 * whole class, so a misspelled column constant is not caught at build time and instead makes the
 * read fail inside the readers' try blocks, where it is only logged.
 */
@SuppressLint("Range")
public class DB_TouristRoute {
    /**
     * getTouristFavoriteRoutes matches favorites against the literal text TouristRoutes rather
     * than this constant, so the two must be kept equal by hand.
     */
    public static final String TABLE_TOURIST_ROUTES = "TouristRoutes";
    public static final String TABLE_TOURIST_ROUTE_TYPES = "TouristRouteTypes";
    public static final String TABLE_TOURIST_ROUTE_POINTS = "TouristRoutePoints";
    public static final String TABLE_TOURIST_ROUTE_POLYLINES = "TouristRoutePolylines";

    /**
     * Every SQL string in the class is built from these constants; changing one only affects
     * tables created afterwards, because the schema uses plain CREATE TABLE, and reads against an
     * existing table with the old name would then fail.
     */
    public static final String KEY_TOURIST_ROUTE_ID = "tourist_route_id";
    public static final String KEY_TOURIST_ROUTE_TITLE = "tourist_route_title";
    public static final String KEY_TOURIST_ROUTE_DESCRIPTION = "tourist_route_decription";
    /**
     * Compared with KEY_TOURIST_ROUTE_TYPES_TYPE_ID in every join. The join clauses name columns
     * without table prefixes, which SQLite accepts only while the two joined tables share no
     * column name.
     */
    public static final String KEY_TOURIST_ROUTE_TYPE_ID = "tourist_route_type_id";
    public static final String KEY_TOURIST_ROUTE_ORDER = "tourist_route_order";
    public static final String KEY_TOURIST_ROUTE_IMAGE = "tourist_route_image";
    public static final String KEY_TOURIST_ROUTE_ELEVATION = "tourist_route_elevation";
    public static final String KEY_TOURIST_ROUTE_DURATION = "tourist_route_duration";
    public static final String KEY_TOURIST_ROUTE_DISTANCE = "tourist_route_distance";
    public static final String KEY_TOURIST_ROUTE_STEPS = "tourist_route_steps";
    /**
     * Stored as INTEGER. The list and count queries keep only rows equal to 1, while the lookup by
     * id and the existence check ignore it, so hidden routes can still be fetched by id.
     */
    public static final String KEY_TOURIST_ROUTE_VISIBLE = "tourist_route_visible";
    public static final String KEY_TOURIST_ROUTE_SNAPSHOT = "tourist_route_snapshot";
    public static final String KEY_TOURIST_ROUTE_START_ID = "tourist_route_start_id";
    public static final String KEY_TOURIST_ROUTE_FINISH_ID = "tourist_route_finish_id";

    /**
     * Polyline rows are keyed by route id plus polyline id, so the same polyline id may appear
     * once under each route.
     */
    public static final String KEY_TOURIST_ROUTE_POLYLINE_ID = "tourist_route_polyline_id";
    public static final String KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID = "tourist_route_polyline_route_id";
    public static final String KEY_TOURIST_ROUTE_POLYLINE_ORDER = "tourist_route_polyline_order";
    public static final String KEY_TOURIST_ROUTE_POLYLINE_POLYLINE = "tourist_route_polyline_polyline";

    /**
     * Point rows use the same composite key as polylines: a point id only has to be unique within
     * its route.
     */
    public static final String KEY_TOURIST_ROUTE_POINT_ID = "tourist_route_point_id";
    public static final String KEY_TOURIST_ROUTE_POINT_ROUTE_ID = "tourist_route_point_route_id";
    public static final String KEY_TOURIST_ROUTE_POINT_ORDER = "tourist_route_point_order";
    public static final String KEY_TOURIST_ROUTE_POINT_ADRESS = "tourist_route_point_address";
    /**
     * Latitude and longitude are declared VARCHAR and read back with getString, so they come back
     * as the same strings that were written, not as numbers.
     */
    public static final String KEY_TOURIST_ROUTE_POINT_LATITUDE = "tourist_route_point_latitude";
    public static final String KEY_TOURIST_ROUTE_POINT_LONGITUDE = "tourist_route_point_longitude";
    public static final String KEY_TOURIST_ROUTE_POINT_NAME = "tourist_route_point_name";

    public static final String KEY_TOURIST_ROUTE_TYPES_TYPE_ID = "tourist_route_types_id";
    public static final String KEY_TOURIST_ROUTE_TYPES_TYPE_NAME = "tourist_route_types_name";

    /**
     * Each create uses plain CREATE TABLE, so if any table already exists that call throws and the
     * tables after it are not created. The order of the calls is free because the schema declares
     * no foreign keys.
     */
    public static void createAllTablesTouristRoutes(SQLiteDatabase db){
        createTableTouristRoutes(db);
        createTableTouristRoutePoints(db);
        createTableTouristRoutePolylines(db);
        createTableTouristRouteTypes(db);
    }

    /**
     * The text route id is the primary key; a second insert with the same id fails, which is what
     * sends addTouristRoutes to its update path.
     */
    public static void createTableTouristRoutes(SQLiteDatabase db){
        String CREATE_TOURIST_ROUTES_TABLE =   "CREATE TABLE " + TABLE_TOURIST_ROUTES + "("
                 + KEY_TOURIST_ROUTE_ID + " VARCHAR PRIMARY KEY, "
                 + KEY_TOURIST_ROUTE_TITLE + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_DESCRIPTION + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_TYPE_ID + " INTEGER, "
                 + KEY_TOURIST_ROUTE_ORDER +  " INTEGER, "
                 + KEY_TOURIST_ROUTE_IMAGE + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_ELEVATION + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_DURATION + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_STEPS + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_START_ID + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_FINISH_ID + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_VISIBLE + " INTEGER, "
                 + KEY_TOURIST_ROUTE_SNAPSHOT + " VARCHAR, "
                 + KEY_TOURIST_ROUTE_DISTANCE + " VARCHAR"+
                 ")";

        db.execSQL(CREATE_TOURIST_ROUTES_TABLE);
    }
    /**
     * Composite key (route id, point id). The order column is INTEGER, so ORDER BY in
     * getTouristRoutePoints sorts numerically: 2 comes before 10.
     */
    public static void createTableTouristRoutePoints(SQLiteDatabase db){
        String CREATE_TOURIST_ROUTE_POINTS_TABLE =   "CREATE TABLE " + TABLE_TOURIST_ROUTE_POINTS + "("
                + KEY_TOURIST_ROUTE_POINT_ROUTE_ID + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POINT_ID + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POINT_LATITUDE + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POINT_LONGITUDE + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POINT_NAME + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POINT_ADRESS + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POINT_ORDER + " INTEGER,"
                + "PRIMARY KEY (" + KEY_TOURIST_ROUTE_POINT_ROUTE_ID + ", " + KEY_TOURIST_ROUTE_POINT_ID + ")"
                + ")";

        db.execSQL(CREATE_TOURIST_ROUTE_POINTS_TABLE);
    }
    /**
     * Same layout as the points table: one text polyline value per row, keyed by (route id,
     * polyline id) and sorted by the INTEGER order column when read.
     */
    public static void createTableTouristRoutePolylines(SQLiteDatabase db){
        String CREATE_TOURIST_ROUTE_POLYLINES_TABLE =   "CREATE TABLE " + TABLE_TOURIST_ROUTE_POLYLINES + "("
                + KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POLYLINE_ID + " VARCHAR, "
                + KEY_TOURIST_ROUTE_POLYLINE_ORDER + " INTEGER, "
                + KEY_TOURIST_ROUTE_POLYLINE_POLYLINE + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + ", " + KEY_TOURIST_ROUTE_POLYLINE_ID + ")"
                + ")";

        db.execSQL(CREATE_TOURIST_ROUTE_POLYLINES_TABLE);

    }
    /**
     * INTEGER PRIMARY KEY makes the type id SQLite's rowid alias; every insert in this class
     * supplies the id explicitly, so none are auto-assigned.
     */
    public static void createTableTouristRouteTypes(SQLiteDatabase db){
        String CREATE_TOURIST_ROUTE_TYPES_TABLE =   "CREATE TABLE " + TABLE_TOURIST_ROUTE_TYPES + "("
                + KEY_TOURIST_ROUTE_TYPES_TYPE_ID + " INTEGER PRIMARY KEY, "
                + KEY_TOURIST_ROUTE_TYPES_TYPE_NAME + " VARCHAR "
                + ")";

        db.execSQL(CREATE_TOURIST_ROUTE_TYPES_TABLE);

    }

    /**
     * Counts visible routes of one type by running the query and reading the cursor size. Unlike
     * getTouristRoutes it does not join the types table, so a route whose type id has no type row
     * is counted here but left out of that list.
     */
    public static int getTouristRoutesSize( int type_id,  SQLiteDatabase db) {
        // type_id is written into the SQL as quoted text; because the column has INTEGER affinity
        // SQLite converts '2' back to 2 for the comparison, so the match still works.
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = 1",
                TABLE_TOURIST_ROUTES, KEY_TOURIST_ROUTE_TYPE_ID, type_id, KEY_TOURIST_ROUTE_VISIBLE);
        // rawQuery runs before the try block, so an error preparing the query reaches the caller
        // instead of returning 0.
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, null);

        try {
            // getCount walks every matching row to count them; the value is computed before the
            // finally block closes the cursor.
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getTouristRoutesSize");
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one route with its type name, polylines and points, or returns null when no row
     * matches. The inner join means a route whose type id has no row in the types table also
     * returns null.
     */
    public static TouristRoute getTouristRouteById(String route_id, SQLiteDatabase db) {
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = ?",
                TABLE_TOURIST_ROUTES, TABLE_TOURIST_ROUTE_TYPES, KEY_TOURIST_ROUTE_TYPE_ID , KEY_TOURIST_ROUTE_TYPES_TYPE_ID, KEY_TOURIST_ROUTE_ID);
        // String.valueOf turns a null id into the text "null", so a null argument searches for
        // that text instead of failing at bind time.
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, new String[]{String.valueOf(route_id)});
        TouristRoute touristRoute = null;
        try {
            // moveToFirst is false on an empty result, leaving touristRoute null. At most one row
            // can match, because both the route id and the joined type id are primary keys.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TITLE));
                String desc = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DESCRIPTION));
                String start = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_START_ID));
                String finish = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_FINISH_ID));
                String distance = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DISTANCE));
                String duration = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DURATION));
                String steps = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_STEPS));
                // type_id is read from the routes column; the joined type row carries the same
                // value under its own column name.
                int type_id = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TYPE_ID));
                String type_name = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TYPES_TYPE_NAME));
                int order = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ORDER));
                String image = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_IMAGE));
                String elevation = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ELEVATION));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_VISIBLE));
                String snapshot = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_SNAPSHOT));
                // Built with two empty lists; its polylines and points fields are then assigned
                // from the child tables on the next lines.
                touristRoute = new TouristRoute(id,name,desc, distance,duration,steps,start, finish, new ArrayList<>(), new ArrayList<>(),
                        order, type_id, type_name, image, elevation, visible,snapshot );
                // Each child query opens its own cursor while this one is still open; both select
                // by the same route id and return rows in ascending order.
                touristRoute.polylines = getTouristRoutePolylines(id, db);
                touristRoute.touristRoutePoints = getTouristRoutePoints(id, db);
            }
        } catch (Exception e) {
            // A failure before the route object is built leaves the result null. The child readers
            // catch their own read errors and return whatever rows they collected, so a route can
            // come back with short lists.
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return touristRoute;
    }

    /**
     * Rewrites every route column of the row whose id equals touristRoute.id. If no such row
     * exists the update changes zero rows and nothing is inserted; points and polylines are not
     * touched.
     */
    public static void updateTouristRoute(TouristRoute touristRoute, SQLiteDatabase db){
        // If the caller already holds a transaction this one nests inside it, and a failure here
        // makes the outer transaction roll back when it ends.
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_ID, touristRoute.id);
            values.put(KEY_TOURIST_ROUTE_TITLE, touristRoute.name);
            values.put(KEY_TOURIST_ROUTE_DESCRIPTION, touristRoute.description);
            values.put(KEY_TOURIST_ROUTE_TYPE_ID, touristRoute.type_id);
            values.put(KEY_TOURIST_ROUTE_ORDER, touristRoute.order);
            values.put(KEY_TOURIST_ROUTE_IMAGE, touristRoute.image);
            values.put(KEY_TOURIST_ROUTE_ELEVATION, touristRoute.elevation);
            values.put(KEY_TOURIST_ROUTE_DURATION, touristRoute.duration);
            values.put(KEY_TOURIST_ROUTE_DISTANCE, touristRoute.distance);
            values.put(KEY_TOURIST_ROUTE_STEPS, touristRoute.steps);
            values.put(KEY_TOURIST_ROUTE_VISIBLE, touristRoute.visible);
            values.put(KEY_TOURIST_ROUTE_SNAPSHOT, touristRoute.snapshot);
            values.put(KEY_TOURIST_ROUTE_START_ID, touristRoute.start_id);
            values.put(KEY_TOURIST_ROUTE_FINISH_ID, touristRoute.finish_id);
            // The id also appears in the values, so the key is rewritten with the same value. The
            // count of changed rows is not checked, and the transaction is marked successful even
            // when zero rows matched.
            db.update(TABLE_TOURIST_ROUTES, values, KEY_TOURIST_ROUTE_ID + " = ?", new String[]{touristRoute.id});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to update routes to database");
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; after an exception the
            // update is rolled back.
            db.endTransaction();
        }
    }

    /**
     * Reports whether any route row has this id, visible or not. There is no try block, so errors
     * from the query or from getCount propagate to the caller.
     */
    public static boolean existeTouristRoute(String route_id, SQLiteDatabase db){
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_TOURIST_ROUTES, KEY_TOURIST_ROUTE_ID);
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, new String[]{String.valueOf(route_id)});
        // The count is saved before the cursor is closed, so the value is still valid at the
        // return.
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return size > 0;
    }

    /**
     * Returns the visible routes of one type, highest order value first, each with its polylines
     * and points loaded. A non-empty filter keeps only routes whose title or description contains
     * it, ignoring case; a null or empty filter, which TextUtils.isEmpty treats alike, returns the
     * whole type.
     */
    public static ArrayList<TouristRoute> getTouristRoutes(int type , String filter, SQLiteDatabase db) {
        String TOURIST_ROUTES_SELECT_QUERY = "";
        String[] selectionArgs = null;
        if(!TextUtils.isEmpty(filter)){
            // Wrapping in % lets LIKE match anywhere in the text: "park" becomes "%park%", and
            // after lower() is applied to both sides it matches a title such as "City Park Walk".
            // Any % or _ typed by the user keeps its LIKE meaning.
            filter =  "%"+filter+"%";
            // The type is formatted into the SQL as quoted text, while the filter goes in as two
            // bound parameters, one for the title test and one for the description test, in the
            // order of selectionArgs.
            TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = '%s' AND ( lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s = 1 ORDER BY %s DESC",
                    TABLE_TOURIST_ROUTES, TABLE_TOURIST_ROUTE_TYPES, KEY_TOURIST_ROUTE_TYPE_ID, KEY_TOURIST_ROUTE_TYPES_TYPE_ID,
                    KEY_TOURIST_ROUTE_TYPE_ID, type, KEY_TOURIST_ROUTE_TITLE, KEY_TOURIST_ROUTE_DESCRIPTION, KEY_TOURIST_ROUTE_VISIBLE, KEY_TOURIST_ROUTE_ORDER);
            selectionArgs = new String[]{filter, filter};
        } else {
            TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = '%s' AND %s = 1 ORDER BY %s DESC",
                    TABLE_TOURIST_ROUTES, TABLE_TOURIST_ROUTE_TYPES, KEY_TOURIST_ROUTE_TYPE_ID, KEY_TOURIST_ROUTE_TYPES_TYPE_ID,
                    KEY_TOURIST_ROUTE_TYPE_ID, type, KEY_TOURIST_ROUTE_VISIBLE, KEY_TOURIST_ROUTE_ORDER);
            // Logs the joined query even when the type 3 branch replaces it just below, so the
            // logged text can differ from what actually runs.
            Log.e("SQL_ROUTES", TOURIST_ROUTES_SELECT_QUERY);
            // Type 3 routes are read without the types join and get the name "PERSONAL"
            if(type == 3){
                TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = 1 ORDER BY %s DESC",
                        TABLE_TOURIST_ROUTES, KEY_TOURIST_ROUTE_TYPE_ID, type, KEY_TOURIST_ROUTE_VISIBLE, KEY_TOURIST_ROUTE_ORDER);
            }
        }

        ArrayList<TouristRoute> touristRoutes = new ArrayList<>();
        // selectionArgs stays null on the unfiltered path, which matches SQL that has no
        // placeholders.
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, selectionArgs);
        try {
            // moveToFirst is false when no rows match, so the method returns an empty list, never
            // null.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TITLE));
                    String desc = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DESCRIPTION));
                    String start = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_START_ID));
                    String finish = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_FINISH_ID));
                    String distance = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DISTANCE));
                    String duration = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DURATION));
                    String steps = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_STEPS));
                    int type_id = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TYPE_ID));
                    // The name is chosen by the requested type, not by the row. On the filtered
                    // path type 3 still uses the joined query, so a type 3 route without a type
                    // row is dropped there even though its joined name would be replaced anyway.
                    String type_name = type == 3 ? "PERSONAL" : cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TYPES_TYPE_NAME));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ORDER));
                    String image = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_IMAGE));
                    String elevation = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ELEVATION));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_VISIBLE));
                    String snapshot = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_SNAPSHOT));
                    TouristRoute touristRouteItem = new TouristRoute(id,name,desc, distance,duration,steps,start, finish, new ArrayList<>(), new ArrayList<>(),
                            order, type_id , type_name, image, elevation, visible, snapshot);
                    // Each route costs two more queries: a list of 20 routes runs 41 queries in
                    // total, all synchronously on the caller's thread.
                    touristRouteItem.polylines = getTouristRoutePolylines(id, db);
                    touristRouteItem.touristRoutePoints = getTouristRoutePoints(id, db);
                    touristRoutes.add(touristRouteItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception partway through the loop keeps the routes already added, so the caller
            // can receive a partial list with no sign of the error.
            Log.e("Error SQL_ROUTES", "Error getTOURISTRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return touristRoutes;
    }

    /**
     * Returns visible routes that have a row in the Favorites table whose favorite_id equals the
     * route id and whose favorite_type is the text TouristRoutes, highest order first. The types
     * join also applies, so a favorite without a type row is left out, and each matching Favorites
     * row yields its own result row, so a route listed twice appears twice.
     */
    public static ArrayList<TouristRoute> getTouristFavoriteRoutes(SQLiteDatabase db) {
        // Every value, including the literal TouristRoutes, is formatted straight into the SQL and
        // none are bound, which is why rawQuery receives null arguments.
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = '%s' AND %s = 1 ORDER BY %s DESC",
                TABLE_TOURIST_ROUTES, TABLE_TOURIST_ROUTE_TYPES, KEY_TOURIST_ROUTE_TYPE_ID, KEY_TOURIST_ROUTE_TYPES_TYPE_ID,
                "Favorites", KEY_TOURIST_ROUTE_ID, "favorite_id", "favorite_type", "TouristRoutes", KEY_TOURIST_ROUTE_VISIBLE, KEY_TOURIST_ROUTE_ORDER);

        ArrayList<TouristRoute> TouristRoutes = new ArrayList<>();
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TITLE));
                    String desc = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DESCRIPTION));
                    String start = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_START_ID));
                    String finish = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_FINISH_ID));
                    String distance = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DISTANCE));
                    String duration = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_DURATION));
                    String steps = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_STEPS));
                    int type_id = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TYPE_ID));
                    String type_name = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_TYPES_TYPE_NAME));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ORDER));
                    String image = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_IMAGE));
                    String elevation = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_ELEVATION));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_VISIBLE));
                    String snapshot = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_SNAPSHOT));
                    TouristRoute touristRouteItem = new TouristRoute(id,name,desc, distance,duration,steps,start, finish, new ArrayList<>(), new ArrayList<>(),
                            order, type_id, type_name, image, elevation, visible, snapshot);
                    // As in getTouristRoutes, each favorite adds two child queries for its
                    // polylines and points.
                    touristRouteItem.polylines = getTouristRoutePolylines(id, db);
                    touristRouteItem.touristRoutePoints = getTouristRoutePoints(id, db);
                    TouristRoutes.add(touristRouteItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyFavoriteRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return TouristRoutes;
    }

    /**
     * Upserts a batch of routes in one transaction: each row is inserted, and when its id already
     * exists it is updated instead, so sending the same list twice leaves one row per id holding
     * the newer values. Points and polylines must be written with their own methods.
     */
    public static void addTouristRoutes(ArrayList<TouristRoute> touristRoutes, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            for (TouristRoute touristRoute : touristRoutes){
                ContentValues values = new ContentValues();
                values.put(KEY_TOURIST_ROUTE_ID, touristRoute.id);
                values.put(KEY_TOURIST_ROUTE_TITLE, touristRoute.name);
                values.put(KEY_TOURIST_ROUTE_DESCRIPTION, touristRoute.description);
                values.put(KEY_TOURIST_ROUTE_TYPE_ID, touristRoute.type_id);
                values.put(KEY_TOURIST_ROUTE_ORDER, touristRoute.order);
                values.put(KEY_TOURIST_ROUTE_IMAGE, touristRoute.image);
                values.put(KEY_TOURIST_ROUTE_ELEVATION, touristRoute.elevation);
                values.put(KEY_TOURIST_ROUTE_DURATION, touristRoute.duration);
                values.put(KEY_TOURIST_ROUTE_DISTANCE, touristRoute.distance);
                values.put(KEY_TOURIST_ROUTE_STEPS, touristRoute.steps);
                values.put(KEY_TOURIST_ROUTE_VISIBLE, touristRoute.visible);
                values.put(KEY_TOURIST_ROUTE_SNAPSHOT, touristRoute.snapshot);
                values.put(KEY_TOURIST_ROUTE_START_ID, touristRoute.start_id);
                values.put(KEY_TOURIST_ROUTE_FINISH_ID, touristRoute.finish_id);
                try{
                    // insertOrThrow raises SQLException on a primary-key clash, which lands in the
                    // catch below; the -1 check covers an insert that reports failure without
                    // throwing. In either case the row is rewritten by id.
                    long result = db.insertOrThrow(TABLE_TOURIST_ROUTES, null, values);
                    if(result == -1){
                        db.update(TABLE_TOURIST_ROUTES, values, KEY_TOURIST_ROUTE_ID + " = ? ", new String[]{touristRoute.id});
                    }
                }catch (SQLException sqlException){
                    sqlException.printStackTrace();
                    db.update(TABLE_TOURIST_ROUTES, values, KEY_TOURIST_ROUTE_ID + " = ? ", new String[]{touristRoute.id});
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e){
            // Only errors outside the per-row handling arrive here; the whole batch is rolled back
            // and the caller is not told.
            Log.d("Error TOURIST", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts one route with no update fallback: a duplicate id throws, the error is logged, and
     * the transaction ends without being marked successful, so the table is left as it was.
     */
    public static void addTouristRoute(TouristRoute touristRoute, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_ID, touristRoute.id);
            values.put(KEY_TOURIST_ROUTE_TITLE, touristRoute.name);
            values.put(KEY_TOURIST_ROUTE_DESCRIPTION, touristRoute.description);
            values.put(KEY_TOURIST_ROUTE_TYPE_ID, touristRoute.type_id);
            values.put(KEY_TOURIST_ROUTE_ORDER, touristRoute.order);
            values.put(KEY_TOURIST_ROUTE_IMAGE, touristRoute.image);
            values.put(KEY_TOURIST_ROUTE_ELEVATION, touristRoute.elevation);
            values.put(KEY_TOURIST_ROUTE_DURATION, touristRoute.duration);
            values.put(KEY_TOURIST_ROUTE_DISTANCE, touristRoute.distance);
            values.put(KEY_TOURIST_ROUTE_STEPS, touristRoute.steps);
            values.put(KEY_TOURIST_ROUTE_VISIBLE, touristRoute.visible);
            values.put(KEY_TOURIST_ROUTE_SNAPSHOT, touristRoute.snapshot);
            values.put(KEY_TOURIST_ROUTE_START_ID, touristRoute.start_id);
            values.put(KEY_TOURIST_ROUTE_FINISH_ID, touristRoute.finish_id);

            db.insertOrThrow(TABLE_TOURIST_ROUTES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error TOURIST", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes only the route row. Its rows in the points and polylines tables stay until
     * deleteTouristRoutePoints and deleteTouristRoutePolylines are called with the same id. An
     * unknown id deletes nothing and still commits.
     */
    public static void deleteTouristRoute(String id , SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_TOURIST_ROUTES, KEY_TOURIST_ROUTE_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes all the listed route ids with one statement that joins one equality test per id with
     * OR. For three ids the clause is tourist_route_id = ? OR tourist_route_id = ? OR
     * tourist_route_id = ?, bound to the ids in list order. Child point and polyline rows are left
     * in place.
     */
    public static void deleteTouristRoutes(List<String> id_routes , SQLiteDatabase db) {
        db.beginTransaction();
        String id_routes_filter = "";
        try {
            for (int i = 0; i < id_routes.size(); i++) {
                // Every id except the last gets a trailing OR, so the clause never ends with a
                // dangling operator.
                if(i < id_routes.size() - 1){
                    id_routes_filter += KEY_TOURIST_ROUTE_ID + " = ? OR ";
                } else {
                    id_routes_filter += KEY_TOURIST_ROUTE_ID + " = ?";
                }
            }
            // An empty filter would delete every route
            if (!id_routes.isEmpty()) {
                // toArray keeps the list order, which lines each id up with its own placeholder in
                // the clause.
                db.delete(TABLE_TOURIST_ROUTES, id_routes_filter, id_routes.toArray(new String[0]));
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURISTRoutes", "Error while trying to delete Routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a single point; if the same (route id, point id) pair is already stored,
     * insertOrThrow throws and the call is logged and rolled back without updating.
     */
    public static void addTouristRoutePoint(TouristRoutePoint point, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_POINT_ID, point.id);
            values.put(KEY_TOURIST_ROUTE_POINT_ROUTE_ID, point.idRoute);
            values.put(KEY_TOURIST_ROUTE_POINT_ORDER, point.order);
            values.put(KEY_TOURIST_ROUTE_POINT_LATITUDE, point.latitude);
            values.put(KEY_TOURIST_ROUTE_POINT_LONGITUDE, point.longitude);
            values.put(KEY_TOURIST_ROUTE_POINT_NAME, point.name);
            values.put(KEY_TOURIST_ROUTE_POINT_ADRESS, point.address);

            db.insertOrThrow(TABLE_TOURIST_ROUTE_POINTS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts points by the composite key the same way addTouristRoutes does for routes: an insert
     * that fails on an existing (route id, point id) pair turns into an update of that pair, all
     * within one transaction.
     */
    public static void addTouristRoutePoints(ArrayList<TouristRoutePoint> points, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            for (TouristRoutePoint point : points){
                ContentValues values = new ContentValues();
                values.put(KEY_TOURIST_ROUTE_POINT_ID, point.id);
                values.put(KEY_TOURIST_ROUTE_POINT_ROUTE_ID, point.idRoute);
                values.put(KEY_TOURIST_ROUTE_POINT_ORDER, point.order);
                values.put(KEY_TOURIST_ROUTE_POINT_LATITUDE, point.latitude);
                values.put(KEY_TOURIST_ROUTE_POINT_LONGITUDE, point.longitude);
                values.put(KEY_TOURIST_ROUTE_POINT_NAME, point.name);
                values.put(KEY_TOURIST_ROUTE_POINT_ADRESS, point.address);
                try{
                    long result = db.insertOrThrow(TABLE_TOURIST_ROUTE_POINTS, null, values);
                    if(result == -1){
                        // The WHERE clause names the point id first and the route id second,
                        // matching the order of the argument array.
                        db.update(TABLE_TOURIST_ROUTE_POINTS, values, KEY_TOURIST_ROUTE_POINT_ID + " = ? AND " + KEY_TOURIST_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{point.id, point.idRoute});
                    }
                }catch (SQLException sqlException){
                    sqlException.printStackTrace();
                    db.update(TABLE_TOURIST_ROUTE_POINTS, values, KEY_TOURIST_ROUTE_POINT_ID + " = ? AND " + KEY_TOURIST_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{point.id, point.idRoute});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the row matched by both point id and route id. Both keys come from the point
     * itself, so this cannot move a point to another route, and a pair that is not stored changes
     * nothing.
     */
    public static void updateTouristRoutePoints(TouristRoutePoint point, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_POINT_ID, point.id);
            values.put(KEY_TOURIST_ROUTE_POINT_ROUTE_ID, point.idRoute);
            values.put(KEY_TOURIST_ROUTE_POINT_ORDER, point.order);
            values.put(KEY_TOURIST_ROUTE_POINT_LATITUDE, point.latitude);
            values.put(KEY_TOURIST_ROUTE_POINT_LONGITUDE, point.longitude);
            values.put(KEY_TOURIST_ROUTE_POINT_NAME, point.name);
            values.put(KEY_TOURIST_ROUTE_POINT_ADRESS, point.address);
            db.update(TABLE_TOURIST_ROUTE_POINTS, values,
                    KEY_TOURIST_ROUTE_POINT_ID + " = ? AND " + KEY_TOURIST_ROUTE_POINT_ROUTE_ID +  " = ?",
                    new String[]{point.id, point.idRoute});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one point identified by both keys; points with the same id under other routes are
     * not touched.
     */
    public static void deleteTouristRoutePoint(String id, String idRoute , SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_TOURIST_ROUTE_POINTS, KEY_TOURIST_ROUTE_POINT_ID + " = ? AND "+ KEY_TOURIST_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{id, idRoute});
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when the (point id, route id) pair is stored. Like existeTouristRoute it has no try
     * block, so errors reach the caller.
     */
    public static boolean existeTouristRoutePoint(String id, String idRoute, SQLiteDatabase db){
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                TABLE_TOURIST_ROUTE_POINTS, KEY_TOURIST_ROUTE_POINT_ID, KEY_TOURIST_ROUTE_POINT_ROUTE_ID);
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, new String[]{String.valueOf(id), String.valueOf(idRoute)});
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return size > 0;
    }

    /**
     * Returns one route's points sorted by order ascending. The result is an empty list when the
     * route has none, and after a read error it holds only the points read before the failure.
     */
    public static ArrayList<TouristRoutePoint> getTouristRoutePoints(String idRoute, SQLiteDatabase db) {
        ArrayList<TouristRoutePoint> points = new ArrayList<>();
        String TOURIST_ROUTE_POINTS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s",
                TABLE_TOURIST_ROUTE_POINTS, KEY_TOURIST_ROUTE_POINT_ROUTE_ID, KEY_TOURIST_ROUTE_POINT_ORDER);
        Cursor cursor = db.rawQuery(TOURIST_ROUTE_POINTS_SELECT_QUERY, new String[]{String.valueOf(idRoute)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_ID));
                    String route_id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_ROUTE_ID));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_ORDER));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_LONGITUDE));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_ADRESS));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POINT_NAME));
                    // The list follows the SQL sort, so index 0 holds the lowest order value; rows
                    // with equal order values come back in no guaranteed order.
                    points.add(new TouristRoutePoint(id, route_id, name, order, address, latitude, longitude));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return points;
    }

    /**
     * The argument is a route id, not a point id: every point of that route is deleted.
     */
    public static void deleteTouristRoutePoints(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_TOURIST_ROUTE_POINTS, KEY_TOURIST_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a single polyline with no fallback; a stored (route id, polyline id) pair makes it
     * throw, and the call is logged and rolled back.
     */
    public static void addTouristRoutePolylines(TouristRoutePolyline polyline, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_POLYLINE_ID, polyline.id);
            values.put(KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID, polyline.idRoute);
            values.put(KEY_TOURIST_ROUTE_POLYLINE_ORDER, polyline.order);
            values.put(KEY_TOURIST_ROUTE_POLYLINE_POLYLINE, polyline.polyLine);

            db.insertOrThrow(TABLE_TOURIST_ROUTE_POLYLINES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error TOURIST", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * List overload of the method above: upserts each polyline by route id and polyline id in one
     * transaction, rewriting existing pairs instead of failing on them.
     */
    public static void addTouristRoutePolylines(ArrayList<TouristRoutePolyline> polylines, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            for (TouristRoutePolyline polyline : polylines){
                ContentValues values = new ContentValues();
                values.put(KEY_TOURIST_ROUTE_POLYLINE_ID, polyline.id);
                values.put(KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID, polyline.idRoute);
                values.put(KEY_TOURIST_ROUTE_POLYLINE_ORDER, polyline.order);
                values.put(KEY_TOURIST_ROUTE_POLYLINE_POLYLINE, polyline.polyLine);
                try{
                    long result = db.insertOrThrow(TABLE_TOURIST_ROUTE_POLYLINES, null, values);
                    if(result == -1) {
                        db.update(TABLE_TOURIST_ROUTE_POLYLINES, values, KEY_TOURIST_ROUTE_POLYLINE_ID + " = ? AND " + KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{polyline.id, polyline.idRoute});
                    }
                }catch (SQLException sqlException){
                    sqlException.printStackTrace();
                    db.update(TABLE_TOURIST_ROUTE_POLYLINES, values, KEY_TOURIST_ROUTE_POLYLINE_ID + " = ? AND " + KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{polyline.id, polyline.idRoute});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error TOURIST", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates by both keys taken from the polyline, so its order and text can change but its route
     * cannot; an unmatched pair changes nothing.
     */
    public static void updateTouristRoutePolylines(TouristRoutePolyline polyline, SQLiteDatabase db) {
        db.beginTransaction();
        try{

            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_POLYLINE_ID, polyline.id);
            values.put(KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID, polyline.idRoute);
            values.put(KEY_TOURIST_ROUTE_POLYLINE_ORDER, polyline.order);
            values.put(KEY_TOURIST_ROUTE_POLYLINE_POLYLINE, polyline.polyLine);
            db.update(TABLE_TOURIST_ROUTE_POLYLINES, values,
                    KEY_TOURIST_ROUTE_POLYLINE_ID + " = ? AND " + KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + " = ?",
                    new String[]{polyline.id, polyline.idRoute});


            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteTouristRoutePolyline(String id, String idRoute , SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_TOURIST_ROUTE_POLYLINES, KEY_TOURIST_ROUTE_POLYLINE_ID + " = ? AND " + KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + " = ?" ,
                    new String[]{id, idRoute});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every polyline of the given route id, the counterpart of deleteTouristRoutePoints.
     */
    public static void deleteTouristRoutePolylines(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_TOURIST_ROUTE_POLYLINES, KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    public static boolean existeTouristRoutePolyline(String id, String idRoute, SQLiteDatabase db){
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                TABLE_TOURIST_ROUTE_POLYLINES, KEY_TOURIST_ROUTE_POLYLINE_ID, KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID);
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, new String[]{String.valueOf(id), String.valueOf(idRoute)});
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return size > 0;
    }

    /**
     * Returns one route's polylines sorted by order ascending, or an empty list when none are
     * stored or the read fails before the first row.
     */
    public static ArrayList<TouristRoutePolyline> getTouristRoutePolylines(String idRoute,  SQLiteDatabase db) {
        ArrayList<TouristRoutePolyline> polylines = new ArrayList<>();
        String TOURIST_ROUTE_POLYLINES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s",
                TABLE_TOURIST_ROUTE_POLYLINES, KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID, KEY_TOURIST_ROUTE_POLYLINE_ORDER);
        Cursor cursor = db.rawQuery(TOURIST_ROUTE_POLYLINES_SELECT_QUERY, new String[]{String.valueOf(idRoute)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POLYLINE_ID));
                    String route_id = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POLYLINE_ROUTE_ID));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POLYLINE_ORDER));
                    String polyline = cursor.getString(cursor.getColumnIndex(KEY_TOURIST_ROUTE_POLYLINE_POLYLINE));
                    polylines.add(new TouristRoutePolyline(id, route_id, order, polyline));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getTOURISTRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return polylines;
    }

    /**
     * Inserts one type with no fallback; a type id already stored throws and is rolled back, so
     * the old name stays.
     */
    public static void addTouristRouteType(TouristRouteType touristRouteType, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_TYPES_TYPE_ID, touristRouteType.type_id);
            values.put(KEY_TOURIST_ROUTE_TYPES_TYPE_NAME, touristRouteType.type_name);

            db.insertOrThrow(TABLE_TOURIST_ROUTE_TYPES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error TOURIST", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts types by id in one transaction. Route reads join on this table, so a type row must
     * exist before routes of that type show up in getTouristRoutes, getTouristRouteById or the
     * favorites list.
     */
    public static void addTouristRouteTypes(ArrayList<TouristRouteType> touristRouteTypes, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            for (TouristRouteType TouristRouteType : touristRouteTypes){
                ContentValues values = new ContentValues();
                values.put(KEY_TOURIST_ROUTE_TYPES_TYPE_ID, TouristRouteType.type_id);
                values.put(KEY_TOURIST_ROUTE_TYPES_TYPE_NAME, TouristRouteType.type_name);
                try{
                    long result = db.insertOrThrow(TABLE_TOURIST_ROUTE_TYPES, null, values);
                    if(result == -1){
                        db.update(TABLE_TOURIST_ROUTE_TYPES, values,
                                KEY_TOURIST_ROUTE_TYPES_TYPE_ID + " = ? ", new String[]{String.valueOf(TouristRouteType.type_id) });
                    }
                }catch (SQLException sqlException){
                    sqlException.printStackTrace();
                    db.update(TABLE_TOURIST_ROUTE_TYPES, values,
                            KEY_TOURIST_ROUTE_TYPES_TYPE_ID + " = ? ", new String[]{String.valueOf(TouristRouteType.type_id) });
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.d("Error TOURIST", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Renames a type in place; the id written to the values is the same one used in the WHERE
     * clause, so the key never changes.
     */
    public static void updateTouristRouteType(TouristRouteType touristRouteType, SQLiteDatabase db) {
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_TOURIST_ROUTE_TYPES_TYPE_ID, touristRouteType.type_id);
            values.put(KEY_TOURIST_ROUTE_TYPES_TYPE_NAME, touristRouteType.type_name);
            db.update(TABLE_TOURIST_ROUTE_TYPES, values,
                    KEY_TOURIST_ROUTE_TYPES_TYPE_ID + " = ?", new String[]{String.valueOf(touristRouteType.type_id)});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes only the type row. Routes keep their type id, and the joined reads drop those routes
     * until a type with that id is added again.
     */
    public static void deleteTouristRouteType(int id , SQLiteDatabase db) {
        db.beginTransaction();
        try{
            db.delete(TABLE_TOURIST_ROUTE_TYPES, KEY_TOURIST_ROUTE_TYPES_TYPE_ID + " = ?" ,
                    new String[]{String.valueOf(id)});

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("Error TOURIST", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Concatenates the id into a quoted literal such as '5' instead of binding it; because the
     * column is INTEGER, SQLite converts '5' to 5 and the comparison matches.
     */
    public static boolean existeTouristRouteType(int type_id, SQLiteDatabase db){
        String TOURIST_ROUTES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = '" + type_id + "'",
                TABLE_TOURIST_ROUTE_TYPES, KEY_TOURIST_ROUTE_TYPES_TYPE_ID);
        Cursor cursor = db.rawQuery(TOURIST_ROUTES_SELECT_QUERY, null);
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return size > 0;
    }
}
