/*
 * Applies a sync payload of commerces. Every object in "modified" becomes a Commerce, and the ids
 * in "deleted" are joined into one comma-separated string. Only then are the commerces stored with
 * addCommerces and the deleted ids removed. Every per-commerce field is optional and stays null
 * when absent or JSON null, except visible, which falls back to 0. The two top-level arrays are
 * required.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommercesParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_DESCRIPTION = "description";
    static final String P_SECTOR_ID = "sector_id";
    static final String P_ADDRESS = "address";
    static final String P_POSTAL_CODE = "postal_code";
    static final String P_PHONE = "phone";
    static final String P_FAX = "fax";
    static final String P_EMAIL = "email";
    static final String P_URL_IMAGE = "url_image";
    /**
     * The model names differ from these keys: the schedule argument is filled from this key, and
     * long_service_type from P_COMMERCE_SERVICE_TYPE.
     */
    static final String P_SCHEDULE = "horario";
    static final String P_COMMERCE_SERVICE_TYPE = "tipo_servicio";
    static final String P_LATITUDE = "lat";
    static final String P_LONGITUDE = "lng";
    static final String P_TAGS = "tags";
    static final String P_VISIBLE = "visible";
    static final String P_FINAL_SERVICE_DATE = "final_service_date";
    static final String P_WEB = "web";
    static final String P_FACEBOOK = "facebook";
    static final String P_TWITTER = "twitter";
    static final String P_INSTAGRAM = "instagram";
    static final String P_URL_NEGOCIOS = "url_negocios";

    public static void parser(Context context, JSONObject jCommerces) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);

            ArrayList<Commerce> commerces = new ArrayList<>();
            JSONArray jModified = jCommerces.getJSONArray(P_ARRAY_MODIFIED);
            int количество = jModified.length();
            for (int i = 0; i < количество; i++) {
                JSONObject jCommerce = jModified.getJSONObject(i);
                // Every field defaults to null. Values sent as JSON numbers, such as a postal code
                // or phone, are passed on in their string form by getString.
                String id = null, name = null, description = null, sector_id = null, address = null,
                        postal_code = null, phone = null, fax = null, email = null, schedule = null,
                        long_service_type = null, web = null, facebook = null, twitter = null, instagram = null, lat = null, lng = null, tags = null,
                        final_service_date = null, url_image = null, url_negocios = null;
                Integer visible = 0;

                if (jCommerce.has(P_ID) && !jCommerce.isNull(P_ID))
                    id = jCommerce.getString(P_ID);

                if (jCommerce.has(P_NAME) && !jCommerce.isNull(P_NAME))
                    name = jCommerce.getString(P_NAME);

                if (jCommerce.has(P_DESCRIPTION) && !jCommerce.isNull(P_DESCRIPTION))
                    description = jCommerce.getString(P_DESCRIPTION);

                if (jCommerce.has(P_SECTOR_ID) && !jCommerce.isNull(P_SECTOR_ID))
                    sector_id = jCommerce.getString(P_SECTOR_ID);

                if (jCommerce.has(P_ADDRESS) && !jCommerce.isNull(P_ADDRESS))
                    address = jCommerce.getString(P_ADDRESS);

                if (jCommerce.has(P_POSTAL_CODE) && !jCommerce.isNull(P_POSTAL_CODE))
                    postal_code = jCommerce.getString(P_POSTAL_CODE);

                if (jCommerce.has(P_PHONE) && !jCommerce.isNull(P_PHONE))
                    phone = jCommerce.getString(P_PHONE);

                if (jCommerce.has(P_FAX) && !jCommerce.isNull(P_FAX))
                    fax = jCommerce.getString(P_FAX);

                if (jCommerce.has(P_EMAIL) && !jCommerce.isNull(P_EMAIL))
                    email = jCommerce.getString(P_EMAIL);

                if (jCommerce.has(P_WEB) && !jCommerce.isNull(P_WEB))
                    web = jCommerce.getString(P_WEB);

                if (jCommerce.has(P_FACEBOOK) && !jCommerce.isNull(P_FACEBOOK))
                    facebook = jCommerce.getString(P_FACEBOOK);

                if (jCommerce.has(P_TWITTER) && !jCommerce.isNull(P_TWITTER))
                    twitter = jCommerce.getString(P_TWITTER);

                if (jCommerce.has(P_INSTAGRAM) && !jCommerce.isNull(P_INSTAGRAM))
                    instagram = jCommerce.getString(P_INSTAGRAM);

                if (jCommerce.has(P_SCHEDULE) && !jCommerce.isNull(P_SCHEDULE))
                    schedule = jCommerce.getString(P_SCHEDULE);

                if (jCommerce.has(P_COMMERCE_SERVICE_TYPE) && !jCommerce.isNull(P_COMMERCE_SERVICE_TYPE))
                    long_service_type = jCommerce.getString(P_COMMERCE_SERVICE_TYPE);

                if (jCommerce.has(P_URL_IMAGE) && !jCommerce.isNull(P_URL_IMAGE))
                    url_image = jCommerce.getString(P_URL_IMAGE);

                // Stored as 1 or 0, and 0 when absent. A value getBoolean cannot read throws and
                // ends the whole run.
                if (jCommerce.has(P_VISIBLE) && !jCommerce.isNull(P_VISIBLE)) {
                    if (jCommerce.getBoolean(P_VISIBLE))
                        visible = 1;
                    else
                        visible = 0;
                }

                if (jCommerce.has(P_LATITUDE) && !jCommerce.isNull(P_LATITUDE))
                    lat = jCommerce.getString(P_LATITUDE);

                if (jCommerce.has(P_LONGITUDE) && !jCommerce.isNull(P_LONGITUDE))
                    lng = jCommerce.getString(P_LONGITUDE);

                if (jCommerce.has(P_TAGS) && !jCommerce.isNull(P_TAGS))
                    tags = jCommerce.getString(P_TAGS);

                if (jCommerce.has(P_FINAL_SERVICE_DATE) && !jCommerce.isNull(P_FINAL_SERVICE_DATE))
                    final_service_date = jCommerce.getString(P_FINAL_SERVICE_DATE);

                if (jCommerce.has(P_URL_NEGOCIOS) && !jCommerce.isNull(P_URL_NEGOCIOS))
                    url_negocios = jCommerce.getString(P_URL_NEGOCIOS);

                // The Commerce constructor is positional, and its order differs from the reading
                // order above: description comes after instagram, and visible sits between
                // url_image and tags. A new field must follow the constructor's order, not this
                // list's.
                commerces.add(new Commerce(id, name, sector_id, address, postal_code, phone, fax, email,
                        lat, lng, long_service_type, final_service_date, schedule, web, facebook,
                        twitter, instagram, description, url_image, visible, tags, url_negocios));
            }
            JSONArray jDeleted = jCommerces.getJSONArray(P_ARRAY_DELETED);
            количество = jDeleted.length();
            // Ids are joined with a trailing comma that is cut before use: ["3","8","11"] builds
            // "3,8,11," and passes "3,8,11".
            String str = "";
            for (int i = 0; i < количество; i++) {
                str += jDeleted.getString(i) + ",";
            }

            // Called even when the list is empty, so a payload with only deletions still makes
            // this call.
            db.addCommerces(commerces);

            // An empty deleted array leaves str empty, and the delete call is skipped.
            if (!TextUtils.isEmpty(str))
                db.deleteVariousCommerces(str.substring(0, str.lastIndexOf(",")));
        } catch (Exception ignored) {
            // Any failure stops the rest of the payload. The deleted list is read before the batch
            // is written, so a failure while reading it writes nothing.
            ignored.printStackTrace();
        }
    }
}
