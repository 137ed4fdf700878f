/*
 * Stores gas stations, fuel types and per-station fuel prices in three SQLite tables, and reads
 * them back as GasStation, GasType and GasPrice objects. Every method uses the SQLiteDatabase its
 * caller passes in. It opens and closes only its own cursors and transactions, and the create
 * methods must run before any other call. Writes share one pattern: copy the model's fields into
 * ContentValues, run the write inside beginTransaction, mark success only if no exception escaped,
 * and end the transaction in finally. Station reads build objects row by row and, when
 * MyApplication.mLastLocation is set, attach a distance in kilometres and sort by it; price
 * queries join the price table to stations or types by id.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.norrato.smartappcity.gas_stations.models.GasPrice;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Has only static members and no instance state, so these constants are the single source of the
 * table and column names used in every DDL statement and query string below.
 */
public class DB_GasStations {

    /**
     * TABLAS de GAS_STATION
     */
    public static final String TABLE_GAS_STATIONS = "GasStations";
    /**
     * The price table links to the other two only through the station and type id values it
     * stores. No foreign key is declared, so deleting a station or a type leaves its price rows in
     * place.
     */
    public static final String TABLE_GAS_TYPES = "GasTypes";
    public static final String TABLE_GAS_PRICES = "GasPrices";



    // GasStations Table - column names
    public static final String KEY_GAS_STATION_ID = "gas_station_id";
    public static final String KEY_GAS_STATION_NAME = "gas_station_name";
    public static final String KEY_GAS_STATION_ADDRESS = "gas_station_address";
    public static final String KEY_GAS_STATION_SCHEDULE = "gas_station_schedule";
    /**
     * Coordinates are kept as text and turned back into doubles with Double.parseDouble whenever a
     * distance is computed, so they must hold plain decimal numbers such as "40.41".
     */
    public static final String KEY_GAS_STATION_LATITUDE = "gas_station_latitude";
    public static final String KEY_GAS_STATION_LONGITUDE = "gas_station_longitude";
    public static final String KEY_GAS_STATION_CITY = "gas_station_city";
    public static final String KEY_GAS_STATION_PROVINCE = "gas_station_province";

    // GasTypes Table - column names
    public static final String KEY_GAS_TYPES_ID = "gas_type_id";
    public static final String KEY_GAS_TYPES_ID_MIET = "gas_type_id_miet";
    public static final String KEY_GAS_TYPES_NAME = "gas_type_name";
    public static final String KEY_GAS_TYPES_TAG = "gas_type_tag";
    public static final String KEY_GAS_TYPES_TYPE = "gas_type_type";
    public static final String KEY_GAS_TYPES_COLOR = "gas_type_color";


    // GasPrices Table - column names
    public static final String KEY_GAS_PRICE_ID = "gas_price_id";
    /**
     * These two columns hold the id of a station row and of a type row; the join queries match
     * them against gas_station_id and gas_type_id.
     */
    public static final String KEY_GAS_PRICE_GAS_STATION_ID = "gas_price_gas_station_id";
    public static final String KEY_GAS_PRICE_GAS_TYPE_ID = "gas_price_gas_type_id";
    /**
     * Declared VARCHAR, which gives the column text affinity, so MIN and ORDER BY on it compare
     * the stored values as text; for example, '1.299' sorts before '1.349'.
     */
    public static final String KEY_GAS_PRICE_PRICE = "gas_price_price";

    /************************************************************

     TABLAS

     *************************************************************/



    public static void createAllTablesGasStations(SQLiteDatabase db) {
        // Each helper runs a plain CREATE TABLE with no IF NOT EXISTS, so execSQL throws
        // SQLException if a table already exists. Nothing here catches it, and a failure in one
        // helper stops the helpers after it.
        createTableGasStations(db);
        createTableGasTypes(db);
        createTableGasPrices(db);

    }

