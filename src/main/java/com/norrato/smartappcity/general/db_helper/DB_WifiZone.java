/*
 * Keeps the WifiZones SQLite table: one static method builds it, others insert, upsert, update and
 * delete rows, and the last three read rows back as WifiZone objects. Every method works on a
 * SQLiteDatabase passed in by the caller and names the table and columns only through the
 * constants below, so the schema, the ContentValues keys and the cursor lookups must stay in step.
 * createTableWifiZones has to run before any other method can find the table. Each write runs in
 * its own transaction that is marked successful only after its statement returns, so a failure is
 * logged and rolled back by endTransaction instead of reaching the caller.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.wifi_zones.models.WifiZone;

import java.util.ArrayList;

/**
 * Clase controlador para la tabla Wifi Zones
 */
public class DB_WifiZone {

    /**
     * Table name used by every statement in this class; the column constants below are public so
     * other code can refer to the same names.
     */
    public static final String TABLE_WIFI_ZONES = "WifiZones";

    /**
     * Primary key, declared VARCHAR, so ids are compared as text in every WHERE clause here and in
     * the IN list of deleteVariousWifiZone.
     */
    public static final String KEY_WIFI_ZONE_ID = "wifi_zone_id";
    public static final String KEY_WIFI_ZONE_NAME = "wifi_zone_name";
    public static final String KEY_WIFI_ZONE_ADDRESS = "wifi_zone_address";
    /**
     * Latitude and longitude are declared VARCHAR and read back with getString, so the readers
     * here never turn them into numbers.
     */
    public static final String KEY_WIFI_ZONE_LATITUDE = "wifi_zone_latitude";
    public static final String KEY_WIFI_ZONE_LONGITUDE = "wifi_zone_longitude";
    /**
     * Visibility flag stored as INTEGER; getWifiZones returns only rows where it equals 1.
     */
    public static final String KEY_WIFI_ZONE_VISIBLE = "wifi_zone_visible";
    public static final String KEY_WIFI_ZONE_URL_IMAGE = "wifi_zone_url_image";



    /**
     * Creación de la tabla WifiZones
     *
     * @param db Base de datos en cuestión
     */
    public static void createTableWifiZones(SQLiteDatabase db) {
        String CREATE_WIFI_ZONES_TABLE = "CREATE TABLE " + TABLE_WIFI_ZONES
                + "(" + KEY_WIFI_ZONE_ID + " VARCHAR PRIMARY KEY, " + KEY_WIFI_ZONE_NAME
                + " VARCHAR, " + KEY_WIFI_ZONE_ADDRESS + " VARCHAR, "
                + KEY_WIFI_ZONE_LATITUDE + " VARCHAR, " + KEY_WIFI_ZONE_LONGITUDE
                + " VARCHAR, " + KEY_WIFI_ZONE_VISIBLE + " INTEGER, "
                + KEY_WIFI_ZONE_URL_IMAGE + " VARCHAR)";
        // The statement has no IF NOT EXISTS clause, so execSQL throws if the table is already
        // there.
        db.execSQL(CREATE_WIFI_ZONES_TABLE);
    }



    /**
     * Añadir una WifiZone
     *
     * @param wz Model de Wifi Zone
     * @param db Base de datos de la aplicación
     */
    public static void addWifiZone(WifiZone wz, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_WIFI_ZONE_ID, wz.id);
            values.put(KEY_WIFI_ZONE_NAME, wz.name);
            values.put(KEY_WIFI_ZONE_ADDRESS, wz.address);
            values.put(KEY_WIFI_ZONE_LATITUDE, wz.latitude);
            values.put(KEY_WIFI_ZONE_LONGITUDE, wz.longitude);
            values.put(KEY_WIFI_ZONE_VISIBLE, wz.visible);
            values.put(KEY_WIFI_ZONE_URL_IMAGE, wz.url_image);

