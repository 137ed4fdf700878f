/*
 * Stores walking routes in a local SQLite database, together with each route's map points, encoded
 * polylines, route types and exercise names, in five tables whose names and columns are the
 * constants below. Every method is static and works only through the SQLiteDatabase it is given,
 * so all shared state lives in that database. Each write wraps its work in a transaction and logs
 * failures instead of throwing, so a caller cannot tell from the return whether anything was
 * stored. Reads join routes to the types and exercises tables, then fill each route's polylines
 * and points with two further queries. The list adders act as upserts, trying an insert and
 * falling back to an update keyed on the table's primary key.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RouteExercise;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.paseos_saludables.models.RouteType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields other than constants, so its methods can be called from any code that has an
 * open database; callers are responsible for having created the tables first.
 */
public class DB_HealthyRoute {

    // Routes
    //*********************************************************************************************************
    public static final String TABLE_HEALTHY_ROUTES = "HealthyRoutes";

    /**
     * Primary key of the routes table, stored as VARCHAR, so route ids are compared as text in
     * every WHERE clause below.
     */
    public static final String KEY_HEALTHY_ROUTE_ID = "route_id";
    public static final String KEY_HEALTHY_ROUTE_TITLE = "route_title";
    /**
     * The stored column name is exactly this string; tables already created use it, so changing
     * the constant would stop reads and writes from finding the column.
     */
    public static final String KEY_HEALTHY_ROUTE_DESCRIPTION = "route_decription";
    public static final String KEY_HEALTHY_ROUTE_START_ADDRESS = "route_start_address";
    public static final String KEY_HEALTHY_ROUTE_FINISH_ADDRESS = "route_finish_address";
    public static final String KEY_HEALTHY_ROUTE_DISTANCE = "route_distance";
    public static final String KEY_HEALTHY_ROUTE_DURATION = "route_duration";
    public static final String KEY_HEALTHY_ROUTE_STEPS = "route_steps";
    /**
     * Matched against the types table's id in the joined reads and compared with the type argument
     * in the list and count queries.
     */
    public static final String KEY_HEALTHY_ROUTE_TYPE_ID = "route_type_id";
    /**
     * Matched against the exercises table's id; the inner joins drop any route whose exercise id
     * has no row there.
     */
    public static final String KEY_HEALTHY_ROUTE_EXERCISE_ID = "route_exercise_id";
    /**
     * Lists are sorted on this column in descending order, so a route with order 5 comes before
     * one with order 2.
     */
    public static final String KEY_HEALTHY_ROUTE_ORDER = "route_order";
    public static final String KEY_HEALTHY_ROUTE_IMAGE = "route_image";
    public static final String KEY_HEALTHY_ROUTE_ELEVATION = "route_elevation";
    /**
     * Written as stored in the route and read back with getInt; list and count queries keep only
     * rows where it equals 1.
     */
    public static final String KEY_HEALTHY_ROUTE_VISIBLE = "route_visible";
    public static final String KEY_HEALTHY_ROUTE_SNAPSHOT = "route_snapshot";


    //Routes Polylines
    //*********************************************************************************************************

    public static final String TABLE_HEALTHY_ROUTE_POLYLINES = "HealthyRoutePolylines";

    /**
     * Points back to the owning route's id; with the polyline id it forms the composite primary
     * key of the polylines table.
     */
    public static final String KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID = "route_polyline_route_id";
    public static final String KEY_HEALTHY_ROUTE_POLYLINE_ID = "route_polyline_id";
    /**
     * Polylines are read back sorted ascending on this column.
     */
    public static final String KEY_HEALTHY_ROUTE_POLYLINE_ORDER = "route_polyline_order";
    public static final String KEY_HEALTHY_ROUTE_POLYLINE_POLYLINE = "route_polyline_polyline";

    //Routes Points
    //*********************************************************************************************************

    public static final String TABLE_HEALTHY_ROUTE_POINTS = "HealthyRoutePoints";

    /**
     * Owning route's id; together with the point id it is the composite primary key, so the same
     * point id may appear under several routes but only once per route.
     */
    public static final String KEY_HEALTHY_ROUTE_POINT_ROUTE_ID = "route_point_route_id";
    public static final String KEY_HEALTHY_ROUTE_POINT_ID = "route_point_id";
    /**
     * Points are returned in ascending order of this column, which keeps the stored order of a
     * route's stops.
     */
    public static final String KEY_HEALTHY_ROUTE_POINT_ORDER = "route_point_order";
    /**
     * Latitude and longitude are stored as VARCHAR text and handed back as strings, with no
     * numeric parsing in this class.
     */
    public static final String KEY_HEALTHY_ROUTE_POINT_LATITUDE = "route_point_latitude";
    public static final String KEY_HEALTHY_ROUTE_POINT_LONGITUDE = "route_point_longitude";
    public static final String KEY_HEALTHY_ROUTE_POINT_ADRESS = "route_point_address";
    public static final String KEY_HEALTHY_ROUTE_POINT_NAME = "route_point_name";


    //HEALTHY Route Types
    //*********************************************************************************************************

    public static final String TABLE_HEALTHY_ROUTE_TYPES = "HealthyRouteTypes";

    /**
     * Integer key of the types table; the joined reads take the type name from here.
     */
    public static final String KEY_HEALTHY_ROUTE_TYPES_TYPE_ID = "route_types_id";
    public static final String KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME = "route_types_name";

    //HEALTHY Route Exercises
    //*********************************************************************************************************

    public static final String TABLE_HEALTHY_ROUTE_EXERCISES = "HealthyRouteExercises";

    /**
     * Integer key of the exercises table; every route read except the personal list joins through
     * it.
     */
    public static final String KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID = "route_exercises_id";
    public static final String KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME = "route_exercises_name";


