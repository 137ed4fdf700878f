/*
 * Stores the commerces returned at login. Each array element carries a "Comercio" object, and its
 * id, public name, image and address are copied into a Comercio. That Comercio is written through
 * NegociosDatabaseHelper: updated when existeComercio finds the id and added otherwise. When the
 * array holds exactly one element, that commerce's id, name and image are also saved in the
 * "preferences_user" SharedPreferences, where PromosParser and PrizesUserParser later read the id.
 * A single try wraps the whole loop, so the first malformed element stops processing, while
 * elements stored before it stay stored.
 */
package com.norrato.smartappcity.scancommerces.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.models.Comercio;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginParser {

    static final String P_COMERCIOS = "comercios";
    static final String P_ID = "id";
    static final String P_NOMBRE_PUBLICO = "nombre_publico";
    static final String P_IMAGEN = "imagen";
    static final String P_DOMICILIO = "domicilio";
    static final String P_COMERCIO = "Comercio";
    static final String P_ACTIVE = "active";
    static final String P_ASOCIACION_ID = "asociacion_id";
    static final String P_COMERCIO_ID = "comercio_id";
    static final String P_CREATED = "created";
    static final String P_DELETED = "deleted";
    static final String P_DESCRIPTION = "description";
    static final String P_EURO_TO_POINT = "euro_to_point";
    static final String P_FINISH_AT = "finish_at";
    static final String P_MODIFIED = "modified";
    static final String P_MONEY = "money";
    static final String P_NAME = "name";
    static final String P_ORDER_TO_POINT = "order_to_point";
    static final String P_OWNER = "owner";
    static final String P_PARTICIPATION = "participation";
    static final String P_POINTS = "points";
    static final String P_PRIVATE = "private";
    static final String P_PROMO = "Promo";
    static final String P_PROMO_ID = "promo_id";
    static final String P_PUBLICATION_DATE = "publication_date";
    static final String P_SCAN = "Scan";
    static final String P_SCANS = "scans";
    static final String P_SCANS_COMERCIO = "scans_comercio";
    static final String P_SCAN_USER = "scans_user";
    static final String P_SCAN_USER_DAY = "scans_user_day";
    static final String P_START_AT = "start_at";
    static final String P_TYPE = "type";
    static final String P_URL_IMAGE = "url_image";
    static final String P_USER_TOKEN = "user_token";

    public static void parser(Context context, JSONArray array) {

        NegociosDatabaseHelper bd_negocios = new NegociosDatabaseHelper(context);

        try {

            final int length = array.length();

            for (int i = 0; i < length; i++) {

                // 1. Obtenemos el objeto del array
                JSONObject aux = array.getJSONObject(i);
                // Replaces the array element with its nested "Comercio" object; if that key is
                // missing or is not an object, getJSONObject throws and no further element is
                // processed.
                aux = aux.getJSONObject(P_COMERCIO);
                // Comercio

                final String id = aux.isNull(P_ID) ? null : aux.getString(P_ID);
                final String nombre = aux.isNull(P_NOMBRE_PUBLICO) ? null : aux.getString(P_NOMBRE_PUBLICO);
                final String imagen = aux.isNull(P_IMAGEN) ? null : aux.getString(P_IMAGEN);
                final String domicilio = aux.isNull(P_DOMICILIO) ? null : aux.getString(P_DOMICILIO);

                /***
                 *  Si solo hay un comercio, guardamos sus datos en las preferencias
                 */

                if (length == 1) {

                    SharedPreferences pref = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("preferences_commerce_id", id);
                    editor.putString("preferences_commerce_name", nombre);
                    editor.putString("preferences_commerce_image", imagen);
                    // commit writes synchronously and runs before the database step, so the
                    // preferences are already saved even if the later insert fails; a null value
                    // given to putString removes that key instead.
                    editor.commit();

                }

                final Comercio negocio = new Comercio(id, nombre, imagen, domicilio);

                // The Comercio object is built the same way for both branches; only the helper
                // call differs.
                if (bd_negocios.existeComercio(id)) {

                    bd_negocios.updateComercio(negocio);
                } else {

                    bd_negocios.addComercio(negocio);
                }

            }

        } catch (Exception e) {
            // Errors are only printed, and the caller gets no sign that parsing stopped early.
            e.printStackTrace();


        }
    }
}