    public static void createTableGasStations(SQLiteDatabase db) {
        // Every column, the key included, is VARCHAR. The id is a string supplied by the model
        // rather than generated by SQLite, so callers must provide unique ids.
        String CREATE_GAS_STATIONS_TABLE = "CREATE TABLE " + TABLE_GAS_STATIONS +
                "(" +
                KEY_GAS_STATION_ID + " VARCHAR PRIMARY KEY, " +
                KEY_GAS_STATION_NAME + " VARCHAR, " +
                KEY_GAS_STATION_ADDRESS + " VARCHAR, " +
                KEY_GAS_STATION_SCHEDULE+ " VARCHAR, " +
                KEY_GAS_STATION_LATITUDE+ " VARCHAR, " +
                KEY_GAS_STATION_LONGITUDE+ " VARCHAR, " +
                KEY_GAS_STATION_CITY+ " VARCHAR, " +
                KEY_GAS_STATION_PROVINCE+ " VARCHAR)";
        db.execSQL(CREATE_GAS_STATIONS_TABLE);
    }

    public static void createTableGasTypes(SQLiteDatabase db) {
        String CREATE_GAS_TYPES_TABLE = "CREATE TABLE " + TABLE_GAS_TYPES +
                "(" +
                KEY_GAS_TYPES_ID + " VARCHAR PRIMARY KEY, " +
                KEY_GAS_TYPES_ID_MIET + " VARCHAR, " +
                KEY_GAS_TYPES_NAME+ " VARCHAR, " +
                KEY_GAS_TYPES_TAG+ " VARCHAR, " +
                KEY_GAS_TYPES_TYPE+ " VARCHAR, " +
                KEY_GAS_TYPES_COLOR+ " VARCHAR)";
        db.execSQL(CREATE_GAS_TYPES_TABLE);
    }

    public static void createTableGasPrices(SQLiteDatabase db) {
        // gas_price_id is the only key, so nothing here stops a station from holding several price
        // rows for one type as long as their price ids differ.
        String CREATE_GAS_PRICES_TABLE = "CREATE TABLE " + TABLE_GAS_PRICES +
                "(" +
                KEY_GAS_PRICE_ID + " VARCHAR PRIMARY KEY, " +
                KEY_GAS_PRICE_GAS_STATION_ID + " VARCHAR, " +
                KEY_GAS_PRICE_GAS_TYPE_ID+ " VARCHAR, " +
                KEY_GAS_PRICE_PRICE+ " VARCHAR)";
        db.execSQL(CREATE_GAS_PRICES_TABLE);
    }


    /************************************************************

     GAS STATIONS CRUD

     *************************************************************/