    /**
     * Issues plain CREATE TABLE statements without IF NOT EXISTS, so calling this on a database
     * that already holds any of these tables makes execSQL throw, leaving the tables created
     * before the failure in place. The schema declares no foreign keys, so the order of creation
     * has no effect on the result.
     */
    public static void createAllTablesHealthyRoutes(SQLiteDatabase db) {
        createTableHealthyRoutes(db);
        createTableHealthyRoutePoints(db);
        createTableHealthyRoutePolylines(db);
        createTableHealthyRouteTypes(db);
        createTableHealthyRouteExercises(db);
    }

    public static void createTableHealthyRoutes(SQLiteDatabase db) {
        // Column names across the five tables all carry distinct prefixes, which lets the SELECT *
        // joins below find each column by bare name with getColumnIndex without ambiguity.
        db.execSQL("CREATE TABLE " + TABLE_HEALTHY_ROUTES + "("
                + KEY_HEALTHY_ROUTE_ID + " VARCHAR PRIMARY KEY, "
                + KEY_HEALTHY_ROUTE_TITLE + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_DESCRIPTION + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_TYPE_ID + " INTEGER, "
                + KEY_HEALTHY_ROUTE_EXERCISE_ID + " INTEGER, "
                + KEY_HEALTHY_ROUTE_ORDER + " INTEGER, "
                + KEY_HEALTHY_ROUTE_IMAGE + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_ELEVATION + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_DURATION + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_STEPS + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_START_ADDRESS + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_FINISH_ADDRESS + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_VISIBLE + " INTEGER, "
                + KEY_HEALTHY_ROUTE_SNAPSHOT + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_DISTANCE + " VARCHAR"
                + ")");
    }

    public static void createTableHealthyRoutePoints(SQLiteDatabase db) {
        // The composite primary key means a second insert of the same route id and point id pair
        // violates the constraint; the list adder relies on that to switch to an update.
        db.execSQL("CREATE TABLE " + TABLE_HEALTHY_ROUTE_POINTS + "("
                + KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POINT_ID + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POINT_NAME + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POINT_ADRESS + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POINT_LATITUDE + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POINT_LONGITUDE + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POINT_ORDER + " INTEGER,"
                + "PRIMARY KEY (" + KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + ", " + KEY_HEALTHY_ROUTE_POINT_ID + ")"
                + ")");
    }

    public static void createTableHealthyRoutePolylines(SQLiteDatabase db) {
        // Same layout rule as points: route id plus polyline id must be unique, and the polyline
        // text is kept as a single VARCHAR per row.
        db.execSQL("CREATE TABLE " + TABLE_HEALTHY_ROUTE_POLYLINES + "("
                + KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POLYLINE_ID + " VARCHAR, "
                + KEY_HEALTHY_ROUTE_POLYLINE_ORDER + " INTEGER, "
                + KEY_HEALTHY_ROUTE_POLYLINE_POLYLINE + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + ", " + KEY_HEALTHY_ROUTE_POLYLINE_ID + ")"
                + ")");
    }

    public static void createTableHealthyRouteTypes(SQLiteDatabase db) {
        // Declared INTEGER PRIMARY KEY, so in SQLite the type id is also the table's rowid.
        db.execSQL("CREATE TABLE " + TABLE_HEALTHY_ROUTE_TYPES + "("
                + KEY_HEALTHY_ROUTE_TYPES_TYPE_ID + " INTEGER PRIMARY KEY, "
                + KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME + " VARCHAR "
                + ")");
    }

    public static void createTableHealthyRouteExercises(SQLiteDatabase db) {
        // Same shape as the types table, with the exercise id as INTEGER PRIMARY KEY and the name
        // as text.
        db.execSQL("CREATE TABLE " + TABLE_HEALTHY_ROUTE_EXERCISES + "("
                + KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID + " INTEGER PRIMARY KEY, "
                + KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME + " VARCHAR "
                + ")");
    }

