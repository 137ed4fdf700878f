/*
 * Syncs traffic cameras. Each object in "modified" becomes a TrafficCam, and all of them are saved
 * with one addTrafficCams call. The "deleted" ids are then joined with commas and removed through
 * deleteVariousTrafficCam. Saving happens first, and any exception ends the rest of the batch
 * inside the one try block.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficCamsParser {

    // Constantes
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_ADDRESS = "address";
    static final String P_LATITUDE = "latitude";
    static final String P_LONGITUDE = "longitude";
    static final String P_VISIBLE = "visible";

    // Metodos
    public static  void parser(Context context, JSONObject json) {
        try {
            //Lista que se guardará en la base de datos
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            JSONArray array = null;
            ArrayList<TrafficCam> trafficCams = new ArrayList<>();
            TrafficCam trafficCam;

            // A missing "modified" array throws here, before any database call.
            array = json.getJSONArray(P_ARRAY_MODIFIED);

            for (int i = 0, tamArray = array.length(); i < tamArray; i++) {

                //Objeto JSON
                JSONObject object = array.getJSONObject(i);
                // Reset to 0 for each camera, so a missing flag never inherits the previous
                // camera's value.
                Integer visible = 0;

                // Cámara
                String id = (object.has(P_ID) && !object.isNull(P_ID)) ? object.getString(P_ID)
                        : null;
                String address = (object.has(P_ADDRESS) && !object.isNull(P_ADDRESS)) ? object.getString(P_ADDRESS)
                        : null;
                // Coordinates are kept as the text of the payload value, e.g. 40.4 becomes "40.4";
                // no conversion to numbers happens here.
                String latitude = (object.has(P_LATITUDE) && !object.isNull(P_LATITUDE)) ? object.getString(P_LATITUDE)
                        : null;
                String longitude = (object.has(P_LONGITUDE) && !object.isNull(P_LONGITUDE)) ? object.getString(P_LONGITUDE)
                        : null;

                // visible becomes 1 or 0, or 0 when the key is absent or null.
                if((object.has(P_VISIBLE) && !object.isNull(P_VISIBLE)))
                    visible = (object.getBoolean(P_VISIBLE) ? 1: 0);

                // agrego camara
                trafficCam = new TrafficCam(id, address, latitude, longitude, visible);
                trafficCams.add(trafficCam);

            }

            // Guardo las camaras
            databaseHelper.addTrafficCams(trafficCams);

            // Obtengo las camaras a eliminar
            JSONArray deletedArray = json.getJSONArray(P_ARRAY_DELETED);
            String array_string = "";
            int arrayLength = deletedArray.length();
            // Ids gain a trailing comma: ["11","12"] gives "11,12,", which is trimmed to "11,12".
            // An empty array makes no delete call.
            for (int i = 0; i < arrayLength ; i++)
                array_string += deletedArray.getString(i) +",";

            // elimino las camaras que ya no existen
            if(!TextUtils.isEmpty(array_string))
                databaseHelper.deleteVariousTrafficCam(array_string.substring(0, array_string.lastIndexOf(",")));

        } catch (Exception e) {
            // Only printed; cameras already saved stay saved.
            e.printStackTrace();
        }

    }
}
