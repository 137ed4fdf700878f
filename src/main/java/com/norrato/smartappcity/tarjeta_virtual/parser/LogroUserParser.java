/*
 * Reads a JSON response holding a users array, builds a LogroUser from each entry's nested User
 * object and writes it to the local database keyed by number. Missing or JSON-null fields become
 * null, false or 0. A positive expiration_time moves expiration_date forward before the record is
 * built. Entries without a User object are skipped. An exception stops the loop and is only
 * printed, and entries written before it are not undone here.
 */
package com.norrato.smartappcity.tarjeta_virtual.parser;

import android.content.Context;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogroUserParser {

    /**
     * Keys read from the response: users at the top level, User inside each array element, and the
     * rest inside that User object.
     */
    final static String P_USER = "User", P_NUMBER = "number", P_STATE = "state", P_PIN = "pin",
            P_UUID = "uuid", P_EXPIRATION_DATE = "expiration_date", P_CODE = "code",
            P_NAME = "name", P_SURNAMES = "surnames", P_BIRTHDATE = "birthdate", P_MOBILE = "mobile",
            P_EMAIL = "email", P_IMAGE = "image", P_ROL = "rol", P_FAMILY = "family", P_SUCCESS = "success",
            P_ARRAY_USERS = "users", P_LOGIN_TYPE = "loginType", P_EXPIRATION_TIME = "expiration_time";

    /**
     * Returns nothing and reports no failure, so callers cannot tell whether every user was
     * stored.
     */
    public static void parser(Context ctx, JSONObject mysObj) {

        try {

            //Iniciamos el helper para acceder a la base de datos
            DatabaseHelper db = DatabaseHelper.getHelper(ctx);

            // A missing or null users key gives an empty array, so the loop runs zero times
            // instead of throwing.
            JSONArray usersArray = mysObj.has(P_ARRAY_USERS) && !mysObj.isNull(P_ARRAY_USERS) ? mysObj.getJSONArray(P_ARRAY_USERS) : new JSONArray();

            int size = usersArray.length();

            for (int i = 0; i < size; i++) {

                // If an element is not a JSON object, this throws into the catch and the remaining
                // elements are not processed.
                JSONObject userObjExternal = usersArray.getJSONObject(i);

                // Each element is expected to look like {"User": {...}}; when it has no User
                // object the element is skipped.
                JSONObject userObjInternal = userObjExternal.has(P_USER) && !userObjExternal.isNull(P_USER) ? userObjExternal.getJSONObject(P_USER) : null;

                if (userObjInternal != null) {

                    //Parseamos los datos obtenidos
                    String mStateTmp = userObjInternal.has(P_STATE) && !userObjInternal.isNull(P_STATE) ? userObjInternal.getString(P_STATE) : null;
                    String mPinTmp = userObjInternal.has(P_PIN) && !userObjInternal.isNull(P_PIN) ? userObjInternal.getString(P_PIN) : null;
                    String mNumberTmp = userObjInternal.has(P_NUMBER) && !userObjInternal.isNull(P_NUMBER) ? userObjInternal.getString(P_NUMBER) : null;
                    String mCodeTmp = userObjInternal.has(P_CODE) && !userObjInternal.isNull(P_CODE) ? userObjInternal.getString(P_CODE) : null;
                    String mNameTmp = userObjInternal.has(P_NAME) && !userObjInternal.isNull(P_NAME) ? userObjInternal.getString(P_NAME) : null;
                    String mSurNamesTmp = userObjInternal.has(P_SURNAMES) && !userObjInternal.isNull(P_SURNAMES) ? userObjInternal.getString(P_SURNAMES) : null;
                    String mBirthdateTmp = userObjInternal.has(P_BIRTHDATE) && !userObjInternal.isNull(P_BIRTHDATE) ? userObjInternal.getString(P_BIRTHDATE) : null;
                    String mMobileTmp = userObjInternal.has(P_MOBILE) && !userObjInternal.isNull(P_MOBILE) ? userObjInternal.getString(P_MOBILE) : null;
                    String mEmailTmp = userObjInternal.has(P_EMAIL) && !userObjInternal.isNull(P_EMAIL) ? userObjInternal.getString(P_EMAIL) : null;
                    String mImageTmp = userObjInternal.has(P_IMAGE) && !userObjInternal.isNull(P_IMAGE) ? userObjInternal.getString(P_IMAGE) : null;
                    String mRolTmp = userObjInternal.has(P_ROL) && !userObjInternal.isNull(P_ROL) ? userObjInternal.getString(P_ROL) : null;
                    // getBoolean accepts a boolean or the strings "true"/"false", and any other
                    // value throws into the catch.
                    boolean mFamilyTmp = userObjInternal.has(P_FAMILY) && !userObjInternal.isNull(P_FAMILY) ? userObjInternal.getBoolean(P_FAMILY) : false;
                    String mUuidTmp = userObjInternal.has(P_UUID) && !userObjInternal.isNull(P_UUID) ? userObjInternal.getString(P_UUID) : null;
                    String mExpirationDateTmp = userObjInternal.has(P_EXPIRATION_DATE) && !userObjInternal.isNull(P_EXPIRATION_DATE) ? userObjInternal.getString(P_EXPIRATION_DATE) : null;
                    //expiration time
                    int mTimeTmp = userObjInternal.has(P_EXPIRATION_TIME) && !userObjInternal.isNull(P_EXPIRATION_TIME) ? userObjInternal.getInt(P_EXPIRATION_TIME) : 0;

                    // Only a positive value changes the date. For example, expiration_time 30
                    // replaces the date with the result of
                    // Methods.addMinutesToDate(expiration_date, 30). A value of 0, a negative
                    // value or a missing key keeps the date as received.
                    if(mTimeTmp > 0){
                        //Añadimos los minutos a la fecha
                        mExpirationDateTmp = Methods.addMinutesToDate(mExpirationDateTmp, mTimeTmp);
                    }

                    // Upsert on number: existeLogroUser chooses between update and insert. A
                    // number repeated within one response therefore overwrites the row written
                    // earlier in this same loop.
                    LogroUser mLogroUser = new LogroUser(mStateTmp, mPinTmp, mNumberTmp, mNameTmp, mSurNamesTmp, mBirthdateTmp, mMobileTmp, mEmailTmp, mImageTmp, mRolTmp, mFamilyTmp, mCodeTmp, mUuidTmp, mExpirationDateTmp);

                    //Guardamos en bd o lo actualizamos
                    if (db.existeLogroUser(mNumberTmp))
                        db.updateLogroUser(mLogroUser);
                    else
                        db.addLogroUser(mLogroUser);

                }
            }

        } catch (Exception e) {
            // Failures end parsing silently apart from this stack trace.
            e.printStackTrace();
        }
    }

}