    /**
     * Inserts one route; a duplicate id is not updated here but rejected, unlike the list version
     * further down.
     */
    public static void addHealthyRoute(Route route, SQLiteDatabase db) {
        // setTransactionSuccessful is only reached when the insert succeeded, so endTransaction in
        // the finally block commits then and rolls back otherwise. If the caller already holds a
        // transaction this one nests inside it, and a failure here causes the outer one to roll
        // back when it ends.
        db.beginTransaction();
        try {
            ContentValues healthyValues = new ContentValues();
            healthyValues.put(KEY_HEALTHY_ROUTE_ID, route.id);
            healthyValues.put(KEY_HEALTHY_ROUTE_TITLE, route.name);
            healthyValues.put(KEY_HEALTHY_ROUTE_DESCRIPTION, route.description);
            healthyValues.put(KEY_HEALTHY_ROUTE_TYPE_ID, route.type_id);
            healthyValues.put(KEY_HEALTHY_ROUTE_EXERCISE_ID, route.exercise_id);
            healthyValues.put(KEY_HEALTHY_ROUTE_ORDER, route.order);
            healthyValues.put(KEY_HEALTHY_ROUTE_IMAGE, route.image);
            healthyValues.put(KEY_HEALTHY_ROUTE_ELEVATION, route.elevation);
            healthyValues.put(KEY_HEALTHY_ROUTE_DURATION, route.duration);
            healthyValues.put(KEY_HEALTHY_ROUTE_DISTANCE, route.distance);
            healthyValues.put(KEY_HEALTHY_ROUTE_STEPS, route.steps);
            healthyValues.put(KEY_HEALTHY_ROUTE_VISIBLE, route.visible);
            healthyValues.put(KEY_HEALTHY_ROUTE_SNAPSHOT, route.snapshot);
            healthyValues.put(KEY_HEALTHY_ROUTE_START_ADDRESS, route.start);
            healthyValues.put(KEY_HEALTHY_ROUTE_FINISH_ADDRESS, route.finish);

            // insertOrThrow throws on a constraint failure such as an existing route id; the catch
            // below only logs it, so the route silently stays as it was.
            db.insertOrThrow(TABLE_HEALTHY_ROUTES, null, healthyValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts a batch of routes in one transaction: each route is inserted, and if its id already
     * exists the same values overwrite the existing row. For a list holding a new route A and an
     * already stored route B, A is inserted, B's insert fails and B is updated, and both changes
     * commit together.
     */
    public static void addHealthyRoutes(ArrayList<Route> routes, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (Route route : routes) {
                ContentValues sillasValues = new ContentValues();
                sillasValues.put(KEY_HEALTHY_ROUTE_ID, route.id);
                sillasValues.put(KEY_HEALTHY_ROUTE_TITLE, route.name);
                sillasValues.put(KEY_HEALTHY_ROUTE_DESCRIPTION, route.description);
                sillasValues.put(KEY_HEALTHY_ROUTE_TYPE_ID, route.type_id);
                sillasValues.put(KEY_HEALTHY_ROUTE_EXERCISE_ID, route.exercise_id);
                sillasValues.put(KEY_HEALTHY_ROUTE_ORDER, route.order);
                sillasValues.put(KEY_HEALTHY_ROUTE_IMAGE, route.image);
                sillasValues.put(KEY_HEALTHY_ROUTE_ELEVATION, route.elevation);
                sillasValues.put(KEY_HEALTHY_ROUTE_DURATION, route.duration);
                sillasValues.put(KEY_HEALTHY_ROUTE_DISTANCE, route.distance);
                sillasValues.put(KEY_HEALTHY_ROUTE_STEPS, route.steps);
                sillasValues.put(KEY_HEALTHY_ROUTE_VISIBLE, route.visible);
                sillasValues.put(KEY_HEALTHY_ROUTE_SNAPSHOT, route.snapshot);
                sillasValues.put(KEY_HEALTHY_ROUTE_START_ADDRESS, route.start);
                sillasValues.put(KEY_HEALTHY_ROUTE_FINISH_ADDRESS, route.finish);


                // The inner try keeps one failing insert from ending the loop; SQLite aborts only
                // the failing statement, so earlier rows in the transaction stay pending.
                try {
                    long id = db.insertOrThrow(TABLE_HEALTHY_ROUTES, null, sillasValues);
                    // Handles a -1 result from the insert the same way as the exception path, by
                    // updating the row with that id.
                    if (id == -1) {
                        db.update(TABLE_HEALTHY_ROUTES, sillasValues, KEY_HEALTHY_ROUTE_ID + " = ? ", new String[]{route.id});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Overwrites every column of the existing row, including the id with its own
                    // value; if this update itself throws, the outer catch runs and the whole
                    // batch rolls back.
                    db.update(TABLE_HEALTHY_ROUTES, sillasValues, KEY_HEALTHY_ROUTE_ID + " = ? ", new String[]{route.id});
                }
            }
            // Marked successful only after every route was either inserted or updated, so the
            // batch commits as a whole.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Overwrites all columns of the route whose id equals route.id; when no row has that id,
     * update affects zero rows and nothing is reported.
     */
    public static void updateHealthyRoute(Route route, SQLiteDatabase db) {
        db.beginTransaction();
        try {

            ContentValues healthyValues = new ContentValues();
            healthyValues.put(KEY_HEALTHY_ROUTE_ID, route.id);
            healthyValues.put(KEY_HEALTHY_ROUTE_TITLE, route.name);
            healthyValues.put(KEY_HEALTHY_ROUTE_DESCRIPTION, route.description);
            healthyValues.put(KEY_HEALTHY_ROUTE_TYPE_ID, route.type_id);
            healthyValues.put(KEY_HEALTHY_ROUTE_EXERCISE_ID, route.exercise_id);
            healthyValues.put(KEY_HEALTHY_ROUTE_ORDER, route.order);
            healthyValues.put(KEY_HEALTHY_ROUTE_IMAGE, route.image);
            healthyValues.put(KEY_HEALTHY_ROUTE_ELEVATION, route.elevation);
            healthyValues.put(KEY_HEALTHY_ROUTE_DURATION, route.duration);
            healthyValues.put(KEY_HEALTHY_ROUTE_DISTANCE, route.distance);
            healthyValues.put(KEY_HEALTHY_ROUTE_STEPS, route.steps);
            healthyValues.put(KEY_HEALTHY_ROUTE_VISIBLE, route.visible);
            healthyValues.put(KEY_HEALTHY_ROUTE_START_ADDRESS, route.start);
            healthyValues.put(KEY_HEALTHY_ROUTE_SNAPSHOT, route.snapshot);
            healthyValues.put(KEY_HEALTHY_ROUTE_FINISH_ADDRESS, route.finish);

            // The id in the values equals the id in the WHERE clause, so the primary key never
            // changes through this method.
            db.update(TABLE_HEALTHY_ROUTES, healthyValues, KEY_HEALTHY_ROUTE_ID + " = ?", new String[]{route.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Removes only the route row; its points and polylines stay in their tables until
     * deleteHealthyRoutePoints and deleteHealthyRoutePolylines are called with the same id.
     */
    public static void deleteHealthyRoute(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTES, KEY_HEALTHY_ROUTE_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes several route ids packed into one string and deletes them in a single statement.
     */
    public static void deleteVariousHealthyRoute(String ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The split ids become the bind arguments, and DB_Commerce.placeholders is given their
            // count so the IN list gets one entry for each of them.
            String[] idArgs = DB_Commerce.splitIds(ids);
            db.delete(TABLE_HEALTHY_ROUTES, KEY_HEALTHY_ROUTE_ID + " IN (" + DB_Commerce.placeholders(idArgs.length) + ")", idArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every route whose id appears in the list, using one statement with one bound
     * parameter per id.
     */
    public static void deleteHealthyRoutes(List<String> sillasIds, SQLiteDatabase db) {
        db.beginTransaction();
        StringBuilder condition = new StringBuilder();
        try {

            // Builds one equality test per id joined by OR; for three ids the condition reads
            // route_id = ? OR route_id = ? OR route_id = ?, matching the three bind arguments in
            // list order.
            for (int i = 0; i < sillasIds.size(); i++) {
                if (i < sillasIds.size() - 1) {
                    condition.append(KEY_HEALTHY_ROUTE_ID).append(" = ? OR ");
                } else {
                    condition.append(KEY_HEALTHY_ROUTE_ID).append(" = ?");
                }
            }
            // An empty list leaves the condition empty, and the delete is skipped instead of
            // passing an empty WHERE clause, which would remove every route.
            if (condition.length() > 0) {
                db.delete(TABLE_HEALTHY_ROUTES, condition.toString(), sillasIds.toArray(new String[]{}));
            }

            // Reached also for an empty list, committing a transaction that changed nothing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Routes", "Error while trying to delete Routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns true when at least one row has this id; it runs outside any transaction and only
     * counts rows.
     */
    public static boolean existeHealthyRoute(String id, SQLiteDatabase db) {
        String sql = "SELECT * FROM %s WHERE %s = ?";
        // String.valueOf on a null id yields the text "null", so a null argument looks up a route
        // with that literal id instead of failing.
        Cursor cursor = db.rawQuery(String.format(sql,
                TABLE_HEALTHY_ROUTES, KEY_HEALTHY_ROUTE_ID), new String[]{String.valueOf(id)});

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * Returns visible routes of one type, optionally narrowed by a text search, with their
     * polylines and points filled in. Type 3 uses a query that skips the types join and labels
     * each route PERSONAL; a non-empty search always uses the search query, which does join the
     * types table. An empty result or a failure gives an empty or partly filled list, never null.
     */
    public static ArrayList<Route> getHealthyRoutes(int type, String searchQuery, SQLiteDatabase db) {
        // The type is formatted into the SQL as a quoted literal such as '2'; because the column
        // has INTEGER affinity, SQLite converts that text to a number before comparing, so it
        // matches rows holding 2.
        String ROUTES_SELECT_QUERY_WITH_TYPES_AND_SEARCH_SELECTION =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = '%s'" +
                                " AND ( lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s = 1"
                                + " ORDER BY %s DESC",
                        TABLE_HEALTHY_ROUTES,
                        TABLE_HEALTHY_ROUTE_TYPES,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        KEY_HEALTHY_ROUTE_TYPES_TYPE_ID,
                        TABLE_HEALTHY_ROUTE_EXERCISES,
                        KEY_HEALTHY_ROUTE_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        type,
                        KEY_HEALTHY_ROUTE_TITLE,
                        KEY_HEALTHY_ROUTE_DESCRIPTION,
                        KEY_HEALTHY_ROUTE_VISIBLE,
                        KEY_HEALTHY_ROUTE_ORDER
                );

        // Personal routes are not joined with the route types table
        String PERSONALLY_ROUTES_SELECT_QUERY_WITH_TYPES =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = '%s'" +
                                " AND %s = 1"
                                + " ORDER BY %s DESC",
                        TABLE_HEALTHY_ROUTES,
                        TABLE_HEALTHY_ROUTE_EXERCISES,
                        KEY_HEALTHY_ROUTE_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        type,
                        KEY_HEALTHY_ROUTE_VISIBLE,
                        KEY_HEALTHY_ROUTE_ORDER
                );

        boolean personal = false;

        // Only the value 3 selects the personal behaviour; any other type uses the joined queries.
        if (type == 3)
            personal = true;

        // Inner joins keep only routes whose type id and exercise id both have matching rows, so a
        // route with an unknown type or exercise is not listed.
        String ISSUES_SELECT_QUERY =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = '%s'" +
                                " AND %s = 1"
                                + " ORDER BY %s DESC",
                        TABLE_HEALTHY_ROUTES,
                        TABLE_HEALTHY_ROUTE_TYPES,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        KEY_HEALTHY_ROUTE_TYPES_TYPE_ID,
                        TABLE_HEALTHY_ROUTE_EXERCISES,
                        KEY_HEALTHY_ROUTE_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        type,
                        KEY_HEALTHY_ROUTE_VISIBLE,
                        KEY_HEALTHY_ROUTE_ORDER
                );

        // Stays null for the two queries without placeholders and is replaced only when the search
        // query with its two ? markers is chosen.
        String[] selectionArgs = null;
        String sql = ISSUES_SELECT_QUERY;

        if (personal)
            sql = PERSONALLY_ROUTES_SELECT_QUERY_WITH_TYPES;

        // A search always uses the query joined with the route types
        if (!TextUtils.isEmpty(searchQuery)) {
            // This overrides the personal choice, so a search under type 3 joins the types table
            // and can drop personal routes whose type id has no row there, while the personal flag
            // still labels the results PERSONAL.
            sql = ROUTES_SELECT_QUERY_WITH_TYPES_AND_SEARCH_SELECTION;
            // Both parameters wrap the query in % on each side, and lower() is applied to column
            // and argument, so a search for "park" matches a title containing "Central Park" in
            // any letter case. A % or _ typed by the user acts as a LIKE wildcard.
            selectionArgs = new String[]{"%" + searchQuery + "%", "%" + searchQuery + "%"};
        }

        ArrayList<Route> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        try {
            // moveToFirst returns false on an empty result, so the loop body never runs and the
            // empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DESCRIPTION));
                    String initAddress = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_START_ADDRESS));
                    String finishAddress = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_FINISH_ADDRESS));
                    String distance = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DISTANCE));
                    String duration = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DURATION));
                    String steps = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_STEPS));
                    int exerciseId = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_EXERCISE_ID));
                    int typeId = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TYPE_ID));