    public static void addGasStation(GasStation gasStation, SQLiteDatabase db) {
        // One transaction wraps a single insert. A duplicate gas_station_id makes insertOrThrow
        // throw, so setTransactionSuccessful is skipped, the catch only logs, and endTransaction
        // rolls back, leaving any existing row unchanged.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_GAS_STATION_ID, gasStation.id);
            values.put(KEY_GAS_STATION_NAME, gasStation.name);
            values.put(KEY_GAS_STATION_ADDRESS, gasStation.address);
            values.put(KEY_GAS_STATION_SCHEDULE, gasStation.schedule);
            values.put(KEY_GAS_STATION_LATITUDE, gasStation.latitude);
            values.put(KEY_GAS_STATION_LONGITUDE, gasStation.longitude);
            values.put(KEY_GAS_STATION_CITY, gasStation.city);
            values.put(KEY_GAS_STATION_PROVINCE, gasStation.province);

            db.insertOrThrow(TABLE_GAS_STATIONS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error gas station", "Error while trying to add gas station to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void addGasStations(ArrayList<GasStation> gasStations, SQLiteDatabase db){
        db.beginTransaction();
        try {
            // One ContentValues object is reused for every station. This works only because all
            // eight keys are put again on each pass, so no value from the previous station carries
            // over.
            ContentValues values = new ContentValues();
            for (GasStation gasStation : gasStations) {
                values.put(KEY_GAS_STATION_ID, gasStation.id);
                values.put(KEY_GAS_STATION_NAME, gasStation.name);
                values.put(KEY_GAS_STATION_ADDRESS, gasStation.address);
                values.put(KEY_GAS_STATION_SCHEDULE, gasStation.schedule);
                values.put(KEY_GAS_STATION_LATITUDE, gasStation.latitude);
                values.put(KEY_GAS_STATION_LONGITUDE, gasStation.longitude);
                values.put(KEY_GAS_STATION_CITY, gasStation.city);
                values.put(KEY_GAS_STATION_PROVINCE, gasStation.province);

                // Insert first; if the row already exists, update it instead
                try{
                    // On a primary-key clash, insertOrThrow throws SQLException instead of
                    // returning, and the catch below turns that into an update of the row with the
                    // same id. The -1 check handles a failed insert that is reported by return
                    // value in the same way.
                    if (db.insertOrThrow(TABLE_GAS_STATIONS, null, values) == -1) {
                        db.update(TABLE_GAS_STATIONS, values, KEY_GAS_STATION_ID + " = ? ", new String[]{gasStation.id});
                    }
                }
                catch (SQLException e){
                    e.printStackTrace();
                    // Only SQLException is caught per row, so one conflicting station doesn't end
                    // the batch. Any other exception leaves the loop for the outer catch, and the
                    // whole batch rolls back because setTransactionSuccessful was never reached.
                    db.update(TABLE_GAS_STATIONS, values, KEY_GAS_STATION_ID + " = ? ", new String[]{gasStation.id});
                }

            }
            // Reached only after every station was inserted or updated; all rows then commit
            // together in endTransaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error gas station", "Error while trying to add bus line to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches on gas_station_id only. When no row has that id, update changes nothing and nothing
     * is inserted, unlike addGasStations, which falls back between insert and update.
     */
    public static void updateGasStation(GasStation gasStation, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_GAS_STATION_ID, gasStation.id);
            values.put(KEY_GAS_STATION_NAME, gasStation.name);
            values.put(KEY_GAS_STATION_ADDRESS, gasStation.address);
            values.put(KEY_GAS_STATION_SCHEDULE, gasStation.schedule);
            values.put(KEY_GAS_STATION_LATITUDE, gasStation.latitude);
            values.put(KEY_GAS_STATION_LONGITUDE, gasStation.longitude);
            values.put(KEY_GAS_STATION_CITY, gasStation.city);
            values.put(KEY_GAS_STATION_PROVINCE, gasStation.province);

            // Updating tables
            db.update(TABLE_GAS_STATIONS, values, KEY_GAS_STATION_ID + " = ?", new String[]{gasStation.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error gas station", "Error while trying to update gas station to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes only the station row. Its rows in GasPrices keep their gas_price_gas_station_id and
     * simply stop matching the joins with stations.
     */
    public static void deleteGasStation(String gasStationId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_GAS_STATIONS, KEY_GAS_STATION_ID + " = ?", new String[]{gasStationId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error v", "Error while trying to gas station to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousGasStation(String gasStationId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // DB_Commerce.splitIds turns the single argument into several ids, and
            // placeholders(ids.length) supplies the text of the IN list. The number of ? in that
            // text must equal ids.length, otherwise binding fails and the catch rolls the
            // transaction back.
            String[] ids = DB_Commerce.splitIds(gasStationId);
            db.delete(TABLE_GAS_STATIONS, KEY_GAS_STATION_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error v", "Error while trying to gas station to database");
        } finally {
            db.endTransaction();
        }
    }

    public static boolean existeGasStation(String gasStationId, SQLiteDatabase db){
        boolean existe = false;

        String existe_query = "SELECT * FROM %s WHERE %s = ?";
        String SELECT_QUERY = String.format(existe_query,TABLE_GAS_STATIONS,KEY_GAS_STATION_ID);

        // String.valueOf turns a null id into the text "null", so the query searches for that
        // string instead of failing.
        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(gasStationId)});
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        // The id is the primary key, so count is 0 or 1, and any count above 0 means the station
        // exists.
        if (count > 0) {
            existe = true;
        }
        return existe;
    }


    public static GasStation getGasStationById(String gasStationId, SQLiteDatabase db) {
        GasStation gasStation = null;

        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",TABLE_GAS_STATIONS,KEY_GAS_STATION_ID);

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(gasStationId)});
        try {
            // The id is unique, so the do-while runs at most once. With no match, gasStation stays
            // null and null is returned.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_NAME));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ADDRESS));
                    String schedule = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_SCHEDULE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LONGITUDE));
                    String city = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_CITY));
                    String province = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_PROVINCE));

                    gasStation = new GasStation(id,name,address, schedule, latitude, longitude, city, province);


