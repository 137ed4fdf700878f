/*
 * Stores the promos a user takes part in, together with their prizes. Each array element holds a
 * "Promo" object, a "user_points" value and a "Prize" array. The promo fields are read into a
 * Promo tagged with the commerce id that LoginParser saved in "preferences_user", then written
 * through NegociosDatabaseHelper as an update or an add, depending on existePromo. Each prize of
 * the same element is then read into a Prize and stored the same way via existePrize. The promo is
 * written before its prizes, so if a prize fails, the promo of that element is already stored.
 * Promo reading matches PromosParser field for field, so a change to one mapping belongs in both.
 */
package com.norrato.smartappcity.scancommerces.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.models.Prize;
import com.norrato.smartappcity.scancommerces.models.Promo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizesUserParser {

    static final String P_ID = "id";
    static final String P_DESCRIPTION = "description";
    static final String P_NAME = "name";
    static final String P_TYPE = "type";
    static final String P_MONEY = "money";
    static final String P_SCANS = "scans";
    static final String P_POINTS = "points";
    static final String P_PUBLICATION_DATE = "publication_date";
    static final String P_URL_IMAGE = "url_image";
    static final String P_URL_WEB = "url_web";
    static final String P_COMERCIO_ID = "comercio_id";
    static final String P_COMERCIOS = "comercios";
    static final String P_PROMO_ID = "promo_id";
    static final String P_START_AT = "start_at";
    static final String P_FINISH_AT = "finish_at";
    static final String P_CREATED = "created";
    static final String P_MODIFIED = "modified";
    static final String P_DELETED = "deleted";
    static final String P_PARTICIPATIONS = "participations";
    static final String P_ACTIVE = "active";
    static final String P_OWNER = "owner";
    static final String P_SCANS_COMERCIO = "scans_comercio";
    static final String P_SCAN_USER = "scans_user";
    static final String P_SCAN_USER_DAY = "scans_user_day";
    static final String P_PARTICIPATION = "participation";
    static final String P_USER_POINTS = "user_points";
    static final String P_PRIVATE = "private";
    static final String P_ASOCIACION_ID = "asociacion_id";
    static final String P_EURO_TO_POINT = "euro_to_point";
    static final String P_ORDER_TO_POINT = "order_to_point";


    final static String P_PROMO = "Promo";
    final static String P_PRIZES = "Prize";

    public static void parser(Context context, JSONArray array) {

        NegociosDatabaseHelper bd_negocios = new NegociosDatabaseHelper(context);

        try {

            final int length = array.length();

            // Obtenemos el commerce_id de las shared
            final SharedPreferences pref = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            // Read once before the loop and applied to every promo; when login saved no single
            // commerce, the default "" is stored as the commerce id.
            final String commerce_id = pref.getString("preferences_commerce_id", "");

            for (int i = 0; i < length; i++) {

                // 1. Obtenemos el objeto del array
                final JSONObject aux = array.getJSONObject(i);

                // 2. Comenzamos con la promo
                JSONObject promo = aux.getJSONObject(P_PROMO);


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

                // Datos auxiliares de la promo
                final String created = promo.isNull(P_CREATED) ? null : promo.getString(P_CREATED);
                final String modified = promo.isNull(P_MODIFIED) ? null : promo.getString(P_MODIFIED);
                final String deleted = promo.isNull(P_DELETED) ? null : promo.getString(P_DELETED);
                final String points = promo.isNull(P_POINTS) ? null : promo.getString(P_POINTS);
                final String money = promo.isNull(P_MONEY) ? null : promo.getString(P_MONEY);
                final String scans = promo.isNull(P_SCANS) ? null : promo.getString(P_SCANS);
                // comercios is kept as raw text: if the server sends an array, getString returns
                // its JSON text, for example "[1,2]".
                final String comercios = promo.isNull(P_COMERCIOS) ? null : promo.getString(P_COMERCIOS);


                /**
                 *  Obtenemos el commerce_id de las shared que hemos guardado cuando hemos hecho el login
                 */

                // Una vez hemos obtenido los datos, creamos la promo
                Promo promo_ = new Promo(id, asociacion_id, commerce_id, name, description,
                        image, owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day, scans_comercio, start_at,
                        finish_at, publication_date, private_, active, created, modified, deleted,
                        points, money, scans, comercios);

                // The same Promo object serves both branches; the branch is chosen by whether the
                // promo id is already known.
                if (bd_negocios.existePromo(id)) {

                    bd_negocios.updatePromo(promo_);

                } else {

                    bd_negocios.addPromo(promo_);

                }


                // Obtenemos el user_points
                final String user_points = aux.isNull(P_USER_POINTS) ? null : aux.getString(P_USER_POINTS);

                // 3. Ya hemos llenado la promo, ahora nos toca el array de Prize


                JSONArray prize_array = aux.getJSONArray(P_PRIZES);

                final int prize_length = prize_array.length();

                for (int j = 0; j < prize_length; j++) {

                    // Obtenemos el premio
                    JSONObject prize = prize_array.getJSONObject(j);

                    // Obtenemos los identificadores
                    final String id_prize = prize.isNull(P_ID) ? null : prize.getString(P_ID);
                    // promo_id is taken from the prize itself, not from the enclosing promo's id.
                    final String promo_id = prize.isNull(P_PROMO_ID) ? null : prize.getString(P_PROMO_ID);
                    final String name_prize = prize.isNull(P_NAME) ? null : prize.getString(P_NAME);
                    final String description_prize = prize.isNull(P_DESCRIPTION) ? null : prize.getString(P_DESCRIPTION);


                    // El type, los points y las participations se pasan a int ( 0 si vienen null o vacios )

                    final String type_str = prize.isNull(P_TYPE) ? "" : prize.getString(P_TYPE);
                    // A missing key, JSON null or empty string gives 0, and "3" gives 3. Any other
                    // non-numeric text makes parseInt throw, which ends parsing of every remaining
                    // promo.
                    final int type_int = ( !prize.isNull(P_TYPE) && !type_str.equalsIgnoreCase("") ) ? Integer.parseInt(type_str) : 0;

                    final String points_str = prize.isNull(P_POINTS) ? "" : prize.getString(P_POINTS);
                    // Follows the same rule as type: a JSON number 50 reads as "50" and gives 50,
                    // while null, a missing key or "" gives 0.
                    final int points_int = ( !prize.isNull(P_POINTS) && !points_str.equalsIgnoreCase("") ) ? Integer.parseInt(points_str) : 0;

                    final String part_str = prize.isNull(P_PARTICIPATIONS) ? "" : prize.getString(P_PARTICIPATIONS);
                    // participations uses the same conversion, so "10" gives 10 and null gives 0.
                    final int participations = ( !prize.isNull(P_PARTICIPATIONS) && !part_str.equalsIgnoreCase("") ) ? Integer.parseInt(part_str) : 0;


                    // Si active es null, lo tomamos como false
                    final boolean active_prize = prize.isNull(P_ACTIVE) ? false : prize.getBoolean(P_ACTIVE);

                    final String start_at_prize = prize.isNull(P_START_AT) ? null : prize.getString(P_START_AT);
                    final String finish_at_prize = prize.isNull(P_FINISH_AT) ? null : prize.getString(P_FINISH_AT);
                    final String image_prize = prize.isNull(P_URL_IMAGE) ? null : prize.getString(P_URL_IMAGE);
                    final String image_url = prize.isNull(P_URL_WEB) ? null : prize.getString(P_URL_WEB);

                    final String created_prize = prize.isNull(P_CREATED) ? null : prize.getString(P_CREATED);
                    final String modified_prize = prize.isNull(P_MODIFIED) ? null : prize.getString(P_MODIFIED);


                    // Creamos el prize a partir de los datos obtenidos
                    Prize prize_ = new Prize(id_prize, promo_id, name, name_prize,
                            description_prize, type_int, points_int, participations, start_at_prize, finish_at_prize,
                            image_prize, image_url, active_prize, created_prize, modified_prize, user_points);


                    // Each prize is written as soon as it is read, so a later failing prize leaves
                    // the earlier ones stored.
                    if (bd_negocios.existePrize(id_prize)) {

                        bd_negocios.updatePrize(prize_);

                    } else {

                        bd_negocios.addPrize(prize_);

                    }

                }

            }

        } catch (Exception e) {
            // Errors are only printed, and nothing tells the caller how far parsing got.
            e.printStackTrace();


        }
    }
}
