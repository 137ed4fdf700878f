/*
 * Stores intro screens in a SQLite table and reads back the ones that can currently be shown.
 * Every helper is static and works on a SQLiteDatabase owned by the caller, and createTableIntro
 * must have run before the others. Every method except createTableIntro returns early, or returns
 * false or an empty list, when db is null. Each write runs in its own transaction and logs and
 * swallows exceptions, so a failed write is rolled back without the caller being told.
 * addScreensIntro acts as an upsert keyed by intro_id, and getScreensIntro and hasScreensIntro
 * share one filter.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.intro.models.ScreenIntro;

import java.util.ArrayList;

public class DB_ScreensIntro {

    /**
     * Table name used by the DDL and by every query; the column keys below serve both as CREATE
     * TABLE columns and as ContentValues keys, so renaming one only affects tables created after
     * the change, and queries against existing tables would then fail.
     */
    public static final String TABLE_INTRO = "ScreensIntro";

    public static final String KEY_INTRO_ID = "intro_id";
    public static final String KEY_INTRO_TITLE = "intro_title";
    public static final String KEY_INTRO_TEXT = "intro_text";
    public static final String KEY_INTRO_URL_IMAGE = "intro_url_image";
    public static final String KEY_INTRO_LIST_ORDER = "intro_list_order";
    public static final String KEY_INTRO_VISIBLE = "intro_visible";
    /**
     * getScreensIntro compares this column to DATETIME('now') as text, so stored values must use
     * the same 'YYYY-MM-DD HH:MM:SS' UTC form for the comparison to order correctly.
     */
    public static final String KEY_INTRO_FINISH_DATE = "intro_finish_date";

    /**
     * Plain CREATE TABLE with no IF NOT EXISTS, so calling it on a database that already has the
     * table throws; it has no null check on db.
     */
    public static void createTableIntro(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_INTRO + "(" + KEY_INTRO_ID + " VARCHAR PRIMARY KEY, "
                + KEY_INTRO_TITLE + " VARCHAR, "
                + KEY_INTRO_TEXT + " VARCHAR, "
                + KEY_INTRO_URL_IMAGE + " VARCHAR, "
                + KEY_INTRO_LIST_ORDER + " INTEGER, "
                + KEY_INTRO_VISIBLE + " INTEGER, "
                + KEY_INTRO_FINISH_DATE + " DATETIME" +" )");
    }

    public static void addScreenIntro(ScreenIntro screenIntro, SQLiteDatabase db) {
        if(db!=null){
            // The insert is committed only if setTransactionSuccessful is reached; any exception
            // skips it, so endTransaction in finally rolls the insert back.
            db.beginTransaction();

            try {
                ContentValues newValuesIntro = new ContentValues();
                newValuesIntro.put(KEY_INTRO_ID, screenIntro.id);
                newValuesIntro.put(KEY_INTRO_TITLE, screenIntro.title);
                newValuesIntro.put(KEY_INTRO_TEXT, screenIntro.text);
                newValuesIntro.put(KEY_INTRO_URL_IMAGE, screenIntro.url_image);
                newValuesIntro.put(KEY_INTRO_LIST_ORDER, screenIntro.list_order);
                newValuesIntro.put(KEY_INTRO_VISIBLE, screenIntro.visible);
                newValuesIntro.put(KEY_INTRO_FINISH_DATE, screenIntro.finish_date);

                // Insert values
                db.insertOrThrow(TABLE_INTRO, null, newValuesIntro);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                // insertOrThrow throws when intro_id already exists, so a duplicate ends here: the
                // existing row is left as it was and the caller gets no signal.
                Log.d("Error intro", "Error while trying to add screen intro to database");
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Upserts a whole batch in one transaction: each screen is inserted, and if that insert throws
     * (for example because the intro_id is already present) the row with that id is updated
     * instead.
     */
    public static void addScreensIntro(ArrayList<ScreenIntro> screensIntro, SQLiteDatabase db) {
        if(db!=null){
            db.beginTransaction();

            try {
                // One ContentValues is reused for every item, which works because all seven keys
                // are put on each pass, so no value from the previous screen survives, not even a
                // null one.
                ContentValues newValuesIntro = new ContentValues();
                for (ScreenIntro screenIntro: screensIntro) {
                    newValuesIntro.put(KEY_INTRO_ID, screenIntro.id);
                    newValuesIntro.put(KEY_INTRO_TITLE, screenIntro.title);
                    newValuesIntro.put(KEY_INTRO_TEXT, screenIntro.text);
                    newValuesIntro.put(KEY_INTRO_URL_IMAGE, screenIntro.url_image);
                    newValuesIntro.put(KEY_INTRO_LIST_ORDER, screenIntro.list_order);
                    newValuesIntro.put(KEY_INTRO_VISIBLE, screenIntro.visible);
                    newValuesIntro.put(KEY_INTRO_FINISH_DATE, screenIntro.finish_date);

                    // The inner try keeps a per-row insert failure from reaching the outer catch,
                    // which would roll back the whole batch.
                    try {
                        // Insert values
                        long success = db.insertOrThrow(TABLE_INTRO, null, newValuesIntro);

                        // If the screen intro was not inserted, update the existing row
                        if(success == -1 ){
                            db.update(TABLE_INTRO, newValuesIntro, KEY_INTRO_ID+" = ? ", new String[]{screenIntro.id});
                        }
                    }catch (SQLException e){
                        e.printStackTrace();
                        // Fallback update keyed by intro_id; if this update itself throws, the
                        // outer catch runs and every row of the batch is rolled back.
                        db.update(TABLE_INTRO, newValuesIntro, KEY_INTRO_ID+" = ? ", new String[]{screenIntro.id});
                    }
                }

                // Reached only when every row was inserted or updated without an uncaught
                // exception; an empty list commits an empty transaction.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.d("Error addScreensIntro", "Error while trying to add all screens intro to database");
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Overwrites every column of the row whose intro_id matches, rewriting the id with the same
     * value; if no row matches, update changes nothing and raises no error.
     */
    public static void updateScreenIntro(ScreenIntro screenIntro, SQLiteDatabase db) {
        if(db!=null){
            db.beginTransaction();

            try {
                String intro_id = screenIntro.id;
                ContentValues newValuesIntro = new ContentValues();
                newValuesIntro.put(KEY_INTRO_ID, screenIntro.id);
                newValuesIntro.put(KEY_INTRO_TITLE, screenIntro.title);
                newValuesIntro.put(KEY_INTRO_TEXT, screenIntro.text);
                newValuesIntro.put(KEY_INTRO_URL_IMAGE, screenIntro.url_image);
                newValuesIntro.put(KEY_INTRO_LIST_ORDER, screenIntro.list_order);
                newValuesIntro.put(KEY_INTRO_VISIBLE, screenIntro.visible);
                newValuesIntro.put(KEY_INTRO_FINISH_DATE, screenIntro.finish_date);

                // Update intro
                db.update(TABLE_INTRO, newValuesIntro, KEY_INTRO_ID + " = ?", new String[]{intro_id});

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error intro", "Error while trying to add screen intro to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteScreenIntro(String intro_id, SQLiteDatabase db) {
        if(db!=null){
            db.beginTransaction();
            try {
                // Delete intro
                db.delete(TABLE_INTRO, KEY_INTRO_ID+" = ? ", new String[]{intro_id});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error intro", "Error while trying to delete intro to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteVariousScreenIntro(String intro_ids, SQLiteDatabase db) {
        if(db!=null){
            db.beginTransaction();
            // A null intro_ids throws in split, which the catch absorbs, so nothing is deleted.
            try {
                // Delete intro
                String[] ids = intro_ids.split(",");
                // Builds one bound placeholder per id so a single DELETE removes them all, e.g.
                // "a, b ,c" gives ids [a, b, c] and the clause intro_id IN (?,?,?).
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    // Trimming is needed because ids are compared exactly; without it " b" would
                    // not match b.
                    ids[i] = ids[i].trim();
                    // The placeholder count must equal ids.length, since delete binds the array
                    // one value per ? marker.
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                db.delete(TABLE_INTRO, KEY_INTRO_ID+" IN ("+placeholders+") ", ids);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error intro", "Error while trying to delete intro to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * True when at least one row has this intro_id; false also when db is null.
     */
    public static boolean existeScreenIntro(String intro_id, SQLiteDatabase db) {
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_INTRO, KEY_INTRO_ID);
        if(db!=null){
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(intro_id)});
            // The count is read before the cursor is closed, since a closed cursor can no longer
            // be queried.
            int resultCount = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(resultCount>0){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    public static ArrayList<ScreenIntro> getScreensIntro(SQLiteDatabase db) {
        ArrayList<ScreenIntro> screensIntro = new ArrayList<>();

        // Keeps only rows with visible = 1 whose finish date is at or after the current UTC time,
        // sorted by list_order ascending; a row with a NULL finish date fails the comparison and
        // is never returned.
        String SCREENS_INTRO_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = 1 AND %s >= DATETIME('now') ORDER BY %s",
                        TABLE_INTRO, KEY_INTRO_VISIBLE, KEY_INTRO_FINISH_DATE, KEY_INTRO_LIST_ORDER);

        if(db!=null){
            Cursor cursor = db.rawQuery(SCREENS_INTRO_SELECT_QUERY, null);
            try {
                // moveToFirst returns false on an empty result, so the do-while body runs only
                // when there is at least one row.
                if (cursor.moveToFirst()) {
                    do {
                        String intro_id = cursor.getString(cursor.getColumnIndex(KEY_INTRO_ID));
                        String title = cursor.getString(cursor.getColumnIndex(KEY_INTRO_TITLE));
                        String text = cursor.getString(cursor.getColumnIndex(KEY_INTRO_TEXT));
                        String url_image = cursor.getString(cursor.getColumnIndex(KEY_INTRO_URL_IMAGE));
                        int list_order = cursor.getInt(cursor.getColumnIndex(KEY_INTRO_LIST_ORDER));
                        int visible = cursor.getInt(cursor.getColumnIndex(KEY_INTRO_VISIBLE));
                        String finish_date = cursor.getString(cursor.getColumnIndex(KEY_INTRO_FINISH_DATE));
                        screensIntro.add(new ScreenIntro(intro_id, title, text, url_image, list_order, visible, finish_date));
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error SQL_INTRO", "Error getScreensIntro");
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return screensIntro;
    }

    /**
     * Uses the same filter as getScreensIntro, so it returns true exactly when that query finds at
     * least one row; the ORDER BY has no effect on the count.
     */
    public static boolean hasScreensIntro(SQLiteDatabase db) {
        String SCREENS_INTRO_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = 1 AND %s >= DATETIME('now') ORDER BY %s",
                        TABLE_INTRO, KEY_INTRO_VISIBLE, KEY_INTRO_FINISH_DATE, KEY_INTRO_LIST_ORDER);
        if(db!=null){
            Cursor cursor = db.rawQuery(SCREENS_INTRO_SELECT_QUERY, null);
            int resultCount = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(resultCount>0){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

}
