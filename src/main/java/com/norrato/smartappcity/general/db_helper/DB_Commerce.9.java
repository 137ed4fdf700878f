package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

/**
 * Static helpers over a SQLiteDatabase owned by the caller. None of them closes the database, and
 * every write runs in its own transaction.
 */
public class DB_Commerce {

    public static ArrayList<Commerce> getCommercesByEvent(String event_id, SQLiteDatabase db) {
        ArrayList<Commerce> commerces = new ArrayList<>();
        // Joins Commerces to Events_to_commerces through the WHERE clause and keeps only visible
        // commerces of the given event. Rows are sorted by name with the UNICODE collation.
        String query = String.format("SELECT * FROM %s, %s WHERE %s = %s AND %s = ? AND %s = 1 ORDER BY %s COLLATE UNICODE",
                "Commerces", "Events_to_commerces",
                "commerce_id", "comm_event_comm_id",
                "comm_event_event_id",
                "commerce_visible",
                "commerce_name");

        // The event id is bound as a parameter rather than formatted into the SQL. A null id binds
        // the text "null", because String.valueOf on a null object returns that word.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(event_id)});

        // Any exception ends the loop, so the caller gets the commerces read before the failure
        // rather than an error; an empty list can mean either no rows or an early failure.
        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name. With SELECT * over two tables, a name found
                    // in both would make this lookup ambiguous. getColumnIndex returns -1 for a
                    // missing column, and that read then fails into the catch below.
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector_id = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postal_code = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String phone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String service_type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    String url_negocio = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                    Commerce commerce = new Commerce(id, name, sector_id, address, postal_code, phone, fax, email,
                            latitude, longitude, service_type, final_service_date, schedule, web, facebook, twitter,
                            instagram, description, url_image, visible, tags, url_negocio);

                    // Distance from commerce
                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location commLocation = new Location("");
                        commLocation.setLatitude(Double.parseDouble(latitude));
                        commLocation.setLongitude(Double.parseDouble(longitude));

                        // Only latitude and longitude are copied from the last known location, so
                        // the distance depends on coordinates alone.
                        Location userLocation = new Location("");
                        userLocation.setLatitude(MyApplication.mLastLocation.getLatitude());
                        userLocation.setLongitude(MyApplication.mLastLocation.getLongitude());

                        // distanceTo gives metres as a float, so dividing by 1000 stores
                        // kilometres; 2500 m becomes 2.5. When no last location is known or the
                        // coordinates fail validateLocation, distance keeps whatever value the
                        // Commerce constructor left.
                        commerce.distance = (commLocation.distanceTo(userLocation) / 1000);
                    }

