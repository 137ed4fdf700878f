/*
 * Stores banner records in the SQLite table Banners and reads them back as Banner objects. Every
 * method is static and takes the SQLiteDatabase from its caller, and each one does nothing, or
 * returns false, null or an empty list, when that handle is null. Writes run inside a transaction
 * that is marked successful only after the statement has run, so a caught exception rolls the
 * change back and is only logged. The menu and detail queries choose rows that are visible and
 * inside their start/end window, then split them by the featured flag. The detail queries also
 * read the menu entry from the static MyApplication.application_menu_entry_selected, so that value
 * must be set before they are called.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds only public column-name constants and static methods. Other code can use the same keys
 * when it builds its own queries.
 */
public class DB_Banner {
    public static final String TABLE_BANNERS = "Banners";
    /**
     * Primary key of the table. Inserting a second row with the same id fails, and addBanners
     * relies on that failure to switch from insert to update.
     */
    public static final String KEY_BANNER_ID = "banner_id";
    public static final String KEY_BANNER_NAME = "banner_name";
    public static final String KEY_BANNER_DESCRIPTION = "banner_description";
    public static final String KEY_BANNER_APPLICATION_MENU_ENTRY = "banner_application_menu_entry";
    public static final String KEY_BANNER_CONTROLLER_TYPE = "banner_controller_type";
    public static final String KEY_BANNER_ID_ELEMENT = "banner_id_element";
    public static final String KEY_BANNER_TARGET_CONTROLLER_TYPE = "banner_target_controller_type";
    public static final String KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY = "banner_target_application_menu_entry";
    public static final String KEY_BANNER_TARGET_ID_ELEMENT = "banner_target_id_element";
    public static final String KEY_BANNER_URL_IMAGE = "banner_url_image";
    public static final String KEY_BANNER_URL = "banner_url";
    public static final String KEY_BANNER_MAX_VIEWS = "banner_max_views";
    public static final String KEY_BANNER_VISIBLE = "banner_visible";
    public static final String KEY_BANNER_DATE_START = "banner_date_start";
    public static final String KEY_BANNER_DATE_END = "banner_date_end";
    /**
     * The featured and order columns appear in the CREATE statement, and the two alter methods
     * below add them to a table that lacks them.
     */
    public static final String KEY_BANNER_FEATURED = "banner_featured";
    public static final String KEY_BANNER_ORDER = "banner_order";

    //CreateTable
    public static void createTableBanners(SQLiteDatabase db) {
        // The window filters compare these DATETIME columns with DATETIME('now'), which yields
        // text of the form YYYY-MM-DD HH:MM:SS in UTC. SQLite compares such text values character
        // by character, so start and end dates must be stored in that same form for the window to
        // match correctly.
        String QUERY_CREATE = "CREATE TABLE "+TABLE_BANNERS+"(" +
                ""+KEY_BANNER_ID+" VARCHAR PRIMARY KEY, " +
                ""+KEY_BANNER_NAME+" VARCHAR, " +
                ""+KEY_BANNER_DESCRIPTION+" VARCHAR, " +
                ""+KEY_BANNER_APPLICATION_MENU_ENTRY+" VARCHAR, " +
                ""+KEY_BANNER_CONTROLLER_TYPE+" VARCHAR, " +
                ""+KEY_BANNER_ID_ELEMENT+" VARCHAR, " +
                ""+KEY_BANNER_TARGET_CONTROLLER_TYPE+" VARCHAR, " +
                ""+KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY+" VARCHAR, " +
                ""+KEY_BANNER_TARGET_ID_ELEMENT+" VARCHAR, " +
                ""+KEY_BANNER_URL_IMAGE+" VARCHAR, " +
                ""+KEY_BANNER_URL+" VARCHAR, " +
                ""+KEY_BANNER_MAX_VIEWS+" INTEGER, " +
                ""+KEY_BANNER_VISIBLE+" INTEGER, " +
                ""+KEY_BANNER_DATE_START+" DATETIME, " +
                ""+KEY_BANNER_DATE_END+" DATETIME, " +
                ""+KEY_BANNER_FEATURED+" INTEGER, " +
                ""+KEY_BANNER_ORDER+" INTEGER " +
                ")";
        // CREATE TABLE without IF NOT EXISTS throws when the table already exists, so this must
        // run only where the database is first created.
        db.execSQL(QUERY_CREATE);
    }

