package com.norrato.smartappcity.general.db_helper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Gestiona la información de comercios y su relación con favoritos, ofertas y filtros.
 *
 * Construye consultas SQL sobre la base local y transforma los registros en modelos {@link Commerce},
 * incluyendo cálculo de distancia respecto a la ubicación actual y aplicación de orden seleccionado por el usuario.
 */
public class DB_Commerce {


    /**
     * Returns visible commerces the user marked as favorite, sorted by name. The favorite type and
     * visibility checks sit in the ON clause, which filters the same way as a WHERE on this inner
     * join. Favorite rows of other types never match.
     */
    public static ArrayList<Commerce> getCommercesFavorites(SQLiteDatabase db) {
        ArrayList<Commerce> commFavList = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 'Commerce' AND %s = 1 ORDER BY %s COLLATE UNICODE",
                "Commerces", "Favorites", "favorite_id", "commerce_id",
                "favorite_type", "commerce_visible",
                "commerce_name");
        // No bind arguments, since every value in the SQL is a fixed literal.
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String telephone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String enlace_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));

                    Commerce commerce = new Commerce(id, name, sector, address, postalCode, telephone, fax, email, latitude, longitude, type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, enlace_negocios);

                    // Distance is set only when a last known location exists and validateLocation
                    // accepts both strings. Otherwise the Commerce keeps its default distance.
                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location selected_location = new Location("");
                        selected_location.setLatitude(Double.parseDouble(latitude));
                        selected_location.setLongitude(Double.parseDouble(longitude));

                        Location near_location = new Location("");
                        near_location.setLatitude(MyApplication.mLastLocation.getLatitude());
                        near_location.setLongitude(MyApplication.mLastLocation.getLongitude());

                        // distanceTo gives metres, so dividing by 1000 gives kilometres. For
                        // example, 2500 m becomes 2.5.
                        float dis = selected_location.distanceTo(near_location) / 1000;

                        commerce.distance = dis;
                    }

                    commFavList.add(commerce);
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
        return commFavList;
    }

    /**
     * Turns a comma list such as "'3', '5'" into {"3", "5"} to use as bind arguments. Each part is
     * trimmed and loses one surrounding pair of single quotes. A lone "'" is kept because it is
     * shorter than 2. "" yields {""}.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Builds the IN list to match the bind arguments. For example, 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Returns the ids of visible commerces as one comma-separated string, limited to the given
     * sectors when sector_ids_p is not empty. sector_ids_p must not be null. query_bus is not read
     * here.
     */
    public static String getIdsCommercesFiltered(String query_bus, String sector_ids_p, SQLiteDatabase db) {
        String ids = "";
        String queryCommerces;
        String[] sectorArgs = null;

        String queryFiltered = String.format("SELECT GROUP_CONCAT(%s) ids FROM %s JOIN %s ON %s = %s WHERE %s = 1", "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible");
        if (!sector_ids_p.equalsIgnoreCase("")) {
            sectorArgs = splitIds(sector_ids_p);
            // The placeholder count comes from the same array passed as arguments, so the two
            // always line up.
            queryCommerces = String.format("SELECT GROUP_CONCAT(%s) ids FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND %s IN (" + placeholders(sectorArgs.length) + ")", "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible", "commerce_comm_sector_id");
        }
        else
            queryCommerces = queryFiltered;

        Cursor cursor = db.rawQuery(queryCommerces, sectorArgs);
        try {
            // GROUP_CONCAT is an aggregate and returns exactly one row. With no matching commerce
            // its value is SQL NULL, so the result is null, not "". It is "" only when the read
            // fails.
            if (cursor.moveToFirst()) {
                do {
                    ids = cursor.getString(cursor.getColumnIndex("ids"));
                } while (cursor.moveToNext());
            } else
                ids = "";
        } catch (Exception e) {
            Log.e("Error SQL_COMMERCES", "Error getIdsCommercesFiltered");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Searches visible commerces whose name, description or tags contain query_bus, ignoring case,
     * and optionally limits them to the given sectors. Results are ordered by the user's saved
     * preference. Neither string may be null.
     */
    public static ArrayList<Commerce> getCommercesFiltered(String query_bus, String sector_ids_p, Context context, SQLiteDatabase db) {
        ArrayList<Commerce> commList = new ArrayList<>();
        // Single quotes are removed and the term is wrapped for a substring match. For example,
        // "cafe" becomes "%cafe%".
        String query_q = query_bus.replace("'", "");
        query_q = "%" + query_q + "%";

        String query = "";
        ArrayList<String> queryArgs = new ArrayList<>();
        // The same pattern is bound three times, once per LIKE, in the order the ? marks appear.
        queryArgs.add(query_q);
        queryArgs.add(query_q);
        queryArgs.add(query_q);

        String queryCommerces = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?))",
                "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id",
                "commerce_visible", "commerce_name",
                "commerce_description", "commerce_tags");
        if (!sector_ids_p.equalsIgnoreCase("")) {
            String[] sectorArgs = splitIds(sector_ids_p);
            // Sector ids are appended after the three LIKE arguments because their ? marks follow
            // the LIKE clauses in the SQL. Reordering either side breaks the binding.
            queryArgs.addAll(Arrays.asList(sectorArgs));
            queryCommerces = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s IN (" + placeholders(sectorArgs.length) + ")", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id",
                    "commerce_visible", "commerce_name",
                    "commerce_description", "commerce_tags", "commerce_comm_sector_id");
        }

        SharedPreferences settings = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // -1 means no preference has been saved, and it falls to the default branch.
        int option = settings.getInt("preferences_user_order_commerces", -1);


        switch (option) {

            case 0:
                // UNICODE is a collation registered by Android's SQLite for locale-aware name
                // ordering.
                query = queryCommerces + " ORDER BY commerce_name COLLATE UNICODE";
                break;
            case 1:
                // COLLATE applies only to commerce_name. The sector name is compared with the
                // default collation.
                query = queryCommerces + " ORDER BY commerce_sector_name, commerce_name COLLATE UNICODE";
                break;
            case 2:
                // Orden por cercanía: se ordena por distancia tras la consulta
                query = queryCommerces + " ORDER BY random()";
                break;

            default:
                // An unknown or unset option gives a new random order on every call.
                query = queryCommerces + " ORDER BY random()";
                break;
        }

        Cursor cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String telephone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String enlace_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    Commerce commerce = new Commerce(id, name, sector, address, postalCode, telephone, fax, email, latitude, longitude, type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, enlace_negocios);

                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location selected_location = new Location("");
                        selected_location.setLatitude(Double.parseDouble(latitude));
                        selected_location.setLongitude(Double.parseDouble(longitude));

                        Location near_location = new Location("");
                        near_location.setLatitude(MyApplication.mLastLocation.getLatitude());
                        near_location.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float dis = selected_location.distanceTo(near_location) / 1000;

                        commerce.distance = dis;
                    }

                    commList.add(commerce);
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

        // Distance order is applied in Java because distances are computed per row above, not in
        // SQL. Arrays.sort on objects is stable, so equal distances keep the random SQL order.
        if (option == 2) {
            Commerce[] comMasCerca = new Commerce[commList.size()];
            commList.toArray(comMasCerca);
            Arrays.sort(comMasCerca, new Comparator<Commerce>() {
                @Override
                public int compare(Commerce b1, Commerce b2) {
                    // Ascending by distance in kilometres. Commerces whose distance was never set
                    // sort by their default value.
                    return b1.distance == b2.distance ? 0 : b1.distance < b2.distance ? -1 : 1;
                }
            });
            commList = new ArrayList<>(Arrays.asList(comMasCerca));
        }

        return commList;
    }

    /**
     * Returns visible commerces linked to the deal through Deals_to_commerces, sorted by name. The
     * comma join with the WHERE equality acts as an inner join.
     */
    public static ArrayList<Commerce> getCommercesByDeal(String deal_id, SQLiteDatabase db) {
        ArrayList<Commerce> commList = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM %s, %s WHERE %s = %s AND %s = ? AND %s = 1 ORDER BY %s COLLATE UNICODE",
                "Commerces", "Deals_to_commerces", "commerce_id", "comm_deal_comm_id", "comm_deal_deal_id", "commerce_visible",
                "commerce_name");
        // String.valueOf turns a null deal_id into the text "null", so a null id binds that text
        // and not SQL NULL.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(deal_id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("commerce_id"));
                    String name = cursor.getString(cursor.getColumnIndex("commerce_name"));
                    String description = cursor.getString(cursor.getColumnIndex("commerce_description"));
                    String sector = cursor.getString(cursor.getColumnIndex("commerce_comm_sector_id"));
                    String address = cursor.getString(cursor.getColumnIndex("commerce_address"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("commerce_postal_code"));
                    String telephone = cursor.getString(cursor.getColumnIndex("commerce_phone"));
                    String fax = cursor.getString(cursor.getColumnIndex("commerce_fax"));
                    String email = cursor.getString(cursor.getColumnIndex("commerce_email"));
                    String web = cursor.getString(cursor.getColumnIndex("commerce_web"));
                    String facebook = cursor.getString(cursor.getColumnIndex("commerce_facebook"));
                    String twitter = cursor.getString(cursor.getColumnIndex("commerce_twitter"));
                    String instagram = cursor.getString(cursor.getColumnIndex("commerce_instagram"));
                    String schedule = cursor.getString(cursor.getColumnIndex("commerce_schedule"));
                    String type = cursor.getString(cursor.getColumnIndex("commerce_service_type"));
                    String url_image = cursor.getString(cursor.getColumnIndex("commerce_url_image"));
                    int visible = cursor.getInt(cursor.getColumnIndex("commerce_visible"));
                    String latitude = cursor.getString(cursor.getColumnIndex("commerce_latitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("commerce_longitude"));
                    String tags = cursor.getString(cursor.getColumnIndex("commerce_tags"));
                    String enlace_negocios = cursor.getString(cursor.getColumnIndex("commerce_url_negocios"));
                    String final_service_date = cursor.getString(cursor.getColumnIndex("commerce_final_service_date"));
                    Commerce commerce = new Commerce(id, name, sector, address, postalCode, telephone, fax, email, latitude, longitude, type, final_service_date, schedule, web, facebook, twitter, instagram, description, url_image, visible, tags, enlace_negocios);

                    if (MyApplication.mLastLocation != null && Methods.validateLocation(latitude, longitude)) {
                        Location selected_location = new Location("");
                        selected_location.setLatitude(Double.parseDouble(latitude));
                        selected_location.setLongitude(Double.parseDouble(longitude));

                        Location near_location = new Location("");
                        near_location.setLatitude(MyApplication.mLastLocation.getLatitude());
                        near_location.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float dis = selected_location.distanceTo(near_location) / 1000;

                        commerce.distance = dis;
                    }

                    commList.add(commerce);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error commerces", "Error getCommercesByDeal");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return commList;
    }
}