            // insertOrThrow throws on a constraint failure such as a repeated wifi_zone_id; the
            // catch below logs it and endTransaction rolls back, so an existing row is left
            // unchanged. addWifiZones is the path that overwrites.
            db.insertOrThrow(TABLE_WIFI_ZONES, null, values);
            // Must come after the insert: endTransaction commits only if this line was reached.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error wz", "Error while trying to add wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Añadir todas las WifiZone del array a la base de datos
     *
     * @param list Lista de Wifi Zones
     * @param db   Base de datos de la aplicación
     */
    public static void addWifiZones(ArrayList<WifiZone> list, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // One ContentValues is reused for every zone; this works because each pass puts all
            // seven keys again, replacing the previous zone's values. A new column must also be
            // put on every pass, or its value would carry over from the zone before.
            ContentValues values = new ContentValues();
            for (WifiZone wz : list) {
                values.put(KEY_WIFI_ZONE_ID, wz.id);
                values.put(KEY_WIFI_ZONE_NAME, wz.name);
                values.put(KEY_WIFI_ZONE_ADDRESS, wz.address);
                values.put(KEY_WIFI_ZONE_LATITUDE, wz.latitude);
                values.put(KEY_WIFI_ZONE_LONGITUDE, wz.longitude);
                values.put(KEY_WIFI_ZONE_VISIBLE, wz.visible);
                values.put(KEY_WIFI_ZONE_URL_IMAGE, wz.url_image);
                try {
                    // Insert first and fall back to an update by id, so the list acts as an
                    // upsert: with ids A and B where A is already stored, A's row is updated and B
                    // is inserted.
                    if (db.insertOrThrow(TABLE_WIFI_ZONES, null, values) == -1) {
                        db.update(TABLE_WIFI_ZONES, values, KEY_WIFI_ZONE_ID + " = ? ", new String[]{wz.id}); // insert failed, update
                    }
                } catch (SQLException e) {
                    // A duplicate id makes insertOrThrow throw SQLiteConstraintException, a
                    // subclass of android.database.SQLException, so this inner catch handles it
                    // per zone and the loop carries on instead of aborting the batch.
                    e.printStackTrace(); // exception caught, update
                    db.update(TABLE_WIFI_ZONES, values, KEY_WIFI_ZONE_ID + " = ? ", new String[]{wz.id});
                }

            }
            // All zones commit together; an exception not caught per zone, such as a null list,
            // skips this line and endTransaction rolls back every insert and update already made
            // in the loop.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error wz", "Error while trying to add wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Actualizar wifi zone
     * @param wz Wifi Zone
     * @param db Base de datos de la aplicación
     */
    public static void updateWifiZone(WifiZone wz, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The id is put as well, but the WHERE clause matches that same id, so the key of the
            // row does not change.
            values.put(KEY_WIFI_ZONE_ID, wz.id);
            values.put(KEY_WIFI_ZONE_NAME, wz.name);
            values.put(KEY_WIFI_ZONE_ADDRESS, wz.address);
            values.put(KEY_WIFI_ZONE_LATITUDE, wz.latitude);
            values.put(KEY_WIFI_ZONE_LONGITUDE, wz.longitude);
            values.put(KEY_WIFI_ZONE_VISIBLE, wz.visible);
            values.put(KEY_WIFI_ZONE_URL_IMAGE, wz.url_image);

            // Only updates: if no row has this id, zero rows change and nothing is inserted.
            db.update(TABLE_WIFI_ZONES, values, KEY_WIFI_ZONE_ID + " = ?", new String[]{wz.id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error wz", "Error while trying to update wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Eliminar wifi zone
     *
     * @param wifi_zone_id ID de la Wifi Zone
     * @param db           Base de datos de la aplicación
     */
    public static void deleteWifiZone(String wifi_zone_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deleting an id that is not stored removes nothing and raises no error.
            db.delete(TABLE_WIFI_ZONES, KEY_WIFI_ZONE_ID + " = ?", new String[]{wifi_zone_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error wz", "Error while trying to delete wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Eliminar várias wifiZones
     * @param wifi_zone_id ID de la Wifi Zone
     * @param db Base de datos de la aplicación
     */
    public static void deleteVariousWifiZone(String wifi_zone_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Ids come as one comma-separated string; trim plus a split that absorbs spaces around
            // commas turns " a , b,c" into the three ids a, b and c.
            String[] ids = wifi_zone_id.trim().split("\\s*,\\s*");
            // One ? per id: it starts with one and appends ",?" for each further id, so three ids
            // give the clause wifi_zone_id IN (?,?,?), with the ids bound as arguments rather than
            // written into the SQL.
            StringBuilder placeholders = new StringBuilder("?");
            for (int i = 1; i < ids.length; i++) {
                placeholders.append(",?");
            }
            db.delete(TABLE_WIFI_ZONES, KEY_WIFI_ZONE_ID + " IN (" + placeholders + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error wz", "Error while trying to delete wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Comprueba existe la WifiZone
     * @param idWz ID de la Wifi Zone
     * @param db Base de datos de la aplicación
     * @return boolean (true si existe, false en caso contrario)
     */
    public static boolean existeWifiZone(String idWz, SQLiteDatabase db) {
        boolean ok = false;

        String selectQuery = "SELECT * FROM %s WHERE %s = ?";
        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_WIFI_ZONES, KEY_WIFI_ZONE_ID), new String[]{String.valueOf(idWz)});
        // The primary key allows at most one matching row, so the count is 0 or 1 and the result
        // is true exactly when that id is stored.
        int num = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (num > 0) {
            ok = true;
        }
        return ok;
    }



    public static ArrayList<WifiZone> getWifiZones(SQLiteDatabase db) {
        ArrayList<WifiZone> wifiZones = new ArrayList<WifiZone>();
        // The filter is written into the SQL, so only zones with visible = 1 come back; rows
        // holding 0 or any other value are skipped.
        String selectQuery = "SELECT * FROM %s WHERE %s = 1";
        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_WIFI_ZONES, KEY_WIFI_ZONE_VISIBLE), null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order in CREATE TABLE.
                    String id = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_NAME));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_LONGITUDE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_WIFI_ZONE_VISIBLE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_URL_IMAGE));

                    WifiZone wifiZone = new WifiZone(id, name, address, latitude, longitude, visible, url_image);

                    wifiZones.add(wifiZone);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // If reading a row fails, the zones already read are still returned; the list is
            // empty, never null, when nothing matches.
            Log.e("Error SQL_WZ", "Error getWifiZones");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return wifiZones;
    }



    public static WifiZone getWifiZoneById(String id, SQLiteDatabase db) {
        WifiZone wifiZone;
        String selectQuery = "SELECT * FROM %s WHERE %s = ?";
        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_WIFI_ZONES, KEY_WIFI_ZONE_ID), new String[]{String.valueOf(id)});

        try {
            // Only the first row is read; the primary key guarantees there is at most one.
            if (cursor.moveToFirst()) {
                String id_get = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_NAME));
                String address = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_ADDRESS));
                String latitude = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_LATITUDE));
                String longitude = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_LONGITUDE));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_WIFI_ZONE_VISIBLE));
                String url_image = cursor.getString(cursor.getColumnIndex(KEY_WIFI_ZONE_URL_IMAGE));

                wifiZone = new WifiZone(id_get, name, address, latitude, longitude, visible, url_image);
                // Returning here still runs the finally block, so the cursor is closed.
                return wifiZone;
            }
        } catch (Exception e) {
            Log.e("Error SQL_WZ", "Error getWifiZoneById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Null means no row has this id or reading it failed; callers must check for it.
        return null;
    }

}
