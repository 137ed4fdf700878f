/*
 * Reads weather readings from a payload's "modified" array into a Weather object and returns it,
 * with no database access. Every field is kept as a string, so values and units arrive as the
 * payload's text. The loop builds a new Weather for each element and overwrites the previous one,
 * so the result reflects only the last element. An empty array returns null; an exception returns
 * whatever was built before it, which is null if it happened on the first element.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.weather.models.Weather;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the key names and one static parse method; nothing is kept between calls.
 */
public class WeatherParser {
    // Constantes
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_CURRENT_TEMP = "current_temp";
    static final String P_WEATHER_TEXT = "weather_text";
    static final String P_SUNRISE_TIME = "sunrise_time";
    static final String P_SUNSET_TIME = "sunset_time";
    static final String P_CURRENT_WIND_SPEED = "current_wind_speed";
    static final String P_CURRENT_PRESSURE = "current_pressure";
    static final String P_CURRENT_HUMIDITY = "current_humidity";
    static final String P_WIND_SPEED_UNIT = "wind_speed_unit";
    static final String P_PRESSURE_UNIT = "pressure_unit";
    static final String P_HUMIDITY_UNIT = "humidity_unit";
    static final String P_SOLAR_RADIATION = "solar_radiation";
    static final String P_SOLAR_RADIATION_UNIT = "solar_radiation_unit";
    static final String P_MAX_UV = "max_uv";
    static final String P_MAX_DEW_POINT = "max_dew_point";
    static final String P_MIN_DEW_POINT = "min_dew_point";
    static final String P_HEAT_INDEX = "heat_index";

    // Metodos
    public static Weather parser(Context context, JSONObject json) {
        // Stays null unless at least one element is parsed in full, so the caller must handle a
        // null result.
        Weather weather = null;
        try {
            JSONArray array = null;

            // A missing or non-array "modified" key throws at once, leaving weather null.
            array = json.getJSONArray(P_ARRAY_MODIFIED);

            // Each pass replaces weather, so with elements A then B only B's values are returned.
            for (int i = 0, tamArray = array.length(); i < tamArray; i++) {

                //Objeto JSON
                JSONObject object = array.getJSONObject(i);

                // Datos del tiempo
                String currentTemp = (object.has(P_CURRENT_TEMP) && !object.isNull(P_CURRENT_TEMP)) ? object.getString(P_CURRENT_TEMP)
                        : null;
                // Each field is null when its key is absent or JSON null; numbers come back as
                // their text, e.g. a temperature of 21.5 becomes "21.5".
                String weatherText = (object.has(P_WEATHER_TEXT) && !object.isNull(P_WEATHER_TEXT)) ? object.getString(P_WEATHER_TEXT)
                        : null;
                String sunriseTime = (object.has(P_SUNRISE_TIME) && !object.isNull(P_SUNRISE_TIME)) ? object.getString(P_SUNRISE_TIME)
                        : null;
                String sunsetTime = (object.has(P_SUNSET_TIME) && !object.isNull(P_SUNSET_TIME)) ? object.getString(P_SUNSET_TIME)
                        : null;
                String windSpeed = (object.has(P_CURRENT_WIND_SPEED) && !object.isNull(P_CURRENT_WIND_SPEED)) ? object.getString(P_CURRENT_WIND_SPEED)
                        : null;
                String currentPressure = (object.has(P_CURRENT_PRESSURE) && !object.isNull(P_CURRENT_PRESSURE)) ? object.getString(P_CURRENT_PRESSURE)
                        : null;
                String currentHumidity = (object.has(P_CURRENT_HUMIDITY) && !object.isNull(P_CURRENT_HUMIDITY)) ? object.getString(P_CURRENT_HUMIDITY)
                        : null;
                String windSpeedUnit = (object.has(P_WIND_SPEED_UNIT) && !object.isNull(P_WIND_SPEED_UNIT)) ? object.getString(P_WIND_SPEED_UNIT)
                        : null;
                String pressureUnit = (object.has(P_PRESSURE_UNIT) && !object.isNull(P_PRESSURE_UNIT)) ? object.getString(P_PRESSURE_UNIT)
                        : null;
                String humidityUnit = (object.has(P_HUMIDITY_UNIT) && !object.isNull(P_HUMIDITY_UNIT)) ? object.getString(P_HUMIDITY_UNIT)
                        : null;
                String solarRadiation = (object.has(P_SOLAR_RADIATION) && !object.isNull(P_SOLAR_RADIATION)) ? object.getString(P_SOLAR_RADIATION)
                        : null;
                String solarRadiationUnit = (object.has(P_SOLAR_RADIATION_UNIT) && !object.isNull(P_SOLAR_RADIATION_UNIT)) ? object.getString(P_SOLAR_RADIATION_UNIT)
                        : null;
                String maxUv = (object.has(P_MAX_UV) && !object.isNull(P_MAX_UV)) ? object.getString(P_MAX_UV)
                        : null;
                // The values are passed to the Weather constructor in the same order they are read
                // here.
                String maxDewPoint = (object.has(P_MAX_DEW_POINT) && !object.isNull(P_MAX_DEW_POINT)) ? object.getString(P_MAX_DEW_POINT)
                        : null;
                String minDewPoint = (object.has(P_MIN_DEW_POINT) && !object.isNull(P_MIN_DEW_POINT)) ? object.getString(P_MIN_DEW_POINT)
                        : null;
                String heatIndex = (object.has(P_HEAT_INDEX) && !object.isNull(P_HEAT_INDEX)) ? object.getString(P_HEAT_INDEX)
                        : null;

                // agrego el tiempo
                weather = new Weather(currentTemp, weatherText, sunriseTime, sunsetTime, windSpeed,
                        currentPressure, currentHumidity, windSpeedUnit, pressureUnit, humidityUnit,
                        solarRadiation, solarRadiationUnit, maxUv, maxDewPoint, minDewPoint, heatIndex);

            }

        } catch (Exception e) {
            // The exception is only printed, and the method still returns the last Weather built
            // before the failure.
            e.printStackTrace();
        }

        return weather;
    }
}
