package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Static helpers that read and write the Commerces table. Most queries return only rows with
 * commerce_visible = 1. Write errors are logged, not thrown, and leave their transaction
 * uncommitted.
 */
public class DB_Commerce {

    /**
     * insertOrThrow throws on a constraint conflict. The exception is logged and the transaction
     * is not marked successful, so an existing row is left untouched and nothing is written.
     */
    public static void addCommerce(Commerce c, SQLiteDatabase db) {

        // If the caller already has a transaction open, a failure here marks the whole outer
        // transaction as failed when it ends.
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("commerce_id", c.id);
            values.put("commerce_comm_sector_id", c.sector_id);
            values.put("commerce_name", c.name);
            values.put("commerce_address", c.address);
            values.put("commerce_postal_code", c.postal_code);
            values.put("commerce_phone", c.phone);
            values.put("commerce_fax", c.fax);
            values.put("commerce_email", c.email);
            values.put("commerce_latitude", c.latitude);
            values.put("commerce_longitude", c.longitude);
            values.put("commerce_service_type", c.service_type);
            values.put("commerce_final_service_date", c.final_service_date);
            values.put("commerce_schedule", c.schedule);
            values.put("commerce_web", c.web);
            values.put("commerce_facebook", c.facebook);
            values.put("commerce_twitter", c.twitter);
            values.put("commerce_instagram", c.instagram);
            values.put("commerce_description", c.description);
            values.put("commerce_url_image", c.url_image);
            values.put("commerce_visible", c.visible);
            values.put("commerce_tags", c.tags);
            values.put("commerce_url_negocios", c.url_negocios);

            db.insertOrThrow("Commerces", null, values);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error commerces", "Error while trying to add commerce to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Inserts each commerce, or updates it by commerce_id when the insert fails. All rows are
     * committed together. Any exception outside the per-row catch rolls back the whole batch.
     */
    public static void addCommerces(ArrayList<Commerce> commerces, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            // One ContentValues is reused for every row. This works only because each pass puts
            // the same full set of keys, overwriting all values from the previous row.
            ContentValues values = new ContentValues();
            for (Commerce c : commerces) {
                values.put("commerce_id", c.id);
                values.put("commerce_comm_sector_id", c.sector_id);
                values.put("commerce_name", c.name);
                values.put("commerce_address", c.address);
                values.put("commerce_postal_code", c.postal_code);
                values.put("commerce_phone", c.phone);
                values.put("commerce_fax", c.fax);
                values.put("commerce_email", c.email);
                values.put("commerce_latitude", c.latitude);
                values.put("commerce_longitude", c.longitude);
                values.put("commerce_service_type", c.service_type);
                values.put("commerce_final_service_date", c.final_service_date);
                values.put("commerce_schedule", c.schedule);
                values.put("commerce_web", c.web);
                values.put("commerce_facebook", c.facebook);
                values.put("commerce_twitter", c.twitter);
                values.put("commerce_instagram", c.instagram);
                values.put("commerce_description", c.description);
                values.put("commerce_url_image", c.url_image);
                values.put("commerce_visible", c.visible);
                values.put("commerce_tags", c.tags);
                values.put("commerce_url_negocios", c.url_negocios);

                // The per-row catch falls back to an update for the same commerce_id. It also
                // keeps the loop running, so one conflicting row does not stop
                // setTransactionSuccessful from being reached.
                try {
                    if (db.insertOrThrow("Commerces", null, values) == -1){
                        // insertOrThrow reports failure by throwing, so this branch and the catch
                        // below both end in the same update.
                        db.update("Commerces", values, "commerce_id = ? ", new String[] {c.id});
                    }

                } catch (SQLException e){
                    e.printStackTrace();
                    db.update("Commerces", values, "commerce_id = ? ", new String[] {c.id});
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error commerces", "Error while trying to add commerces to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * This only updates. If no row has this commerce_id, nothing is changed and nothing is
     * inserted.
     */
    public static void updateCommerce(Commerce c, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("commerce_id", c.id);
            values.put("commerce_comm_sector_id", c.sector_id);
            values.put("commerce_name", c.name);
            values.put("commerce_address", c.address);
            values.put("commerce_postal_code", c.postal_code);
            values.put("commerce_phone", c.phone);
            values.put("commerce_fax", c.fax);
            values.put("commerce_email", c.email);
            values.put("commerce_latitude", c.latitude);
            values.put("commerce_longitude", c.longitude);
            values.put("commerce_service_type", c.service_type);
            values.put("commerce_final_service_date", c.final_service_date);
            values.put("commerce_schedule", c.schedule);
            values.put("commerce_web", c.web);
            values.put("commerce_facebook", c.facebook);
            values.put("commerce_twitter", c.twitter);
            values.put("commerce_instagram", c.instagram);
            values.put("commerce_description", c.description);
            values.put("commerce_url_image", c.url_image);
            values.put("commerce_visible", c.visible);
            values.put("commerce_tags", c.tags);
            values.put("commerce_url_negocios", c.url_negocios);

           db.update("Commerces", values, "commerce_id = ?", new String[] {c.id});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error commerces", "Error while trying to commerce to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deleting an id that is not present affects no rows and is still committed.
     */
    public static void deleteCommerce(String c_id, SQLiteDatabase db) {

        db.beginTransaction();

        try {

            db.delete("Commerces", "commerce_id = ? ", new String[]{c_id});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comm", "Error while trying to delete commerce to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousCommerces(String queryIds, SQLiteDatabase db) {

        db.beginTransaction();

        try {

            db.delete("Commerces", "commerce_id IN (?) ", new String[]{queryIds});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comm", "Error while trying to delete commerce to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when at least one row has this commerce_id.
     */
    public static boolean existeCommerce(String commerce_id, SQLiteDatabase db) {

        String SELECT_QUERY = "SELECT * FROM %s WHERE %s = ?";

        Cursor cursor = db.rawQuery(String.format(SELECT_QUERY, "Commerces", "commerce_id"),
                new String[]{String.valueOf(commerce_id)});
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (count > 0)
            return true;
        else
            return false;
    }

    public static int getMapCommercesSize(LatLng northeast, LatLng southwest, SQLiteDatabase db) {
        String params = "";

        // The bounds are written into the SQL as literals, so they need '.' as the decimal
        // separator. The comparisons are strict: a commerce exactly on an edge is excluded. A box
        // whose southwest longitude exceeds its northeast longitude matches no rows. If either
        // corner is null, every visible commerce is counted.
        if (northeast != null && southwest != null) {
            String neLat = String.valueOf(northeast.latitude).replace(',', '.');
            String swLong = String.valueOf(southwest.longitude).replace(',', '.');
            String swLat = String.valueOf(southwest.latitude).replace(',', '.');

            params = String.format(" AND %s IS NOT NULL AND %s IS NOT NULL " +
                            "AND %s < CAST('%s' AS FLOAT) AND %s < CAST('%s' AS FLOAT) " +
                            "AND %s > CAST('%s' AS FLOAT) AND %s > CAST('%s' AS FLOAT) ",
                    "commerce_latitude", "commerce_longitude",
                    "commerce_latitude", neLat, "commerce_longitude",
                    String.valueOf(northeast.longitude).replace(',', '.'),
                    "commerce_latitude", swLat, "commerce_longitude",
                    swLong);
        }

        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 " + params
                        + " ORDER BY random()"
                , "Commerces", "commerce_visible");

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        try {
            // The result is 0 both for an empty result and when the query fails.
            if (cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return 0;
    }

    public static ArrayList<String> getMapCommercesIds(LatLng northeast, LatLng southwest, SQLiteDatabase db) {
        ArrayList<String> commerceIds = new ArrayList<>();

        String params = "";

        // This uses the same bounding-box filter as getMapCommercesSize, so the count and the id
        // list agree for the same bounds.
        if (northeast != null && southwest != null) {
            String neLat = String.valueOf(northeast.latitude).replace(',', '.');
            String swLong = String.valueOf(southwest.longitude).replace(',', '.');
            String swLat = String.valueOf(southwest.latitude).replace(',', '.');

            params = String.format(" AND %s IS NOT NULL AND %s IS NOT NULL " +
                            "AND %s < CAST('%s' AS FLOAT) AND %s < CAST('%s' AS FLOAT) " +
                            "AND %s > CAST('%s' AS FLOAT) AND %s > CAST('%s' AS FLOAT) ",
                    "commerce_latitude", "commerce_longitude",
                    "commerce_latitude", neLat, "commerce_longitude",
                    String.valueOf(northeast.longitude).replace(',', '.'),
                    "commerce_latitude", swLat, "commerce_longitude",
                    swLong);
        }

        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 " + params,
                "Commerces", "commerce_visible");

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    commerceIds.add(cursor.getString(cursor.getColumnIndex("commerce_id")));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return commerceIds;
    }

    /**
     * Every visible commerce is keyed by commerce_id. If two rows share an id, the later row
     * replaces the earlier one.
     */
    public static HashMap<String, Commerce> getCommercesForMap(SQLiteDatabase db) {
        try {
            HashMap<String, Commerce> commercesHashMap = new HashMap<>();

            String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 "
                    , "Commerces", "commerce_visible");

            Cursor cursor = db.rawQuery(SELECT_QUERY, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        String commerce_id = cursor.getString(cursor.getColumnIndex("commerce_id"));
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
                        String final_service_date	 = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                        String url_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                        Commerce commerce = new Commerce(commerce_id, name, sector_id, address, postal_code, phone, fax, email, latitude, longitude
                                , service_type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, url_negocios);

                        commercesHashMap.put(commerce_id, commerce);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error SQL_COMMERCES", "Error getCommerces");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return commercesHashMap;
        } catch (Throwable thrown) {
            // Rethrows any throwable without declaring it
            throw rethrow$(thrown);
        }
    }


    /**
     * Loads visible commerces in the order chosen by the "preferences_user_order_commerces"
     * preference. The order is 0 for name, 1 for sector then name, 2 for distance, and 3 for
     * promotions first. A distance in kilometres is attached when a last location is known.
     */
    public static ArrayList<Commerce> getCommerces(Context context, SQLiteDatabase db) {
        ArrayList<Commerce> commercesArray = new ArrayList<>();

        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY random()"
                , "Commerces", "commerce_visible");

        String[] selectionArgs = null;

        SharedPreferences sp = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        int commerces_order = sp.getInt("preferences_user_order_commerces", -1);

        // -1 (never set) and any unknown value keep the default random order.
        switch (commerces_order) {
            case 0:
                /*Order by commerce_name asc*/
                SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE"
                        , "Commerces", "commerce_visible", "commerce_name");
                break;
            case 1:
                /*Order by commerce_sector, commerce_name asc*/
                SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s " +
                                "WHERE %s = 1 ORDER BY %s, %s COLLATE UNICODE"
                        , "Commerces", "CommerceSectors"
                        , "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible"
                        , "commerce_sector_name", "commerce_name");
                break;
            case 2:
                /*Order by commerce_distance asc*/
                SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE"
                        , "Commerces", "commerce_visible", "commerce_name");
                break;
            case 3:
                LoyaltyDatabaseHelper mLoyaltyDatabase = new LoyaltyDatabaseHelper(context);
                String commerceIds = mLoyaltyDatabase.getCommercesWithPromos();
                String[] promoIds = splitIdList(commerceIds);
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < promoIds.length; i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                }
                // Each id is bound twice, once for the IN list and once for the NOT IN list, so
                // both placeholder runs must stay the same length. For ids "'a','b'" the
                // placeholders are "?,?" and the arguments are a, b, a, b.
                selectionArgs = new String[promoIds.length * 2];
                System.arraycopy(promoIds, 0, selectionArgs, 0, promoIds.length);
                System.arraycopy(promoIds, 0, selectionArgs, promoIds.length, promoIds.length);
                // Commerces with a promotion get num_deals 1 and sort ahead of the rest, then by
                // name. The two halves are disjoint, so UNION keeps every visible commerce once.
                // With no promo ids both lists are empty: SQLite accepts "IN()" as always false,
                // so every commerce lands in the num_deals 0 half.
                SELECT_QUERY = String.format("SELECT *, 1 num_deals FROM %s "
                                + "WHERE %s = 1 AND %s IN(" + placeholders + ") "
                                + "UNION "
                                + "SELECT *, 0 num_deals FROM %s "
                                + "WHERE %s = 1 AND %s NOT IN(" + placeholders + ")"
                                + "ORDER BY num_deals desc, %s COLLATE UNICODE"
                        , "Commerces", "commerce_visible", "commerce_id"
                        , "Commerces", "commerce_visible", "commerce_id"
                        , "commerce_name");
                break;
        }

        Cursor cursor = db.rawQuery(SELECT_QUERY, selectionArgs);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String commerce_id = cursor.getString(cursor.getColumnIndex("commerce_id"));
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
                    String final_service_date	 = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    String url_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));

                    Commerce commerce = new Commerce(commerce_id, name, sector_id, address, postal_code, phone, fax, email, latitude, longitude
                            , service_type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, url_negocios);

                    // Distance is only computed when a last known location exists and the stored
                    // coordinates pass validation. Otherwise parseDouble is never reached.
                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location commerceLocation = new Location("");
                        commerceLocation.setLatitude(Double.parseDouble(latitude));
                        commerceLocation.setLongitude(Double.parseDouble(longitude));

                        Location currentLocation = new Location("");
                        currentLocation.setLatitude(MyApplication.mLastLocation.getLatitude());
                        currentLocation.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float distance = commerceLocation.distanceTo(currentLocation);

                        // distanceTo returns metres, and this stores kilometres. For example, 2500
                        // m becomes 2.5.
                        commerce.distance = distance / 1000;
                    }

                    commercesArray.add(commerce);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getCommerces");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //Si está ordenado por "Cercanía"
        if (commerces_order == 2) {
            //ordenar por distancia
            Commerce[] commerces_array = new Commerce[commercesArray.size()];
            commercesArray.toArray(commerces_array);
            Arrays.sort(commerces_array, new Comparator<Commerce>() {
                @Override
                public int compare(Commerce commerce, Commerce commerce2) {
                    if (commerce.distance == commerce2.distance)
                        return 0;
                    return commerce.distance < commerce2.distance ? -1 : 1;
                }
            });
            commercesArray = new ArrayList<>(Arrays.asList(commerces_array));
        }

        return commercesArray;
    }

    /**
     * Splits a comma-separated id list, trims each part and strips one pair of matching single or
     * double quotes. For " 'A12', \"B7\" ,," it returns A12 and B7. Empty parts are dropped. A
     * lone quote character, or unmatched quotes, is kept as it is. A null input gives an empty
     * array.
     */
    private static String[] splitIdList(String ids) {
        ArrayList<String> result = new ArrayList<>();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String id = part.trim();
                if (id.length() >= 2
                        && ((id.startsWith("'") && id.endsWith("'"))
                        || (id.startsWith("\"") && id.endsWith("\"")))) {
                    id = id.substring(1, id.length() - 1);
                }
                if (!id.isEmpty()) {
                    result.add(id);
                }
            }
        }
        return result.toArray(new String[0]);
    }

}