                    //Calculate distance
                    if (MyApplication.mLastLocation != null){

                        // The stored coordinates and the last known device location are wrapped in
                        // Location objects so that distanceTo can measure the distance between
                        // them in metres. The provider string plays no part in that result.
                        Location to = new Location("");
                        to.setLatitude(Double.parseDouble(latitude));
                        to.setLongitude(Double.parseDouble(longitude));

                        Location from = new Location("");
                        from.setLatitude(MyApplication.mLastLocation.getLatitude());
                        from.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float distance = to.distanceTo(from);

                        // distanceTo returns metres, and dividing by 1000 gives kilometres; for
                        // example, 2350 m becomes 2.35. When mLastLocation is null this block is
                        // skipped, and distance keeps whatever value the GasStation constructor
                        // set.
                        gasStation.distance = distance/1000;

                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A latitude or longitude that fails to parse lands here. The station object built
            // just before the parse is still returned, but without a distance.
            Log.e("Error GAS_STATIONS", "Error getGasStations");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return gasStation;

    }

    public static GasStation[] getGasStations(SQLiteDatabase db) {
        // A null filter selects the unfiltered query, so every station is returned, sorted by
        // distance.
        return getGasStations(null,db);
    }


    public static GasStation[] getGasStations(String filter, SQLiteDatabase db) {
        List<GasStation> gasStations = new ArrayList<>();
        String SELECT_QUERY=null;
        String[] selectionArgs = null;
        if (filter != null){
            // Wrapping the filter in % makes LIKE match it anywhere in the text, and lower() on
            // both sides makes the match case-insensitive; for example, "main" matches the address
            // "12 Main Street". A % or _ typed into the filter also acts as a LIKE wildcard.
            String filterOperator = "%"+filter+"%";
            String filter_query = "SELECT * FROM %s WHERE lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?) ORDER BY %s, %s";
            SELECT_QUERY = String.format(filter_query,TABLE_GAS_STATIONS, KEY_GAS_STATION_NAME, KEY_GAS_STATION_ADDRESS, KEY_GAS_STATION_NAME,KEY_GAS_STATION_ADDRESS);
            // The same pattern is bound twice, once for the name and once for the address, in the
            // order of the two ?.
            selectionArgs = new String[]{filterOperator, filterOperator};
        }
        else{
            String no_filter_query = "SELECT * FROM %s ORDER BY %s, %s";
            SELECT_QUERY = String.format(no_filter_query,TABLE_GAS_STATIONS, KEY_GAS_STATION_NAME,KEY_GAS_STATION_ADDRESS);
        }
        // selectionArgs stays null for the unfiltered query, which has no ? to bind.
        Cursor cursor = db.rawQuery(SELECT_QUERY, selectionArgs);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_NAME));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ADDRESS));
                    String schedule = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_SCHEDULE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LONGITUDE));
                    String city = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_CITY));
                    String province = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_PROVINCE));

                    GasStation g = new GasStation(id,name,address, schedule, latitude, longitude, city, province);


                    //Calculate distance
                    if (MyApplication.mLastLocation != null){

                        Location to = new Location("");
                        to.setLatitude(Double.parseDouble(latitude));
                        to.setLongitude(Double.parseDouble(longitude));

                        Location from = new Location("");
                        from.setLatitude(MyApplication.mLastLocation.getLatitude());
                        from.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float distance = to.distanceTo(from);

                        g.distance = distance/1000;
                    }

                    gasStations.add(g);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A row that fails to parse stops the loop here. Stations added before it are still
            // sorted and returned; the rows after it are dropped.
            Log.e("Error GAS_STATIONS", "Error getGasStations");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        GasStation[] gasStationsArray = new GasStation[gasStations.size()];
        gasStations.toArray(gasStationsArray);

        // Sorts nearest first. Arrays.sort on objects is stable, so stations at equal distance
        // keep the name-then-address order from SQL. When mLastLocation is null, no distance is
        // assigned here, so the order rests on the values the constructor set.
        Arrays.sort(gasStationsArray, new Comparator<GasStation>() {
            @Override
            public int compare(GasStation v1, GasStation v2) {
                // Compares the float distances directly and returns -1, 0 or 1; for example, 1.2
                // against 3.4 gives -1, so the 1.2 km station comes first.
                return v1.distance == v2.distance ? 0 : v1.distance < v2.distance ? -1 : 1;
            }
        });

        return gasStationsArray;

    }

    public static GasStation[] getGasStationsFavorites(SQLiteDatabase db) {
        List<GasStation> gasStations = new ArrayList<>();
        String no_filter_query = "SELECT * FROM %s WHERE %s IN(SELECT %s FROM %s WHERE %s = 'GasStations') ORDER BY %s, %s";
        // The subquery reads a Favorites table with favorite_id and favorite_type columns and
        // keeps stations whose id appears there with favorite_type equal to 'GasStations'. That
        // table must exist, or rawQuery throws before the try block is entered.
        String SELECT_QUERY = String.format(no_filter_query,TABLE_GAS_STATIONS, KEY_GAS_STATION_ID,"favorite_id","Favorites", "favorite_type", KEY_GAS_STATION_NAME,KEY_GAS_STATION_ADDRESS);

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_NAME));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ADDRESS));
                    String schedule = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_SCHEDULE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LONGITUDE));
                    String city = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_CITY));
                    String province = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_PROVINCE));

                    GasStation g = new GasStation(id,name,address, schedule, latitude, longitude, city, province);


                    //Calculate distance
                    if (MyApplication.mLastLocation != null){

                        Location to = new Location("");
                        to.setLatitude(Double.parseDouble(latitude));
                        to.setLongitude(Double.parseDouble(longitude));

                        Location from = new Location("");
                        from.setLatitude(MyApplication.mLastLocation.getLatitude());
                        from.setLongitude(MyApplication.mLastLocation.getLongitude());

                        float distance = to.distanceTo(from);

                        g.distance = distance/1000;
                    }

                    gasStations.add(g);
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

        GasStation[] gasStationsArray = new GasStation[gasStations.size()];
        gasStations.toArray(gasStationsArray);

        // Same stable nearest-first sort as getGasStations, so favourites at equal distance keep
        // their name and address order.
        Arrays.sort(gasStationsArray, new Comparator<GasStation>() {
            @Override
            public int compare(GasStation v1, GasStation v2) {
                return v1.distance == v2.distance ? 0 : v1.distance < v2.distance ? -1 : 1;
            }
        });

        return gasStationsArray;
    }

    public static String getGasStationCheaper(String gasTypeId,SQLiteDatabase db) {
        String gasStationId = null;

        // The subquery finds the lowest price for the type, and the outer query returns the
        // stations whose price for that type equals it; both ? take the same gasTypeId.
        String no_filter_query = "SELECT %s FROM %s WHERE %s = ? AND %s = (SELECT MIN(%s) FROM %s WHERE %s = ?)";
        String SELECT_QUERY = String.format(no_filter_query,KEY_GAS_PRICE_GAS_STATION_ID,TABLE_GAS_PRICES,KEY_GAS_PRICE_GAS_TYPE_ID,KEY_GAS_PRICE_PRICE,KEY_GAS_PRICE_PRICE,TABLE_GAS_PRICES,KEY_GAS_PRICE_GAS_TYPE_ID);

        // With a null db the query is skipped and null is returned, just as when the type has no
        // price rows.
        if (db!= null){
            Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(gasTypeId), String.valueOf(gasTypeId)});

            Log.e("MENU_ENTRY_SQL_QUERY", SELECT_QUERY);

            try {
                if (cursor.moveToFirst()) {

                    // Only the first row is read. When several stations share the lowest price,
                    // one of them is returned, and the query fixes no order among them.
                    gasStationId = (cursor.getString(cursor.getColumnIndex(KEY_GAS_PRICE_GAS_STATION_ID)));



                }
            } catch (Exception e) {
                Log.e("Error GasStationCheaper", "Error getGasStationCheaper");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return gasStationId;

    }

    public static GasStation[] getGasStationsMoney(String gasTypeId, SQLiteDatabase db) {
        // A null filter selects the query without LIKE, so every station with a price for this
        // type is listed.
        return getGasStationsMoney(null,gasTypeId,db);
    }


    public static GasStation[] getGasStationsMoney(String filter,String gasTypeId, SQLiteDatabase db) {
        List<GasStation> gasStations = new ArrayList<>();
        String SELECT_QUERY=null;
        String[] selectionArgs = null;

        if (filter != null){
            String filterOperator = "%"+filter+"%";
            // In SQLite, a bare column in a query with a single MIN aggregate takes its value from
            // the row holding that minimum. So GROUP BY station plus HAVING price = MIN(price)
            // keeps each station's lowest-priced row for the type, and ORDER BY price then lists
            // the cheapest first.
            String filter_query = "SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = ?" +
                    " AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) GROUP BY %s having %s = MIN(%s) ORDER BY %s";
            SELECT_QUERY = String.format(filter_query,TABLE_GAS_STATIONS,
                    TABLE_GAS_PRICES,KEY_GAS_PRICE_GAS_STATION_ID,KEY_GAS_STATION_ID,KEY_GAS_PRICE_GAS_TYPE_ID,
                    KEY_GAS_STATION_NAME, KEY_GAS_STATION_ADDRESS, KEY_GAS_PRICE_GAS_STATION_ID,KEY_GAS_PRICE_PRICE,KEY_GAS_PRICE_PRICE,KEY_GAS_PRICE_PRICE);
            // The OR is parenthesised so the gas-type condition applies to both the name match and
            // the address match. The bound values follow the ? order: type id first, then the
            // pattern twice.
            selectionArgs = new String[]{String.valueOf(gasTypeId), filterOperator, filterOperator};
        }
        else{
            String no_filter_query = "SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = ?" +
                    " GROUP BY %s having %s = MIN(%s) ORDER BY %s";
            SELECT_QUERY = String.format(no_filter_query,TABLE_GAS_STATIONS,
                    TABLE_GAS_PRICES,KEY_GAS_PRICE_GAS_STATION_ID,KEY_GAS_STATION_ID,KEY_GAS_PRICE_GAS_TYPE_ID,KEY_GAS_PRICE_GAS_STATION_ID,KEY_GAS_PRICE_PRICE,KEY_GAS_PRICE_PRICE,KEY_GAS_PRICE_PRICE);
            selectionArgs = new String[]{String.valueOf(gasTypeId)};
        }
        Cursor cursor = db.rawQuery(SELECT_QUERY, selectionArgs);

        Log.e("SQL_GAS_STATIONS", SELECT_QUERY);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_NAME));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_ADDRESS));
                    String schedule = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_SCHEDULE));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_LONGITUDE));
                    String city = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_CITY));
                    String province = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_PROVINCE));

                    // Unlike the other station lists, no distance is computed and no distance sort
                    // is applied, so the array keeps the price order from SQL.
                    gasStations.add(new GasStation(id,name,address, schedule, latitude, longitude, city, province));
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

        GasStation[] gasStationsArray = new GasStation[gasStations.size()];
        gasStations.toArray(gasStationsArray);
        return gasStationsArray;


    }

    /************************************************************

     GAS TYPE CRUD

     *************************************************************/

    public static void addGasType(GasType gasType, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_GAS_TYPES_ID, gasType.id);
            values.put(KEY_GAS_TYPES_ID_MIET, gasType.id_miet);
            values.put(KEY_GAS_TYPES_NAME, gasType.name);
            values.put(KEY_GAS_TYPES_TAG, gasType.tag);
            values.put(KEY_GAS_TYPES_TYPE, gasType.type);
            values.put(KEY_GAS_TYPES_COLOR, gasType.color);

            // A duplicate gas_type_id makes insertOrThrow throw; the catch skips
            // setTransactionSuccessful, so the insert rolls back and the existing type stays as it
            // was.
            db.insertOrThrow(TABLE_GAS_TYPES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error gas type", "Error while trying to add gas type to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void addGasTypes(ArrayList<GasType> gasTypes, SQLiteDatabase db){
        db.beginTransaction();
        try {
            // Reused across types for the same reason as in addGasStations: all six keys are
            // overwritten on each pass.
            ContentValues values = new ContentValues();
            for (GasType gasType : gasTypes) {
                values.put(KEY_GAS_TYPES_ID, gasType.id);
                values.put(KEY_GAS_TYPES_ID_MIET, gasType.id_miet);
                values.put(KEY_GAS_TYPES_NAME, gasType.name);
                values.put(KEY_GAS_TYPES_TAG, gasType.tag);
                values.put(KEY_GAS_TYPES_TYPE, gasType.type);
                values.put(KEY_GAS_TYPES_COLOR, gasType.color);

                // Insert first; if the row already exists, update it instead
                try{
                    // Same insert-then-update fallback as addGasStations, keyed on gas_type_id, so
                    // repeating a type replaces its name, tag, type and colour.
                    if (db.insertOrThrow(TABLE_GAS_TYPES, null, values) == -1) {
                        db.update(TABLE_GAS_TYPES, values, KEY_GAS_TYPES_ID + " = ? ", new String[]{gasType.id});
                    }
                }
                catch (SQLException e){
                    e.printStackTrace();
                    db.update(TABLE_GAS_TYPES, values, KEY_GAS_TYPES_ID + " = ? ", new String[]{gasType.id});
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error gas type", "Error while trying to add gas type to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void updateGasType(GasType gasType, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_GAS_TYPES_ID, gasType.id);
            values.put(KEY_GAS_TYPES_ID_MIET, gasType.id_miet);
            values.put(KEY_GAS_TYPES_NAME, gasType.name);
            values.put(KEY_GAS_TYPES_TAG, gasType.tag);
            values.put(KEY_GAS_TYPES_TYPE, gasType.type);
            values.put(KEY_GAS_TYPES_COLOR, gasType.color);

            // Updating tables
            db.update(TABLE_GAS_TYPES, values, KEY_GAS_TYPES_ID + " = ?", new String[]{gasType.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error gas type", "Error while trying to update gas type to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteGasType(String gasTypeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Price rows for this type remain. getGasTypes then stops listing the type, because it
            // keeps only types whose id still appears in GasPrices.
            db.delete(TABLE_GAS_TYPES, KEY_GAS_TYPES_ID + " = ?", new String[]{gasTypeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error  gas type", "Error while trying to gas type to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousGasType(String gasTypeId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] ids = DB_Commerce.splitIds(gasTypeId);
            // Same split-and-bind IN delete as deleteVariousGasStation, applied to gas_type_id.
            db.delete(TABLE_GAS_TYPES, KEY_GAS_TYPES_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error  gas type", "Error while trying to gas type to database");
        } finally {
            db.endTransaction();
        }
    }


    public static boolean existeGasType(String gasTypeId, SQLiteDatabase db){
        boolean existe = false;

        String existe_query = "SELECT * FROM %s WHERE %s = ?";
        String SELECT_QUERY = String.format(existe_query,TABLE_GAS_TYPES,KEY_GAS_TYPES_ID);

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(gasTypeId)});
        // gas_type_id is the key, so the count is 0 or 1.
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        if (count > 0) {
            existe = true;
        }
        return existe;
    }

    public static ArrayList<GasType> getGasTypesPriceFromGasStation(String gasStationID,SQLiteDatabase db) {
        ArrayList<GasType> gasTypes = new ArrayList<>();

        // The station condition sits in the JOIN's ON clause. With an inner join this filters the
        // same as a WHERE, giving one entry per price row the station has, and dropping prices
        // whose type row is missing.
        String query = "SELECT %s, %s, %s, %s FROM %s JOIN %s ON %s = %s AND %s = ?";
        String SELECT_QUERY = String.format(query,KEY_GAS_PRICE_PRICE,KEY_GAS_TYPES_TAG,KEY_GAS_TYPES_TYPE,KEY_GAS_TYPES_COLOR,TABLE_GAS_TYPES,
                TABLE_GAS_PRICES,KEY_GAS_PRICE_GAS_TYPE_ID,KEY_GAS_TYPES_ID,KEY_GAS_PRICE_GAS_STATION_ID);

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(gasStationID)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String priceTag = cursor.getString(cursor.getColumnIndex(KEY_GAS_PRICE_PRICE));
                    String tag = cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_TAG));
                    String type = cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_TYPE));
                    String color = cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_COLOR));

                    // The price is passed as the third argument after type and tag; getGasTypes
                    // builds its entries through a different three-argument constructor.
                    gasTypes.add(new GasType(type,tag,priceTag,color));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error GAS_TYPE_PRICES", "Error getGasTypesPrice");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return gasTypes;
    }

    public static ArrayList<GasType> getGasTypes(SQLiteDatabase db) {
        ArrayList<GasType> gasTypes = new ArrayList<>();

        // Only types referenced by at least one price row are listed, so a type with no prices is
        // hidden.
        String SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s IN(SELECT DISTINCT %s FROM %s)",TABLE_GAS_TYPES,KEY_GAS_TYPES_ID,KEY_GAS_PRICE_GAS_TYPE_ID,TABLE_GAS_PRICES);
        Cursor cursor = db.rawQuery(SELECT_QUERY, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_ID));
                    // The label joins type and tag with a space; for example, type "Diesel" and
                    // tag "A" give "Diesel A".
                    String nametag1 = cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_TYPE))+" "+cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_TAG));
                    String color = cursor.getString(cursor.getColumnIndex(KEY_GAS_TYPES_COLOR));

                    gasTypes.add(new GasType(id,nametag1,color));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_GAS_TYPES", "Error getGasTypes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return gasTypes;
    }

    /************************************************************

     GAS PRICE CRUD

     *************************************************************/

    public static void addGasPrice(GasPrice gasPrice, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_GAS_PRICE_ID, gasPrice.id);
            values.put(KEY_GAS_PRICE_GAS_STATION_ID, gasPrice.gas_station_id);
            values.put(KEY_GAS_PRICE_GAS_TYPE_ID, gasPrice.gas_type_id);
            values.put(KEY_GAS_PRICE_PRICE, gasPrice.price);

            // A duplicate gas_price_id makes this throw, so the catch skips
            // setTransactionSuccessful and endTransaction rolls the insert back.
            db.insertOrThrow(TABLE_GAS_PRICES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error gas price", "Error while trying to add gas price to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void addGasPrices(ArrayList<GasPrice> gasPrices, SQLiteDatabase db){
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (GasPrice gasPrice : gasPrices) {
                values.put(KEY_GAS_PRICE_ID, gasPrice.id);
                values.put(KEY_GAS_PRICE_GAS_STATION_ID, gasPrice.gas_station_id);
                values.put(KEY_GAS_PRICE_GAS_TYPE_ID, gasPrice.gas_type_id);
                values.put(KEY_GAS_PRICE_PRICE, gasPrice.price);

                // Insert first; if the row already exists, update it instead
                try{
                    // Prices are matched on gas_price_id only. A new price id for the same station
                    // and type adds a second row instead of replacing the first.
                    if (db.insertOrThrow(TABLE_GAS_PRICES, null, values) == -1) {
                        db.update(TABLE_GAS_PRICES, values, KEY_GAS_PRICE_ID + " = ? ", new String[]{gasPrice.id});
                    }
                }
                catch (SQLException e){
                    e.printStackTrace();
                    // A per-row SQLException becomes an update of that price id, so one conflict
                    // doesn't abort the batch. Any other exception rolls back every price in the
                    // list.
                    db.update(TABLE_GAS_PRICES, values, KEY_GAS_PRICE_ID + " = ? ", new String[]{gasPrice.id});
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error gas price", "Error while trying to add gas price to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void updateGasPrice(GasPrice gasPrice, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_GAS_PRICE_ID, gasPrice.id);
            values.put(KEY_GAS_PRICE_GAS_STATION_ID, gasPrice.gas_station_id);
            values.put(KEY_GAS_PRICE_GAS_TYPE_ID, gasPrice.gas_type_id);
            values.put(KEY_GAS_PRICE_PRICE, gasPrice.price);

            // Rewrites all four columns of the row with this gas_price_id, including which station
            // and type it points to; an unknown id changes nothing.
            db.update(TABLE_GAS_PRICES, values, KEY_GAS_PRICE_ID + " = ?", new String[]{gasPrice.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error gas price", "Error while trying to update gas price to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteGasPrice(String gasPriceId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deletes just this price row; the station and type rows it refers to are untouched.
            db.delete(TABLE_GAS_PRICES, KEY_GAS_PRICE_ID + " = ?", new String[]{gasPriceId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error gas price", "Error while trying to gas price to database");
        } finally {
            db.endTransaction();
        }
    }


    public static boolean existeGasPrice(String gasPriceId, SQLiteDatabase db){
        boolean existe = false;

        String existe_query = "SELECT * FROM %s WHERE %s = ?";
        String SELECT_QUERY = String.format(existe_query,TABLE_GAS_PRICES,KEY_GAS_PRICE_ID);

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(gasPriceId)});
        // gas_price_id is the key, so the count is 0 or 1, and any count above 0 means the price
        // row exists.
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        if (count > 0) {
            existe = true;
        }
        return existe;
    }

}