    //ALTER_TABLE para modificar estructura de base_creacion
    public static void alterTableBannersAddFieldFeatured(SQLiteDatabase db){
        // ADD COLUMN throws if the column is already present, for example on a table built by
        // createTableBanners. Existing rows get NULL here, and NULL matches neither featured = 1
        // nor featured = 0, so those rows stay out of the four menu and detail queries until they
        // are rewritten.
        String ALTER_QUERY = "ALTER TABLE "+TABLE_BANNERS+" ADD COLUMN "+KEY_BANNER_FEATURED+" INTEGER";
        db.execSQL(ALTER_QUERY);
    }

    //ALTER_TABLE para modificar estructura de base_creacion
    public static void alterTableBannersAddFieldOrder(SQLiteDatabase db){
        // Existing rows get NULL in banner_order. SQLite sorts NULL before any number in an
        // ascending ORDER BY, so those rows come first in the featured lists.
        String ALTER_QUERY = "ALTER TABLE "+TABLE_BANNERS+" ADD COLUMN "+KEY_BANNER_ORDER+" INTEGER";
        db.execSQL(ALTER_QUERY);
    }

    //Agregar fila Banner
    public static void addBanner(Banner banners, SQLiteDatabase mSQLiteDatabase) {
        // A null database makes the call a silent no-op. The caller gets no signal that nothing
        // was stored.
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_BANNER_ID, banners.id);
                values.put(KEY_BANNER_NAME, banners.name);
                values.put(KEY_BANNER_DESCRIPTION, banners.description);
                values.put(KEY_BANNER_APPLICATION_MENU_ENTRY, banners.application_menu_entry);
                values.put(KEY_BANNER_CONTROLLER_TYPE, banners.controller_type);
                values.put(KEY_BANNER_ID_ELEMENT, banners.id_element);
                values.put(KEY_BANNER_TARGET_CONTROLLER_TYPE, banners.target_controller_type);
                values.put(KEY_BANNER_TARGET_ID_ELEMENT, banners.target_id_element);
                values.put(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY, banners.target_application_menu_entry);
                values.put(KEY_BANNER_URL_IMAGE, banners.url_image);
                values.put(KEY_BANNER_URL, banners.url);
                values.put(KEY_BANNER_MAX_VIEWS, banners.max_views);
                values.put(KEY_BANNER_VISIBLE, banners.visible);
                values.put(KEY_BANNER_DATE_START, banners.date_start);
                values.put(KEY_BANNER_DATE_END, banners.date_end);
                // The boolean is stored as 1 or 0, which is what the queries test with featured =
                // 1 / = 0 and what the readers turn back into a boolean with featured==1.
                values.put(KEY_BANNER_FEATURED, banners.featured ? 1 : 0);
                values.put(KEY_BANNER_ORDER, banners.order);

