/*
 * Stores a list of promos. Each array element carries a "Promo" object whose fields are read into
 * a Promo, with booleans turned into 0 or 1 and the commerce id taken from what LoginParser saved
 * in "preferences_user". Each promo is then written through NegociosDatabaseHelper, as an update
 * when existePromo finds its id and as an add otherwise. Field reading is the same as the promo
 * part of PrizesUserParser, but elements here carry no prizes or user points. The whole loop runs
 * inside one try, so the first malformed element stops parsing, and promos stored before it remain
 * stored.
 */
package com.norrato.smartappcity.scancommerces.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.models.Promo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromosParser {

    static final String P_ID = "id";
    static final String P_DESCRIPTION = "description";
    static final String P_NAME = "name";
    static final String P_TYPE = "type";
    static final String P_MONEY = "money";
    static final String P_SCANS = "scans";
    static final String P_POINTS = "points";
    static final String P_PUBLICATION_DATE = "publication_date";
    static final String P_URL_IMAGE = "url_image";
    static final String P_COMERCIO_ID = "comercio_id";
    static final String P_COMERCIOS = "comercios";
    static final String P_START_AT = "start_at";
    static final String P_FINISH_AT = "finish_at";
    static final String P_CREATED = "created";
    static final String P_MODIFIED = "modified";
    static final String P_DELETED = "deleted";
    static final String P_ACTIVE = "active";
    static final String P_OWNER = "owner";
    static final String P_SCANS_COMERCIO = "scans_comercio";
    static final String P_SCAN_USER = "scans_user";
    static final String P_SCAN_USER_DAY = "scans_user_day";
    static final String P_PARTICIPATION = "participation";
    static final String P_PRIVATE = "private";
    static final String P_ASOCIACION_ID = "asociacion_id";
    static final String P_EURO_TO_POINT = "euro_to_point";
    static final String P_ORDER_TO_POINT = "order_to_point";


    static final String P_PROMO = "Promo";


    public static void parser(Context context, JSONArray array) {

        NegociosDatabaseHelper bd_negocios = new NegociosDatabaseHelper(context);

        try {

            final int length = array.length();

            // Obtenemos el commerce_id de las shared
            final SharedPreferences pref = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            // Read once for all promos; "" is used when login never saved a single commerce.
            final String commerce_id =  pref.getString("preferences_commerce_id", "");

            for (int i = 0; i < length; i++) {

                // 1. Obtenemos el objeto del array
                final JSONObject aux = array.getJSONObject(i);

                // 2. Comenzamos con la promo
                final JSONObject promo = aux.getJSONObject(P_PROMO);

                // Obtenemos los identificadores
                final String id = promo.isNull(P_ID) ? null : promo.getString(P_ID);
                final String asociacion_id = promo.isNull(P_ASOCIACION_ID) ? null : promo.getString(P_ASOCIACION_ID);

                // Obtenemos los valores de la promo
                final String name = promo.isNull(P_NAME) ? null : promo.getString(P_NAME);
                final String description = promo.isNull(P_DESCRIPTION) ? null : promo.getString(P_DESCRIPTION);
                final String image = promo.isNull(P_URL_IMAGE) ? null : promo.getString(P_URL_IMAGE);
                final String owner = promo.isNull(P_OWNER) ? null : promo.getString(P_OWNER);
                final String type = promo.isNull(P_TYPE) ? null : promo.getString(P_TYPE);
                final String euro_to_point = promo.isNull(P_EURO_TO_POINT) ? null : promo.getString(P_EURO_TO_POINT);
                final String order_to_point = promo.isNull(P_ORDER_TO_POINT) ? null : promo.getString(P_ORDER_TO_POINT);


                // Cuando es false, lo registramos como 0 ( 0 = false, 1 = true )
                final int participation = promo.isNull(P_PARTICIPATION) ? 0 :
                        promo.getBoolean(P_PARTICIPATION) ? 1 : 0;

                final String scans_user = promo.isNull(P_SCAN_USER) ? null : promo.getString(P_SCAN_USER);
                final String scans_user_day = promo.isNull(P_SCAN_USER_DAY) ? null : promo.getString(P_SCAN_USER_DAY);
                final String scans_comercio = promo.isNull(P_SCANS_COMERCIO) ? null : promo.getString(P_SCANS_COMERCIO);

                // Obtenemos las publicaciones de la promo

                final String start_at = promo.isNull(P_START_AT) ? null : promo.getString(P_START_AT);
                final String finish_at = promo.isNull(P_FINISH_AT) ? null : promo.getString(P_FINISH_AT);
                final String publication_date = promo.isNull(P_PUBLICATION_DATE) ? null : promo.getString(P_PUBLICATION_DATE);

                /**
                 *  Pasamos valores a 0 o 1
                 */

                final int private_ = promo.isNull(P_PRIVATE) ? 0 : promo.getBoolean(P_PRIVATE) ? 1 : 0;
                final int active = promo.isNull(P_ACTIVE) ? 0 : promo.getBoolean(P_ACTIVE) ? 1 : 0;

                // Datos auxiliares
                final String created = promo.isNull(P_CREATED) ? null : promo.getString(P_CREATED);
                final String modified = promo.isNull(P_MODIFIED) ? null : promo.getString(P_MODIFIED);
                final String deleted = promo.isNull(P_DELETED) ? null : promo.getString(P_DELETED);
                final String points = promo.isNull(P_POINTS) ? null : promo.getString(P_POINTS);
                final String money = promo.isNull(P_MONEY) ? null : promo.getString(P_MONEY);
                final String scans = promo.isNull(P_SCANS) ? null : promo.getString(P_SCANS);
                // If comercios is an array, getString returns its JSON text, so it is stored as a
                // single string.
                final String comercios = promo.isNull(P_COMERCIOS) ? null : promo.getString(P_COMERCIOS);


                // Una vez hemos obtenido los datos, creamos la promo
                Promo promo_ = new Promo(id, asociacion_id, commerce_id, name, description,
                        image, owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day, scans_comercio, start_at,
                        finish_at, publication_date, private_, active, created, modified, deleted,
                        points, money, scans, comercios);

                // Each promo is written right after it is read, so earlier promos survive a later
                // failure.
                if (bd_negocios.existePromo(id)) {

                    bd_negocios.updatePromo(promo_);

                } else {

                    bd_negocios.addPromo(promo_);

                }

            }

        } catch (Exception e) {
            // The exception is only printed, so the caller cannot tell that promos after the
            // failing one were skipped.
            e.printStackTrace();


        }
    }
}
