/*
 * Stores notices in one SQLite table through static helpers that take the caller's open
 * SQLiteDatabase and keep no state of their own. Each write (add, bulk add, update, delete,
 * mark-read) runs in its own transaction that commits only after setTransactionSuccessful, so a
 * caught exception is logged and that call is rolled back. The existence checks, the grouped list
 * and the unread count keep only rows with notice_visible = 1 whose notice_finish_at is later than
 * SQLite's current time; the by-parent list checks visibility only. getNotices collapses each
 * parent group into one row, getNoticesByParentId lists the members of one group, and
 * updateNoticesNoLeidos marks a group read for the unread count.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.notices.models.Notice;

import java.util.ArrayList;

public class DB_Notice {
//  region TABLE AND KEYS
    public static final String TABLE_NOTICES = "Notices";

    /**
     * Column names shared by the CREATE statement, every ContentValues and every cursor lookup, so
     * one constant keeps all three in step; a table already created keeps the column names it was
     * built with.
     */
    public static final String KEY_NOTICE_ID = "notice_id";
    public static final String KEY_NOTICE_TITLE = "notice_title";
    public static final String KEY_NOTICE_TEXT = "notice_text";
    /**
     * Start and finish are DATETIME columns, but the queries compare and sort them as text against
     * DATETIME('now').
     */
    public static final String KEY_NOTICE_START_AT= "notice_start_at";
    public static final String KEY_NOTICE_FINISH_AT= "notice_finish_at";
    public static final String KEY_NOTICE_ADDRESS= "notice_address";
    public static final String KEY_NOTICE_LAT= "notice_lat";
    public static final String KEY_NOTICE_LNG= "notice_lng";
    public static final String KEY_NOTICE_URL_FILE= "notice_url_file";
    public static final String KEY_NOTICE_URL_IMAGE= "notice_url_image";
    public static final String KEY_NOTICE_SOURCE= "notice_source";
    public static final String KEY_NOTICE_LINK = "notice_link";
    public static final String KEY_NOTICE_PARENT= "notice_parent";
    public static final String KEY_NOTICE_STATE= "notice_state";
    /**
     * 0 or null counts as unread in getNumNoticesNoReaded; updateNoticesNoLeidos sets it to 1.
     */
    public static final String KEY_NOTICE_IS_READED= "notice_is_readed";
    /**
     * Every read query requires exactly 1 here, so any other value hides the notice.
     */
    public static final String KEY_NOTICE_VISIBLE= "notice_visible";
