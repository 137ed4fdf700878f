/*
 * Stores and reads rows of the MultimediaCategories table in an SQLite database passed in by the
 * caller, with one column per field of the MultimediaCategories model. Every write method runs in
 * its own transaction and logs and swallows exceptions, so a failed write leaves the table
 * unchanged and the caller is not told. The read methods return only categories whose mc_visible
 * is 1, and the element query keeps a category only when DB_Multimedia finds at least one of its
 * visible multimedia for that element. Deleting categories also removes their rows from the
 * ElementMultimediaCategories link table. createTableMultimediaCategories must run before any
 * other method.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.models.MultimediaCategories;

import java.util.ArrayList;

public class DB_MultimediaCategory {

    /**
     * Table and column names shared by the DDL, the writes and the cursor lookups, so all of them
     * must stay in step.
     */
    private static final String TABLE_MULTIMEDIA_CATEGORIES = "MultimediaCategories";
    private static final String KEY_MULTIMEDIA_CATEGORIES_ID = "mc_id";
    private static final String KEY_MULTIMEDIA_CATEGORIES_TITLE = "mc_title";
    private static final String KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION = "mc_description";
    private static final String KEY_MULTIMEDIA_CATEGORIES_VISIBLE = "mc_visible";
    private static final String KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE = "mc_url_image";


    public static void createTableMultimediaCategories(SQLiteDatabase db){

        // mc_id is an INTEGER PRIMARY KEY, so a repeated id conflicts on insert, and
        // addMultimediaCategories turns that conflict into an update. The statement has no IF NOT
        // EXISTS, so it throws if the table already exists.
        String TABLE_MULTIMEDIA_CATEGORIES_SQL = "CREATE TABLE " + TABLE_MULTIMEDIA_CATEGORIES + "("
                + KEY_MULTIMEDIA_CATEGORIES_ID + " INTEGER PRIMARY KEY, " + KEY_MULTIMEDIA_CATEGORIES_TITLE + " VARCHAR, "
                + KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION + " VARCHAR, " + KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE + " VARCHAR, "
                + KEY_MULTIMEDIA_CATEGORIES_VISIBLE + " INTEGER"
                + ")";

        db.execSQL(TABLE_MULTIMEDIA_CATEGORIES_SQL);
    }

    /**
     * Adds one multimedia category to the database
     * @param multimediaCategory
     * @param db
     */
    public static void addMultimediaCategory(MultimediaCategories multimediaCategory, SQLiteDatabase db) {
        // The insert is committed only if setTransactionSuccessful is reached; otherwise
        // endTransaction rolls it back.
        db.beginTransaction();

        try {
            //Creates values container
            ContentValues values = new ContentValues();

            // The id comes from the model, not from SQLite, so the caller decides category ids.
            values.put(KEY_MULTIMEDIA_CATEGORIES_ID, multimediaCategory.id);
            values.put(KEY_MULTIMEDIA_CATEGORIES_TITLE, multimediaCategory.title);
            values.put(KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION, multimediaCategory.description);
            values.put(KEY_MULTIMEDIA_CATEGORIES_VISIBLE, multimediaCategory.visible);
            values.put(KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE, multimediaCategory.url_image);

            //Let's insert
            db.insertOrThrow(TABLE_MULTIMEDIA_CATEGORIES, null, values);
            // Skipped when insertOrThrow throws, for example on an mc_id already present; that
            // error is logged only and the existing row stays as it was.
            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.e("MultimediaCategories","Error while trying to add MultimediaCategories to database");
        }
        finally {
            db.endTransaction();
        }

    }

    /**
     * Adds or updates several multimedia categories in the database
     * @param arrayMultimediaCategories
     * @param db
     */
    public static void addMultimediaCategories(ArrayList<MultimediaCategories> arrayMultimediaCategories, SQLiteDatabase db) {
        // One transaction covers the whole list, so the categories are committed together after
        // the loop.
        db.beginTransaction();

        try {

            // The ContentValues is reused across elements; all five keys are put again on each
            // pass, so values never carry over.
            ContentValues values = new ContentValues();

            for (MultimediaCategories multimediaCategory:arrayMultimediaCategories) {
                values.put(KEY_MULTIMEDIA_CATEGORIES_ID, multimediaCategory.id);
                values.put(KEY_MULTIMEDIA_CATEGORIES_TITLE, multimediaCategory.title);
                values.put(KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION, multimediaCategory.description);
                values.put(KEY_MULTIMEDIA_CATEGORIES_VISIBLE, multimediaCategory.visible);
                values.put(KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE, multimediaCategory.url_image);

                try {
                    // Upsert by id: a new mc_id is inserted; on a -1 result or an SQLException, as
                    // for an mc_id already present, the existing row is overwritten. Example: ids
                    // 2 and 5 with 2 already stored gives an update of 2 and an insert of 5.
                    if (db.insertOrThrow(TABLE_MULTIMEDIA_CATEGORIES, null, values) == -1) {
                        db.update(TABLE_MULTIMEDIA_CATEGORIES, values, KEY_MULTIMEDIA_CATEGORIES_ID + " = ? ", new String[]{"" + multimediaCategory.id});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_MULTIMEDIA_CATEGORIES, values, KEY_MULTIMEDIA_CATEGORIES_ID + " = ? ", new String[]{"" + multimediaCategory.id});
                }

            }

            // If a fallback update throws, control jumps to the outer catch before this line, so
            // the entire batch is rolled back.
            db.setTransactionSuccessful();

        }catch (Exception e){
            Log.e("MultimediaCategories","Error while trying to add MultimediaCategories array to database");
        }
        finally {
            db.endTransaction();
        }

    }

    /**
     * Update one multimedia category to the database
     * @param multimediaCategory
     * @param db
     */
    public static void updateMultimediaCategory(MultimediaCategories multimediaCategory, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            values.put(KEY_MULTIMEDIA_CATEGORIES_ID, multimediaCategory.id);
            values.put(KEY_MULTIMEDIA_CATEGORIES_TITLE, multimediaCategory.title);
            values.put(KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION, multimediaCategory.description);
            values.put(KEY_MULTIMEDIA_CATEGORIES_VISIBLE, multimediaCategory.visible);
            values.put(KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE, multimediaCategory.url_image);

            // An id with no matching row updates nothing, and the transaction still commits
            // without error.
            db.update(TABLE_MULTIMEDIA_CATEGORIES, values, KEY_MULTIMEDIA_CATEGORIES_ID + " = ? ", new String[]{"" + multimediaCategory.id});

            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.e("MultimediaCategories","Error while trying to update MultimediaCategories to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Remove one multimedia category
     * @param multcat_id
     * @param db
     */
    public static void deleteMultimediaCategory(int multcat_id, SQLiteDatabase db){
        db.beginTransaction();

        try {
            // The id is bound as a string argument, which SQLite compares against the integer
            // mc_id column.
            db.delete(TABLE_MULTIMEDIA_CATEGORIES, KEY_MULTIMEDIA_CATEGORIES_ID + " = ? ", new String[]{"" + multcat_id});

            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.d("MultimediaCategories","Error while trying to delete MultimediaCategories to database");
        }finally {
            // The link-table cleanup after this block runs outside this transaction and runs
            // whether or not the delete succeeded.
            db.endTransaction();
        }

        // Remove from ElementMultimediaCategories table
        DB_MultimediaCategoryElement.deleteElementMultimediaCategoriesByCategory(multcat_id, db);
    }

    /**
     * Deletes every category listed in a comma-separated id string, then removes their link-table
     * rows through DB_MultimediaCategoryElement with the same string.
     */
    public static void deleteVariousMultimediaCategory(String multcat_ids, SQLiteDatabase db){
        db.beginTransaction();

        try {
            // Each id gets its own ? placeholder and is trimmed, so spaces around commas are
            // harmless. Example: "3, 5,8" gives ids {"3","5","8"} and the clause mc_id IN (?,?,?).
            String[] ids = multcat_ids.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                placeholders.append(i == 0 ? "?" : ",?");
            }
            db.delete(TABLE_MULTIMEDIA_CATEGORIES, KEY_MULTIMEDIA_CATEGORIES_ID + " IN (" + placeholders + ") ", ids);

            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            Log.d("MultimediaCategories","Error while trying to delete MultimediaCategories to database");
        }finally {
            db.endTransaction();
        }

        // Remove from ElementMultimediaCategories table
        DB_MultimediaCategoryElement.deleteVariousElementMultimediaCategoriesByCategory(multcat_ids, db);
    }

    /**
     * Check if exist same multimedia category
     * @param multimedia_cat_id
     * @param db
     * @return
     */
    public static boolean existeMultimediaCategory(int multimedia_cat_id, SQLiteDatabase db){

        // The id is concatenated into the SQL, and mc_visible is not checked, so hidden categories
        // also count as existing.
        String USERS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = " + multimedia_cat_id,
                        TABLE_MULTIMEDIA_CATEGORIES,
                        KEY_MULTIMEDIA_CATEGORIES_ID);

        Cursor cursor = db.rawQuery(USERS_SELECT_QUERY, null);

        // Read before close, because the count is not available from a closed cursor.
        int cont = cursor.getCount();

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }

        return cont > 0;
    }

    /**
     * Get All Multimedia Categories Available
     * @param db
     * @return
     */
    public static ArrayList<MultimediaCategories> getMultimediaCategories(SQLiteDatabase db) {


        ArrayList<MultimediaCategories> multimedias_cats = new ArrayList<MultimediaCategories>();

        // Visible categories only, sorted by mc_title so the list comes back in title order.
        String TAGS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s",
                        TABLE_MULTIMEDIA_CATEGORIES,
                        KEY_MULTIMEDIA_CATEGORIES_VISIBLE,
                        KEY_MULTIMEDIA_CATEGORIES_TITLE);

        Cursor cursor = db.rawQuery(TAGS_SELECT_QUERY, null);
        try {
            // An empty result skips the loop and returns an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_VISIBLE));
                    String urlImage = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE));

                    MultimediaCategories Tab = new MultimediaCategories(id, title, description, visible, urlImage);

                    multimedias_cats.add(Tab);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure mid-read keeps the categories already added, so the caller may get a
            // partial list.
            Log.e("getMultimediaCategories", "Error getMultimediaCategories");
            e.printStackTrace();
        } finally {

            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }

        }

        return multimedias_cats;
    }

    /**
     * Get Multimedia Category by Category ID
     * @param multcat_id
     * @param db
     * @return
     */
    public static MultimediaCategories getMultimediaCategoryById(int multcat_id, SQLiteDatabase db) {
        // Stays null when no visible category has this id.
        MultimediaCategories multimedias_cats = null;

        // Example: multcat_id 4 gives SELECT * FROM MultimediaCategories WHERE mc_visible = 1 AND
        // mc_id = 4.
        String TAGS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = 1 AND %s = %s",
                        TABLE_MULTIMEDIA_CATEGORIES,
                        KEY_MULTIMEDIA_CATEGORIES_VISIBLE,
                        KEY_MULTIMEDIA_CATEGORIES_ID,
                        multcat_id);

        Cursor cursor = db.rawQuery(TAGS_SELECT_QUERY, null);
        try {
            // Only the first row is used; mc_id is the primary key, so at most one row matches.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_TITLE));
                String description = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_VISIBLE));
                String urlImage = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE));

                multimedias_cats = new MultimediaCategories(id, title, description, visible, urlImage);
            }
        } catch (Exception e) {
            Log.e("getMultCategoryById", "Error getMultimediaCategoryById");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return multimedias_cats;
    }

    /**
     * Get Multimedia Category by Element ID
     * @param emc_id
     * @param db
     * @return
     */
    public static ArrayList<MultimediaCategories> getMultimediaCategoriesByIdElement(String emc_id, SQLiteDatabase db) {
        ArrayList<MultimediaCategories> multimediasCats = new ArrayList<MultimediaCategories>();

        // Joins visible categories to link rows for the element bound through the ? placeholder; a
        // category linked several times can come back once per link row.
        String TAGS_SELECT_QUERY =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = ? AND %s = 1",
                        TABLE_MULTIMEDIA_CATEGORIES,
                        "ElementMultimediaCategories",
                        "emc_multimedia_id", KEY_MULTIMEDIA_CATEGORIES_ID,
                        "emc_element_id",
                        KEY_MULTIMEDIA_CATEGORIES_VISIBLE);

        // emc_id + "" sends the text "null" when the element id is null.
        Cursor cursor = db.rawQuery(TAGS_SELECT_QUERY, new String[]{emc_id + ""});
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_DESCRIPTION));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_VISIBLE));
                    String urlImage = cursor.getString(cursor.getColumnIndex(KEY_MULTIMEDIA_CATEGORIES_URL_IMAGE));

                    // Only keeps categories that have multimedia for this element
                    int cont_multimedia = DB_Multimedia.getMultimediasByCategoryAndElement(id, emc_id, db).size();
                    // For each joined category, a second query runs through
                    // DB_Multimedia.getMultimediasByCategoryAndElement, and the category is kept
                    // only if it returns at least one visible multimedia, so categories with no
                    // visible media for this element are dropped.
                    if(cont_multimedia > 0){
                        MultimediaCategories Tab = new MultimediaCategories(id, title, description, visible, urlImage);

                        multimediasCats.add(Tab);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // If the nested query throws, reading stops and the categories kept so far are
            // returned.
            Log.e("getMultCatByIdElement", "Error getMultimediaCategoriesByIdElement");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return multimediasCats;
    }

}