                    // The personal query has no type name column, so getColumnIndex would return
                    // -1 there; the flag keeps that lookup for the joined queries and uses the
                    // fixed label otherwise.
                    String type_route = "PERSONAL";

                    if (!personal) {
                        type_route = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME));
                    }

                    String exerciseName = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME));
                    int orden = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ORDER));
                    String image = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_IMAGE));
                    String elevation = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ELEVATION));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_VISIBLE));
                    String snapshot = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_SNAPSHOT));
                    // The two empty lists given to the constructor are placeholders that the next
                    // two lines replace with the route's stored polylines and points.
                    Route route = new Route(id, title, description, distance, duration, steps, initAddress, finishAddress, new ArrayList<>(), new ArrayList<>(), orden, typeId, exerciseId, exerciseName, type_route, image, elevation, visible, snapshot);
                    // Each route costs two extra queries on the same database, so ten routes mean
                    // twenty-one queries in total.
                    route.polylines = getHealthyRoutePolylines(id, db);
                    route.routePoints = getHealthyRoutePoints(id, db);


                    list.add(route);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failure mid-loop is only logged; the routes added before it are still returned.
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns visible routes that are marked as favorites, with their polylines and points, sorted
     * by descending order.
     */
    public static ArrayList<Route> getHealthyFavoriteRoutes(SQLiteDatabase db) {
        // Joins a Favorites table named by literal strings rather than constants: a route is kept
        // when favorite_id equals its id and favorite_type is 'Routes', so favorites of other
        // kinds are excluded. The types and exercises joins are inner, as in the other list
        // queries.
        String ROUTES_SELECT_QUERY_WITH_FAVORITES_SELECTION =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = 'Routes' AND %s = 1 ORDER BY %s DESC",
                        TABLE_HEALTHY_ROUTES,
                        TABLE_HEALTHY_ROUTE_TYPES,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        KEY_HEALTHY_ROUTE_TYPES_TYPE_ID,
                        TABLE_HEALTHY_ROUTE_EXERCISES,
                        KEY_HEALTHY_ROUTE_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID,
                        "Favorites",
                        KEY_HEALTHY_ROUTE_ID,
                        "favorite_id",
                        "favorite_type",
                        KEY_HEALTHY_ROUTE_VISIBLE,
                        KEY_HEALTHY_ROUTE_ORDER
                );

        // The favorites query has no ? markers, so no arguments are bound.
        String[] selectionArgs = null;
        String sql = ROUTES_SELECT_QUERY_WITH_FAVORITES_SELECTION;

        ArrayList<Route> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DESCRIPTION));
                    String initAddress = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_START_ADDRESS));
                    String finishAddress = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_FINISH_ADDRESS));
                    String distance = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DISTANCE));
                    String duration = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DURATION));
                    String steps = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_STEPS));
                    int exerciseId = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_EXERCISE_ID));
                    int typeId = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TYPE_ID));
                    // Unlike the type list, the type name is always read here, because this query
                    // always joins the types table.
                    String type_route = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME));
                    String exerciseName = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME));
                    int orden = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ORDER));
                    String image = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_IMAGE));
                    String elevation = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ELEVATION));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_VISIBLE));
                    String snapshot = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_SNAPSHOT));
                    Route route = new Route(id, title, description, distance, duration, steps, initAddress, finishAddress, new ArrayList<>(), new ArrayList<>(), orden, typeId, exerciseId, exerciseName, type_route, image, elevation, visible, snapshot);
                    route.polylines = getHealthyRoutePolylines(id, db);
                    route.routePoints = getHealthyRoutePoints(id, db);

                    list.add(route);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Errors are logged and the list built so far is returned.
            Log.e("Error SQL_ROUTES", "Error getHealthyFavoriteRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Looks up one route by id, including hidden ones because no visibility filter is applied.
     * Returns null when no row matches, when the route's type or exercise has no row in its table,
     * or when reading fails before the route is built.
     */
    public static Route getHealthyRouteById(String routeId, SQLiteDatabase db) {
        String ROUTES_SELECT_QUERY_WITH_TYPES =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ?",
                        TABLE_HEALTHY_ROUTES,
                        TABLE_HEALTHY_ROUTE_TYPES,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        KEY_HEALTHY_ROUTE_TYPES_TYPE_ID,
                        TABLE_HEALTHY_ROUTE_EXERCISES,
                        KEY_HEALTHY_ROUTE_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID,
                        KEY_HEALTHY_ROUTE_ID
                );

        Route route = null;

        // Only the first row is read; with id as primary key and one-to-one joins there is at most
        // one.
        Cursor cursor = db.rawQuery(ROUTES_SELECT_QUERY_WITH_TYPES, new String[]{String.valueOf(routeId)});

        try {
            if (cursor.moveToFirst()) {

                String id = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TITLE));
                String description = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DESCRIPTION));
                String initAddress = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_START_ADDRESS));
                String finishAddress = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_FINISH_ADDRESS));
                String distance = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DISTANCE));
                String duration = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_DURATION));
                String steps = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_STEPS));
                int exerciseId = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_EXERCISE_ID));
                int typeId = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TYPE_ID));
                String type_route = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME));
                String exerciseName = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME));
                int orden = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ORDER));
                String image = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_IMAGE));
                String elevation = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_ELEVATION));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_VISIBLE));
                String snapshot = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_SNAPSHOT));
                route = new Route(id, title, description, distance, duration, steps, initAddress, finishAddress, new ArrayList<>(), new ArrayList<>(), orden, typeId, exerciseId, exerciseName, type_route, image, elevation, visible, snapshot);
                // Like the list reads, the child rows come from separate queries after the route
                // itself is read.
                route.polylines = getHealthyRoutePolylines(id, db);
                route.routePoints = getHealthyRoutePoints(id, db);


            }

        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return route;
    }

    /**
     * Counts visible routes of the given type straight from the routes table, with no joins, so
     * routes whose type or exercise has no matching row are counted here but left out of
     * getHealthyRoutes.
     */
    public static int getHealthyRoutesSize(int type, SQLiteDatabase db) {
        // The int type is formatted into a quoted literal, which SQLite compares numerically
        // against the INTEGER column.
        String ROUTES_SELECT_QUERY_WITH_TYPES =
                String.format("SELECT * FROM %s WHERE %s = '%s'" +
                                " AND %s = 1",
                        TABLE_HEALTHY_ROUTES,
                        KEY_HEALTHY_ROUTE_TYPE_ID,
                        type,
                        KEY_HEALTHY_ROUTE_VISIBLE

                );

        Cursor cursor = db.rawQuery(ROUTES_SELECT_QUERY_WITH_TYPES, null);

        try {
            // Returning inside try still runs the finally block, so the cursor is closed before
            // the count reaches the caller.
            return cursor.getCount();

        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached only when getCount threw; the error is then reported as a count of zero.
        return 0;
    }

    /**
     * Inserts a single point; an existing route id and point id pair makes the insert fail, and
     * the failure is only logged.
     */
    public static void addHealthyRoutePoint(RoutePoint routePoint, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues sillasValues = new ContentValues();
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ID, routePoint.id);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ROUTE_ID, routePoint.idRoute);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ORDER, routePoint.order);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_LATITUDE, routePoint.latitude);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_LONGITUDE, routePoint.longitude);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_NAME, routePoint.name);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ADRESS, routePoint.address);

            db.insertOrThrow(TABLE_HEALTHY_ROUTE_POINTS, null, sillasValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts a batch of points in one transaction, keyed on the pair of point id and route id,
     * with the same insert-then-update flow as the route batch.
     */
    public static void addHealthyRoutePoints(ArrayList<RoutePoint> appealRoutes, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (RoutePoint routePoint : appealRoutes) {
                ContentValues sillasValues = new ContentValues();
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ID, routePoint.id);
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ROUTE_ID, routePoint.idRoute);
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ORDER, routePoint.order);
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_LATITUDE, routePoint.latitude);
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_LONGITUDE, routePoint.longitude);
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_NAME, routePoint.name);
                sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ADRESS, routePoint.address);

                try {
                    long id = db.insertOrThrow(TABLE_HEALTHY_ROUTE_POINTS, null, sillasValues);
                    if (id == -1) {
                        // Bind arguments follow the order of the placeholders: point id first,
                        // then route id.
                        db.update(TABLE_HEALTHY_ROUTE_POINTS, sillasValues, KEY_HEALTHY_ROUTE_POINT_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{routePoint.id, routePoint.idRoute});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // A duplicate pair makes the insert throw; the row with that pair is then
                    // overwritten with the new order, coordinates, name and address.
                    db.update(TABLE_HEALTHY_ROUTE_POINTS, sillasValues, KEY_HEALTHY_ROUTE_POINT_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{routePoint.id, routePoint.idRoute});
                }
            }
            // Commits every inserted or updated point together; an exception from an update
            // instead rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Overwrites one point found by point id and route id; zero matching rows changes nothing and
     * raises no error.
     */
    public static void updateHealthyRoutePoints(RoutePoint routePoint, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues sillasValues = new ContentValues();
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ID, routePoint.id);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ROUTE_ID, routePoint.idRoute);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ORDER, routePoint.order);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_LATITUDE, routePoint.latitude);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_LONGITUDE, routePoint.longitude);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_NAME, routePoint.name);
            sillasValues.put(KEY_HEALTHY_ROUTE_POINT_ADRESS, routePoint.address);

            db.update(TABLE_HEALTHY_ROUTE_POINTS, sillasValues, KEY_HEALTHY_ROUTE_POINT_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{routePoint.id, routePoint.idRoute});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes the point only from the given route, since the same point id may exist under other
     * routes.
     */
    public static void deleteHealthyRoutePoint(String routePointId, String routeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTE_POINTS, KEY_HEALTHY_ROUTE_POINT_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{routePointId, routeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when the pair of point id and route id exists; both values go through String.valueOf,
     * so null arguments become the text "null".
     */
    public static boolean existeHealthyRoutePoint(String routePointId, String routeId, SQLiteDatabase db) {
        String sql = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        Cursor cursor = db.rawQuery(String.format(sql,
                TABLE_HEALTHY_ROUTE_POINTS, KEY_HEALTHY_ROUTE_POINT_ID, KEY_HEALTHY_ROUTE_POINT_ROUTE_ID),
                new String[]{String.valueOf(routePointId), String.valueOf(routeId)});

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * Returns all points of one route sorted ascending by their order column, or an empty list
     * when there are none or reading fails at the first row.
     */
    public static ArrayList<RoutePoint> getHealthyRoutePoints(String routeId, SQLiteDatabase db) {
        ArrayList<RoutePoint> list = new ArrayList<>();

        String RELATIONS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s",
                        TABLE_HEALTHY_ROUTE_POINTS,
                        KEY_HEALTHY_ROUTE_POINT_ROUTE_ID,
                        KEY_HEALTHY_ROUTE_POINT_ORDER
                );
        Cursor cursor = db.rawQuery(RELATIONS_SELECT_QUERY, new String[]{String.valueOf(routeId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_ID));
                    String routeid = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_ROUTE_ID));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_ORDER));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_LONGITUDE));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_ADRESS));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POINT_NAME));

                    // The constructor takes name before order and address before the coordinates,
                    // which differs from the table's column order, so arguments are passed by
                    // meaning and not by column position.
                    RoutePoint routePoint = new RoutePoint(id, routeid, name, order, address, latitude, longitude);
                    list.add(routePoint);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failure while reading keeps the points collected so far and logs under the same
            // text as the route reads.
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes every point of one route; called separately from deleteHealthyRoute because that
     * method leaves child rows in place.
     */
    public static void deleteHealthyRoutePoints(String routeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTE_POINTS, KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " = ?", new String[]{routeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the points of several routes at once, matching on the owning route id and not on the
     * point id.
     */
    public static void deleteVariousHealthyRoutePoints(String routeIds, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] idArgs = DB_Commerce.splitIds(routeIds);
            db.delete(TABLE_HEALTHY_ROUTE_POINTS, KEY_HEALTHY_ROUTE_POINT_ROUTE_ID + " IN (" + DB_Commerce.placeholders(idArgs.length) + ")", idArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single-polyline overload sharing its name with the list version; it inserts only, and a
     * duplicate key is logged and dropped.
     */
    public static void addHealthyRoutePolylines(RoutePolyline routePolyline, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues sillasValues = new ContentValues();
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ID, routePolyline.id);
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID, routePolyline.idRoute);
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ORDER, routePolyline.order);
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_POLYLINE, routePolyline.polyLine);

            db.insertOrThrow(TABLE_HEALTHY_ROUTE_POLYLINES, null, sillasValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts polylines in one transaction, keyed on the pair of polyline id and route id; the
     * loop variable holds a RoutePolyline despite its name.
     */
    public static void addHealthyRoutePolylines(ArrayList<RoutePolyline> appealRoutes, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (RoutePolyline routePoint : appealRoutes) {
                ContentValues sillasValues = new ContentValues();
                sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ID, routePoint.id);
                sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID, routePoint.idRoute);
                sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ORDER, routePoint.order);
                sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_POLYLINE, routePoint.polyLine);

                try {
                    long id = db.insertOrThrow(TABLE_HEALTHY_ROUTE_POLYLINES, null, sillasValues);
                    if (id == -1) {
                        // Argument order matches the clause: polyline id first, then route id.
                        db.update(TABLE_HEALTHY_ROUTE_POLYLINES, sillasValues, KEY_HEALTHY_ROUTE_POLYLINE_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{routePoint.id, routePoint.idRoute});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // On a duplicate key the stored order and polyline text are replaced with the
                    // new values.
                    db.update(TABLE_HEALTHY_ROUTE_POLYLINES, sillasValues, KEY_HEALTHY_ROUTE_POLYLINE_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{routePoint.id, routePoint.idRoute});
                }
            }
            // Commits all polylines of the batch together; a failing update sends control to the
            // outer catch and rolls them all back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Overwrites one polyline found by its id and route id; no match means no change.
     */
    public static void updateHealthyRoutePolylines(RoutePolyline routePolyline, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues sillasValues = new ContentValues();
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ID, routePolyline.id);
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID, routePolyline.idRoute);
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_ORDER, routePolyline.order);
            sillasValues.put(KEY_HEALTHY_ROUTE_POLYLINE_POLYLINE, routePolyline.polyLine);

            db.update(TABLE_HEALTHY_ROUTE_POLYLINES, sillasValues, KEY_HEALTHY_ROUTE_POLYLINE_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{routePolyline.id, routePolyline.idRoute});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Removes one polyline of one route, leaving any polyline with the same id under another
     * route.
     */
    public static void deleteHealthyRoutePolyline(String routePolylineId, String routeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTE_POLYLINES, KEY_HEALTHY_ROUTE_POLYLINE_ID + " = ? AND " + KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{routePolylineId, routeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all polylines belonging to a route.
     */
    public static void deleteHealthyRoutePolylines(String routeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTE_POLYLINES, KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " = ?", new String[]{routeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the polylines of several routes given in one id string, matching on the owning route
     * id.
     */
    public static void deleteVariousHealthyRoutePolylines(String routeIds, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] idArgs = DB_Commerce.splitIds(routeIds);
            db.delete(TABLE_HEALTHY_ROUTE_POLYLINES, KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID + " IN (" + DB_Commerce.placeholders(idArgs.length) + ")", idArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when a polyline with this id exists under this route.
     */
    public static boolean existeHealthyRoutePolyline(String routePolylineId, String routeId, SQLiteDatabase db) {
        String sql = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        Cursor cursor = db.rawQuery(String.format(sql,
                TABLE_HEALTHY_ROUTE_POLYLINES, KEY_HEALTHY_ROUTE_POLYLINE_ID, KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID),
                new String[]{String.valueOf(routePolylineId), String.valueOf(routeId)});

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * Returns a route's polylines in ascending order of their order column; an empty list means
     * none are stored or the read failed immediately.
     */
    public static ArrayList<RoutePolyline> getHealthyRoutePolylines(String routeId, SQLiteDatabase db) {
        ArrayList<RoutePolyline> list = new ArrayList<>();

        String RELATIONS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s",
                        TABLE_HEALTHY_ROUTE_POLYLINES,
                        KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID,
                        KEY_HEALTHY_ROUTE_POLYLINE_ORDER
                );
        Cursor cursor = db.rawQuery(RELATIONS_SELECT_QUERY, new String[]{String.valueOf(routeId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POLYLINE_ID));
                    String routeid = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POLYLINE_ROUTE_ID));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POLYLINE_ORDER));
                    String polyline = cursor.getString(cursor.getColumnIndex(KEY_HEALTHY_ROUTE_POLYLINE_POLYLINE));

                    // Each row becomes one RoutePolyline holding its stored polyline text
                    // unchanged.
                    RoutePolyline routePolyline = new RoutePolyline(id, routeid, order, polyline);
                    list.add(routePolyline);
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
        return list;
    }


    /**
     * Inserts one type; an existing type id makes the insert fail and the error is only logged.
     */
    public static void addHealthyRouteType(RouteType routeType, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues sillasValues = new ContentValues();
            sillasValues.put(KEY_HEALTHY_ROUTE_TYPES_TYPE_ID, routeType.type_id);
            sillasValues.put(KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME, routeType.type_name);

            db.insertOrThrow(TABLE_HEALTHY_ROUTE_TYPES, null, sillasValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts types in one transaction, falling back to an update when the type id already exists.
     */
    public static void addHealthyRouteTypes(ArrayList<RouteType> routeTypes, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (RouteType routeType : routeTypes) {
                ContentValues sillasValues = new ContentValues();
                sillasValues.put(KEY_HEALTHY_ROUTE_TYPES_TYPE_ID, routeType.type_id);
                sillasValues.put(KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME, routeType.type_name);
                try {
                    long id = db.insertOrThrow(TABLE_HEALTHY_ROUTE_TYPES, null, sillasValues);
                    if (id == -1) {
                        // The int id is turned into text for the bind argument; SQLite still
                        // matches it numerically against the INTEGER key.
                        db.update(TABLE_HEALTHY_ROUTE_TYPES, sillasValues, KEY_HEALTHY_ROUTE_TYPES_TYPE_ID + " = ? ", new String[]{String.valueOf(routeType.type_id)});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_HEALTHY_ROUTE_TYPES, sillasValues, KEY_HEALTHY_ROUTE_TYPES_TYPE_ID + " = ? ", new String[]{String.valueOf(routeType.type_id)});
                }
            }
            // Commits all inserted or updated types together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Renames the type with this id; if no row has that id nothing is written.
     */
    public static void updateHealthyRouteType(RouteType routeType, SQLiteDatabase db) {
        db.beginTransaction();
        try {

            ContentValues healthyValues = new ContentValues();
            healthyValues.put(KEY_HEALTHY_ROUTE_TYPES_TYPE_ID, routeType.type_id);
            healthyValues.put(KEY_HEALTHY_ROUTE_TYPES_TYPE_NAME, routeType.type_name);

            db.update(TABLE_HEALTHY_ROUTE_TYPES, healthyValues, KEY_HEALTHY_ROUTE_TYPES_TYPE_ID + " = ?", new String[]{String.valueOf(routeType.type_id)});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes the type row only; routes that still point at this id drop out of the joined reads
     * afterwards.
     */
    public static void deleteHealthyRouteType(int id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTE_TYPES, KEY_HEALTHY_ROUTE_TYPES_TYPE_ID + " = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes several types given in one id string, each bound as text and compared against the
     * INTEGER key.
     */
    public static void deleteVariousHealthyRouteType(String ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] idArgs = DB_Commerce.splitIds(ids);
            db.delete(TABLE_HEALTHY_ROUTE_TYPES, KEY_HEALTHY_ROUTE_TYPES_TYPE_ID + " IN (" + DB_Commerce.placeholders(idArgs.length) + ")", idArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when a type with this id exists; the int is concatenated into the SQL as a quoted
     * literal such as '4'.
     */
    public static boolean existeHealthyRouteType(int id, SQLiteDatabase db) {
        String sql = "SELECT * FROM %s WHERE %s = '" + id + "'";
        // No bind arguments are passed, since the id is already part of the SQL text.
        Cursor cursor = db.rawQuery(String.format(sql,
                TABLE_HEALTHY_ROUTE_TYPES, KEY_HEALTHY_ROUTE_TYPES_TYPE_ID), null);

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }


    /**
     * Inserts one exercise; a duplicate exercise id is logged and dropped, unlike the list
     * overload below.
     */
    public static void addHealthyRouteExercises(RouteExercise routeType, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues sillasValues = new ContentValues();
            sillasValues.put(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID, routeType.exercise_id);
            sillasValues.put(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME, routeType.exercise_name);

            db.insertOrThrow(TABLE_HEALTHY_ROUTE_EXERCISES, null, sillasValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts exercises in one transaction, updating the name when the exercise id already exists.
     */
    public static void addHealthyRouteExercises(ArrayList<RouteExercise> routeTypes, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (RouteExercise routeType : routeTypes) {
                ContentValues sillasValues = new ContentValues();
                sillasValues.put(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID, routeType.exercise_id);
                sillasValues.put(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME, routeType.exercise_name);
                try {
                    long id = db.insertOrThrow(TABLE_HEALTHY_ROUTE_EXERCISES, null, sillasValues);
                    if (id == -1) {
                        // Matches on the exercise id converted to text, which SQLite compares
                        // numerically against the INTEGER key.
                        db.update(TABLE_HEALTHY_ROUTE_EXERCISES, sillasValues, KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID + " = ? ", new String[]{String.valueOf(routeType.exercise_id)});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_HEALTHY_ROUTE_EXERCISES, sillasValues, KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID + " = ? ", new String[]{String.valueOf(routeType.exercise_id)});
                }
            }
            // Commits every exercise in the list together; an exception from an update rolls them
            // all back instead.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Writes to the exercises table, matching on exercise id. When no row matches, nothing changes.
     */
    public static void updateHealthyRouteExercise(RouteExercise routeExercise, SQLiteDatabase db) {
        db.beginTransaction();
        try {

            ContentValues healthyValues = new ContentValues();
            healthyValues.put(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID, routeExercise.exercise_id);
            healthyValues.put(KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_NAME, routeExercise.exercise_name);

            // Writes the id back with the same value it is matched on, so only the name can
            // change.
            db.update(TABLE_HEALTHY_ROUTE_EXERCISES, healthyValues, KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID + " = ?", new String[]{String.valueOf(routeExercise.exercise_id)});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes the exercise row only; every route using it is then excluded by the inner joins of
     * the reads.
     */
    public static void deleteHealthyRouteExercise(int id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_HEALTHY_ROUTE_EXERCISES, KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID + " = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes several exercises given in one id string, using the same split and placeholder
     * helpers as the other bulk deletes.
     */
    public static void deleteVariousHealthyRouteExercise(String ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] idArgs = DB_Commerce.splitIds(ids);
            db.delete(TABLE_HEALTHY_ROUTE_EXERCISES, KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID + " IN (" + DB_Commerce.placeholders(idArgs.length) + ")", idArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when an exercise with this id exists; like the type check it builds the id into the SQL
     * text rather than binding it.
     */
    public static boolean existeHealthyRouteExercise(int id, SQLiteDatabase db) {
        String sql = "SELECT * FROM %s WHERE %s = '" + id + "'";
        Cursor cursor = db.rawQuery(String.format(sql,
                TABLE_HEALTHY_ROUTE_EXERCISES, KEY_HEALTHY_ROUTE_EXERCISES_EXERCISE_ID), null);

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }
}
