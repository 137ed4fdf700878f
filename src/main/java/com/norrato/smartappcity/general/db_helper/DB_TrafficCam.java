/*
 * Stores traffic cameras in one SQLite table keyed by a text id, using static helpers that copy
 * TrafficCam fields into columns and rebuild objects from cursor rows. Callers create the table
 * once, then write through the single insert, batch insert-or-update, update and delete helpers.
 * Each of these runs in its own transaction that commits only if no exception is thrown; otherwise
 * it logs the error and rolls back. The read helpers return only rows whose visible column equals
 * 1, while the existence check ignores that column. No state is kept between calls, and the caller
 * owns the open SQLiteDatabase.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.traffic_cams.models.TrafficCam;

import java.util.ArrayList;

public class DB_TrafficCam {
    /**
     * Table and column names shared by the create statement, every query and every ContentValues
     * key, so renaming one changes the schema that all of them use.
     */
    public static final String TABLE_TRAFFIC_CAMS= "TrafficCams";
    public static final String KEY_TRAFFIC_CAMS_ID = "traffic_cam_id";
    public static final String KEY_TRAFFIC_CAMS_ADDRESS = "traffic_cam_address";
    public static final String KEY_TRAFFIC_CAMS_LATITUDE = "traffic_cam_latitude";
    public static final String KEY_TRAFFIC_CAMS_LONGITUDE = "traffic_cam_longitude";
    public static final String KEY_TRAFFIC_CAMS_VISIBLE = "traffic_cam_visible";

    public static void createTableTrafficCams(SQLiteDatabase db){
        // Plain CREATE TABLE without IF NOT EXISTS, so this must run only when the table is
        // absent; otherwise SQLite rejects it and execSQL throws to the caller. Latitude and
        // longitude are stored as text, and visible holds an integer flag that the readers compare
        // with 1.
        String tableCreate = "CREATE TABLE " + TABLE_TRAFFIC_CAMS + "(" +
                KEY_TRAFFIC_CAMS_ID + " VARCHAR PRIMARY KEY, " +
                KEY_TRAFFIC_CAMS_ADDRESS + " VARCHAR, " +
                KEY_TRAFFIC_CAMS_LATITUDE + " VARCHAR, " +
                KEY_TRAFFIC_CAMS_LONGITUDE + " VARCHAR, " +
                KEY_TRAFFIC_CAMS_VISIBLE + " INTEGER)";

        db.execSQL(tableCreate);
    }

    public static void addTrafficCam(TrafficCam trafficCam, SQLiteDatabase db){
        // If insertOrThrow throws, for example on a duplicate id, the catch skips
        // setTransactionSuccessful, endTransaction rolls back, and the caller is not told that
        // nothing was written.
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TRAFFIC_CAMS_ID, trafficCam.id);
            values.put(KEY_TRAFFIC_CAMS_ADDRESS, trafficCam.address);
            values.put(KEY_TRAFFIC_CAMS_LATITUDE, trafficCam.latitude);
            values.put(KEY_TRAFFIC_CAMS_LONGITUDE, trafficCam.longitude);
            values.put(KEY_TRAFFIC_CAMS_VISIBLE, trafficCam.visible);

            db.insertOrThrow(TABLE_TRAFFIC_CAMS, null, values);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error traf cams", "Error while trying to add traf cams to database");
        } finally {
            // End transaction
            db.endTransaction();
        }
    }

    public static void addTrafficCams(ArrayList<TrafficCam> list_traffic_cam, SQLiteDatabase db){
        // The whole batch shares one transaction and commits only if the loop finishes. Any
        // exception that escapes the inner catch, such as a failing update or a null list, rolls
        // back every row. An empty list commits nothing.
        db.beginTransaction();

        try {
            // One ContentValues is reused for every cam; this works because all five keys are put
            // again on each pass, overwriting the previous cam's values.
            ContentValues values = new ContentValues();
            for(TrafficCam trafficCam: list_traffic_cam){
                values.put(KEY_TRAFFIC_CAMS_ID, trafficCam.id);
                values.put(KEY_TRAFFIC_CAMS_ADDRESS, trafficCam.address);
                values.put(KEY_TRAFFIC_CAMS_LATITUDE, trafficCam.latitude);
                values.put(KEY_TRAFFIC_CAMS_LONGITUDE, trafficCam.longitude);
                values.put(KEY_TRAFFIC_CAMS_VISIBLE, trafficCam.visible);

                // Insert, or update the row when the cam already exists
                try {
                    // A duplicate id makes insertOrThrow throw SQLException, and the catch below
                    // turns that into an update of the stored row by id; a -1 result takes the
                    // same update path. Example: with cam "A" stored, a batch of "A" and "B"
                    // updates A and inserts B.
                    long resp = db.insertOrThrow(TABLE_TRAFFIC_CAMS, null, values);
                    if(resp == -1){
                        db.update(TABLE_TRAFFIC_CAMS, values, KEY_TRAFFIC_CAMS_ID + " = ? ", new String[] { trafficCam.id });
                    }
                }catch (SQLException ex){
                    ex.printStackTrace();
                    db.update(TABLE_TRAFFIC_CAMS, values, KEY_TRAFFIC_CAMS_ID + " = ? ", new String[] { trafficCam.id });
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error traf cams", "Error while trying to add traf cams to database");
        } finally {
            // End transaction
            db.endTransaction();
        }
    }

    /**
     * Update a TrafficCam
     *
     * @param traffic_cam
     * @param db
     */
    public static void updateTrafficCam(TrafficCam traffic_cam, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TRAFFIC_CAMS_ID, traffic_cam.id);
            values.put(KEY_TRAFFIC_CAMS_ADDRESS, traffic_cam.address);
            values.put(KEY_TRAFFIC_CAMS_LATITUDE, traffic_cam.latitude);
            values.put(KEY_TRAFFIC_CAMS_LONGITUDE, traffic_cam.longitude);
            values.put(KEY_TRAFFIC_CAMS_VISIBLE, traffic_cam.visible);

            // Matches on id only, and the id is written back unchanged. If no row has that id,
            // zero rows change, nothing is inserted, and the transaction still commits.
            db.update(TABLE_TRAFFIC_CAMS, values, KEY_TRAFFIC_CAMS_ID + " = ?", new String[]{traffic_cam.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error traf cams", "Error while trying to update traf cams to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete a TrafficCam by its Id
     *
     * @param id: id of TrafficCam
     * @param db
     */
    public static void deleteTrafficCam(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // An unknown id deletes nothing and still commits; the row is removed whatever its
            // visible value.
            db.delete(TABLE_TRAFFIC_CAMS, KEY_TRAFFIC_CAMS_ID + " = ?", new String[]{id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error traf cams", "Error while trying to traf cams to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete various TrafficCams by their Ids
     *
     * @param ids: ids of TrafficCams
     * @param db
     */
    public static void deleteVariousTrafficCam(String ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Splits a comma-separated id list, trimming the ends and dropping whitespace around
            // each comma; split also discards trailing empty pieces, so "a,b," gives two ids. A
            // null string throws, which is caught and rolled back.
            String[] idArray = ids.trim().split("\\s*,\\s*");
            // Builds one placeholder per id: a char array of length n-1 holds NUL characters, each
            // is replaced by "?,", and a final "?" is appended. Example: "a , b,c" gives three
            // ids, two NULs and "?,?,?", which bind to idArray in order.
            String placeholders = new String(new char[idArray.length - 1]).replace("\0", "?,") + "?";
            db.delete(TABLE_TRAFFIC_CAMS, KEY_TRAFFIC_CAMS_ID + " IN (" + placeholders + ")", idArray);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error traf cams", "Error while trying to traf cams to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up by id whatever the visible flag, unlike the getters below. Id is the primary key,
     * so the count is 0 or 1. String.valueOf turns a null id into the text "null", which is then
     * matched literally.
     */
    public static boolean existeTrafficCam(String id, SQLiteDatabase db) {
        boolean resp_result = false;

        String sqlQuery = "SELECT * FROM %s WHERE %s = ?";
        String sqlQueryQualified = String.format(sqlQuery, TABLE_TRAFFIC_CAMS, KEY_TRAFFIC_CAMS_ID);
        Cursor cursor = db.rawQuery(sqlQueryQualified, new String[]{String.valueOf(id)});

        int count = cursor.getCount();
        // Close cursor
        if(cursor != null && !cursor.isClosed ()){
            cursor.close();
        }

        resp_result = count > 0? true: false;
        return resp_result;
    }

    /**
     * Get all visible TrafficCams
     *
     * @param db : database
     */
    public static ArrayList<TrafficCam> getTrafficCams(SQLiteDatabase db) {
        // The query has no ORDER BY, so callers get no fixed row order. The list is never null: an
        // empty result gives an empty list, and an exception part-way is logged and returns the
        // cams read so far.
        ArrayList<TrafficCam> list_traffic_cam = new ArrayList<>();
        String sqlQuery = "SELECT * FROM %s WHERE %s = 1";
        String sqlQueryQualified = String.format(sqlQuery, TABLE_TRAFFIC_CAMS, KEY_TRAFFIC_CAMS_VISIBLE);
        Cursor cursor = db.rawQuery(sqlQueryQualified, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // 1. Get TrafficCam properties
                    String traffic_cam_id = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_ID));
                    String traffic_cam_address = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_ADDRESS));
                    String traffic_cam_latitude = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_LATITUDE));
                    String traffic_cam_longitude = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_LONGITUDE));
                    int traffic_cam_visible = cursor.getInt(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_VISIBLE));

                    // 2. Add the TrafficCam to the list
                    TrafficCam trafficCam = new TrafficCam(traffic_cam_id, traffic_cam_address, traffic_cam_latitude, traffic_cam_longitude, traffic_cam_visible);
                    list_traffic_cam.add(trafficCam);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_CAMS", "Error getTrafficCams");
            e.printStackTrace();
        } finally {
            // finally close the cursor
            if(cursor != null && !cursor.isClosed ()){
                cursor.close();
            }
        }

        return list_traffic_cam;
    }

    /**
     * Get visible TrafficCam by id
     *
     * @param id : id of TrafficCam
     */
    public static TrafficCam getTrafficCamById(String id, SQLiteDatabase db) {
        TrafficCam trafficCam = null;

        // Query
        String sqlQuery = "SELECT * FROM %s WHERE %s = 1 AND %s = ?";
        // Both conditions must hold, so a stored cam whose visible value is not 1 returns null
        // just like an unknown id; a read error also yields null.
        String sqlQueryQualified = String.format(sqlQuery, TABLE_TRAFFIC_CAMS, KEY_TRAFFIC_CAMS_VISIBLE, KEY_TRAFFIC_CAMS_ID);

        Cursor cursor = db.rawQuery(sqlQueryQualified, new String[]{String.valueOf(id)});

        try {
            if (cursor.moveToFirst()) {
                // 1. Get TrafficCam properties
                String traffic_cam_id = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_ID));
                String traffic_cam_address = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_ADDRESS));
                String traffic_cam_latitude = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_LATITUDE));
                String traffic_cam_longitude = cursor.getString(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_LONGITUDE));
                int traffic_cam_visible = cursor.getInt(cursor.getColumnIndex(KEY_TRAFFIC_CAMS_VISIBLE));

                // 2. Create the TrafficCam
                trafficCam = new TrafficCam(traffic_cam_id, traffic_cam_address, traffic_cam_latitude, traffic_cam_longitude, traffic_cam_visible);
            }
        } catch (Exception e) {
            Log.e("Error SQL_CAMS", "Error getTrafficCamById");
            e.printStackTrace();
        } finally {
            // finally close the cursor
            if(cursor != null && !cursor.isClosed ()){
                cursor.close();
            }
        }
        return trafficCam;
    }
}
