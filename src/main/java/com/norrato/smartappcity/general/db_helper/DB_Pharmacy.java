/*
 * Static helpers that create and query two SQLite tables: pharmacies keyed by id, and open/closed
 * schedule rows keyed by pharmacy id plus timestamp. Callers pass the open SQLiteDatabase to every
 * method, and each one does nothing when it is null; readers then return null or false. Each write
 * runs in its own transaction, so any exception rolls it back and is only logged, leaving the
 * caller unaware of the failure. The readers build Pharmacy objects and attach the earliest future
 * schedule through getNextPharmacySchedulesByPharmacyId. The list readers also add a distance in
 * kilometres from MyApplication.mLastLocation when it is set, then sort the result.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class DB_Pharmacy {

    // Table Names
    public static final String TABLE_PHARMACIES = "Pharmacies";
    /**
     * Table names used by the CREATE statements and every query here; getPharmacyFavorite also
     * joins a Favorites table by literal name.
     */
    public static final String TABLE_PHARMACIES_SCHEDULES = "PharmaciesSchedules";

    // PHARMACIES Table Columns names
    public static final String KEY_PHARMACY_ID = "pharmacy_id";
    public static final String KEY_PHARMACY_NAME = "pharmacy_name";
    public static final String KEY_PHARMACY_ADDRESS = "pharmacy_address";
    public static final String KEY_PHARMACY_LATITUDE = "pharmacy_latitude";
    public static final String KEY_PHARMACY_LONGITUDE = "pharmacy_longitude";
    /**
     * Holds the value of Pharmacy.getPhone(); the SQL column name is the string assigned here, so
     * raw queries must use this constant rather than a name inferred from its meaning.
     */
    public static final String KEY_PHARMACY_PHONE = "pharmacy_province";

    // PHARMACIES_SCHEDULES PK
    public static final String KEY_PHARMACY_SCHEDULE_PHARMACY_ID = "schedule_pharmacy_id";
    /**
     * Together with the schedule pharmacy id this forms the composite primary key, so a pharmacy
     * has at most one row per timestamp. Queries compare it as text against DATETIME('now'), so
     * stored values only order correctly in SQLite's 'YYYY-MM-DD HH:MM:SS' form.
     */
    public static final String KEY_PHARMACY_SCHEDULE_TIMESTAMP = "schedule_pharmacy_timestamp";

    // PHARMACIES_SCHEDULES extra data
    public static final String KEY_PHARMACY_SCHEDULE_IS_OPEN = "schedule_pharmacy_is_open";



    /**
     * Plain CREATE TABLE throws if a table already exists, so this must run only once, against a
     * database that has neither table.
     */
    public static void createAllTablesPharmacies(SQLiteDatabase db) {
        createTablePharmacies(db);
        createTablePharmaciesSchedules(db);
    }


    /**
     * Every column is VARCHAR, including latitude and longitude; the list readers parse them back
     * with Double.parseDouble.
     */
    public static void createTablePharmacies(SQLiteDatabase db) {
        // Create pharmacies table
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_PHARMACIES +
                "(" +
                KEY_PHARMACY_ID + " VARCHAR PRIMARY KEY, " + // Define a primary key
                KEY_PHARMACY_NAME + " VARCHAR, " +
                KEY_PHARMACY_ADDRESS + " VARCHAR, " +
                KEY_PHARMACY_LATITUDE + " VARCHAR, " +
                KEY_PHARMACY_LONGITUDE + " VARCHAR, " +
                KEY_PHARMACY_PHONE + " VARCHAR" +
                ")";

        db.execSQL(CREATE_EVENTS_TABLE);
    }

    public static void createTablePharmaciesSchedules(SQLiteDatabase db) {
        // Create pharmacies schedules table
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_PHARMACIES_SCHEDULES +
                "(" +
                KEY_PHARMACY_SCHEDULE_TIMESTAMP + " VARCHAR, " +
                KEY_PHARMACY_SCHEDULE_PHARMACY_ID + " VARCHAR, " +
                KEY_PHARMACY_SCHEDULE_IS_OPEN + " INTEGER, " +
                // Define a composite primary key
                "PRIMARY KEY ( " + KEY_PHARMACY_SCHEDULE_PHARMACY_ID + ", " + KEY_PHARMACY_SCHEDULE_TIMESTAMP + ")" +
                ")";
        db.execSQL(CREATE_EVENTS_TABLE);
    }

    /**
     * insertOrThrow throws on a duplicate (pharmacy id, timestamp). The catch only logs, and
     * because setTransactionSuccessful is skipped, endTransaction rolls the insert back.
     */
    public static void addPharmacySchedule(PharmacySchedule p, SQLiteDatabase db) {

        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_PHARMACY_SCHEDULE_PHARMACY_ID, p.getPharmacyId());
                values.put(KEY_PHARMACY_SCHEDULE_TIMESTAMP, p.getTimestamp());
                values.put(KEY_PHARMACY_SCHEDULE_IS_OPEN, p.isOpenTime() ? 1 : 0);
                db.insertOrThrow(TABLE_PHARMACIES_SCHEDULES, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("Error pharmacy", "Error while trying to add a pharmacy schedule to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void addPharmaciesSchedule(ArrayList<PharmacySchedule> pharmacySchedules, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                for (PharmacySchedule pharmacySchedule : pharmacySchedules) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_PHARMACY_SCHEDULE_PHARMACY_ID, pharmacySchedule.getPharmacyId());
                    values.put(KEY_PHARMACY_SCHEDULE_TIMESTAMP, pharmacySchedule.getTimestamp());
                    values.put(KEY_PHARMACY_SCHEDULE_IS_OPEN, pharmacySchedule.isOpenTime() ? 1 : 0);
                    // Unlike insertOrThrow, insert reports a key conflict by returning -1 instead
                    // of throwing. That return is what routes an existing schedule to the update
                    // below, giving insert-or-update behaviour.
                    long success = db.insert(TABLE_PHARMACIES_SCHEDULES, null, values);
                    if (success == -1) {
                        // The schedule already exists: update it instead
                        db.update(TABLE_PHARMACIES_SCHEDULES, values, KEY_PHARMACY_SCHEDULE_TIMESTAMP + " = ? AND " + KEY_PHARMACY_SCHEDULE_PHARMACY_ID + " = ? ",
                                new String[] {pharmacySchedule.getTimestamp(), pharmacySchedule.getPharmacyId()});
                    }
                }
                // The whole batch shares one transaction. An exception on any row discards every
                // row of the batch, while an empty list commits nothing.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("Error pharmacy", "Error while trying to add a pharmacy schedule to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void updatePharmacySchedule(PharmacySchedule p, SQLiteDatabase db) {

        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_PHARMACY_SCHEDULE_PHARMACY_ID, p.getPharmacyId());
                values.put(KEY_PHARMACY_SCHEDULE_TIMESTAMP, p.getTimestamp());
                values.put(KEY_PHARMACY_SCHEDULE_IS_OPEN, p.isOpenTime() ? 1 : 0);
                // Matches on both key columns. If no row matches, zero rows change and no error is
                // raised; rewriting the key columns with the same values leaves the key unchanged.
                db.update(TABLE_PHARMACIES_SCHEDULES, values, KEY_PHARMACY_SCHEDULE_TIMESTAMP + " = ? AND " + KEY_PHARMACY_SCHEDULE_PHARMACY_ID + " = ? ",
                        new String[] {p.getTimestamp(), p.getPharmacyId()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error pharmacy", "Error while trying to update a pharmacy schedule to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteOldPharmacySchedules(SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // The comparison is on text, and DATETIME('now') is in UTC. Schedules stored in
                // local time or in another format may be kept or removed at the wrong moment.
                int rowsDeleted = db.delete(TABLE_PHARMACIES_SCHEDULES,
                        KEY_PHARMACY_SCHEDULE_TIMESTAMP + " < DATETIME('now')",
                        null);
                Log.d("SCHEDULES DELETED:", String.valueOf(rowsDeleted));

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error v", "Error while trying to delete pharmacy schedules from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deletePharmacySchedules(SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // A null where clause deletes every schedule row; the empty argument array has no
                // placeholders to fill.
                db.delete(TABLE_PHARMACIES_SCHEDULES, null, new String[]{});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error v", "Error while trying to delete pharmacy schedules from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deletePharmacySchedule(String pharmacy_id, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(TABLE_PHARMACIES_SCHEDULES, KEY_PHARMACY_SCHEDULE_PHARMACY_ID + " = ?", new String[]{pharmacy_id});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error v", "Error while trying to delete pharmacy schedules from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteVariousPharmacySchedule(String pharmacies_ids, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // The regex also eats spaces around commas: "a, b ,c" gives three ids and the
                // placeholder list "?,?,?". An empty string yields one empty id, so only rows with
                // an empty pharmacy id would match.
                String[] ids = pharmacies_ids.split("\\s*,\\s*");
                db.delete(TABLE_PHARMACIES_SCHEDULES, KEY_PHARMACY_SCHEDULE_PHARMACY_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error v", "Error while trying to delete pharmacy schedules from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true when at least one row has the same pharmacy id and timestamp, which by the
     * composite key means exactly one.
     */
    public static boolean existePharmacySchedule(PharmacySchedule p, SQLiteDatabase db) {
        String SELECT_EVENTS_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                TABLE_PHARMACIES_SCHEDULES,
                KEY_PHARMACY_SCHEDULE_PHARMACY_ID,
                KEY_PHARMACY_SCHEDULE_TIMESTAMP);
        int count = 0;
        if (db != null) {
            Cursor cursor = db.rawQuery(SELECT_EVENTS_QUERY,
                    new String[]{String.valueOf(p.getPharmacyId()), String.valueOf(p.getTimestamp())});
            count = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count > 0;
    }

    public static PharmacySchedule getNextPharmacySchedulesByPharmacyId(Pharmacy p, SQLiteDatabase db) {
        PharmacySchedule gDev = null;
        // The strict greater-than excludes a schedule timestamped exactly now. LIMIT 1 means the
        // loop body runs at most once, and the result stays null when the pharmacy has no future
        // schedule.
        String SELECT_EVENTS_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s > DATETIME('now') ORDER BY %s ASC LIMIT 1",
                TABLE_PHARMACIES_SCHEDULES,
                KEY_PHARMACY_SCHEDULE_PHARMACY_ID,
                KEY_PHARMACY_SCHEDULE_TIMESTAMP,
                KEY_PHARMACY_SCHEDULE_TIMESTAMP);

        if (db != null) {
            Cursor cursor = db.rawQuery(SELECT_EVENTS_QUERY, new String[]{String.valueOf(p.getId())});

            try {
                if (cursor.moveToFirst()) {
                    do {
                        String pharmacy_id = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_SCHEDULE_PHARMACY_ID));
                        String timestamp = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_SCHEDULE_TIMESTAMP));
                        boolean is_open = cursor.getInt(cursor.getColumnIndex(KEY_PHARMACY_SCHEDULE_IS_OPEN)) == 1;
                        // Create a new object for each PharmacySchedule record
                        gDev = new PharmacySchedule(pharmacy_id, timestamp, is_open);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error PHARMACY_SCHED", "Error pharmacySchedules");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return gDev;
    }

    /**
     * A duplicate pharmacy id makes insertOrThrow throw, and the row is rolled back. Call
     * existePharmacy first and use updatePharmacy for known ids.
     */
    public static void addPharmacy(Pharmacy p, SQLiteDatabase db) {

        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_PHARMACY_ID, p.getId());
                values.put(KEY_PHARMACY_NAME, p.getName());
                values.put(KEY_PHARMACY_ADDRESS, p.getAddress());
                values.put(KEY_PHARMACY_LATITUDE, p.getLat());
                values.put(KEY_PHARMACY_LONGITUDE, p.getLng());
                values.put(KEY_PHARMACY_PHONE, p.getPhone());
                db.insertOrThrow(TABLE_PHARMACIES, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("Error pharmacy", "Error while trying to add a pharmacy to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void updatePharmacy(Pharmacy p, SQLiteDatabase db) {

        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_PHARMACY_ID, p.getId());
                values.put(KEY_PHARMACY_NAME, p.getName());
                values.put(KEY_PHARMACY_ADDRESS, p.getAddress());
                values.put(KEY_PHARMACY_LATITUDE, p.getLat());
                values.put(KEY_PHARMACY_LONGITUDE, p.getLng());
                values.put(KEY_PHARMACY_PHONE, p.getPhone());
                // Updates by id only; an unknown id changes zero rows without error. Schedules for
                // the pharmacy are untouched.
                db.update(TABLE_PHARMACIES, values, KEY_PHARMACY_ID + " = ?", new String[]{p.getId()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error pharmacy", "Error while trying to add a pharmacy to database");
            } finally {
                db.endTransaction();
            }
        }
    }


    public static void deletePharmacy(String pharmacy_id, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // Only the pharmacy row is removed; its schedule rows stay until
                // deletePharmacySchedule is called with the same id.
                db.delete(TABLE_PHARMACIES, KEY_PHARMACY_ID + " = ?", new String[]{pharmacy_id});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error v", "Error while trying to delete pharmacy from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteVariousPharmacy(String pharmacies_ids, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // Same comma splitting as deleteVariousPharmacySchedule; passing the same string
                // to both clears a pharmacy and its schedules.
                String[] ids = pharmacies_ids.split("\\s*,\\s*");
                db.delete(TABLE_PHARMACIES, KEY_PHARMACY_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error v", "Error while trying to delete pharmacy from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    public static boolean existePharmacy(String event_id, SQLiteDatabase db) {
        String SELECT_EVENTS_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_PHARMACIES,
                KEY_PHARMACY_ID);
        int count = 0;
        if (db != null) {
            Cursor cursor = db.rawQuery(SELECT_EVENTS_QUERY, new String[]{String.valueOf(event_id)});
            count = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * The id is the primary key, so at most one row is read.
     */
    public static Pharmacy getPharmacyById(String pharmacy_id, SQLiteDatabase db) {
        Pharmacy item = null;
        String SELECT_EVENTS_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_PHARMACIES,
                KEY_PHARMACY_ID);

        if (db != null) {
            Cursor cursor = db.rawQuery(SELECT_EVENTS_QUERY, new String[]{String.valueOf(pharmacy_id)});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_ID));
                        String name = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_NAME));
                        String address = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_ADDRESS));
                        String lat = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_LATITUDE));
                        String lng = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_LONGITUDE));
                        String phone = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_PHONE));

                        // Create a new object for each Pharmacy record
                        item = new Pharmacy(id, name, address, lat, lng, phone);

                        // Runs a second query on the same database while this cursor is still
                        // open, once per pharmacy row.
                        PharmacySchedule schedule = getNextPharmacySchedulesByPharmacyId(item, db);
                        item.setNextSchedule(schedule);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error GAS_STATIONS", "Error getGasStations");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return item;
    }

    /**
     * Returns null only when db is null; otherwise it returns an array, which is empty when
     * nothing matches.
     */
    public static Pharmacy[] getPharmacies(boolean only_closed, String filter_text, SQLiteDatabase db) {
        ArrayList<Pharmacy> list = new ArrayList<>();
        String SELECT_EVENTS_QUERY;
        String[] selection_args = null;
        if (!TextUtils.isEmpty(filter_text)) {
            // For input "farm" the pattern becomes "%farm%". Both sides are lower-cased, so the
            // match ignores case, and any % or _ the user types also acts as a wildcard.
            filter_text = "%" + filter_text + "%";
            SELECT_EVENTS_QUERY = String.format("SELECT * FROM %s WHERE lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)",
                    TABLE_PHARMACIES,
                    KEY_PHARMACY_NAME,
                    KEY_PHARMACY_ADDRESS);
            selection_args = new String[]{filter_text, filter_text};
        } else {
            SELECT_EVENTS_QUERY = String.format("SELECT * FROM %s",
                    TABLE_PHARMACIES);
        }
        if (db != null) {
            // selection_args stays null for the unfiltered query, which has no placeholders.
            Cursor cursor = db.rawQuery(SELECT_EVENTS_QUERY, selection_args);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_ID));
                        String name = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_NAME));
                        String address = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_ADDRESS));
                        String lat = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_LATITUDE));
                        String lng = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_LONGITUDE));
                        String phone = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_PHONE));

                        // Create a new object for each Pharmacy record
                        Pharmacy item = new Pharmacy(id, name, address, lat, lng, phone);

                        PharmacySchedule schedule = getNextPharmacySchedulesByPharmacyId(item, db);
                        item.setNextSchedule(schedule);

                        // Distance is only set when a last location is known; otherwise each
                        // pharmacy keeps whatever distance the Pharmacy object starts with.
                        if (MyApplication.mLastLocation != null) {
                            Location location_parking = new Location("");
                            // parseDouble throws on a null or non-numeric coordinate. The catch
                            // then ends the whole loop, keeping the pharmacies already added, and
                            // the method still marks, sorts and returns them.
                            location_parking.setLatitude(Double.parseDouble(lat));
                            location_parking.setLongitude(Double.parseDouble(lng));

                            Location location_mobile = new Location("");
                            location_mobile.setLatitude(MyApplication.mLastLocation.getLatitude());
                            location_mobile.setLongitude(MyApplication.mLastLocation.getLongitude());
                            // distanceTo returns metres, so 1500 m becomes 1.5 km.
                            float distance = location_parking.distanceTo(location_mobile) / 1000; //Distance in kilometres.
                            item.setDistance(distance);
                        }

                        // Only keep the pharmacies whose next schedule is a closed one
                        if (only_closed) {
                            // With only_closed, a pharmacy with no future schedule is dropped as
                            // well, since there is nothing to say it is closed.
                            if (schedule != null) {
                                if (!schedule.isOpenTime()) {
                                    list.add(item);
                                }
                            }
                        } else {
                            list.add(item);
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error PHARMACIES", "Error getPharmacies");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            //Get the list with all the favourite pharmacies to mark whether a pharmacy is Favourite or not
            ArrayList<String> favourites_pharmacies_ids = DB_Favorites.getFavoritesByType("Pharmacy", db);
            if (favourites_pharmacies_ids != null && favourites_pharmacies_ids.size() > 0) {
                for (String pharmacy_id : favourites_pharmacies_ids) {
                    for (Pharmacy pharmacy : list) {
                        if (pharmacy.getId().compareTo(pharmacy_id) == 0) {
                            pharmacy.setFavourite(true);
                            break;
                        }
                    }
                }
            }
            // Convert the ArrayList in an Array to return an Array
            Pharmacy[] pharmacies = new Pharmacy[list.size()];
            pharmacies = list.toArray(pharmacies);
            // Sort order: favourites first; then pharmacies whose next schedule is closed; then
            // those counted as available; then ascending distance.
            Arrays.sort(pharmacies, new Comparator<Pharmacy>() {
                @Override
                public int compare(Pharmacy m1, Pharmacy m2) {
                    // Order it first the favorites
                    if (m1.isFavourite() == m2.isFavourite()) {
                        // Order it by being available
                        boolean m1_available = (m1.getNextSchedule() != null && m1.getNextSchedule().isOpenTime()) || m1.getNextSchedule() == null;
                        boolean m2_available = (m2.getNextSchedule() != null && m2.getNextSchedule().isOpenTime()) || m2.getNextSchedule() == null;
                        if (m1_available != m2_available) {
                            // Returning 1 when only m1 is available puts available pharmacies
                            // after closed ones. For two non-favourites, A with a closed next
                            // schedule and B open, A comes first.
                            if (m1_available && !m2_available) {
                                return 1;
                            } else if (!m1_available && m2_available) {
                                return -1;
                            }
                        } else {
                            //If they have the same status of opened or closed
                            // it compare by distance
                            if (m1.getDistance() == m2.getDistance()) {
                                return 0;
                            }
                            // Equal status falls back to distance: 0.5 km sorts before 1.2 km.
                            // Without a location every distance is equal, so their relative order
                            // is decided by the sort alone.
                            return m1.getDistance() < m2.getDistance() ? -1 : 1;
                        }
                    } else if (m1.isFavourite()) {
                        // Reached only when favourite status differs, so m1 being the favourite
                        // puts it first and the final return 1 covers m2 being the favourite.
                        return -1;
                    }
                    return 1;
                }
            });
            return pharmacies;
        }
        return null;
    }

    public static Pharmacy[] getPharmacyFavorite(SQLiteDatabase db) {
        ArrayList<Pharmacy> list = new ArrayList<>();
        // Joins the pharmacies with the Favorites table on pharmacy_id = favorite_id, using
        // literal names for the other table. SELECT * across the join still exposes the pharmacy
        // columns that getColumnIndex looks up by name.
        String SELECT_PHARMACIES_BY_FAV = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = 'Pharmacy'",
                TABLE_PHARMACIES,
                "Favorites",
                KEY_PHARMACY_ID, "favorite_id",
                "favorite_type");
        if (db != null) {
            Cursor cursor = db.rawQuery(SELECT_PHARMACIES_BY_FAV, null);

            Log.e("SQL_PHARMACIES", SELECT_PHARMACIES_BY_FAV);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_ID));
                        String name = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_NAME));
                        String address = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_ADDRESS));
                        String lat = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_LATITUDE));
                        String lng = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_LONGITUDE));
                        String phone = cursor.getString(cursor.getColumnIndex(KEY_PHARMACY_PHONE));

                        // Create a new object for each Pharmacy record
                        Pharmacy item = new Pharmacy(id, name, address, lat, lng, phone);

                        PharmacySchedule schedule = getNextPharmacySchedulesByPharmacyId(item, db);
                        item.setNextSchedule(schedule);

                        if (MyApplication.mLastLocation != null) {
                            Location location_parking = new Location("");
                            location_parking.setLatitude(Double.parseDouble(lat));
                            location_parking.setLongitude(Double.parseDouble(lng));

                            Location location_mobile = new Location("");
                            location_mobile.setLatitude(MyApplication.mLastLocation.getLatitude());
                            location_mobile.setLongitude(MyApplication.mLastLocation.getLongitude());
                            float distance = location_parking.distanceTo(location_mobile) / 1000; //Distance in kilometres.
                            item.setDistance(distance);
                        }
                        list.add(item);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error PHARMACIES", "Error getPharmacies");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Convert the ArrayList in an Array to return an Array
            Pharmacy[] pharmacies = new Pharmacy[list.size()];
            pharmacies = list.toArray(pharmacies);
            // Get favourite
            String id_pharmacy_favourite = null;
            // Only the first favourite id returned is pinned to the top; the other joined
            // favourites are ordered by the rules that follow.
            ArrayList<String> favourites_pharmacies_ids = DB_Favorites.getFavoritesByType("Pharmacy", db);
            if (favourites_pharmacies_ids != null && favourites_pharmacies_ids.size() > 0) {
                id_pharmacy_favourite = favourites_pharmacies_ids.get(0);
            }
            // Order it first the favorite
            final String finalId_pharmacy_favourite = id_pharmacy_favourite;
            Arrays.sort(pharmacies, new Comparator<Pharmacy>() {
                @Override
                public int compare(Pharmacy m1, Pharmacy m2) {
                    // Order it first the favorites
                    if (finalId_pharmacy_favourite != null) {
                        // A null id never matches the pinned favourite, so two pharmacies that
                        // both fail to match fall through to the availability rule.
                        boolean m1_favourite = m1.getId() != null && m1.getId().compareTo(finalId_pharmacy_favourite) == 0;
                        if (m1_favourite != (m2.getId() != null && m2.getId().compareTo(finalId_pharmacy_favourite) == 0)) {
                            if (m1_favourite)
                                return -1;
                            else return 1;
                        }
                    }

                    // Order it by being available
                    boolean m1_available = m1.getNextSchedule() != null && m1.getNextSchedule().isOpenTime();
                    boolean m2_available = m2.getNextSchedule() != null && m2.getNextSchedule().isOpenTime();
                    if (m1_available != m2_available) {
                        if (m1_available && !m2_available) {
                            // As in getPharmacies, an available m1 returns 1, placing open
                            // pharmacies after closed ones, and equal status then sorts by
                            // ascending distance.
                            return 1;
                        } else if (!m1_available && m2_available) {
                            return -1;
                        }
                    } else {
                        //If they have the same status of opened or closed
                        // it compare by distance
                        if (m1.getDistance() == m2.getDistance()) {
                            return 0;
                        }
                        return m1.getDistance() < m2.getDistance() ? -1 : 1;
                    }
                    return 0;
                }
            });
            return pharmacies;
        }
        return null;
    }
}
