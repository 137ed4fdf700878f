/*
 * Syncs stored gas stations and their prices from a response holding a "modified" array of station
 * objects and a "deleted" array of station ids. Each station object becomes a GasStation. Its
 * optional nested "gas_prices" array becomes GasPrice records, which are written immediately, once
 * per station. All stations are written in one batch after the loop, and the deleted ids are then
 * removed with a single comma-joined call. Exceptions are printed and swallowed. If one occurs
 * partway through, prices already written for earlier stations remain, but no station from this
 * response is stored.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.gas_stations.models.GasPrice;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for the gas stations JSON response.
 * @see com.norrato.smartappcity.gas_stations.models.GasStation
 */
public class GasStationsParser {
    //Gas Stations Parameters
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_ADDRESS = "address";
    static final String P_SCHEDULE = "schedule";
    static final String P_LAT = "lat";
    static final String P_LNG = "lng";
    static final String P_CITY = "city";
    static final String P_PROVINCE = "province";
    //Gas Prices Parameters
    static final String P_GAS_PRICES = "gas_prices";
    static final String P_GAS_STATION_ID = "gas_station_id";
    static final String P_GAS_TYPE_ID = "gas_type_id";
    static final String P_PRICE = "price";
    //Gas Stations Arrays
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Unlike the link parser, addGasStations is called even when "modified" is empty, and
     * addGasPrices is called for every station even when it has no prices.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            JSONArray array_modified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int length_modified = array_modified.length();
            ArrayList<GasStation> gasStations = new ArrayList<>();
            GasStation gasStation;
            for (int x = 0; x < length_modified; x++) {
                JSONObject object_gas_stations = array_modified.getJSONObject(x);
                // Absent or JSON-null fields become null, and the GasStation is built with
                // whatever is present.
                String id = object_gas_stations.has(P_ID) && !object_gas_stations.isNull(P_ID) ? object_gas_stations.getString(P_ID) : null;
                String name = object_gas_stations.has(P_NAME) && !object_gas_stations.isNull(P_NAME) ? object_gas_stations.getString(P_NAME) : null;
                String address = object_gas_stations.has(P_ADDRESS) && !object_gas_stations.isNull(P_ADDRESS) ? object_gas_stations.getString(P_ADDRESS) : null;
                String schedule = object_gas_stations.has(P_SCHEDULE) && !object_gas_stations.isNull(P_SCHEDULE) ? object_gas_stations.getString(P_SCHEDULE) : null;
                // Coordinates are kept as the strings read from the JSON, so GasStation receives
                // them without any numeric parsing here.
                String lat = object_gas_stations.has(P_LAT) && !object_gas_stations.isNull(P_LAT) ? object_gas_stations.getString(P_LAT) : null;
                String lng = object_gas_stations.has(P_LNG) && !object_gas_stations.isNull(P_LNG) ? object_gas_stations.getString(P_LNG) : null;
                String city = object_gas_stations.has(P_CITY) && !object_gas_stations.isNull(P_CITY) ? object_gas_stations.getString(P_CITY) : null;
                String province = object_gas_stations.has(P_PROVINCE) && !object_gas_stations.isNull(P_PROVINCE) ? object_gas_stations.getString(P_PROVINCE) : null;
                gasStation = new GasStation(id, name, address, schedule, lat, lng, city, province);
                gasStations.add(gasStation);
                //Gas Prices
                JSONArray array_gas_prices = object_gas_stations.has(P_GAS_PRICES) && !object_gas_stations.isNull(P_GAS_PRICES) ? object_gas_stations.getJSONArray(P_GAS_PRICES) : new JSONArray();
                int length_gas_prices = array_gas_prices.length();
                ArrayList<GasPrice> gasPrices = new ArrayList<GasPrice>();
                GasPrice gasPrice;
                for (int y = 0; y < length_gas_prices; y++) {
                    JSONObject object_gas_prices = array_gas_prices.getJSONObject(y);
                    // Price objects use the same "id" key as stations. Their station link comes
                    // from their own "gas_station_id" field, not from the enclosing station.
                    String id_gas_price = object_gas_prices.has(P_ID) && !object_gas_prices.isNull(P_ID) ? object_gas_prices.getString(P_ID) : null;
                    String gas_station_id = object_gas_prices.has(P_GAS_STATION_ID) && !object_gas_prices.isNull(P_GAS_STATION_ID) ? object_gas_prices.getString(P_GAS_STATION_ID) : null;
                    String gas_type_id = object_gas_prices.has(P_GAS_TYPE_ID) && !object_gas_prices.isNull(P_GAS_TYPE_ID) ? object_gas_prices.getString(P_GAS_TYPE_ID) : null;
                    String price = object_gas_prices.has(P_PRICE) && !object_gas_prices.isNull(P_PRICE) ? object_gas_prices.getString(P_PRICE) : null;
                    gasPrice = new GasPrice(id_gas_price, gas_station_id, gas_type_id, price);
                    gasPrices.add(gasPrice);
                }
                // Prices are stored per station inside the outer loop, before the station list
                // itself reaches the database.
                databaseHelper.addGasPrices(gasPrices);
            }
            databaseHelper.addGasStations(gasStations);
            //Delete Deleted Gas Stations in App
            JSONArray array_deleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int length_deleted = array_deleted.length();
            // Builds "a,b," from the deleted ids. It is trimmed to "a,b" below, or skipped when
            // the array is empty.
            String ids_deleted = "";
            for (int x = 0; x < length_deleted; x++) {
                ids_deleted += array_deleted.getString(x) + ",";
            }
            if (!TextUtils.isEmpty(ids_deleted)){
                ids_deleted = ids_deleted.substring(0, ids_deleted.lastIndexOf(","));
                databaseHelper.deleteVariousGasStation(ids_deleted);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