                    // Adding commerce to list
                    commerces.add(commerce);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error commerces", "Error getCommercesByEvent");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerces;
    }

    /**
     * Returns null when no row matches or reading fails. Only the first matching row is used.
     */
    public static Commerce getCommerceById(String id_comm, SQLiteDatabase db) {
        Commerce commerce = null;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "Commerces",
                "commerce_id");

        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm)});

        try {
            // reading the first matching row
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                String describe = cursor.getString(cursor.getColumnIndex("commerce_description"));
                String category = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                String postal_code = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                String phone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                String telemail = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                String service_type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                String url_negocio = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                commerce = new Commerce(id, name, category, address, postal_code, phone, telemail, email,
                        latitude, longitude, service_type, final_service_date, schedule, web, facebook, twitter,
                        instagram, describe, url_image, visible, tags, url_negocio);
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_COMMERCE", "Error getCommerceById");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerce;
    }

    /**
     * Returns an empty string when nothing matches or reading fails. If several rows share the id,
     * the name of the last one wins.
     */
    public static String getCommerceName(String id_comm, SQLiteDatabase db) {
        Cursor cursor;
        String commName = "";
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "Commerces",
                "commerce_id");

        cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm)});

        try {
            // keeps the name of the last matching row
            if (cursor.moveToFirst()) {
                do {
                    commName = cursor.getString(cursor.getColumnIndex("commerce_name"));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error commName", "Error getCommerceName " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commName;
    }

    /*
     * COMMERCE SECTORS
     */
    public static void addCommerceSector(CommerceSector commerceSector, SQLiteDatabase db) {
        // If the insert throws, for example because the id already exists, the failure is only
        // logged. setTransactionSuccessful is skipped, so nothing is written and no update is
        // tried.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("commerce_sector_id", commerceSector.id);
            values.put("commerce_sector_name", commerceSector.name);
            values.put("commerce_sector_url_image", commerceSector.url_image);
            values.put("commerce_sector_visible", commerceSector.visible);

            // Inserting Row
            db.insertOrThrow("CommerceSectors", null, values);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.d("Error commsectors", "Error while trying to add commerce sector to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Upsert for a batch in a single transaction. The one ContentValues object is reused, and each
     * pass overwrites all four keys, so no value carries over from the previous sector.
     */
    public static void addCommerceSector(ArrayList<CommerceSector> commerceSectors, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (CommerceSector retailSector : commerceSectors) {
                values.put("commerce_sector_id", retailSector.id);
                values.put("commerce_sector_name", retailSector.name);
                values.put("commerce_sector_url_image", retailSector.url_image);
                values.put("commerce_sector_visible", retailSector.visible);

                // The inner catch turns a failed insert into an update without leaving the loop,
                // so one existing sector does not abort the batch.
                try {
                    // Inserting Row
                    long rowInserted = db.insertOrThrow("CommerceSectors", null, values);
                    // Insert failed: update the existing row
                    if (rowInserted == -1) {
                        // Updating row
                        db.update("CommerceSectors", values,
                                "commerce_sector_id = ? ", new String[] {retailSector.id});
                    }
                }
                catch (SQLException sqle){
                    sqle.printStackTrace();
                    // Updating row
                    db.update("CommerceSectors", values,
                            "commerce_sector_id = ? ", new String[] {retailSector.id});
                }
            }
            // Reached only if every row went through. Any exception outside the inner catch skips
            // this line, and endTransaction then rolls back the whole batch, including rows
            // inserted earlier.
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.d("Error commsectors", "Error while trying to add commerce sector to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Updates by id and also rewrites the id column with the same value. An id with no row changes
     * nothing and inserts nothing.
     */
    public static void updateCommerceSector(CommerceSector commerceSector, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("commerce_sector_id", commerceSector.id);
            values.put("commerce_sector_name", commerceSector.name);
            values.put("commerce_sector_url_image", commerceSector.url_image);
            values.put("commerce_sector_visible", commerceSector.visible);

            // Updating row
            db.update("CommerceSectors", values,
                    "commerce_sector_id = ?", new String[] {commerceSector.id});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Error commsectors", "Error while trying to commerce sector to database");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * A failed delete is logged and rolled back. Deleting an id that does not exist succeeds
     * without changing anything.
     */
    public static void deleteCommerceSector(String id_commerce_sector, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete("CommerceSectors",
                    "commerce_sector_id = ? ", new String[] {id_commerce_sector});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evm", "Error while trying to delete events mult to database");
        }
        finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousCommerceSector(String ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The whole ids string is bound as one parameter inside IN.
            db.delete("CommerceSectors",
                    "commerce_sector_id IN (?) ", new String[] {ids});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evm", "Error while trying to delete events mult to database");
        }
        finally {
            db.endTransaction();
        }
    }
    /**
     * Counts matching rows and closes the cursor before deciding, so no cursor stays open after
     * the call.
     */
    public static boolean existeCommerceSector(String id_comm, SQLiteDatabase db) {
        boolean existe = false;
        Cursor cursor;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "CommerceSectors",
                "commerce_sector_id");
        cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm)});

        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0)
            existe = true;

        return existe;
    }

    /**
     * Lists only visible sectors, sorted by name with the UNICODE collation. If reading fails
     * partway, the sectors read so far are returned.
     */
    public static ArrayList<CommerceSector> getCommerceSectors(SQLiteDatabase db) {
        ArrayList<CommerceSector> commerceSectors = new ArrayList<>();
        Cursor cursor;
        String query = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE",
                "CommerceSectors",
                "commerce_sector_visible",
                "commerce_sector_name");
        cursor = db.rawQuery(query, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_sector_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_sector_name"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_sector_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_sector_visible"));

                    // Adding sector to list
                    commerceSectors.add(new CommerceSector(id, name, url_image, visible));

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_COMM_SECTORS", "Error getCommerceSectors");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerceSectors;
    }

    /**
     * Reads only the first row that matches the id.
     */
    public static CommerceSector getCommerceSectorById(String id_comm_sector, SQLiteDatabase db) {
        CommerceSector commerceSector = null;
        Cursor cursor;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "CommerceSectors",
                "commerce_sector_id");
        cursor = db.rawQuery(query, new String[] {String.valueOf(id_comm_sector)});
        try {
            // reading the first matching row
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("commerce_sector_id"));
                String name = cursor.getString(cursor.getColumnIndex("commerce_sector_name"));
                String url_image = cursor.getString(cursor.getColumnIndex("commerce_sector_url_image"));
                int visible = cursor.getInt(cursor.getColumnIndex("commerce_sector_visible"));

                commerceSector = new CommerceSector(id, name, url_image, visible);
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_COMM_SECTOR", "Error getCommerceSectorById");
            e.printStackTrace();
        }
        finally {
            // finally close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Never returns null. A missing id and a read failure both yield an empty CommerceSector
        // built by the no-argument constructor.
        if (commerceSector == null)
            commerceSector = new CommerceSector();

        return commerceSector;
    }
}
