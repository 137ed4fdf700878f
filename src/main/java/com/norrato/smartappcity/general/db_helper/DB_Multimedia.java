/*
 * Stores and reads rows of the Multimedia table in an SQLite database passed in by the caller,
 * with one column per field of the Multimedia model. Every write method runs in its own
 * transaction and logs and swallows exceptions, so a failed write leaves the table unchanged and
 * the caller gets no error. The read methods build an SQL string, walk the cursor and rebuild
 * Multimedia objects, returning only rows whose m_visible column is 1. The element queries join
 * through the ElementMultimediaCategories link table, and deleting a multimedia also removes its
 * link rows. createTableMultimedia must run once before any other method.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.models.Multimedia;

import java.util.ArrayList;

public class DB_Multimedia {

    /**
     * Table and column names shared by the DDL, the writes and the reads, which look up cursor
     * columns by these names, so all of them must stay in step.
     */
    private static final String TABLE_MULTIMEDIA = "Multimedia";
    private static final String KEY_MULTIMEDIA_ID = "m_id";
    private static final String KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID = "m_multimedia_type_id";
    private static final String KEY_MULTIMEDIA_MIME_TYPE = "m_mime_type";
    private static final String KEY_MULTIMEDIA_FILE_SIZE = "m_file_size";
    private static final String KEY_MULTIMEDIA_NAME = "m_name";
    private static final String KEY_MULTIMEDIA_VISIBLE = "m_visible";
    private static final String KEY_MULTIMEDIA_URL_FILE = "m_url_file";

    /**
     * Create Table
     * @param db
     */
    public static void createTableMultimedia(SQLiteDatabase db){

        // m_id is an INTEGER PRIMARY KEY, so SQLite rejects a second row with the same id;
        // addMultimedias relies on that conflict to switch to an update. The statement has no IF
        // NOT EXISTS, so execSQL throws if the table is already there.
        String TABLE_MULTIMEDIA_SQL = "CREATE TABLE " + TABLE_MULTIMEDIA + "("
                + KEY_MULTIMEDIA_ID + " INTEGER PRIMARY KEY, " + KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID + " INTEGER, "
                + KEY_MULTIMEDIA_MIME_TYPE + " VARCHAR, " + KEY_MULTIMEDIA_FILE_SIZE + " INTEGER, " + KEY_MULTIMEDIA_NAME + " VARCHAR, "
                + KEY_MULTIMEDIA_VISIBLE + " INTEGER, " + KEY_MULTIMEDIA_URL_FILE + " VARCHAR"
                + ")";

        db.execSQL(TABLE_MULTIMEDIA_SQL);
    }

    /**
     * Adds one multimedia to the database
     * @param multimedia
     * @param db
     */
    public static void addMultimedia(Multimedia multimedia, SQLiteDatabase db) {
        // The transaction is committed only if setTransactionSuccessful is reached; any exception
        // below leaves it unmarked, so endTransaction rolls the insert back.
        db.beginTransaction();

        try {
            //Creates values container
            ContentValues values = new ContentValues();

            // The id is taken from the model, not generated by SQLite, so ids must come from the
            // caller.
            values.put(KEY_MULTIMEDIA_ID, multimedia.id);
            values.put(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID, multimedia.multimedia_type_id);
            values.put(KEY_MULTIMEDIA_MIME_TYPE, multimedia.mime_type);
            values.put(KEY_MULTIMEDIA_FILE_SIZE, multimedia.file_size);
            values.put(KEY_MULTIMEDIA_NAME, multimedia.name);
            values.put(KEY_MULTIMEDIA_VISIBLE, multimedia.visible);
            values.put(KEY_MULTIMEDIA_URL_FILE, multimedia.url_file);

            //Let's insert
            db.insertOrThrow(TABLE_MULTIMEDIA, null, values);
            // Reached only if insertOrThrow returns normally; a duplicate m_id makes it throw
            // SQLException, which the catch below logs without updating the existing row.
            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error Multimedia","Error while trying to add Multimedia to database");
        }
        finally {
            db.endTransaction();
        }

    }

    /**
     * Adds or updates several multimedia in the database
     * @param arrayMultimedia
     * @param db
     */
    public static void addMultimedias(ArrayList<Multimedia> arrayMultimedia, SQLiteDatabase db) {
        // One transaction wraps the whole list, so all rows are committed together once the loop
        // finishes.
        db.beginTransaction();

        try {

            // A single ContentValues is reused, and each pass puts all seven keys again, so no
            // value from the previous element survives into the next row.
            ContentValues values = new ContentValues();

            for (Multimedia multimedia:arrayMultimedia) {
                values.put(KEY_MULTIMEDIA_ID, multimedia.id);
                values.put(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID, multimedia.multimedia_type_id);
                values.put(KEY_MULTIMEDIA_MIME_TYPE, multimedia.mime_type);
                values.put(KEY_MULTIMEDIA_FILE_SIZE, multimedia.file_size);
                values.put(KEY_MULTIMEDIA_NAME, multimedia.name);
                values.put(KEY_MULTIMEDIA_VISIBLE, multimedia.visible);
                values.put(KEY_MULTIMEDIA_URL_FILE, multimedia.url_file);

                try {
                    // Upsert by id. A new id is inserted; if the insert fails, either by returning
                    // -1 or by throwing SQLException as it does for an m_id already present, the
                    // row with that id is overwritten instead. Example: ids 3 and 9 where 3
                    // already exists gives an update of 3 and an insert of 9.
                    if (db.insertOrThrow(TABLE_MULTIMEDIA, null, values) == -1) {
                        db.update(TABLE_MULTIMEDIA, values, KEY_MULTIMEDIA_ID + " = ? ", new String[]{"" + multimedia.id});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // If this fallback update throws, the exception escapes the inner catch to the
                    // outer one, setTransactionSuccessful is skipped and the whole batch is rolled
                    // back.
                    db.update(TABLE_MULTIMEDIA, values, KEY_MULTIMEDIA_ID + " = ? ", new String[]{"" + multimedia.id});
                }

            }

            // Marked successful only after every element has been inserted or updated; an empty
            // list commits nothing and raises no error.
            db.setTransactionSuccessful();

        }catch (Exception e){
            Log.e("Error Multimedias","Error while trying to add Multimedia array to database");
        }
        finally {
            db.endTransaction();
        }

    }

    /**
     * Update one multimedia to the database
     * @param multimedia
     * @param db
     */
    public static void updateMultimedia(Multimedia multimedia, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            values.put(KEY_MULTIMEDIA_ID, multimedia.id);
            values.put(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID, multimedia.multimedia_type_id);
            values.put(KEY_MULTIMEDIA_MIME_TYPE, multimedia.mime_type);
            values.put(KEY_MULTIMEDIA_FILE_SIZE, multimedia.file_size);
            values.put(KEY_MULTIMEDIA_NAME, multimedia.name);
            values.put(KEY_MULTIMEDIA_VISIBLE, multimedia.visible);
            values.put(KEY_MULTIMEDIA_URL_FILE, multimedia.url_file);

            // Matches on m_id and writes the same id back into m_id; an id with no row updates
            // nothing, and the transaction still commits without error.
            db.update(TABLE_MULTIMEDIA, values, KEY_MULTIMEDIA_ID + " = ? ", new String[]{"" + multimedia.id});

            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error Multimedia","Error while trying to update multimedia to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Remove one multimedia
     * @param multimedia_id
     * @param db
     */
    public static void deleteMultimedia(int multimedia_id, SQLiteDatabase db){
        db.beginTransaction();

        try {
            // The id is bound as a string argument; SQLite compares it to the integer column, so 7
            // matches "7".
            db.delete(TABLE_MULTIMEDIA, KEY_MULTIMEDIA_ID + " = ? ", new String[]{"" + multimedia_id});

            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.d("Error Multimedia","Error while trying to delete multimedia to database");
        }finally {
            // The link-table cleanup after this block runs outside the transaction and runs even
            // when the delete above failed.
            db.endTransaction();
        }

        // Remove from ElementMultimediaCategories table
        DB_MultimediaCategoryElement.deleteElementMultimediaCategoriesByMultimedia(multimedia_id, db);
    }

    /**
     * Check if exist same multimedia
     * @param multimedia_id
     * @param db
     * @return
     */
    public static boolean existeMultimedia(int multimedia_id, SQLiteDatabase db){

        // The id is concatenated into the SQL text, so id 7 gives SELECT * FROM Multimedia WHERE
        // m_id = 7. Unlike the readers, this query does not check m_visible, so hidden rows also
        // count as existing.
        String USERS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = " + multimedia_id,
                        TABLE_MULTIMEDIA,
                        KEY_MULTIMEDIA_ID);

        Cursor cursor = db.rawQuery(USERS_SELECT_QUERY, null);

        // The count is read before the cursor is closed; closing first would lose it.
        int cont = cursor.getCount();

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }

        return cont > 0;
    }

    /**
     * Get All Multimedia Available
     * @param db
     * @return
     */
    public static ArrayList<Multimedia> getMultimedias(SQLiteDatabase db) {

        ArrayList<Multimedia> multimedias = new ArrayList<Multimedia>();

        // Only rows with m_visible = 1 are returned, and without ORDER BY they come back in
        // whatever order SQLite yields.
        String TAGS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = 1",
                        TABLE_MULTIMEDIA,
                        KEY_MULTIMEDIA_VISIBLE);

        Cursor cursor = db.rawQuery(TAGS_SELECT_QUERY, null);
        try {
            // moveToFirst is false on an empty result, so an empty list is returned, never null.
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes are looked up by name on each row, so the select can return
                    // columns in any order.
                    int id_multimedia = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_ID));
                    int id_multimedia_type = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID));
                    String mimeType = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_MIME_TYPE));
                    int fileSize = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_FILE_SIZE));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_NAME));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_VISIBLE));
                    String urlFile = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_URL_FILE));

                    Multimedia multimedia = new Multimedia(id_multimedia, id_multimedia_type, mimeType, fileSize, name, visible, urlFile);

                    multimedias.add(multimedia);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception part-way through keeps the rows already added, so the caller gets a
            // partial list instead of an error.
            Log.e("Error getMultimedias", "Error getMultimedias");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return multimedias;
    }

    /**
     * Get Multimedia by id
     * @param mul_id
     * @param db
     * @return
     */
    public static Multimedia getMultimediaById(int mul_id, SQLiteDatabase db) {

        // Stays null when no visible row has this id, so callers must check for null.
        Multimedia multimedia = null;

        // Example: mul_id 7 gives SELECT * FROM Multimedia WHERE m_visible = 1 AND m_id = 7.
        String TAGS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = 1 AND %s = %s",
                        TABLE_MULTIMEDIA,
                        KEY_MULTIMEDIA_VISIBLE,
                        KEY_MULTIMEDIA_ID,
                        mul_id);

        Cursor cursor = db.rawQuery(TAGS_SELECT_QUERY, null);
        try {
            // Only the first row is read; m_id is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                int id_multimedia = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_ID));
                int id_multimedia_type = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID));
                String mimeType = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_MIME_TYPE));
                int fileSize = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_FILE_SIZE));
                String name = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_NAME));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_VISIBLE));
                String urlFile = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_URL_FILE));

                multimedia = new Multimedia(id_multimedia, id_multimedia_type, mimeType, fileSize, name, visible, urlFile);

            }
        } catch (Exception e) {
            Log.e("Error getMultimediaById", "Error getMultimediaById");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return multimedia;
    }

    /**
     * Get visible Multimedia by element id
     * @param emc_id
     * @param db
     * @return
     */
    public static ArrayList<Multimedia> getMultimediasByIdElement(String emc_id, SQLiteDatabase db) {

        ArrayList<Multimedia> multimedias = new ArrayList<Multimedia>();

        // Joins each multimedia to its link rows for one element. Table and column names are
        // formatted into the SQL, and the element id is bound through the single ? placeholder.
        // Because it is a join, a multimedia linked several times to the same element appears once
        // per link row.
        String TAGS_SELECT_QUERY =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = ? AND %s = 1",
                        TABLE_MULTIMEDIA,
                        "ElementMultimediaCategories",
                        "emc_multimedia_id", KEY_MULTIMEDIA_ID,
                        "emc_element_id",
                        KEY_MULTIMEDIA_VISIBLE);

        // emc_id + "" turns a null element id into the text "null" rather than passing null to
        // rawQuery.
        Cursor cursor = db.rawQuery(TAGS_SELECT_QUERY, new String[]{emc_id + ""});
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id_multimedia = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_ID));
                    int id_multimedia_type = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID));
                    String mimeType = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_MIME_TYPE));
                    int fileSize = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_FILE_SIZE));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_NAME));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_VISIBLE));
                    String urlFile = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_URL_FILE));

                    Multimedia multimedia = new Multimedia(id_multimedia, id_multimedia_type, mimeType, fileSize, name, visible, urlFile);

                    multimedias.add(multimedia);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getMultimedias", "Error getMultimedias");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return multimedias;
    }

    /**
     * Get visible Multimedia by category id and element id
     * @param mul_cat_id
     * @param emc_id
     * @param db
     * @return
     */
    public static ArrayList<Multimedia> getMultimediasByCategoryAndElement(int mul_cat_id, String emc_id, SQLiteDatabase db) {

        ArrayList<Multimedia> multimedias = new ArrayList<Multimedia>();

        // Example: mul_cat_id 4 with emc_id "12" selects visible multimedia joined to link rows
        // whose element is 12 and whose category is 4. The category id is concatenated into the
        // format string before formatting, but the element id is bound through ?.
        String TAG_SELECT_QUERY =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = ? AND %s =" + mul_cat_id + " AND %s = 1",
                        TABLE_MULTIMEDIA,
                        "ElementMultimediaCategories",
                        "emc_multimedia_id", KEY_MULTIMEDIA_ID,
                        "emc_element_id",
                        "emc_multimedia_category_id",
                        KEY_MULTIMEDIA_VISIBLE);

        // Also called once per category by
        // DB_MultimediaCategory.getMultimediaCategoriesByIdElement, which keeps a category only
        // when this list is not empty.
        Cursor cursor = db.rawQuery(TAG_SELECT_QUERY, new String[]{emc_id + ""});
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id_multimedia = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_ID));
                    int id_multimedia_type = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_MULTIMEDIA_TYPE_ID));
                    String mimeType = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_MIME_TYPE));
                    int fileSize = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_FILE_SIZE));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_NAME));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_VISIBLE));
                    String urlFile = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_URL_FILE));

                    Multimedia multimedia = new Multimedia(id_multimedia, id_multimedia_type, mimeType, fileSize, name, visible, urlFile);

                    multimedias.add(multimedia);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getMultimedias", "Error getMultimedias");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return multimedias;
    }

}
