/*
 * Stores 3D object records in a local SQLite table and reads them back as Object3D instances, with
 * static helpers that each take an already open SQLiteDatabase. Callers create the table first,
 * then insert, upsert, update or delete rows by the text id. Every write runs in its own
 * transaction, and errors are logged rather than thrown. Reads return only rows whose active
 * column equals 1, except the existence check, which counts any row with the given id.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.objects_3d.models.Object3D;

import java.util.ArrayList;

public class DB_Object3D {

    /**
     * Table name shared by every query in this class; the KEY_ constants below are its column
     * names.
     */
    public static final String TABLE_IMAGE_OBJECTS3D = "Objects3D";

    public static final String KEY_OBJECT3D_ID = "object3d_id";
    public static final String KEY_OBJECT3D_PLACE_ID = "object3d_placeid";
    public static final String KEY_OBJECT3D_NAME = "object3d_name";
    public static final String KEY_OBJECT3D_DESCRIPTION = "object3d_description";
    /**
     * Holds the object's visible value as an INTEGER; the read queries keep only rows where it
     * equals 1.
     */
    public static final String KEY_OBJECT3D_ACTIVE = "object3d_active";
    public static final String KEY_OBJECT3D_URL_PLAYER = "object3d_url_player";

    /**
     * Uses IF NOT EXISTS, so calling this on a database that already has the table changes
     * nothing; the id column is the text primary key.
     */
    public static void createTableObjects3D(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE_OBJECTS3D + "("
                + KEY_OBJECT3D_ID + " VARCHAR PRIMARY KEY, "
                + KEY_OBJECT3D_PLACE_ID + " VARCHAR, "
                + KEY_OBJECT3D_NAME + " VARCHAR, "
                + KEY_OBJECT3D_ACTIVE + " INTEGER, "
                + KEY_OBJECT3D_DESCRIPTION + " VARCHAR, "
                + KEY_OBJECT3D_URL_PLAYER + " VARCHAR )");
    }

    //add  Object3D link
    public static void addObject3d(Object3D object3D, SQLiteDatabase db) {
        // If insertOrThrow fails, for example on a duplicate id, the catch skips
        // setTransactionSuccessful and endTransaction rolls the insert back, so an existing row is
        // left untouched and only a log line records it.
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_OBJECT3D_ID, object3D.getId());
            values.put(KEY_OBJECT3D_NAME, object3D.getName());
            values.put(KEY_OBJECT3D_DESCRIPTION, object3D.getDescription());
            values.put(KEY_OBJECT3D_ACTIVE, object3D.getVisible());
            values.put(KEY_OBJECT3D_PLACE_ID, object3D.getPlace_id());
            values.put(KEY_OBJECT3D_URL_PLAYER, object3D.getUrl_player());
            db.insertOrThrow(TABLE_IMAGE_OBJECTS3D, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error Object3D links", "Error while trying to add Object3D link to database");
        } finally {
            db.endTransaction();
        }
    }

    // add Object3D links
    public static void addObject3Ds(ArrayList<Object3D> object3DS, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // One ContentValues is reused for all items; every key is put again on each pass, so
            // no value carries over from the previous object.
            ContentValues values = new ContentValues();
            for (Object3D object3D : object3DS) {
                values.put(KEY_OBJECT3D_ID, object3D.getId());
                values.put(KEY_OBJECT3D_NAME, object3D.getName());
                values.put(KEY_OBJECT3D_DESCRIPTION, object3D.getDescription());
                values.put(KEY_OBJECT3D_ACTIVE, object3D.getVisible());
                values.put(KEY_OBJECT3D_PLACE_ID, object3D.getPlace_id());
                values.put(KEY_OBJECT3D_URL_PLAYER, object3D.getUrl_player());

                // The inner try keeps a single duplicate from ending the loop: insertOrThrow
                // raises android.database.SQLException on a primary key clash, and the catch
                // rewrites the existing row instead, which makes the batch an insert-or-update.
                try {
                    long ins = db.insertOrThrow(TABLE_IMAGE_OBJECTS3D, null, values);
                    if (ins == -1) {
                        db.update(TABLE_IMAGE_OBJECTS3D, values, KEY_OBJECT3D_ID + " = ? ", new String[]{object3D.getId()});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // If this fallback update itself throws, the outer catch runs,
                    // setTransactionSuccessful is skipped and every row of the batch is rolled
                    // back.
                    db.update(TABLE_IMAGE_OBJECTS3D, values, KEY_OBJECT3D_ID + " = ? ", new String[]{object3D.getId()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("Error Object3D links", "Error while trying to add Object3D link to database");
        } finally {
            db.endTransaction();
        }
    }

    //update  Object3D link
    public static void updateObject3D(Object3D object3D, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_OBJECT3D_ID, object3D.getId());
            values.put(KEY_OBJECT3D_NAME, object3D.getName());
            values.put(KEY_OBJECT3D_DESCRIPTION, object3D.getDescription());
            values.put(KEY_OBJECT3D_ACTIVE, object3D.getVisible());
            values.put(KEY_OBJECT3D_PLACE_ID, object3D.getPlace_id());
            values.put(KEY_OBJECT3D_URL_PLAYER, object3D.getUrl_player());

            // Matches on the id column only; when no row has that id, zero rows change and nothing
            // is inserted.
            db.update(TABLE_IMAGE_OBJECTS3D, values, KEY_OBJECT3D_ID + " = ?", new String[]{object3D.getId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error Object3D links", "Error while trying to update Object3D link to database");
        } finally {
            db.endTransaction();
        }
    }

    //delete  Object3D link
    public static void deleteObject3D(String object3DId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // A missing id deletes zero rows and still commits.
            db.delete(TABLE_IMAGE_OBJECTS3D, KEY_OBJECT3D_ID + " = ?", new String[]{object3DId});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            // Logged at debug level, unlike the error-level logs of the other writes.
            Log.d("Error Object3D links", "Error while trying to delete Object3D link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts rows with the id regardless of the active flag, so it can return true for an object
     * that getObject3DById reports as absent.
     */
    public static boolean existeObject3D(String object3DId, SQLiteDatabase db) {

        String selectQuery = "SELECT * FROM %s WHERE %s = ?";
        // String.valueOf turns a null id into the text "null", so a null argument searches for
        // that literal value.
        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_IMAGE_OBJECTS3D, KEY_OBJECT3D_ID),
                new String[]{String.valueOf(object3DId)});
        // The count is read before the cursor is closed because a closed cursor can no longer
        // report it.
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count > 0;
    }

    //get Object3D's link
    public static ArrayList<Object3D> getObject3Ds(SQLiteDatabase db) {
        ArrayList<Object3D> object3DS = new ArrayList<>();
        Cursor cursor = null;
        // Keeps only active rows and sorts them by name, so the list comes back alphabetical.
        String query = "SELECT * FROM %s WHERE %s = 1 ORDER BY %s";

        cursor = db.rawQuery(String.format(query, TABLE_IMAGE_OBJECTS3D, KEY_OBJECT3D_ACTIVE, KEY_OBJECT3D_NAME), null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name rather than position, so the order in the
                    // CREATE statement does not matter here.
                    String id = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_DESCRIPTION));
                    String url_player = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_URL_PLAYER));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_PLACE_ID));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_OBJECT3D_ACTIVE));

                    Object3D object3D = new Object3D(id, place_id, title, description, url_player, visible);
                    object3DS.add(object3D);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure partway keeps the objects read so far; the method returns that partial
            // list, or an empty one, never null.
            Log.e("Error getObject3Ds", "Error getObject3Ds");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return object3DS;
    }


    public static Object3D getObject3DById(String object3d_id, SQLiteDatabase db) {
        Cursor cursor = null;
        Object3D object3D = null;
        // The id is the primary key, so at most one row matches and the ORDER BY has no visible
        // effect.
        String query = "SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s";

        cursor = db.rawQuery(String.format(query, TABLE_IMAGE_OBJECTS3D, KEY_OBJECT3D_ACTIVE, KEY_OBJECT3D_ID
                , KEY_OBJECT3D_NAME), new String[]{String.valueOf(object3d_id)});
        try {
            if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_DESCRIPTION));
                    String url_player = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_URL_PLAYER));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_PLACE_ID));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_OBJECT3D_ACTIVE));

                    // Stays null when no active row has this id, including when the row exists but
                    // its active value is not 1; callers must check for null.
                    object3D = new Object3D(id, place_id, title, description, url_player, visible);

            }
        } catch (Exception e) {
            Log.e("Error getObject3Ds", "Error getObject3Ds");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return object3D;
    }

    public static String getObject3DUrlByPlaceId(String place_id, SQLiteDatabase db) {
        Cursor cursor = null;
        String urlPlayer = null;

        // Several objects can share a place id; sorting by name picks which one answers.
        String query = "SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s";

        cursor = db.rawQuery(String.format(query, TABLE_IMAGE_OBJECTS3D, KEY_OBJECT3D_ACTIVE, KEY_OBJECT3D_PLACE_ID
                , KEY_OBJECT3D_NAME), new String[]{String.valueOf(place_id)});
        try {
            if (cursor.moveToFirst()) {
                // Only the first row is read: for a place with active objects named "Bridge" and
                // "Arch", the url of "Arch" is returned.
                urlPlayer = cursor.getString(cursor.getColumnIndex(KEY_OBJECT3D_URL_PLAYER));
            }
        } catch (Exception e) {
            Log.e("getObject3DUrlByPlaceId", "Error getObject3DUrlByPlaceId");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Null when the place has no active object or when the read fails.
        return urlPlayer;
    }

}
