/*
 * Turns a sync payload into parking rows together with their types, rates and services. Each
 * object in "modified" yields a Parking and a ParkingType. Its nested rates and services are
 * written to the database right away inside the loop. Parkings and types are collected and saved
 * in two batch calls after the loop, and the IDs in "deleted" are then removed in one call. A
 * failure partway therefore leaves the rates and services of earlier parkings stored, while no
 * parking or type from the batch has been saved yet.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.parkings.models.ParkingService;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;
import com.norrato.smartappcity.parkings.models.ParkingType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingsParser {

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * The parking key here is "parking_id", not "id" as in the other parsers.
     */
    static final String P_ID = "parking_id";
    /**
     * The parking type ID is read from the parking object itself, while the type's name lives in
     * the nested "parkings_type" object.
     */
    static final String P_PARKING_TYPE = "parking_type";
    static final String P_NAME = "name";
    static final String P_DESCRIPTION = "description";
    static final String P_ABOUT_US = "about_us";
    static final String P_ADDRESS = "address";
    static final String P_LAT = "lat";
    static final String P_LNG = "lng";
    static final String P_PHONE = "phone";
    static final String P_WEB_URL = "web_url";
    static final String P_EMAIL = "email";
    static final String P_FAX = "fax";
    /**
     * Kept as text, unlike the space counts below, which are read with getInt.
     */
    static final String P_MAX_HEIGHT = "max_height";
    static final String P_SPACES = "spaces";
    static final String P_DISABLED_SPACES = "disabled_spaces";
    static final String P_MOTOCYCLE_SPACES = "motocycle_spaces";
    static final String P_BICYCLE_SPACES = "bicycle_spaces";
    static final String P_ELECTRICAL_SPACES = "electrical_spaces";
    static final String P_AVAILABLE_SPACES = "available_spaces";
    static final String P_VISIBLE = "visible";
    static final String P_HAS_DETAIL = "has_detail";
    /**
     * Read with getInt, while visible and has_detail are booleans stored as 1 or 0.
     */
    static final String P_AVAILABILITY = "availability";

    /**
     * Keys of each object in the nested rates array.
     */
    static final String P_PARKINGS_RATES = "parkings_rates";
    static final String P_PARKING_RATE_ID = "parking_rates_id";
    static final String P_PARKING_RATE_NAME = "text_rates";
    static final String P_PARKING_RATE_PRICE = "rate";

    /**
     * The nested type object and the key of its name.
     */
    static final String P_PARKINGS_TYPE = "parkings_type";
    static final String P_PARKINGS_TYPES_ID = "parking_types_id";
    static final String P_PARKINGS_TYPE_NAME = "parking_type_name";

    /**
     * Keys of each object in the nested services array; a service's visible flag reuses P_VISIBLE.
     */
    static final String P_SERVICES = "services";
    static final String P_SERVICES_ID = "services_id";
    static final String P_SERVICE_NAME = "service_name";

    /**
     * Static entry point; the Context is only used to obtain the DatabaseHelper that every write
     * below goes through.
     */
    public static void parser(Context context, JSONObject json){
        try{
            DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

            // Verifico los datos en la PARKINGS
            JSONArray jsonArrayModified = json.getJSONArray(P_ARRAY_MODIFIED);
            int lengthModified = jsonArrayModified.length();
            ArrayList<Parking> parkings = new ArrayList<>();
            // Gets one ParkingType per parking, so several parkings of the same type add that type
            // several times to the batch.
            ArrayList<ParkingType> parkingTypes = new ArrayList<>();
            for (int i = 0; i < lengthModified; i++) {
                JSONObject jObject = jsonArrayModified.getJSONObject(i);
                // Defaults used when a key is missing or JSON null: null for text, 0 for counts
                // and flags.
                String parking_id = null;
                String parking_type = null;
                String parking_type_name = null;
                String name = null;
                String description = null;
                String about_us = null;
                String address = null;
                String lat = null;
                String lng = null;
                String phone = null;
                String web_url = null;
                String email = null;
                String fax = null;
                String max_height = null;
                int spaces = 0;
                int disabled_spaces = 0;
                int motocycle_spaces = 0;
                int bicycle_spaces = 0;
                int electrical_spaces = 0;
                int available_spaces = 0;
                int visible = 0;
                int has_detail = 0;
                int availability = 0;

                // A missing parking_id leaves it null, and that null is still used below to clear
                // and link rates and services.
                if(jObject.has(P_ID) && !jObject.isNull(P_ID))
                    parking_id = jObject.getString(P_ID);

                if(jObject.has(P_PARKING_TYPE) && !jObject.isNull(P_PARKING_TYPE))
                    parking_type = jObject.getString(P_PARKING_TYPE);

                if(jObject.has(P_NAME)&& !jObject.isNull(P_NAME))
                    name = jObject.getString(P_NAME);

                if(jObject.has(P_DESCRIPTION)&& !jObject.isNull(P_DESCRIPTION))
                    description = jObject.getString(P_DESCRIPTION);

                if(jObject.has(P_ABOUT_US)&& !jObject.isNull(P_ABOUT_US))
                    about_us = jObject.getString(P_ABOUT_US);

                if(jObject.has(P_ADDRESS)&& !jObject.isNull(P_ADDRESS))
                    address = jObject.getString(P_ADDRESS);

                if(jObject.has(P_LAT)&& !jObject.isNull(P_LAT))
                    lat = jObject.getString(P_LAT);

                if(jObject.has(P_LNG)&& !jObject.isNull(P_LNG))
                    lng = jObject.getString(P_LNG);

                if(jObject.has(P_PHONE)&& !jObject.isNull(P_PHONE))
                    phone = jObject.getString(P_PHONE);

                if(jObject.has(P_WEB_URL)&& !jObject.isNull(P_WEB_URL))
                    web_url = jObject.getString(P_WEB_URL);

                if(jObject.has(P_EMAIL)&& !jObject.isNull(P_EMAIL))
                    email = jObject.getString(P_EMAIL);

                if(jObject.has(P_FAX)&& !jObject.isNull(P_FAX))
                    fax = jObject.getString(P_FAX);

                if(jObject.has(P_MAX_HEIGHT)&& !jObject.isNull(P_MAX_HEIGHT))
                    max_height = jObject.getString(P_MAX_HEIGHT);

                // getInt throws if the value cannot be read as a number, which ends the whole
                // parse in the catch.
                if(jObject.has(P_SPACES)&& !jObject.isNull(P_SPACES))
                    spaces = jObject.getInt(P_SPACES);

                if(jObject.has(P_DISABLED_SPACES)&& !jObject.isNull(P_DISABLED_SPACES))
                    disabled_spaces = jObject.getInt(P_DISABLED_SPACES);

                if(jObject.has(P_MOTOCYCLE_SPACES)&& !jObject.isNull(P_MOTOCYCLE_SPACES))
                    motocycle_spaces = jObject.getInt(P_MOTOCYCLE_SPACES);

                if(jObject.has(P_BICYCLE_SPACES)&& !jObject.isNull(P_BICYCLE_SPACES))
                    bicycle_spaces = jObject.getInt(P_BICYCLE_SPACES);

                if(jObject.has(P_ELECTRICAL_SPACES)&& !jObject.isNull(P_ELECTRICAL_SPACES))
                    electrical_spaces = jObject.getInt(P_ELECTRICAL_SPACES);

                if(jObject.has(P_AVAILABLE_SPACES)&& !jObject.isNull(P_AVAILABLE_SPACES))
                    available_spaces = jObject.getInt(P_AVAILABLE_SPACES);

                // true becomes 1 and false becomes 0; has_detail below follows the same rule.
                if(jObject.has(P_VISIBLE)&& !jObject.isNull(P_VISIBLE))
                    visible = jObject.getBoolean(P_VISIBLE)?1:0;

                if(jObject.has(P_HAS_DETAIL)&& !jObject.isNull(P_HAS_DETAIL))
                    has_detail = jObject.getBoolean(P_HAS_DETAIL)?1:0;

                if(jObject.has(P_AVAILABILITY)&& !jObject.isNull(P_AVAILABILITY))
                    availability = jObject.getInt(P_AVAILABILITY);

                // Agrego el tipo de parking
                JSONObject jsonObjectPkType = new JSONObject();
                // isNull also covers an explicit JSON null, which then keeps the empty default.
                if(jObject.has(P_PARKINGS_TYPE)&& !jObject.isNull(P_PARKINGS_TYPE))
                    jsonObjectPkType = jObject.getJSONObject(P_PARKINGS_TYPE);

                if(jsonObjectPkType.has(P_PARKINGS_TYPE_NAME)&& !jsonObjectPkType.isNull(P_PARKINGS_TYPE_NAME))
                    parking_type_name = jsonObjectPkType.getString(P_PARKINGS_TYPE_NAME);

                // The type ID comes from the parking's own parking_type field and the name from
                // the nested object, e.g. parking_type "2" with a nested name "Covered" gives
                // ParkingType("2","Covered").
                ParkingType parkingType = new ParkingType(parking_type,parking_type_name);
                parkingTypes.add(parkingType);

                // Agrego el parking
                Parking parking = new Parking(parking_id,parking_type,parking_type_name,name,description,about_us,address,lat,lng,phone,web_url,email,fax,max_height,spaces,disabled_spaces,motocycle_spaces,bicycle_spaces,electrical_spaces,available_spaces,visible,has_detail,availability);
                parkings.add(parking);

                // Agrego las tarifas
                JSONArray jsonArrayTarifas = new JSONArray();
                if(jObject.has(P_PARKINGS_RATES)&& !jObject.isNull(P_PARKINGS_RATES))
                    jsonArrayTarifas = jObject.getJSONArray(P_PARKINGS_RATES);

                int tarifasLength = jsonArrayTarifas.length();
                ArrayList<String> tarifasRelationID = new ArrayList<>();
                ArrayList<ParkingTarifa> tarifasToSave = new ArrayList<>();


                // Elimino todas las tarifas del parking
                dbHelper.deleteAllTarifasOfParking(parking_id);
                for (int j = 0; j < tarifasLength; j++) {
                    JSONObject jsonObjectTar = jsonArrayTarifas.getJSONObject(j);
                    String tarifa_id = null;
                    String tarifa_name = null;
                    String tarifa_price = null;
                    if(jsonObjectTar.has(P_PARKING_RATE_ID)&& !jsonObjectTar.isNull(P_PARKING_RATE_ID))
                        tarifa_id = jsonObjectTar.getString(P_PARKING_RATE_ID);

                    if(jsonObjectTar.has(P_PARKING_RATE_NAME)&& !jsonObjectTar.isNull(P_PARKING_RATE_NAME))
                        tarifa_name = jsonObjectTar.getString(P_PARKING_RATE_NAME);

                    if(jsonObjectTar.has(P_PARKING_RATE_PRICE)&& !jsonObjectTar.isNull(P_PARKING_RATE_PRICE))
                        tarifa_price = jsonObjectTar.getString(P_PARKING_RATE_PRICE);

                    ParkingTarifa tarifa = new ParkingTarifa(tarifa_id,tarifa_name,tarifa_price);
                    tarifasToSave.add(tarifa);
                    // A rate without parking_rates_id adds a null ID here, and that null is passed
                    // on to the link call below.
                    tarifasRelationID.add(tarifa_id);

                }

                // The two lists grow together, so this holds exactly when the rates array was
                // non-empty.
                if(tarifasRelationID.size()>0){
                    // Guardo los resultados
                    dbHelper.addTarifasOfParking(tarifasRelationID,parking_id);
                    dbHelper.addTarifas(tarifasToSave);
                }

                // Agrego los servicios
                JSONArray jsonArrayServices = new JSONArray();
                if(jObject.has(P_SERVICES)&& !jObject.isNull(P_SERVICES))
                    jsonArrayServices = jObject.getJSONArray(P_SERVICES);

                int servicesLength = jsonArrayServices.length();
                ArrayList<String> servicesRelationID = new ArrayList<>();
                ArrayList<ParkingService> servicesToSave = new ArrayList<>();

                // Each service adds its ID and its ParkingService at the same index of the two
                // lists.
                for (int j = 0; j < servicesLength; j++) {
                    JSONObject jsonObject = jsonArrayServices.getJSONObject(j);
                    String id = null;
                    String nombre = null;
                    int visibleBPserv = 0;

                    if(jsonObject.has(P_SERVICES_ID)&& !jsonObject.isNull(P_SERVICES_ID))
                        id = jsonObject.getString(P_SERVICES_ID);

                    if(jsonObject.has(P_SERVICE_NAME)&& !jsonObject.isNull(P_SERVICE_NAME))
                        nombre = jsonObject.getString(P_SERVICE_NAME);

                    if(jsonObject.has(P_VISIBLE)&& !jsonObject.isNull(P_VISIBLE))
                        visibleBPserv = jsonObject.getBoolean(P_VISIBLE)?1:0;

                    ParkingService service = new ParkingService(id,nombre,visibleBPserv);
                    servicesRelationID.add(id);
                    servicesToSave.add(service);
                }

                if(servicesRelationID.size()>0){
                    // Guardo los resultados
                    dbHelper.addServicioOfParking(servicesRelationID,parking_id);
                    dbHelper.addServices(servicesToSave);
                }

            }
            // Parkings and types are written only after every object has been parsed, so an
            // exception in the loop skips both saves.
            if(parkings.size()>0){
                // Guardo los resultados
                dbHelper.addParkings(parkings);
            }

            // This list always has the same length as parkings, so both checks pass or fail
            // together.
            if(parkingTypes.size()>0){
                // Guardo los resultados
                dbHelper.addParkingTypes(parkingTypes);
            }

            // Deleted parking IDs; a missing key throws here, after the batch saves above.
            JSONArray jsonArrayDeleted = json.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = jsonArrayDeleted.length();
            String ids = "";
            for (int i = 0; i < lengthDeleted; i++) {
                String id = jsonArrayDeleted.getString(i);
                // For example, ["5","8"] becomes "5,8,", which is trimmed below to "5,8".
                ids += id + ",";
            }

            // Nothing is deleted when the array is empty.
            if(!TextUtils.isEmpty(ids)){
                ids = ids.substring(0,ids.lastIndexOf(","));
                // Borro los registros que fueron eliminados
                dbHelper.deleteVariousParking(ids);
            }

        }
        catch (Exception e){
            // Errors are only printed; writes done before the failure are kept.
            e.printStackTrace();
        }
    }

}
