/*
 * Turns a JSON array of scan records into LoyaltyScan objects, and turns each scan's embedded
 * comm_promotion object, when present, into a LoyaltyPromo. Both batches are then saved through
 * the shared LoyaltyDatabaseHelper. The single static parser method walks the array once,
 * collecting into two lists, and writes only after the loop: promotions first, then scans. A text
 * field is read only when its key exists and is not JSON null; otherwise it stays an empty string,
 * and three promotion flags become 1 or 0 ints. Every exception is caught and printed, and since
 * both writes come after the loop, one bad element stops the whole batch from being saved.
 */
package com.norrato.smartappcity.loyalty.parser;

import android.content.Context;

import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.loyalty.models.LoyaltyScan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoScansParser {
    /**
     * Key names for the scan objects; id, comercio_id, points, money and created are also read
     * from the nested promotion with these same constants.
     */
    static String PARAM_ID = "id";
    static String PARAM_PROMO_ID = "promo_id";
    static String PARAM_USER_ID = "user_id";
    static String PARAM_COMERCIO_ID = "comercio_id";
    static String PARAM_MONEY = "money";
    static String PARAM_POINTS = "points";
    static String PARAM_CREATED = "created";
    static String PARAM_USER_TOKEN = "user_token";

    /**
     * The keys from here on are read only from the nested comm_promotion object.
     */
    static String PARAM_ASOCIACION_ID = "asociacion_id";
    static String PARAM_NAME = "name";
    static String PARAM_DESCRIPTION = "description";
    static String PARAM_URL_IMAGE = "url_image";
    static String PARAM_OWNER = "owner";
    static String PARAM_TYPE = "type";
    static String PARAM_EURO_TO_POINT = "euro_to_point";
    static String PARAM_ORDER_TO_POINT = "order_to_point";
    static String PARAM_PARTICIPATION = "participation";
    static String PARAM_SCANS_USER = "scans_user";
    static String PARAM_SCANS_USER_DAY = "scans_user_day";
    static String PARAM_SCANS_COMERCIO = "scans_comercio";
    static String PARAM_START_AT = "start_at";
    static String PARAM_FINISH_AT = "finish_at";
    static String PARAM_PUBLICATION_DATE = "publication_date";
    /**
     * private and active, like participation, are read as booleans rather than strings.
     */
    static String PARAM_PRIVATE = "private";
    static String PARAM_ACTIVE = "active";
    static String PARAM_SCANS = "scans";
    static String PARAM_COMERCIOS = "comercios";
    static String PARAM_MODIFIED = "modified";
    static String PARAM_DELETED = "deleted";

    /**
     * Returns nothing, so results reach callers only through the database. A null json throws at
     * json.length() and is swallowed by the catch, so nothing is written.
     */
    public static void parser(Context context, JSONArray json) {


        // The two lists are filled in step during the loop. Each array element adds one scan, but
        // only elements carrying comm_promotion add a promotion, so the promotion list can be
        // shorter. It also repeats a promotion once for every scan that embeds it.
        ArrayList<LoyaltyScan> loyaltyscansList = new ArrayList<>();
        ArrayList<LoyaltyPromo> loyaltyPromos = new ArrayList<>();

        try {
            JSONObject scan_option;
            JSONObject promo_option;

            int option_size = json.length();

            // Fetched before the loop but used only after it, once both lists are complete.
            LoyaltyDatabaseHelper loyaltyDatabaseHelper = LoyaltyDatabaseHelper.getHelper(context);

            for (int i = 0; i < option_size; i++) {

                // getJSONObject throws if an element is not an object, which ends the loop and
                // skips both writes.
                scan_option = json.getJSONObject(i);
                // Empty string is the default for any key that is absent or JSON null, so these
                // scan fields are never null.
                String id = "";
                String user_id = "";
                String promo_id = "";
                String comercio_id = "";
                String money = "";
                String points = "";
                String created = "";
                String user_token = "";

                // has() is also true for a key whose value is JSON null; checking isNull as well
                // keeps the empty default in that case instead of reading the null value.
                if (scan_option.has(PARAM_ID) && !scan_option.isNull(PARAM_ID)) {
                    id = scan_option.getString(PARAM_ID);
                }
                if (scan_option.has(PARAM_PROMO_ID) && !scan_option.isNull(PARAM_PROMO_ID)) {
                    promo_id = scan_option.getString(PARAM_PROMO_ID);
                }
                if (scan_option.has(PARAM_USER_ID) && !scan_option.isNull(PARAM_USER_ID)) {
                    user_id = scan_option.getString(PARAM_USER_ID);
                }
                if (scan_option.has(PARAM_COMERCIO_ID) && !scan_option.isNull(PARAM_COMERCIO_ID)) {
                    comercio_id = scan_option.getString(PARAM_COMERCIO_ID);
                }
                if (scan_option.has(PARAM_MONEY) && !scan_option.isNull(PARAM_MONEY)) {
                    money = scan_option.getString(PARAM_MONEY);
                }
                if (scan_option.has(PARAM_POINTS) && !scan_option.isNull(PARAM_POINTS)) {
                    points = scan_option.getString(PARAM_POINTS);
                }
                if (scan_option.has(PARAM_CREATED) && !scan_option.isNull(PARAM_CREATED)) {
                    created = scan_option.getString(PARAM_CREATED);
                }
                if (scan_option.has(PARAM_USER_TOKEN) && !scan_option.isNull(PARAM_USER_TOKEN)) {
                    user_token = scan_option.getString(PARAM_USER_TOKEN);
                }

                // Added before the promotion is examined, so a scan is kept even when it has no
                // comm_promotion.
                loyaltyscansList.add(new LoyaltyScan(id, promo_id, user_id, comercio_id, money, points, created, user_token));

                // A missing key and a JSON null both give null here, and the element then
                // contributes only its scan.
                promo_option = scan_option.has("comm_promotion") && !scan_option.isNull("comm_promotion")
                        ? scan_option.getJSONObject("comm_promotion") : null;

                if (promo_option != null) {

                    // Promotion fields get the same empty-string default, and the three int flags
                    // start at 0.
                    String atrib_id = "";
                    String asociacion = "";
                    String comercio_id_promo = "";
                    String name = "";
                    String description = "";
                    String urlimage = "";
                    String owner = "";
                    String type = "";
                    String euro = "";
                    String order = "";
                    int participation = 0;
                    String user = "";
                    String day = "";
                    String scanscomercio = "";
                    String start = "";
                    String finish = "";
                    String publication = "";
                    int privat = 0;
                    int active = 0;
                    String points_promo = "";
                    String money_promo = "";
                    String scans = "";
                    String comercios_promo = "";
                    String created_promo = "";
                    String modified_promo = "";
                    String deleted_promo = "";

                    if (promo_option.has(PARAM_ID) && !promo_option.isNull(PARAM_ID)) {
                        atrib_id = promo_option.getString(PARAM_ID);
                    }
                    if (promo_option.has(PARAM_ASOCIACION_ID) && !promo_option.isNull(PARAM_ASOCIACION_ID)) {
                        asociacion = promo_option.getString(PARAM_ASOCIACION_ID);
                    }
                    if (promo_option.has(PARAM_COMERCIO_ID) && !promo_option.isNull(PARAM_COMERCIO_ID)) {
                        comercio_id_promo = promo_option.getString(PARAM_COMERCIO_ID);
                    }
                    if (promo_option.has(PARAM_NAME) && !promo_option.isNull(PARAM_NAME)) {
                        name = promo_option.getString(PARAM_NAME);
                    }
                    if (promo_option.has(PARAM_DESCRIPTION) && !promo_option.isNull(PARAM_DESCRIPTION)) {
                        description = promo_option.getString(PARAM_DESCRIPTION);
                    }
                    if (promo_option.has(PARAM_URL_IMAGE) && !promo_option.isNull(PARAM_URL_IMAGE)) {
                        urlimage = promo_option.getString(PARAM_URL_IMAGE);
                    }
                    if (promo_option.has(PARAM_OWNER) && !promo_option.isNull(PARAM_OWNER)) {
                        owner = promo_option.getString(PARAM_OWNER);
                    }
                    if (promo_option.has(PARAM_TYPE) && !promo_option.isNull(PARAM_TYPE)) {
                        type = promo_option.getString(PARAM_TYPE);
                    }
                    if (promo_option.has(PARAM_EURO_TO_POINT) && !promo_option.isNull(PARAM_EURO_TO_POINT)) {
                        euro = promo_option.getString(PARAM_EURO_TO_POINT);
                    }
                    if (promo_option.has(PARAM_ORDER_TO_POINT) && !promo_option.isNull(PARAM_ORDER_TO_POINT)) {
                        order = promo_option.getString(PARAM_ORDER_TO_POINT);
                    }
                    // participation becomes 1 only when the value reads as true; false, absent or
                    // null all leave 0. getBoolean throws if the value cannot be read as a
                    // boolean, which abandons the whole batch.
                    if (promo_option.has(PARAM_PARTICIPATION) && !promo_option.isNull(PARAM_PARTICIPATION)) {
                        if (promo_option.getBoolean(PARAM_PARTICIPATION)) {
                            participation = 1;
                        }
                    }
                    if (promo_option.has(PARAM_SCANS_USER) && !promo_option.isNull(PARAM_SCANS_USER)) {
                        user = promo_option.getString(PARAM_SCANS_USER);
                    }
                    if (promo_option.has(PARAM_SCANS_USER_DAY) && !promo_option.isNull(PARAM_SCANS_USER_DAY)) {
                        day = promo_option.getString(PARAM_SCANS_USER_DAY);
                    }
                    if (promo_option.has(PARAM_SCANS_COMERCIO) && !promo_option.isNull(PARAM_SCANS_COMERCIO)) {
                        scanscomercio = promo_option.getString(PARAM_SCANS_COMERCIO);
                    }
                    if (promo_option.has(PARAM_START_AT) && !promo_option.isNull(PARAM_START_AT)) {
                        start = promo_option.getString(PARAM_START_AT);
                    }
                    if (promo_option.has(PARAM_FINISH_AT) && !promo_option.isNull(PARAM_FINISH_AT)) {
                        finish = promo_option.getString(PARAM_FINISH_AT);
                    }
                    if (promo_option.has(PARAM_PUBLICATION_DATE) && !promo_option.isNull(PARAM_PUBLICATION_DATE)) {
                        publication = promo_option.getString(PARAM_PUBLICATION_DATE);
                    }
                    // Same 1/0 mapping as participation: true gives privat = 1, while false,
                    // absent or null leave 0.
                    if (promo_option.has(PARAM_PRIVATE) && !promo_option.isNull(PARAM_PRIVATE)) {
                        if (promo_option.getBoolean(PARAM_PRIVATE)) {
                            privat = 1;
                        }
                    }
                    // Follows the same rule, and the result becomes active_promo in the model.
                    if (promo_option.has(PARAM_ACTIVE) && !promo_option.isNull(PARAM_ACTIVE)) {
                        if (promo_option.getBoolean(PARAM_ACTIVE)) {
                            active = 1;
                        }
                    }
                    if (promo_option.has(PARAM_POINTS) && !promo_option.isNull(PARAM_POINTS)) {
                        points_promo = promo_option.getString(PARAM_POINTS);
                    }
                    if (promo_option.has(PARAM_MONEY) && !promo_option.isNull(PARAM_MONEY)) {
                        money_promo = promo_option.getString(PARAM_MONEY);
                    }
                    if (promo_option.has(PARAM_SCANS) && !promo_option.isNull(PARAM_SCANS)) {
                        scans = promo_option.getString(PARAM_SCANS);
                    }
                    if (promo_option.has(PARAM_COMERCIOS) && !promo_option.isNull(PARAM_COMERCIOS)) {
                        comercios_promo = promo_option.getString(PARAM_COMERCIOS);
                    }
                    if (promo_option.has(PARAM_CREATED) && !promo_option.isNull(PARAM_CREATED)) {
                        created_promo = promo_option.getString(PARAM_CREATED);
                    }
                    if (promo_option.has(PARAM_MODIFIED) && !promo_option.isNull(PARAM_MODIFIED)) {
                        modified_promo = promo_option.getString(PARAM_MODIFIED);
                    }
                    if (promo_option.has(PARAM_DELETED) && !promo_option.isNull(PARAM_DELETED)) {
                        deleted_promo = promo_option.getString(PARAM_DELETED);
                    }

                    // The argument order matches the LoyaltyPromo constructor, which derives the
                    // superclass times from start and finish even when they are still empty
                    // strings.
                    loyaltyPromos.add(new LoyaltyPromo(atrib_id, asociacion, comercio_id_promo, name, description, urlimage, owner, type, euro, order, participation, user, day, scanscomercio, start, finish, publication, privat, active, points_promo, money_promo, scans, comercios_promo, created_promo, modified_promo, deleted_promo));
                }
            }

            //Adding promos
            loyaltyDatabaseHelper.addLoyaltyPromos(loyaltyPromos);

            //Adding scans
            loyaltyDatabaseHelper.addLoyaltyScans(loyaltyscansList);


        } catch (Exception e) {
            // Every exception from the loop or from either database call ends here. Promotions are
            // written before scans, so a failure while adding promotions leaves the scans unsaved
            // too, and the caller is told nothing.
            e.printStackTrace();
        }
    }
}
