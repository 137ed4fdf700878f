/*
 * Applies a server sync response to the local wifi-zone table. Every object in the "modified"
 * array becomes a WifiZone, and the whole list goes to DatabaseHelper.addWifiZones in one call.
 * The ids in the "deleted" array are then joined into one comma-separated string for
 * deleteVariousWifiZone. Any exception is printed and swallowed, so the caller gets no signal of
 * failure.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiZonesParser {

    // Parametros de las zonas wifi
    final static String P_ARRAY_MODIFIED = "modified";
    final static String P_ARRAY_DELETED = "deleted";
    final static String P_ID = "id";
    final static String P_NAME = "name";
    final static String P_ADDRESS = "address";
    final static String P_LATITUDE = "latitude";
    final static String P_LONGITUDE = "longitude";
    final static String P_VISIBLE = "visible";
    final static String P_URL_IMAGE = "url_image";

    /**
     * Metodo que parsea las zonas wifi para guardarlos en la base de datos
     * @param context contexto para obtener la base de datos
     * @param response respuesta con las zonas modificadas y borradas
     */
    public static void parser(Context context, JSONObject response) {
        // Everything sits in one try. A missing "modified" array aborts before any write, while a
        // missing "deleted" array fails only after the additions are already stored.
        try {
            DatabaseHelper dataH = DatabaseHelper.getHelper(context);

            //Parsear zonas wifi a guardar
            ArrayList<WifiZone> wifiZones = new ArrayList<>();
            JSONArray array_zonas_guardar = response.getJSONArray(P_ARRAY_MODIFIED);
            JSONObject n;
            for (int i = 0 ; i < array_zonas_guardar.length() ; i++) {
                n = array_zonas_guardar.getJSONObject(i);
                // Each string field is null when its key is absent or holds JSON null. Coordinates
                // stay strings and are not parsed to numbers here.
                String id = n.has(P_ID) && !n.isNull(P_ID) ? n.getString(P_ID) : null;
                String name = n.has(P_NAME) && !n.isNull(P_NAME) ? n.getString(P_NAME) : null;
                String address = n.has(P_ADDRESS) && !n.isNull(P_ADDRESS) ? n.getString(P_ADDRESS) : null;
                String latitude = n.has(P_LATITUDE) && !n.isNull(P_LATITUDE) ? n.getString(P_LATITUDE) : null;
                String longitude = n.has(P_LONGITUDE) && !n.isNull(P_LONGITUDE) ? n.getString(P_LONGITUDE) : null;
                // visible becomes an int flag. It is 1 only when the key exists, is not null and
                // reads as true; absent, null or false all give 0.
                int visible = n.has(P_VISIBLE) && !n.isNull(P_VISIBLE) && n.getBoolean(P_VISIBLE) ? 1 : 0;
                String url_image = n.has(P_URL_IMAGE) && !n.isNull(P_URL_IMAGE) ? n.getString(P_URL_IMAGE) : null;
                WifiZone zone = new WifiZone(id, name, address, latitude, longitude, visible, url_image);
                wifiZones.add(zone);
            }
            // Additions are written before the deleted array is even read, so deletions from the
            // same response are applied after them.
            dataH.addWifiZones(wifiZones);

            //Parsear zonas wifi a borrar
            JSONArray array_zonas_borrar = response.getJSONArray(P_ARRAY_DELETED);
            String ids_zones_delete = "";
            for (int i = 0 ; i < array_zonas_borrar.length() ; i++) {
                ids_zones_delete += array_zonas_borrar.getString(i) + ",";
            }
            // With ids ["3","7"] the loop builds "3,7," and the substring cuts at the last comma
            // to give "3,7". An empty array leaves the string empty, so no delete call is made.
            if (!TextUtils.isEmpty(ids_zones_delete)) {
                String ids_zones = ids_zones_delete.substring(0, ids_zones_delete.lastIndexOf(","));
                dataH.deleteVariousWifiZone(ids_zones);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
