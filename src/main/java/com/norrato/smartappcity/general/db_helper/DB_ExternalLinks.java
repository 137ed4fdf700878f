/*
 * Stores external link entries in a local SQLite table and reads them back as ExternalLink
 * objects. Each entry holds an id, a name, iOS and Android download values, an image url, a sort
 * order and a modified value. Each write runs in its own transaction that commits only when the
 * statement returns; caught exceptions are logged and the change is rolled back. The batch add
 * upserts by updating the row with the same id when the insert conflicts. There is no visibility
 * column, so the read methods return every stored row, either all of them by order or those whose
 * name matches a search string.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.external_links.models.ExternalLink;

import java.util.ArrayList;
import java.util.Collections;

public class DB_ExternalLinks {

    /**
     * Table name shared by every statement in this class.
     */
    public static final String TABLE_EXTERNAL_LINKS = "ExternalLinks";

    //Campos de la BD
    public static final String KEY_EXTERNAL_LINK_ID = "id";
    public static final String KEY_EXTERNAL_LINK_NAME = "name";
    public static final String KEY_EXTERNAL_LINK_DOWNLOAD_IOS = "download_ios";
    public static final String KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID = "download_android";
    public static final String KEY_EXTERNAL_LINK_URL_IMAGE = "url_image";
    /**
     * The column is named link_order; a bare order would be an SQL keyword and would need quoting
     * in the CREATE and ORDER BY statements.
     */
    public static final String KEY_EXTERNAL_LINK_ORDER = "link_order";
    /**
     * modified is kept as text (VARCHAR) and only copied in and out; nothing in this class
     * compares or sorts by it.
     */
    public static final String KEY_EXTERNAL_LINK_MODIFIED = "modified";


    //EXTERNAL LINKS
    public static void createTableExternalLinks(SQLiteDatabase db) {
        // id is the primary key, so a second row with an existing id is rejected. link_order is
        // the only integer column, and it drives the sorting in getExternalLinks.
        String CREATE_BUILDINGS_TABLE = "CREATE TABLE " + TABLE_EXTERNAL_LINKS
                + "("
                + KEY_EXTERNAL_LINK_ID + " VARCHAR PRIMARY KEY, "
                + KEY_EXTERNAL_LINK_NAME + " VARCHAR, "
                + KEY_EXTERNAL_LINK_DOWNLOAD_IOS + " VARCHAR, "
                + KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID + " VARCHAR, "
                + KEY_EXTERNAL_LINK_URL_IMAGE + " VARCHAR, "
                + KEY_EXTERNAL_LINK_ORDER + " INTEGER, "
                + KEY_EXTERNAL_LINK_MODIFIED + " VARCHAR"
                + ")";

        // There is no IF NOT EXISTS clause, so running this on a database that already has the
        // table throws to the caller.
        db.execSQL(CREATE_BUILDINGS_TABLE);
    }

    /**
     * Insert-only: a duplicate id makes insertOrThrow throw. The stack trace and an error are
     * logged, and the unmarked transaction rolls back.
     */
    public static void addExternalLink(ExternalLink externalLink, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EXTERNAL_LINK_ID, externalLink.getId());
            values.put(KEY_EXTERNAL_LINK_NAME, externalLink.getName());
            values.put(KEY_EXTERNAL_LINK_DOWNLOAD_IOS, externalLink.getDownload_ios());
            values.put(KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID, externalLink.getDownload_android());
            values.put(KEY_EXTERNAL_LINK_URL_IMAGE, externalLink.getUrl_image());
            values.put(KEY_EXTERNAL_LINK_MODIFIED, externalLink.getModified());
            values.put(KEY_EXTERNAL_LINK_ORDER, externalLink.getOrder());
            db.insertOrThrow(TABLE_EXTERNAL_LINKS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error External links", "Error while trying to add external link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts the whole list inside one transaction, so the batch commits together. An empty list
     * commits nothing, and an exception escaping the inner catch rolls back every link in the
     * batch.
     */
    public static void addExternalLinks(ArrayList<ExternalLink> externalLinks, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // One ContentValues is reused. All seven keys are put again for each link, so no value
            // from the previous link carries over.
            ContentValues values = new ContentValues();
            for (ExternalLink externalLink : externalLinks) {
                values.put(KEY_EXTERNAL_LINK_ID, externalLink.getId());
                values.put(KEY_EXTERNAL_LINK_NAME, externalLink.getName());
                values.put(KEY_EXTERNAL_LINK_DOWNLOAD_IOS, externalLink.getDownload_ios());
                values.put(KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID, externalLink.getDownload_android());
                values.put(KEY_EXTERNAL_LINK_URL_IMAGE, externalLink.getUrl_image());
                values.put(KEY_EXTERNAL_LINK_MODIFIED, externalLink.getModified());
                values.put(KEY_EXTERNAL_LINK_ORDER, externalLink.getOrder());

                try {
                    if (db.insertOrThrow(TABLE_EXTERNAL_LINKS, null, values) == -1) {
                        db.update(TABLE_EXTERNAL_LINKS, values, KEY_EXTERNAL_LINK_ID + " = ? ", new String[]{externalLink.getId()});
                    }
                } catch (SQLException ex) {
                    // On a primary-key conflict, the existing row with the same id is overwritten
                    // with the new values. For example, a link sent again with a changed image url
                    // replaces the stored url.
                    ex.printStackTrace();
                    db.update(TABLE_EXTERNAL_LINKS, values, KEY_EXTERNAL_LINK_ID + " = ? ", new String[]{externalLink.getId()});
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error External links", "Error while trying to add external link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row whose id equals externalLink.getId(). If no row has that
     * id, nothing is inserted.
     */
    public static void updateExternalLinks(ExternalLink externalLink, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EXTERNAL_LINK_ID, externalLink.getId());
            values.put(KEY_EXTERNAL_LINK_NAME, externalLink.getName());
            values.put(KEY_EXTERNAL_LINK_DOWNLOAD_IOS, externalLink.getDownload_ios());
            values.put(KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID, externalLink.getDownload_android());
            values.put(KEY_EXTERNAL_LINK_URL_IMAGE, externalLink.getUrl_image());
            values.put(KEY_EXTERNAL_LINK_MODIFIED, externalLink.getModified());
            values.put(KEY_EXTERNAL_LINK_ORDER, externalLink.getOrder());
            db.update(TABLE_EXTERNAL_LINKS, values, KEY_EXTERNAL_LINK_ID + " = ?", new String[]{externalLink.getId()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error External links", "Error while trying to update external link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the row with this id; an unknown id removes nothing and the transaction still
     * commits.
     */
    public static void deleteExternalLink(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_EXTERNAL_LINKS, KEY_EXTERNAL_LINK_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error External links", "Error while trying to delete external link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Splits a comma-separated id string and trims each part, then deletes all of them in one
     * statement. For example, "4, 9" gives {"4","9"} and the clause id IN (?,?).
     */
    public static void deleteVariousExternalLink(String where, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] ids = where.split(",");
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
            }
            // nCopies yields one "?" per id, so the placeholders always match the length of the
            // bound array.
            db.delete(TABLE_EXTERNAL_LINKS, KEY_EXTERNAL_LINK_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error External links", "Error while trying to delete external link to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when a row with this id exists. The count is read before the cursor is closed.
     */
    public static boolean existeExternalLink(String id, SQLiteDatabase db) {
        // Select All Query
        String selectQuery = "SELECT * FROM %s " +
                "WHERE %s" + " = ?" +
                " ORDER BY %s";


        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_EXTERNAL_LINKS, KEY_EXTERNAL_LINK_ID, KEY_EXTERNAL_LINK_ORDER), new String[]{String.valueOf(id)});
        int count = cursor.getCount();

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }


        return count > 0;
    }

    /**
     * Case-insensitive substring search on the name over all rows, sorted by name with the UNICODE
     * collation. A null or empty name returns an empty list at once.
     */
    public static ArrayList<ExternalLink> getExternalLinksByName(String name, SQLiteDatabase db) {
        ArrayList<ExternalLink> external_links = new ArrayList<>();

        if (TextUtils.isEmpty(name)) {
            return new ArrayList<>();
        }

        // Select All Query
        String selectQuery = "SELECT * FROM %s " +
                "WHERE lower(%s) LIKE lower(?)" +
                " ORDER BY %s COLLATE UNICODE";

        // The search text is bound as "%name%". For example, "bus" becomes "%bus%" and matches a
        // name such as "City Bus" once both sides are lowered.
        Cursor cursor_external = db.rawQuery(String.format(selectQuery,
                TABLE_EXTERNAL_LINKS,
                KEY_EXTERNAL_LINK_NAME,
                KEY_EXTERNAL_LINK_NAME
        ), new String[]{"%"+name+"%"});

        try {
            if (cursor_external.moveToFirst()) {
                do {
                    ExternalLink externalLink;
                    String id = cursor_external.getString(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_ID));
                    String title = cursor_external.getString(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_NAME));
                    String download_android = cursor_external.getString(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID));
                    String download_ios = cursor_external.getString(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_DOWNLOAD_IOS));
                    String url_image = cursor_external.getString(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_URL_IMAGE));
                    String modified = cursor_external.getString(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_MODIFIED));

                    int order = cursor_external.getInt(cursor_external.getColumnIndex(KEY_EXTERNAL_LINK_ORDER));
                    // The constructor takes download_android before download_ios and modified
                    // before url_image, which differs from the column order in the table. Keep
                    // this argument order when changing either side.
                    externalLink = new ExternalLink(id, title, download_android, download_ios, modified, url_image, order);
                    external_links.add(externalLink);
                } while (cursor_external.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_LINKS", "Error getExternalLinksByName");
            e.printStackTrace();
        } finally {
            if (cursor_external != null && !cursor_external.isClosed()) {
                cursor_external.close();
            }
        }
        return external_links;
    }

    /**
     * Returns every stored link sorted ascending by link_order, with no filter. On a read error,
     * the links read so far are returned.
     */
    public static ArrayList<ExternalLink> getExternalLinks(SQLiteDatabase db) {
        // Select All Query
        String selectQuery = "SELECT * FROM %s ORDER BY %s";

        ArrayList<ExternalLink> linksList = new ArrayList<>();
        Cursor cursor_links = db.rawQuery(String.format(selectQuery, TABLE_EXTERNAL_LINKS, KEY_EXTERNAL_LINK_ORDER), null);
        try {
            if (cursor_links.moveToFirst()) {
                do {

                    String id = cursor_links.getString(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_ID));
                    String name = cursor_links.getString(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_NAME));
                    String download_android = cursor_links.getString(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_DOWNLOAD_ANDROID));
                    String download_ios = cursor_links.getString(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_DOWNLOAD_IOS));
                    String url_image = cursor_links.getString(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_URL_IMAGE));
                    String modified = cursor_links.getString(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_MODIFIED));
                    int order = cursor_links.getInt(cursor_links.getColumnIndex(KEY_EXTERNAL_LINK_ORDER));

                    // Uses the same constructor argument order as the search method: id, name,
                    // Android, iOS, modified, image url, order.
                    linksList.add(new ExternalLink(id, name, download_android, download_ios, modified, url_image,order));

                } while (cursor_links.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error settings", "Error getSettings");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop finished or threw.
            if (cursor_links != null && !cursor_links.isClosed()) {
                cursor_links.close();
            }
        }

        return linksList;
    }


}
