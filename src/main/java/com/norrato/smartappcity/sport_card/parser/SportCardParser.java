/*
 * Turns a server reply into a SportCard and mirrors its fields into the "preferences_user"
 * SharedPreferences. The static parser reads the nested "result" object, copies each known key as
 * a string or null, reformats the expiration date through Methods, builds the card and then writes
 * every field to preferences. Any exception is caught and logged, so a failure before the card is
 * built gives null instead of an error.
 */
package com.norrato.smartappcity.sport_card.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.sport_card.model.SportCard;

import org.json.JSONObject;

public class SportCardParser {

    /**
     * Key names looked up in the reply; P_SURNAME maps to the plural key "surnames".
     */
    static final String P_RESULT = "result";
    static final String P_NAME = "name";
    static final String P_SURNAME = "surnames";
    static final String P_IMAGE = "image";
    static final String P_BIRTHDATE = "birthdate";
    static final String P_DNI = "dni";
    static final String P_TYPE_SUSCRIBER = "type_subscriber";
    static final String P_LEVEL_ACCESS = "level_access";
    static final String P_QR_CODE = "qr_code";
    static final String P_EXPIRATION_DATE = "expiration_date";
    static final String P_SUCCESS = "success";
    static final String P_CODE = "code";
    static final String P_STATUS = "status";
    static final String P_MSG = "msg";

    /**
     * Needs a non-null context for the preferences write; a null jsonDatos throws inside the try
     * and the method returns null.
     */
    public static SportCard parser(Context context, JSONObject jsonDatos) {
        JSONObject jSonObject;
        String name;
        String surname;
        String image;
        String birthdate;
        String dni;
        String typeSuscriber;
        String levelAccess;
        String qrCode;
        String expirationDate;
        SportCard sportCard = null;

        try {
            // A missing or JSON-null "result" falls back to an empty object, so a card is still
            // built with every field null and only the formatted empty expiration date.
            if (jsonDatos.has(P_RESULT) && !jsonDatos.isNull(P_RESULT)) {
                jSonObject = jsonDatos.getJSONObject(P_RESULT);
            } else {
                jSonObject = new JSONObject();
            }

            if (jSonObject != null) {
                // Every field checks both has() and isNull(), so an absent key and an explicit
                // JSON null both become Java null.
                if (jSonObject.has(P_NAME) && !jSonObject.isNull(P_NAME))
                    name = jSonObject.getString(P_NAME);
                else
                    name = null;

                if (jSonObject.has(P_SURNAME) && !jSonObject.isNull(P_SURNAME))
                    surname = jSonObject.getString(P_SURNAME);
                else
                    surname = null;

                if (jSonObject.has(P_IMAGE) && !jSonObject.isNull(P_IMAGE))
                    image = jSonObject.getString(P_IMAGE);
                else
                    image = null;

                if (jSonObject.has(P_BIRTHDATE) && !jSonObject.isNull(P_BIRTHDATE))
                    birthdate = jSonObject.getString(P_BIRTHDATE);
                else
                    birthdate = null;

                if (jSonObject.has(P_DNI) && !jSonObject.isNull(P_DNI))
                    dni = jSonObject.getString(P_DNI);
                else
                    dni = null;

                if (jSonObject.has(P_TYPE_SUSCRIBER) && !jSonObject.isNull(P_TYPE_SUSCRIBER))
                    typeSuscriber = jSonObject.getString(P_TYPE_SUSCRIBER);
                else
                    typeSuscriber = null;

                if (jSonObject.has(P_LEVEL_ACCESS) && !jSonObject.isNull(P_LEVEL_ACCESS))
                    levelAccess = jSonObject.getString(P_LEVEL_ACCESS);
                else
                    levelAccess = null;

                if (jSonObject.has(P_QR_CODE) && !jSonObject.isNull(P_QR_CODE))
                    qrCode = jSonObject.getString(P_QR_CODE);
                else
                    qrCode = null;

                // Unlike the other fields, a missing expiration date becomes an empty string
                // rather than null before it reaches the formatter.
                if (jSonObject.has(P_EXPIRATION_DATE) && !jSonObject.isNull(P_EXPIRATION_DATE)){
                    expirationDate = jSonObject.getString(P_EXPIRATION_DATE);
                } else {
                    expirationDate = "";
                }
                // The formatted value is used both in the card and in preferences, so the two hold
                // the same text.
                expirationDate = Methods.formatExpirationDateSportCard(expirationDate);

                sportCard = new SportCard(name, surname, image, birthdate, dni, typeSuscriber, levelAccess, qrCode, expirationDate);

                // Saving happens after the card exists, so an exception here still returns the
                // card; for a null field, putString removes that key instead of storing a string,
                // and apply() writes asynchronously.
                SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("pref_sport_card_name", name);
                edit.putString("pref_sport_card_surname", surname);
                edit.putString("pref_sport_card_image", image);
                edit.putString("pref_sport_card_birthdate", birthdate);
                edit.putString("pref_sport_card_dni", dni);
                edit.putString("pref_sport_card_type_suscriber", typeSuscriber);
                edit.putString("pref_sport_card_level_access", levelAccess);
                edit.putString("pref_sport_card_qr_code", qrCode);
                edit.putString("pref_sport_card_expiration_date", expirationDate);
                edit.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }

        return sportCard;
    }
}