//  endregion TABLE AND KEYS

    public static void createTableNotices(SQLiteDatabase db) {
        // Plain CREATE TABLE makes execSQL throw if the table already exists, so this runs once
        // per fresh database; the VARCHAR primary key rejects a second row with the same id, which
        // the insert paths depend on.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NOTICES + "("
                + KEY_NOTICE_ID + " VARCHAR PRIMARY KEY, "
                + KEY_NOTICE_TITLE + " VARCHAR, "
                + KEY_NOTICE_TEXT + " VARCHAR, "
                + KEY_NOTICE_START_AT + " DATETIME, "
                + KEY_NOTICE_FINISH_AT + " DATETIME, "
                + KEY_NOTICE_ADDRESS + " VARCHAR, "
                + KEY_NOTICE_LAT + " VARCHAR, "
                + KEY_NOTICE_LNG + " VARCHAR, "
                + KEY_NOTICE_URL_FILE + " VARCHAR, "
                + KEY_NOTICE_URL_IMAGE + " VARCHAR, "
                + KEY_NOTICE_SOURCE + " VARCHAR, "
                + KEY_NOTICE_LINK + " VARCHAR, "
                + KEY_NOTICE_PARENT + " VARCHAR, "
                + KEY_NOTICE_STATE + " INTEGER, "
                + KEY_NOTICE_IS_READED + " INTEGER DEFAULT 0, "
                + KEY_NOTICE_VISIBLE + " INTEGER"
                + ")";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Inserts one notice with its read flag forced to 0. A duplicate id makes insertOrThrow throw;
     * the catch logs it and the transaction ends unmarked, so the stored row stays as it was and
     * the new values are dropped.
     */
    public static void addNotice(Notice e, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTICE_ID, e.id);
            values.put(KEY_NOTICE_TITLE, e.title);
            values.put(KEY_NOTICE_TEXT, e.text);
            values.put(KEY_NOTICE_START_AT, e.start_at);
            values.put(KEY_NOTICE_FINISH_AT, e.finish_at);
            values.put(KEY_NOTICE_ADDRESS, e.address);
            values.put(KEY_NOTICE_LAT, e.latitude);
            values.put(KEY_NOTICE_LNG, e.longitude);
            values.put(KEY_NOTICE_URL_FILE, e.url_file);
            values.put(KEY_NOTICE_URL_IMAGE, e.url_image);
            values.put(KEY_NOTICE_SOURCE, e.source);
            values.put(KEY_NOTICE_LINK, e.link);
            values.put(KEY_NOTICE_PARENT, e.notice_parent_id);
            values.put(KEY_NOTICE_IS_READED, 0);
            values.put(KEY_NOTICE_STATE, e.state);
            values.put(KEY_NOTICE_VISIBLE, e.visible);
            db.insertOrThrow(TABLE_NOTICES, null, values);
            // Reached only when the insert did not throw; without this call endTransaction rolls
            // the insert back.
            db.setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("Error Notices", "Error while trying to add notices to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts a batch in a single transaction: each notice is tried as an insert and, when its id
     * is already stored, the same values overwrite that row by id, which also resets
     * notice_is_readed to 0. For ids A (new) and B (stored), A is inserted and B is rewritten and
     * becomes unread again.
     */
    public static void addNotices(ArrayList<Notice> noticeList, SQLiteDatabase db) {
        //Create contentValues to add ArrayList to DB
        db.beginTransaction();
        try {
            // One ContentValues is reused across the loop; every pass puts the same sixteen keys,
            // so each row is written only with the current notice's values.
            ContentValues values = new ContentValues();
            for (Notice e : noticeList) {
                values.put(KEY_NOTICE_ID, e.id);
                values.put(KEY_NOTICE_TITLE, e.title);
                values.put(KEY_NOTICE_TEXT, e.text);
                values.put(KEY_NOTICE_START_AT, e.start_at);
                values.put(KEY_NOTICE_FINISH_AT, e.finish_at);
                values.put(KEY_NOTICE_ADDRESS, e.address);
                values.put(KEY_NOTICE_LAT, e.latitude);
                values.put(KEY_NOTICE_LNG, e.longitude);
                values.put(KEY_NOTICE_URL_FILE, e.url_file);
                values.put(KEY_NOTICE_URL_IMAGE, e.url_image);
                values.put(KEY_NOTICE_SOURCE, e.source);
                values.put(KEY_NOTICE_LINK, e.link);
                values.put(KEY_NOTICE_PARENT, e.notice_parent_id);
                values.put(KEY_NOTICE_IS_READED, 0);
                values.put(KEY_NOTICE_STATE, e.state);
                values.put(KEY_NOTICE_VISIBLE, e.visible);
                try {
                    if (db.insertOrThrow(TABLE_NOTICES, null, values) == -1) {
                        db.update(TABLE_NOTICES, values, KEY_NOTICE_ID + " = ? ", new String[]{e.id});
                    }
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    db.update(TABLE_NOTICES, values, KEY_NOTICE_ID + " = ? ", new String[]{e.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error Notices", "Error while trying to add notices to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row with e.id except notice_is_readed, so the read state
     * survives an update. If no row has that id, update changes nothing and raises no error.
     */
    public static void updateNotice(Notice e, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTICE_ID, e.id);
            values.put(KEY_NOTICE_TITLE, e.title);
            values.put(KEY_NOTICE_TEXT, e.text);
            values.put(KEY_NOTICE_START_AT, e.start_at);
            values.put(KEY_NOTICE_FINISH_AT, e.finish_at);
            values.put(KEY_NOTICE_ADDRESS, e.address);
            values.put(KEY_NOTICE_LAT, e.latitude);
            values.put(KEY_NOTICE_LNG, e.longitude);
            values.put(KEY_NOTICE_URL_FILE, e.url_file);
            values.put(KEY_NOTICE_URL_IMAGE, e.url_image);
            values.put(KEY_NOTICE_SOURCE, e.source);
            values.put(KEY_NOTICE_LINK, e.link);
            values.put(KEY_NOTICE_PARENT, e.notice_parent_id);
            values.put(KEY_NOTICE_STATE, e.state);
            values.put(KEY_NOTICE_VISIBLE, e.visible);
            db.update(TABLE_NOTICES, values, KEY_NOTICE_ID + " = ?", new String[]{e.id});
            db.setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Error Notices", "Error while trying to update notice to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the row whose id equals e; an id that is not stored deletes nothing.
     */
    public static void deleteNotice(String e, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_NOTICES, KEY_NOTICE_ID + " = ?", new String[]{e});
            db.setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Error Notices", "Error while trying to notice like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every notice whose id appears in a comma-separated string, binding each id as its
     * own argument. For "12, 34 ,56" the ids become 12, 34 and 56 and the clause is notice_id IN
     * (?,?,?).
     */
    public static void deleteVariousNotice(String noticeIds, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] ids = noticeIds.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                // Splitting on a bare comma leaves the surrounding spaces, which would not match
                // stored ids, so each piece is trimmed in place before binding.
                ids[i] = ids[i].trim();
                // One placeholder per id, comma-separated, so the count always equals ids.length.
                placeholders.append(i == 0 ? "?" : ",?");
            }
            db.delete(TABLE_NOTICES, KEY_NOTICE_ID + " IN (" + placeholders + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Error Notices", "Error while trying to notice like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True only when a row with this id is visible and its finish time is still in the future; a
     * stored but hidden or expired notice counts as absent.
     */
    public static boolean existeNotice(String notice_id, SQLiteDatabase db) {
        // DATETIME('now') yields UTC text such as 2030-01-01 10:00:00 and > compares strings, so
        // finish_at must be stored in that layout and zone for expiry to hold.
        String QUERY_SEARCH_NOTICE = "SELECT * FROM %s WHERE %s = 1 AND %s > DATETIME('now') AND  %s = ?";
        String query = String.format(QUERY_SEARCH_NOTICE, TABLE_NOTICES, KEY_NOTICE_VISIBLE, KEY_NOTICE_FINISH_AT, KEY_NOTICE_ID);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(notice_id)});
        boolean existeNotice = false;
        int count = cursor.getCount();
        // The count is read first so the cursor can be closed before returning.
        if (cursor != null && !cursor.isClosed()) cursor.close();
        if (count > 0) existeNotice = true;
        return existeNotice;
    }

    /**
     * Applies the same three conditions as existeNotice with the id test written first, so both
     * give the same answer for the same id.
     */
    public static boolean existeNoticeNotification(String notice_id, SQLiteDatabase db) {
        String QUERY_SEARCH_NOTICE = "SELECT * FROM %s WHERE %s = ? AND %s = 1 AND %s > DATETIME('now') ";
        String query = String.format(QUERY_SEARCH_NOTICE, TABLE_NOTICES, KEY_NOTICE_ID, KEY_NOTICE_VISIBLE, KEY_NOTICE_FINISH_AT);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(notice_id)});
        boolean existeNotice = false;
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        if (count > 0) existeNotice = true;
        return existeNotice;
    }

    /**
     * Returns one notice per parent value among visible, unexpired rows, oldest start first. With
     * max(notice_start_at) in the select, SQLite takes the other columns from the row holding that
     * maximum, so each entry is the newest member of its group: parent P with children starting at
     * 10:00 and 12:00 yields the 12:00 row. Rows with a null parent all fall into one group.
     */
    public static ArrayList<Notice> getNotices(SQLiteDatabase db) {
        ArrayList<Notice> listNotices = new ArrayList<>();
        //Obtenemos los notices visibles y no caducados, agrupados por notice padre.
        String QUERY_GET_NOTICES = "SELECT distinct %s, max(%s) notice_start_at, %s, %s,%s,%s,%s,%s,%s, %s, %s, %s, %s, %s, %s FROM %s WHERE %s = 1 AND %s > DATETIME('now') GROUP BY %s ORDER BY %s ASC";
        // The max column is aliased back to notice_start_at so the getColumnIndex lookup below
        // finds it under the usual key; the arguments must match the %s slots one for one, table
        // and filter columns included.
        String query = String.format(QUERY_GET_NOTICES,
                DB_Notice.KEY_NOTICE_PARENT, DB_Notice.KEY_NOTICE_START_AT,
                DB_Notice.KEY_NOTICE_ID, DB_Notice.KEY_NOTICE_TITLE, DB_Notice.KEY_NOTICE_TEXT,
                DB_Notice.KEY_NOTICE_FINISH_AT, DB_Notice.KEY_NOTICE_ADDRESS,
                DB_Notice.KEY_NOTICE_LAT, DB_Notice.KEY_NOTICE_LNG, DB_Notice.KEY_NOTICE_URL_FILE, DB_Notice.KEY_NOTICE_SOURCE,
                DB_Notice.KEY_NOTICE_LINK, DB_Notice.KEY_NOTICE_STATE, DB_Notice.KEY_NOTICE_URL_IMAGE,
                DB_Notice.KEY_NOTICE_VISIBLE, DB_Notice.TABLE_NOTICES, DB_Notice.KEY_NOTICE_VISIBLE,
                DB_Notice.KEY_NOTICE_FINISH_AT, DB_Notice.KEY_NOTICE_PARENT, DB_Notice.KEY_NOTICE_START_AT);

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_ID));
                    String title = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_TITLE));
                    String content = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_TEXT));
                    String start_at = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_FINISH_AT));
                    String address = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_LAT));
                    String longitude = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_LNG));
                    String url_file = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_URL_FILE));
                    String url_image = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_URL_IMAGE));
                    String source = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_SOURCE));
                    String link = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_LINK));
                    String noticeParent = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_PARENT));
                    int state = cursor.getInt(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_STATE));
                    int visible = cursor.getInt(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_VISIBLE));
                    // The Notice constructor takes parent and state right after id, not in column
                    // order; the read flag is not loaded.
                    Notice record = new Notice(id, noticeParent, state, title, content, address,
                            source, url_image, url_file, start_at, finish_at, latitude, longitude, visible, link);
                    listNotices.add(record);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On a failure midway the notices already read are kept and returned; the finally
            // block still closes the cursor.
            Log.e("Error notices", "Error getNotices");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listNotices;
    }

    /**
     * Matches rows whose parent equals the given id. There is no expiry filter,
     * so expired children are included, newest start first.
     */
    public static ArrayList<Notice> getNoticesByParentId(String id, SQLiteDatabase db) {
        // Pairs with getNotices: passing the parent value of one of its entries lists every
        // visible member of that group.
        ArrayList<Notice> listNotices = new ArrayList<>();
        //Obtenemos los notices visibles cuyo notice padre es el indicado, del más reciente al más antiguo.
        String QUERY_GET_NOTICES = "SELECT * FROM %s WHERE %s = ? AND %s = 1 ORDER BY %s DESC";
        String query = String.format(QUERY_GET_NOTICES,
                DB_Notice.TABLE_NOTICES,
                DB_Notice.KEY_NOTICE_PARENT,
                DB_Notice.KEY_NOTICE_VISIBLE,
                DB_Notice.KEY_NOTICE_START_AT);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String notice_id = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_ID));
                    String title = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_TITLE));
                    String content = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_TEXT));
                    String start_at = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_FINISH_AT));
                    String address = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_LAT));
                    String longitude = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_LNG));
                    String url_file = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_URL_FILE));
                    String url_image = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_URL_IMAGE));
                    String source = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_SOURCE));
                    String link = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_LINK));
                    String noticeParent = cursor.getString(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_PARENT));
                    int state = cursor.getInt(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_STATE));
                    int visible = cursor.getInt(cursor.getColumnIndex(DB_Notice.KEY_NOTICE_VISIBLE));
                    // Maps each row exactly as getNotices does, so the two lists hold the same
                    // kind of Notice.
                    Notice record = new Notice(notice_id, noticeParent, state, title, content, address,
                            source, url_image, url_file, start_at, finish_at, latitude, longitude, visible, link);
                    listNotices.add(record);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error notices", "Error getNotices");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listNotices;
    }

    /**
     * Counts single unread, visible, unexpired rows, not parent groups, so a group of three unread
     * notices adds 3 even though getNotices shows it once.
     */
    public static int getNumNoticesNoReaded(SQLiteDatabase db) {
        String SELECT_NOTICES_NO_LEIDOS = "SELECT * FROM %s WHERE (%s = 0 OR %s IS NULL) AND %s > DATETIME('now') AND %s = 1";
        String query = String.format(SELECT_NOTICES_NO_LEIDOS,
                TABLE_NOTICES, KEY_NOTICE_IS_READED, KEY_NOTICE_IS_READED, KEY_NOTICE_FINISH_AT, KEY_NOTICE_VISIBLE);
        Cursor cursor = db.rawQuery(query, null);
        int numNoticesSinLeer = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return numNoticesSinLeer;
    }

    /**
     * Marks read both the row with this id and every row whose parent is this id; passing "A"
     * flags row A and all of A's children, the whole group behind one getNotices entry.
     */
    public static void updateNoticesNoLeidos(String noticeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTICE_IS_READED, 1);
            db.update(TABLE_NOTICES, values, KEY_NOTICE_ID + " = ? OR " + KEY_NOTICE_PARENT + " = ?", new String[]{noticeId, noticeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error notices", "Error while trying to update notice to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the read flag only on rows whose id is null; rows that have an id are left as they are.
     */
    public static void updateNoticesNoLeidos(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTICE_IS_READED, 1);
            db.update(TABLE_NOTICES, values, KEY_NOTICE_ID + " IS NULL", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error notices", "Error while trying to update notice to database");
        } finally {
            db.endTransaction();
        }
    }
}