                // insertOrThrow throws on a duplicate banner_id. The catch below then ends the
                // transaction without success, so the existing row is left as it was. Use
                // addBanners or updateBanner to overwrite a row.
                mSQLiteDatabase.insertOrThrow(TABLE_BANNERS, null, values);
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                // Only a debug log line is written and the exception itself is dropped, so the
                // caller cannot tell whether the row was added.
                Log.d("Error banner", "Error while trying to add banner to database");
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }
    }

    //agregar fila de varios Banner
    public static void addBanners(ArrayList<Banner> bannerArrayList, SQLiteDatabase mSQLiteDatabase) {
        long response;

        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.beginTransaction();
            try {
                // One ContentValues is reused for the whole list. Each pass puts all 17 keys
                // again, so no value from the previous banner carries over, including a null
                // field, which is stored as NULL.
                ContentValues values = new ContentValues();
                for (Banner banners : bannerArrayList) {
                    values.put(KEY_BANNER_ID, banners.id);
                    values.put(KEY_BANNER_NAME, banners.name);
                    values.put(KEY_BANNER_DESCRIPTION, banners.description);
                    values.put(KEY_BANNER_APPLICATION_MENU_ENTRY, banners.application_menu_entry);
                    values.put(KEY_BANNER_CONTROLLER_TYPE, banners.controller_type);
                    values.put(KEY_BANNER_ID_ELEMENT, banners.id_element);
                    values.put(KEY_BANNER_TARGET_CONTROLLER_TYPE, banners.target_controller_type);
                    values.put(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY, banners.target_application_menu_entry);
                    values.put(KEY_BANNER_TARGET_ID_ELEMENT, banners.target_id_element);
                    values.put(KEY_BANNER_URL_IMAGE, banners.url_image);
                    values.put(KEY_BANNER_URL, banners.url);
                    values.put(KEY_BANNER_MAX_VIEWS, banners.max_views);
                    values.put(KEY_BANNER_VISIBLE, banners.visible);
                    values.put(KEY_BANNER_DATE_START, banners.date_start);
                    values.put(KEY_BANNER_DATE_END, banners.date_end);
                    values.put(KEY_BANNER_FEATURED, banners.featured ? 1 : 0);
                    values.put(KEY_BANNER_ORDER, banners.order);

                    // Acts as an upsert for each banner. Example: with A already stored, the list
                    // [A, B] makes the insert of A throw a constraint SQLException, and the same
                    // values then update row A; B is then inserted normally. The -1 check covers
                    // an insert that reports failure without throwing.
                    try {
                        response = mSQLiteDatabase.insertOrThrow(TABLE_BANNERS, null, values);
                        if (response == -1) {
                            mSQLiteDatabase.update(TABLE_BANNERS, values, KEY_BANNER_ID + " = ? ", new String[]{banners.id});
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // An exception thrown by this update is not caught here. It escapes to the
                        // outer catch and rolls back every banner written in this call.
                        mSQLiteDatabase.update(TABLE_BANNERS, values, KEY_BANNER_ID + " = ? ", new String[]{banners.id});
                    }
                }
                // The whole list commits as a single transaction. A null list (the for-each
                // throws) or any uncaught failure skips this line, and endTransaction then
                // discards all rows written so far.
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("Error addBanners", "Error while trying to add a banners to database");
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }
    }

    //Actualizar fila Banner
    public static void updateBanner(Banner banners, SQLiteDatabase mSQLiteDatabase) {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_BANNER_ID, banners.id);
                values.put(KEY_BANNER_NAME, banners.name);
                values.put(KEY_BANNER_DESCRIPTION, banners.description);
                values.put(KEY_BANNER_APPLICATION_MENU_ENTRY, banners.application_menu_entry);
                values.put(KEY_BANNER_CONTROLLER_TYPE, banners.controller_type);
                values.put(KEY_BANNER_ID_ELEMENT, banners.id_element);
                values.put(KEY_BANNER_TARGET_CONTROLLER_TYPE, banners.target_controller_type);
                values.put(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY, banners.target_application_menu_entry);
                values.put(KEY_BANNER_TARGET_ID_ELEMENT, banners.target_id_element);
                values.put(KEY_BANNER_URL_IMAGE, banners.url_image);
                values.put(KEY_BANNER_URL, banners.url);
                values.put(KEY_BANNER_MAX_VIEWS, banners.max_views);
                values.put(KEY_BANNER_VISIBLE, banners.visible);
                values.put(KEY_BANNER_DATE_START, banners.date_start);
                values.put(KEY_BANNER_DATE_END, banners.date_end);
                values.put(KEY_BANNER_FEATURED, banners.featured ? 1 : 0);
                values.put(KEY_BANNER_ORDER, banners.order);

                // All columns are overwritten, with the id rewritten to its own value. If no row
                // has this id, zero rows change and nothing is inserted or reported.
                mSQLiteDatabase.update(TABLE_BANNERS, values, KEY_BANNER_ID + " = ?", new String[]{banners.id});
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error banner", "Error while trying to update banner to database");
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }
    }

    //Eliminar fila Banner
    public static void deleteBanner(String bannerId, SQLiteDatabase mSQLiteDatabase) {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.beginTransaction();
            try {
                // A missing id deletes zero rows without error. The id is bound as an argument,
                // not spliced into the SQL text.
                mSQLiteDatabase.delete(TABLE_BANNERS, KEY_BANNER_ID + " = ? ", new String[]{bannerId});
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error banner", "Error while trying to delete banner to database");
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }
    }

    //Eliminar varios Banner
    public static void deleteVariousBanner(String bannerIds, SQLiteDatabase mSQLiteDatabase) {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.beginTransaction();
            try {
                // Accepts a comma-separated list and strips spaces around each comma. Example: "
                // a, b ,c " is trimmed to "a, b ,c" and then split into ["a", "b", "c"]. A null
                // argument throws here, and the catch logs it without deleting anything.
                String[] ids = bannerIds.trim().split("\\s*,\\s*");
                // One ? placeholder is built per id, so three ids give "banner_id IN (?,?,?)" with
                // the ids bound as arguments. Every listed row is removed in one statement inside
                // the transaction.
                mSQLiteDatabase.delete(TABLE_BANNERS, KEY_BANNER_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ") ", ids);
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error banner", "Error while trying to delete banner to database");
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }
    }

    //Comprobar si existe un Banner de acuerdo a su ID
    public static boolean existeBanner(String bannerId, SQLiteDatabase mSQLiteDatabase) {
        int count = 0;
        // The rows are only counted. Because banner_id is the primary key, the count is 0 or 1.
        String QUERY_SELECT = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_BANNERS, KEY_BANNER_ID);

        if(mSQLiteDatabase != null){
            // String.valueOf on a null String returns the text "null", so a null id searches for
            // that literal value rather than failing.
            Cursor mCursor = mSQLiteDatabase.rawQuery(QUERY_SELECT, new String[]{String.valueOf(bannerId)});
            count = mCursor.getCount();

            if(mCursor != null && !mCursor.isClosed()){
                mCursor.close();
            }
            // The cursor is closed before returning, so only the count leaves this method.
            return (count > 0);
        }else{
            return false;
        }
    }

    //Obtener Banners destacados vigentes de la entrada de menu
    public static ArrayList<Banner> getFeaturedBannersForMenu(String application_menu_entry, SQLiteDatabase mSQLiteDatabase) {
        ArrayList<Banner> bannerList = new ArrayList<>();

        // Menu-level banners are those with no element (id_element IS NULL) that are visible,
        // featured and whose window contains the current time. They are sorted by banner_order in
        // ascending order. A NULL start or end date makes the comparison NULL, so such rows are
        // never returned.
        String QUERY_SELECT = String.format("SELECT * FROM %s WHERE %s = ? AND %s IS NULL AND %s = 1 AND %s = 1 AND %s <= DATETIME('now') AND %s >= DATETIME('now') ORDER BY %s", TABLE_BANNERS,KEY_BANNER_APPLICATION_MENU_ENTRY,KEY_BANNER_ID_ELEMENT,KEY_BANNER_VISIBLE,KEY_BANNER_FEATURED,KEY_BANNER_DATE_START,KEY_BANNER_DATE_END, KEY_BANNER_ORDER);

        if (mSQLiteDatabase != null) {
            Cursor mCursor = mSQLiteDatabase.rawQuery(QUERY_SELECT, new String[]{String.valueOf(application_menu_entry)});
            try {
                // moveToFirst is false for an empty result, which leaves the list empty.
                if (mCursor.moveToFirst()) {
                    do {
                        String id = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID));
                        String name = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_NAME));
                        String description = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DESCRIPTION));
                        String application_menu_entry2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_APPLICATION_MENU_ENTRY));
                        String controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_CONTROLLER_TYPE));
                        String id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID_ELEMENT));
                        String target_controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_CONTROLLER_TYPE));
                        String target_id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_ID_ELEMENT));
                        String target_application_menu_entry = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY));
                        String url_image = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL_IMAGE));
                        String url = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL));
                        // Columns are read by name, so the order of the reads does not depend on
                        // the column order in the table.
                        int max_views = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_MAX_VIEWS));
                        int visible = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_VISIBLE));
                        String date_start = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_START));
                        String date_end = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_END));
                        int featured = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_FEATURED));
                        int order = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_ORDER));

                        // visible is passed to the constructor as the raw int, while featured is
                        // turned into a boolean by comparing it with 1.
                        Banner banner = new Banner(id, name, description, application_menu_entry2, controller_type,id_element, target_controller_type, target_id_element, target_application_menu_entry, url_image, url, max_views, visible, date_start, date_end, featured==1, order);
                        bannerList.add(banner);
                    } while (mCursor.moveToNext());
                }
            } catch (Exception e) {
                // On an exception the banners read so far stay in the list and are returned as a
                // partial result.
                Log.e("Error SQL_BANNERS", "Error getBannerForMenu");
                e.printStackTrace();
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }
        // Never null. A null database, no match or an error all give an empty or partial list.
        return bannerList;
    }

    //Obtener el Banner no destacado vigente de la entrada de menu
    public static Banner getBannerForMenu(String application_menu_entry, SQLiteDatabase mSQLiteDatabase) {
        // Same filter as the featured menu query but with featured = 0, and without ORDER BY. When
        // several rows match, the query does not fix which one comes first, and only that first
        // row is used.
        String QUERY_SELECT = String.format("SELECT * FROM %s WHERE %s = ? AND %s IS NULL AND %s = 1 AND %s = 0 AND %s <= DATETIME('now') AND %s >= DATETIME('now')", TABLE_BANNERS,KEY_BANNER_APPLICATION_MENU_ENTRY, KEY_BANNER_ID_ELEMENT, KEY_BANNER_VISIBLE,KEY_BANNER_FEATURED,KEY_BANNER_DATE_START,KEY_BANNER_DATE_END);

        if (mSQLiteDatabase != null) {
            Cursor mCursor = mSQLiteDatabase.rawQuery(QUERY_SELECT, new String[]{String.valueOf(application_menu_entry)});
            try {
                if (mCursor.moveToFirst()) {
                        String id = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID));
                        String name = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_NAME));
                        String description = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DESCRIPTION));
                        String application_menu_entry2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_APPLICATION_MENU_ENTRY));
                        String controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_CONTROLLER_TYPE));
                        String id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID_ELEMENT));
                        String target_controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_CONTROLLER_TYPE));
                        String target_id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_ID_ELEMENT));
                        String target_application_menu_entry = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY));
                        String url_image = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL_IMAGE));
                        String url = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL));
                        int max_views = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_MAX_VIEWS));
                        int visible = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_VISIBLE));
                        String date_start = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_START));
                        String date_end = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_END));
                        int featured = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_FEATURED));
                        int order = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_ORDER));

                        Banner banner = new Banner(id, name, description, application_menu_entry2, controller_type,id_element, target_controller_type, target_id_element, target_application_menu_entry, url_image, url, max_views, visible, date_start, date_end, featured==1, order);
                        // Returning from inside try still runs the finally block, so the cursor is
                        // closed on this path too.
                        return banner;
                }
            } catch (Exception e) {
                Log.e("Error SQL_BANNERS", "Error getBannerForMenu");
                e.printStackTrace();
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }
        // Null means no matching row, a null database, or an error that was caught and logged.
        return null;
    }

    //Obtener Banners destacados vigentes del elemento en la entrada de menu seleccionada
    public static ArrayList<Banner> getFeaturedBannersForDetail(String id_element, SQLiteDatabase mSQLiteDatabase) {
        ArrayList<Banner> bannerList = new ArrayList<>();

        // Unlike the menu query, this one requires id_element to equal the given element instead
        // of being NULL. It also takes the menu entry as a bound argument rather than as a
        // parameter of the method.
        String QUERY_SELECT = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = 1 AND %s = 1 AND %s <= DATETIME('now') AND %s >= DATETIME('now') ORDER BY %s", TABLE_BANNERS,KEY_BANNER_APPLICATION_MENU_ENTRY,KEY_BANNER_ID_ELEMENT,KEY_BANNER_VISIBLE,KEY_BANNER_FEATURED,KEY_BANNER_DATE_START,KEY_BANNER_DATE_END, KEY_BANNER_ORDER);

        if (mSQLiteDatabase != null) {
            // The arguments bind in placeholder order: first the shared selected menu entry, then
            // the element id. If the static selection is null, String.valueOf makes it the text
            // "null", which is then matched literally.
            Cursor mCursor = mSQLiteDatabase.rawQuery(QUERY_SELECT, new String[]{String.valueOf(MyApplication.application_menu_entry_selected), String.valueOf(id_element)});
            try {
                if (mCursor.moveToFirst()) {
                    do {
                        String id = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID));
                        String name = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_NAME));
                        String description = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DESCRIPTION));
                        String application_menu_entry2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_APPLICATION_MENU_ENTRY));
                        String controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_CONTROLLER_TYPE));
                        String id_element2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID_ELEMENT));
                        String target_controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_CONTROLLER_TYPE));
                        String target_id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_ID_ELEMENT));
                        String target_application_menu_entry = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY));
                        String url_image = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL_IMAGE));
                        String url = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL));
                        int max_views = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_MAX_VIEWS));
                        int visible = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_VISIBLE));
                        String date_start = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_START));
                        String date_end = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_END));
                        int featured = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_FEATURED));
                        int order = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_ORDER));

                        Banner banner = new Banner(id, name, description, application_menu_entry2, controller_type,id_element2, target_controller_type, target_id_element, target_application_menu_entry, url_image, url, max_views, visible, date_start, date_end, featured==1, order);
                        // Logs each returned banner id at error level on every call.
                        Log.e("SQL_BANNERS",id);
                        bannerList.add(banner);
                    } while (mCursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error SQL_BANNERS", "Error getBannerForMenu");
                e.printStackTrace();
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }
        // Never null. It is empty when nothing matches, when the database is null, or when a
        // failure occurs before the first row is added.
        return bannerList;
    }

    //Obtener el Banner no destacado vigente del elemento en la entrada de menu seleccionada
    public static Banner getBannerForDetail(String id_element, SQLiteDatabase mSQLiteDatabase) {
        // The non-featured single-banner form of the detail query: featured = 0, without ORDER BY,
        // and only the first matching row is returned.
        String QUERY_SELECT = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = 1 AND %s = 0 AND %s <= DATETIME('now') AND %s >= DATETIME('now')", TABLE_BANNERS,KEY_BANNER_APPLICATION_MENU_ENTRY,KEY_BANNER_ID_ELEMENT,KEY_BANNER_VISIBLE,KEY_BANNER_FEATURED,KEY_BANNER_DATE_START,KEY_BANNER_DATE_END);

        if (mSQLiteDatabase != null) {
            // Same binding order as the featured detail query: the selected menu entry from
            // MyApplication, then the element id.
            Cursor mCursor = mSQLiteDatabase.rawQuery(QUERY_SELECT, new String[]{String.valueOf(MyApplication.application_menu_entry_selected), String.valueOf(id_element)});
            try {
                if (mCursor.moveToFirst()) {
                    String id = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID));
                    String name = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_NAME));
                    String description = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DESCRIPTION));
                    String application_menu_entry2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_APPLICATION_MENU_ENTRY));
                    String controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_CONTROLLER_TYPE));
                    String id_element2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID_ELEMENT));
                    String target_controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_CONTROLLER_TYPE));
                    String target_id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_ID_ELEMENT));
                    String target_application_menu_entry = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY));
                    String url_image = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL_IMAGE));
                    String url = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL));
                    int max_views = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_MAX_VIEWS));
                    int visible = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_VISIBLE));
                    String date_start = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_START));
                    String date_end = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_END));
                    int featured = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_FEATURED));
                    int order = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_ORDER));

                    Banner banner = new Banner(id, name, description, application_menu_entry2, controller_type,id_element2, target_controller_type, target_id_element, target_application_menu_entry, url_image, url, max_views, visible, date_start, date_end, featured==1, order);
                    Log.e("SQL_BANNERS",id);
                    // The finally block closes the cursor before this banner reaches the caller.
                    return banner;
                }
            } catch (Exception e) {
                Log.e("Error SQL_BANNERS", "Error getBannerForMenu");
                e.printStackTrace();
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }
        return null;
    }

    //Obtener un Banner de acuerdo a su ID
    public static Banner getBannerById(String idBanner, SQLiteDatabase mSQLiteDatabase) {
        // No visibility, featured or date filter is applied. Any stored row with this id is
        // returned, even one that is hidden or outside its window.
        String QUERY_SELECT = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_BANNERS,KEY_BANNER_ID);

        if (mSQLiteDatabase != null) {
            Cursor mCursor = mSQLiteDatabase.rawQuery(QUERY_SELECT, new String[]{String.valueOf(idBanner)});
            try {
                if (mCursor.moveToFirst()) {
                    String id = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID));
                    String name = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_NAME));
                    String description = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DESCRIPTION));
                    String application_menu_entry2 = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_APPLICATION_MENU_ENTRY));
                    String controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_CONTROLLER_TYPE));
                    String id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_ID_ELEMENT));
                    String target_controller_type = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_CONTROLLER_TYPE));
                    String target_id_element = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_ID_ELEMENT));
                    String target_application_menu_entry = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_TARGET_APPLICATION_MENU_ENTRY));
                    String url_image = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL_IMAGE));
                    String url = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_URL));
                    int max_views = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_MAX_VIEWS));
                    int visible = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_VISIBLE));
                    String date_start = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_START));
                    String date_end = mCursor.getString(mCursor.getColumnIndex(KEY_BANNER_DATE_END));
                    int featured = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_FEATURED));
                    int order = mCursor.getInt(mCursor.getColumnIndex(KEY_BANNER_ORDER));

                    Banner banner = new Banner(id, name, description, application_menu_entry2, controller_type,id_element, target_controller_type, target_id_element, target_application_menu_entry, url_image, url, max_views, visible, date_start, date_end, featured==1, order);
                    Log.e("SQL_BANNERS",id);
                    return banner;
                }
            } catch (Exception e) {
                Log.e("Error SQL_BANNERS", "Error getBannerForMenu");
                e.printStackTrace();
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }
        // Null is returned when the id is not stored, when the database is null, or when reading
        // the row failed.
        return null;
    }
}
