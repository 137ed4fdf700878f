package com.norrato.smartappcity.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identificador de la instalación: un UUID creado la primera vez y guardado en las preferencias,
 * de modo que el servidor reconoce el mismo dispositivo en cada registro.
 */
public class UUIDHelper {

    private static final String PREFERENCES = "preferences_uuid";
    private static final String KEY_UUID = "uuid";

    public synchronized static String id(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
