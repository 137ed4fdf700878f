/*
 * Builds a LoyaltyUser from a profile JSON object's id, first_name, last_name and email through
 * the four-argument constructor, so phone is empty and the other fields are null.
 */
package com.norrato.smartappcity.loyalty.parser;

import com.norrato.smartappcity.loyalty.models.LoyaltyUser;

import org.json.JSONObject;

public class JsonUserFbParser {

    static String PARAM_ID = "id";
    static String PARAM_FIRST_NAME = "first_name";
    static String PARAM_LAST_NAME = "last_name";
    static String PARAM_EMAIL = "email";

    public static LoyaltyUser parser_perfil(JSONObject json) {
        try {

            String id = "";
            String first_name = "";
            String last_name = "";
            String email = "";

            // A key that is absent or JSON null keeps its empty default, so a profile without
            // email still yields a user whose email is empty.
            if (json.has(PARAM_ID) && !json.isNull(PARAM_ID)) {
                id = json.getString(PARAM_ID);
            }
            if (json.has(PARAM_FIRST_NAME) && !json.isNull(PARAM_FIRST_NAME)) {
                first_name = json.getString(PARAM_FIRST_NAME);
            }
            if (json.has(PARAM_LAST_NAME) && !json.isNull(PARAM_LAST_NAME)) {
                last_name = json.getString(PARAM_LAST_NAME);
            }
            if (json.has(PARAM_EMAIL) && !json.isNull(PARAM_EMAIL)) {
                email = json.getString(PARAM_EMAIL);
            }

            return new LoyaltyUser(id, first_name, last_name, email);


        } catch (Exception e) {
            e.printStackTrace();
            // A null json throws at the first has() call and lands here, so callers must handle a
            // null result.
            return null;
        }
    }
}
