/*
 * Persists news items in a SQLite table keyed by a text id and reads them back as New objects. The
 * writers insert one item, upsert a list, update an item, or delete by one or several ids, each in
 * its own transaction that is logged and rolled back when an exception reaches its outer catch.
 * The readers format only table and column names into the SQL and bind caller values as ?
 * arguments. The list readers return only visible rows, newest date first, and three of them cap
 * the count with the 'newsLimit' value read from the Settings table; one also filters through the
 * Favorites table. The highlight id column is written only by addNew and by addNews with highlight
 * true, and read back only by getNewsByHighlightId.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.news.models.New;

import java.util.ArrayList;
import java.util.Collections;

public class DB_New {

    public static final String KEY_NEWS_ID = "id_new";
    /**
     * The stored column name is this constant's own text, unlike the other columns, which carry a
     * _new suffix.
     */
    public static final String KEY_NEWS_HIGHLIGHT_ID = "KEY_NEWS_HIGHLIGHT_ID";
    public static final String KEY_NEWS_TEXT = "text_new";
    public static final String KEY_NEWS_TITLE = "title_new";
    public static final String KEY_NEWS_URL_IMAGE = "url_image_new";
    public static final String KEY_NEWS_LINK = "link_new";
    /**
     * Holds whatever string the New carries; the DESC sorts below compare these stored values, so
     * items come out in time order only when dates are stored in a sortable form such as ISO-8601.
     */
    public static final String KEY_NEWS_DATE = "date_new";
    public static final String KEY_NEWS_LATITUDE = "latitude_new";
    public static final String KEY_NEWS_LONGITUDE = "longitude_new";
    /**
     * 1 marks an item as shown; every reader except existeNew filters on visible = 1.
     */
    public static final String KEY_NEWS_VISIBLE = "visible_new";

    public static final String TABLE_NEWS = "News";

    /**
     * CREATE TABLE without IF NOT EXISTS, so it throws if News already exists. id_new is the only
     * key, so no two rows can share an id.
     */
    public static void createTableNews(SQLiteDatabase sqLiteDatabase) {
        String createTable = "CREATE TABLE "
                + TABLE_NEWS
                + "("
                + KEY_NEWS_ID + " VARCHAR PRIMARY KEY, "
                + KEY_NEWS_TITLE + " VARCHAR, "
                + KEY_NEWS_TEXT + " TEXT, "
                + KEY_NEWS_URL_IMAGE + " VARCHAR, "
                + KEY_NEWS_LINK + " VARCHAR, "
                + KEY_NEWS_DATE + " DATETIME, "
                + KEY_NEWS_LATITUDE + " VARCHAR, "
                + KEY_NEWS_LONGITUDE + " VARCHAR, "
                + KEY_NEWS_VISIBLE + " INTEGER, "
                + KEY_NEWS_HIGHLIGHT_ID + " VARCHAR"
                + ")";
        sqLiteDatabase.execSQL(createTable);
    }

    /**
     * Inserts one item with every column, the highlight id included. A duplicate id makes
     * insertOrThrow throw; the catch logs it, the commit is skipped, and the existing row stays as
     * it was.
     */
    public static void addNew(New ourNew, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NEWS_ID, ourNew.id);
            values.put(KEY_NEWS_TITLE, ourNew.title);
            values.put(KEY_NEWS_TEXT, ourNew.text);
            values.put(KEY_NEWS_URL_IMAGE, ourNew.url_image);
            values.put(KEY_NEWS_LINK, ourNew.link);
            values.put(KEY_NEWS_DATE, ourNew.date_new);
            values.put(KEY_NEWS_LATITUDE, ourNew.latitude);
            values.put(KEY_NEWS_LONGITUDE, ourNew.longitude);
            values.put(KEY_NEWS_VISIBLE, ourNew.visible);
            values.put(KEY_NEWS_HIGHLIGHT_ID, ourNew.highlight_id);
            sqLiteDatabase.insertOrThrow(TABLE_NEWS, null, values);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error New", "Error while trying to add new to database");
        }

        finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Delegates with highlight false, which leaves KEY_NEWS_HIGHLIGHT_ID out of the values: new
     * rows get NULL there, and existing rows keep the highlight id they already had.
     */
    public static void addNews(ArrayList<New> arrayList, SQLiteDatabase sqLiteDatabase) {
        addNews(arrayList, false, sqLiteDatabase);
    }

    /**
     * Upserts every item in one transaction. When highlight is true, each item's highlight_id is
     * written as well, so getNewsByHighlightId can later find these rows.
     */
    public static void addNews(ArrayList<New> arrayList, boolean highlight, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values;
            for (New ourNew : arrayList) {
                values = new ContentValues();
                values.put(KEY_NEWS_ID, ourNew.id);
                values.put(KEY_NEWS_TITLE, ourNew.title);
                values.put(KEY_NEWS_TEXT, ourNew.text);
                values.put(KEY_NEWS_URL_IMAGE, ourNew.url_image);
                values.put(KEY_NEWS_LINK, ourNew.link);
                values.put(KEY_NEWS_DATE, ourNew.date_new);
                values.put(KEY_NEWS_LATITUDE, ourNew.latitude);
                values.put(KEY_NEWS_LONGITUDE, ourNew.longitude);
                values.put(KEY_NEWS_VISIBLE, ourNew.visible);
                if (highlight) values.put(KEY_NEWS_HIGHLIGHT_ID, ourNew.highlight_id);
                // Insert, falling back to an update when the row already exists
                try {
                    if(sqLiteDatabase.insertOrThrow(TABLE_NEWS, null, values) == -1L) {
                        // Matches by id and writes the same set of columns as the insert, so with
                        // highlight false the stored highlight id is left untouched.
                        sqLiteDatabase
                                .update(
                                        TABLE_NEWS,
                                        values,
                                        KEY_NEWS_ID + " = ? ",
                                        new String[]{ourNew.id}
                                );
                    }
                } catch (SQLException e) {
                    // A duplicate id ends up here and becomes an update. An exception from this
                    // update reaches the outer catch, which skips setTransactionSuccessful and so
                    // rolls back the whole list, earlier rows included.
                    e.printStackTrace();
                    sqLiteDatabase
                            .update(
                                    TABLE_NEWS,
                                    values,
                                    KEY_NEWS_ID + " = ? ",
                                    new String[]{ourNew.id}
                            );
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error New", "Error while trying to add new to database");
        }

        finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Rewrites every column except the highlight id on the row with the same id. If no row has
     * that id, nothing changes and the call still commits.
     */
    public static void updateNew(New ourNew, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NEWS_ID, ourNew.id);
            values.put(KEY_NEWS_TITLE, ourNew.title);
            values.put(KEY_NEWS_TEXT, ourNew.text);
            values.put(KEY_NEWS_URL_IMAGE, ourNew.url_image);
            values.put(KEY_NEWS_LINK, ourNew.link);
            values.put(KEY_NEWS_DATE, ourNew.date_new);
            values.put(KEY_NEWS_LATITUDE, ourNew.latitude);
            values.put(KEY_NEWS_LONGITUDE, ourNew.longitude);
            values.put(KEY_NEWS_VISIBLE, ourNew.visible);
            sqLiteDatabase.update(
                    TABLE_NEWS,
                    values,
                    KEY_NEWS_ID + " = ?",
                    new String[]{ourNew.id}
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error news", "Error while trying to update new to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Deletes the single row with that id; a missing id is a no-op.
     */
    public static void deleteNew(String ourNewId, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(
                    TABLE_NEWS,
                    KEY_NEWS_ID + " = ?",
                    new String[]{ourNewId}
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error New", "Error while trying to New to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Takes the ids as one comma-separated string, trims each piece and binds it separately, e.g.
     * "a1, b2" gives ["a1","b2"] and id_new IN (?,?).
     */
    public static void deleteVariousNew(String ourNewIds, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            String[] ids = ourNewIds.split(",");
            for (int i = 0; i < ids.length; i++) ids[i] = ids[i].trim();
            // nCopies builds exactly ids.length placeholders, matching the argument array that
            // delete binds.
            sqLiteDatabase.delete(
                    TABLE_NEWS,
                    KEY_NEWS_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                    ids
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error New", "Error while trying to New to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * True when any row has this id, whether visible or not; the count is read before the cursor
     * is closed.
     */
    public static boolean existeNew(String ourNewId, SQLiteDatabase sqLiteDatabase) {
        String statement = "SELECT * FROM %s WHERE %s = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(
                String.format(
                        statement,
                        TABLE_NEWS,
                        KEY_NEWS_ID
                ),
                new String[]{"" + ourNewId}
        );
        int count = cursor.getCount();
        if (cursor != null && ! cursor.isClosed()){
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Like existeNew, but counts only visible rows, so an item that is stored but hidden yields
     * false.
     */
    public static boolean existeNewNotification(String ourNewId, SQLiteDatabase sqLiteDatabase) {
        String statement = "SELECT * FROM %s WHERE %s = ? AND %s = 1";
        Cursor cursor = sqLiteDatabase.rawQuery(
                String.format(
                        statement,
                        TABLE_NEWS,
                        KEY_NEWS_ID,
                        KEY_NEWS_VISIBLE
                ),
                new String[]{"" + ourNewId}
        );
        int count = cursor.getCount();
        if (cursor != null && ! cursor.isClosed()){
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Returns visible news, newest first, capped at the setting_value of the Settings row whose
     * setting_key is 'newsLimit'. The cap is a subquery inside the same statement, so it is read
     * fresh on every call.
     */
    public static ArrayList<New> getNews(SQLiteDatabase sqLiteDatabase) {
        ArrayList<New> arrayList = new ArrayList<New>();
        String query = "SELECT * FROM %s WHERE %s = 1 ORDER BY %s DESC LIMIT (SELECT %s FROM %s WHERE %s = 'newsLimit')";
        String selectQuery = String.format(
                query,
                TABLE_NEWS,
                KEY_NEWS_VISIBLE,
                KEY_NEWS_DATE,
                "setting_value",
                "Settings",
                "setting_key"
        );
        Log.e("news", selectQuery);

        // rawQuery sits outside the try, so an error while preparing the statement is thrown to
        // the caller instead of producing an empty list.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        try {
            // An exception while reading rows is caught after earlier rows were already added, so
            // the caller may receive a partial list; the finally closes the cursor on every path.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_NEWS_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TEXT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_NEWS_URL_IMAGE));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK));
                    String date_new = cursor.getString(cursor.getColumnIndex(KEY_NEWS_DATE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LONGITUDE));
                    // The highlight id is not read here; each item is built with the nine-argument
                    // New, which has no highlight id.
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_NEWS_VISIBLE));
                    New ourNew = new New(id, title, text, url_image, link, date_new, latitude, longitude, visible);
                    arrayList.add(ourNew);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error news", "Error getNews");
            e.printStackTrace();
        } finally {
            if (cursor != null && ! cursor.isClosed()){
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Same as getNews, but keeps only ids listed in Favorites.favorite_id with favorite_type
     * 'New'. The favorite filter is applied before LIMIT, so the newsLimit cap counts favorites
     * only.
     */
    public static ArrayList<New> getNewsFavorite(SQLiteDatabase sqLiteDatabase) {
        ArrayList<New> arrayList = new ArrayList<New>();

        String query = "SELECT * FROM %s WHERE %s = 1 AND %s IN (SELECT %s FROM %s WHERE %s = 'New') ORDER BY %s DESC LIMIT (SELECT %s FROM %s WHERE %s = 'newsLimit')";
        String selectQuery = String.format(
                query,
                TABLE_NEWS,
                KEY_NEWS_VISIBLE,
                KEY_NEWS_ID,
                "favorite_id",
                "Favorites",
                "favorite_type",
                KEY_NEWS_DATE,
                "setting_value",
                "Settings",
                "setting_key"
        );

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_NEWS_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TEXT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_NEWS_URL_IMAGE));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK));
                    String date_new = cursor.getString(cursor.getColumnIndex(KEY_NEWS_DATE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LONGITUDE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_NEWS_VISIBLE));
                    New ourNew = new New(id, title, text, url_image, link, date_new, latitude, longitude, visible);
                    arrayList.add(ourNew);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error news", "Error getNews");
            e.printStackTrace();
        } finally {
            if (cursor != null && ! cursor.isClosed()){
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Case-insensitive substring search over the title and text of visible news. A null or empty
     * title returns an empty list without running a query.
     */
    public static ArrayList<New> getNewsByTitle(String title, SQLiteDatabase sqLiteDatabase) {
        if(TextUtils.isEmpty(title)) return new ArrayList<New>();
        // Wrapping the term in % lets LIKE match anywhere, e.g. "park" becomes "%park%" and
        // matches "Central Park opens"; any % or _ inside the term also act as wildcards.
        title = '%' + title + '%';
        ArrayList<New> arrayList = new ArrayList<New>();
        // lower() on both sides of each LIKE folds case, and SQLite's built-in lower() folds only
        // ASCII letters. The same pattern is bound twice, once for each LIKE.
        String query = "SELECT * FROM %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) ORDER BY %s DESC LIMIT (SELECT %s FROM %s WHERE %s = 'newsLimit')";
        String selectQuery = String.format(
                query,
                TABLE_NEWS,
                KEY_NEWS_VISIBLE,
                KEY_NEWS_TITLE,
                KEY_NEWS_TEXT,
                KEY_NEWS_DATE,
                "setting_value",
                "Settings",
                "setting_key"
        );
        Log.e("news", selectQuery);

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{title, title});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_NEWS_ID));
                    String new_title = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TEXT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_NEWS_URL_IMAGE));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK));
                    String date_new = cursor.getString(cursor.getColumnIndex(KEY_NEWS_DATE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LONGITUDE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_NEWS_VISIBLE));
                    New ourNew = new New(id, new_title, text, url_image, link, date_new, latitude, longitude, visible);
                    arrayList.add(ourNew);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error news", "Error getNews");
            e.printStackTrace();
        } finally {
            if (cursor != null && ! cursor.isClosed()){
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Returns the visible item with this id, or null when none exists or it is hidden. The return
     * inside the try still runs the finally, so the cursor is closed either way; only the first
     * row is read, and the primary key allows no second.
     */
    public static New getNewById(String id, SQLiteDatabase sqLiteDatabase) {

        String statement = "SELECT * FROM %s WHERE %s = 1 AND %s = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(
                String.format(
                        statement,
                        TABLE_NEWS,
                        KEY_NEWS_VISIBLE,
                        KEY_NEWS_ID
                ),
                new String[]{"" + id}
        );
        try {
            if (cursor.moveToFirst()) {
                    String id_new = cursor.getString(cursor.getColumnIndex(KEY_NEWS_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TEXT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_NEWS_URL_IMAGE));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK));
                    String date_new = cursor.getString(cursor.getColumnIndex(KEY_NEWS_DATE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LONGITUDE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_NEWS_VISIBLE));
                    New ourNew = new New(id_new, title, text, url_image, link, date_new, latitude, longitude, visible);
                    return ourNew;
            }
        } catch (Exception e) {
            Log.e("Error news", "Error getNews");
            e.printStackTrace();
        } finally {
            if (cursor != null && ! cursor.isClosed()){
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns every visible item tagged with this highlight id, newest first, with no newsLimit
     * cap. Because of the "" + concatenation, a null highlight_id is bound as the text "null", so
     * it never matches a NULL column.
     */
    public static ArrayList<New> getNewsByHighlightId(String highlight_id, SQLiteDatabase sqLiteDatabase) {
        ArrayList<New> arrayList = new ArrayList<New>();
        String statement = "SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s DESC";
        Cursor cursor = sqLiteDatabase.rawQuery(
                String.format(
                        statement,
                        TABLE_NEWS,
                        KEY_NEWS_VISIBLE,
                        KEY_NEWS_HIGHLIGHT_ID,
                        KEY_NEWS_DATE
                ),
                new String[]{"" + highlight_id}
        );
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_NEWS_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TEXT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_NEWS_URL_IMAGE));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK));
                    String date_new = cursor.getString(cursor.getColumnIndex(KEY_NEWS_DATE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_NEWS_LONGITUDE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_NEWS_VISIBLE));
                    // Reuses the parameter variable to hold each row's stored value, which equals
                    // the value searched for; this is the only reader that passes the highlight id
                    // into New.
                    highlight_id = cursor.getString(cursor.getColumnIndex(KEY_NEWS_HIGHLIGHT_ID));
                    New ourNew = new New(id, title, text, url_image, link, date_new, latitude, longitude, visible, highlight_id);
                    arrayList.add(ourNew);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error news", "Error getNews");
            e.printStackTrace();
        } finally {
            if (cursor != null && ! cursor.isClosed()){
                cursor.close();
            }
        }

        return arrayList;
    }
    
}
