/*
 * Persists virtual visits in one SQLite table keyed by a text id, using static helpers that copy
 * VirtualVisit getters into columns and rebuild objects from cursor rows. Callers create the
 * table, then write through the single insert, batch insert-or-update, update and delete helpers.
 * Each of these is wrapped in its own transaction that commits only if no exception is thrown, and
 * otherwise logs and rolls back. Reads return only rows whose active column is 1: a list ordered
 * by id, one visit by id, or only the visit URL for a place id. The existence check ignores the
 * active flag, and the caller owns the open SQLiteDatabase.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.virtual_visits.models.VirtualVisit;

import java.util.ArrayList;

public class DB_VirtualVisit {
    /**
     * Names used by the create statement, every query and every ContentValues key. The active
     * column is filled from getVisible(), and the place id column is what the URL lookup at the
     * end filters on.
     */
    public static final String TABLE_VIRTUAL_VISITS = "VirtualVisits";
    public static final String KEY_VIRTUAL_VISIT_ID = "virtual_visit_id";
    public static final String KEY_VIRTUAL_VISIT_TITLE = "virtual_visit_title";
    public static final String KEY_VIRTUAL_VISIT_DESCRIPTION = "virtual_visit_description";
    public static final String KEY_VIRTUAL_VISIT_ACTIVE = "virtual_visit_active";
    public static final String KEY_VIRTUAL_VISIT_PLACE_ID = "virtual_visit_placeid";
    public static final String KEY_VIRTUAL_VISIT_URL_IMAGE = "virtual_visit_url_image";
    public static final String KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT = "virtual_visit_url_virtual_visit";

    public static void createTableVirtualVisits(SQLiteDatabase db){
        // IF NOT EXISTS leaves an existing table and its rows untouched on repeated calls. It also
        // means a changed column list here is not applied to a table that already exists.
        String tableCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_VIRTUAL_VISITS + "(" +
                KEY_VIRTUAL_VISIT_ID + " VARCHAR PRIMARY KEY, " +
                KEY_VIRTUAL_VISIT_TITLE + " VARCHAR, " +
                KEY_VIRTUAL_VISIT_DESCRIPTION + " VARCHAR, " +
                KEY_VIRTUAL_VISIT_ACTIVE + " INTEGER, " +
                KEY_VIRTUAL_VISIT_PLACE_ID + " VARCHAR, " +
                KEY_VIRTUAL_VISIT_URL_IMAGE + " VARCHAR, " +
                KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT + " VARCHAR )";

        db.execSQL(tableCreate);
    }

    public static void addVirtualVisit(VirtualVisit virtualVisit, SQLiteDatabase db){
        // A duplicate id makes insertOrThrow throw. The catch prints and logs it and skips
        // setTransactionSuccessful, so nothing is written and the caller gets no signal.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_VIRTUAL_VISIT_ID, virtualVisit.getId());
            values.put(KEY_VIRTUAL_VISIT_TITLE, virtualVisit.getTitle());
            values.put(KEY_VIRTUAL_VISIT_DESCRIPTION, virtualVisit.getDescription());
            values.put(KEY_VIRTUAL_VISIT_ACTIVE, virtualVisit.getVisible());
            values.put(KEY_VIRTUAL_VISIT_PLACE_ID, virtualVisit.getPlace_id());
            values.put(KEY_VIRTUAL_VISIT_URL_IMAGE, virtualVisit.getUrl_image());
            values.put(KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT, virtualVisit.getUrl_virtual_visit());

            db.insertOrThrow(TABLE_VIRTUAL_VISITS, null, values);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error VirtualVisit link", "Error while trying to add VirtualVisit link to database");
        } finally {
            // End transaction
            db.endTransaction();
        }
    }

    public static void addVirtualVisits(ArrayList<VirtualVisit> list_virtualVisit, SQLiteDatabase db){
        // All visits share one transaction and commit together only if the loop completes. An
        // exception escaping the inner catch, such as a failing update or a null list, rolls back
        // the whole batch and is logged without a stack trace. An empty list commits nothing.
        db.beginTransaction();
        try {
            // Reused for every visit; this works because all seven keys are put again on each pass
            // and overwrite the previous visit's values.
            ContentValues values = new ContentValues();
            for(VirtualVisit virtualVisit: list_virtualVisit){
                values.put(KEY_VIRTUAL_VISIT_ID, virtualVisit.getId());
                values.put(KEY_VIRTUAL_VISIT_TITLE, virtualVisit.getTitle());
                values.put(KEY_VIRTUAL_VISIT_DESCRIPTION, virtualVisit.getDescription());
                values.put(KEY_VIRTUAL_VISIT_ACTIVE, virtualVisit.getVisible());
                values.put(KEY_VIRTUAL_VISIT_PLACE_ID, virtualVisit.getPlace_id());
                values.put(KEY_VIRTUAL_VISIT_URL_IMAGE, virtualVisit.getUrl_image());
                values.put(KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT, virtualVisit.getUrl_virtual_visit());

                // Insert, or update the row when the visit already exists
                try{
                    // Insert first. A duplicate primary key throws SQLException, and the catch
                    // updates the stored row with that id, so the batch acts as an
                    // insert-or-update; a -1 result goes to the same update. Example: with id "7"
                    // stored, a batch of "7" and "8" updates 7 and inserts 8.
                    long resp = db.insertOrThrow(TABLE_VIRTUAL_VISITS, null, values);
                    if (resp == -1) {
                        db.update(TABLE_VIRTUAL_VISITS, values, KEY_VIRTUAL_VISIT_ID + " = ? ", new String[]{virtualVisit.getId()});
                    }
                }catch (SQLException ex){
                    ex.printStackTrace();
                    db.update(TABLE_VIRTUAL_VISITS, values, KEY_VIRTUAL_VISIT_ID + " = ? ", new String[]{virtualVisit.getId()});
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("VirtualVisit links", "Error while trying to add VirtualVisit link to database");
        } finally {
            // End transaction
            db.endTransaction();
        }
    }

    /**
     * Update a VirtualVisit link
     *
     * @param virtualVisit
     * @param db
     */
    public static void updateVirtualVisit(VirtualVisit virtualVisit, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_VIRTUAL_VISIT_ID, virtualVisit.getId());
            values.put(KEY_VIRTUAL_VISIT_TITLE, virtualVisit.getTitle());
            values.put(KEY_VIRTUAL_VISIT_DESCRIPTION, virtualVisit.getDescription());
            values.put(KEY_VIRTUAL_VISIT_ACTIVE, virtualVisit.getVisible());
            values.put(KEY_VIRTUAL_VISIT_PLACE_ID, virtualVisit.getPlace_id());
            values.put(KEY_VIRTUAL_VISIT_URL_IMAGE, virtualVisit.getUrl_image());
            values.put(KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT, virtualVisit.getUrl_virtual_visit());

            // Matched on id only. When no row has that id, zero rows change, nothing is inserted
            // and the transaction still commits, so addVirtualVisits is the path that creates
            // missing rows.
            db.update(TABLE_VIRTUAL_VISITS, values, KEY_VIRTUAL_VISIT_ID + " = ?", new String[]{virtualVisit.getId()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VirtualVisit links", "Error while trying to update VirtualVisit link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete a VirtualVisit link by its Id
     *
     * @param id: id of VirtualVisit link
     * @param db
     */
    public static void deleteVirtualVisit(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // An unknown id deletes zero rows and still commits; the row is removed whatever its
            // active value.
            db.delete(TABLE_VIRTUAL_VISITS, KEY_VIRTUAL_VISIT_ID + " = ?", new String[]{id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VirtualVisit links", "Error while trying to delete VirtualVisit link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts rows for the id whatever their active value, so it can return true for a visit that
     * the getters below hide. Id is the primary key, so the count is 0 or 1. A null id becomes the
     * text "null" through String.valueOf and is matched literally.
     */
    public static boolean existeVirtualVisit(String id, SQLiteDatabase db) {
        boolean resp_result = false;

        String sqlQuery = "SELECT * FROM %s WHERE %s = ?";
        String sqlQueryQualified = String.format(sqlQuery, TABLE_VIRTUAL_VISITS, KEY_VIRTUAL_VISIT_ID);
        Cursor cursor = db.rawQuery(sqlQueryQualified, new String[]{String.valueOf(id)});

        int count = cursor.getCount();
        // Close cursor
        if(cursor != null && !cursor.isClosed ()){
            cursor.close();
        }

        resp_result = count > 0 ? true : false;
        return resp_result;
    }

    /**
     * Get all active VirtualVisits
     *
     * @param db : database
     */
    public static ArrayList<VirtualVisit> getVirtualVisits(SQLiteDatabase db) {
        // The list is never null: no active rows gives an empty list, and an exception part-way is
        // logged and returns the visits read so far.
        ArrayList<VirtualVisit> list_virtualVisit = new ArrayList<>();

        // Only active rows are read, sorted by id. Ids sit in a VARCHAR column and are bound as
        // strings, so they compare as text: "10" sorts before "9".
        String sqlQuery = "SELECT * FROM %s WHERE %s = 1" + " ORDER BY %s";
        String sqlQueryQualified = String.format(sqlQuery, TABLE_VIRTUAL_VISITS, KEY_VIRTUAL_VISIT_ACTIVE, KEY_VIRTUAL_VISIT_ID);
        Cursor cursor = db.rawQuery(sqlQueryQualified, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // 1. Get VirtualVisit properties
                    String id = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_URL_IMAGE));
                    String url_virtual_visit = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_PLACE_ID));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_ACTIVE));

                    // 2. Creation of objet VirtualVisit
                    VirtualVisit virtualVisit = new VirtualVisit(
                            id,
                            place_id,
                            title,
                            description,
                            url_virtual_visit,
                            url_image,
                            visible
                    );

                    // 3. Add the VirtualVisit to the list
                    list_virtualVisit.add(virtualVisit);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getVirtualVisits", "Error getVirtualVisits");
            e.printStackTrace();
        } finally {
            // finally close cursor
            if(cursor != null && !cursor.isClosed ()){
                cursor.close();
            }
        }
        return list_virtualVisit;
    }

    /**
     * Get active VirtualVisit by id
     *
     * @param id
     */
    public static VirtualVisit getVirtualVisitById(String id, SQLiteDatabase db) {
        VirtualVisit virtualVisit = null;

        // Query
        String sqlQuery = "SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s";
        // Id is the primary key, so at most one row matches and ordering by title does not change
        // the result. An inactive or unknown id, or a read error, yields null.
        String sqlQueryQualified = String.format(
                sqlQuery, TABLE_VIRTUAL_VISITS, KEY_VIRTUAL_VISIT_ACTIVE, KEY_VIRTUAL_VISIT_ID, KEY_VIRTUAL_VISIT_TITLE
        );

        Cursor cursor = db.rawQuery(sqlQueryQualified, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                // 1. Get VirtualVisit properties
                String id_virtualVisit = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_TITLE));
                String description = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_DESCRIPTION));
                String url_image = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_URL_IMAGE));
                String url_virtual_visit = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT));
                String place_id = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_PLACE_ID));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_ACTIVE));

                // 2. Creation of objet VirtualVisit
                virtualVisit = new VirtualVisit(
                        id_virtualVisit,
                        place_id,
                        title,
                        description,
                        url_virtual_visit,
                        url_image,
                        visible
                );
            }
        } catch (Exception e) {
            Log.e("Error getVirtualVisits", "Error getVirtualVisits");
            e.printStackTrace();
        } finally {
            // finally close cursor
            if(cursor != null && !cursor.isClosed ()){
                cursor.close();
            }
        }

        return virtualVisit;
    }

    /**
     * Get active VirtualVisit url by place id
     *
     * @param place_id
     */
    public static String getVirtualVisitURLByPlaceId(String place_id, SQLiteDatabase db) {
        // Stays null when no active visit has the place id, when the stored URL is null, or when
        // reading fails.
        String result = null;

        // Query
        String sqlQuery = "SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s";
        // The schema does not make place id unique, so several active visits can match, and
        // ordering by title makes the first title win. Example: two active visits for one place
        // titled "Atrium" and "Bridge" return the Atrium visit's URL.
        String sqlQueryQualified = String.format(
                sqlQuery, TABLE_VIRTUAL_VISITS, KEY_VIRTUAL_VISIT_ACTIVE, KEY_VIRTUAL_VISIT_PLACE_ID, KEY_VIRTUAL_VISIT_TITLE
        );
        // String.valueOf maps a null place_id to the text "null", which is then matched literally.
        Cursor cursor = db.rawQuery(sqlQueryQualified, new String[]{String.valueOf(place_id)});
        try {
            if (cursor.moveToFirst()) {
                // Get the VirtualVisit url
                result = cursor.getString(cursor.getColumnIndex(KEY_VIRTUAL_VISIT_URL_VIRTUAL_VISIT));
            }
        } catch (Exception e) {
            Log.e("Error", "Error getVirtualVisitURLByPlaceId");
            e.printStackTrace();
        } finally {
            // finally close cursor
            if(cursor != null && !cursor.isClosed ()){
                cursor.close();
            }
        }
        return result;
    }
}
