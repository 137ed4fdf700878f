/*
 * Plain data holder for one weather reading: sixteen public String fields covering current
 * conditions, sun times, daily extremes and the unit labels that go with the measured values.
 * Nothing is parsed or checked, so numbers stay as text and callers read or overwrite the fields
 * directly.
 */
package com.norrato.smartappcity.weather.models;

public class Weather {
    /**
     * Measurements and their units are stored apart, so showing a value means pairing it with its
     * matching unit field, for example current_pressure with pressure_unit.
     */
    public String current_temp;
    public String weather_text;
    public String sunrise_time;
    public String sunset_time;
    public String current_wind_speed;
    public String current_pressure;
    public String current_humidity;
    public String wind_speed_unit;
    public String pressure_unit;
    public String humidity_unit;
    public String solar_radiation;
    public String solar_radiation_unit;
    public String max_uv;
    public String max_dew_point;
    public String min_dew_point;
    public String heat_index;

    /**
     * Arguments are assigned in the same order as the fields are declared; since all sixteen are
     * String, swapping two of them still compiles.
     */
    public Weather(String current_temp, String weather_text, String sunrise_time,
                   String sunset_time, String current_wind_speed, String current_pressure,
                   String current_humidity, String wind_speed_unit, String pressure_unit,
                   String humidity_unit, String solar_radiation, String solar_radiation_unit,
                   String max_uv, String max_dew_point, String min_dew_point, String heat_index) {
        this.current_temp = current_temp;
        this.weather_text = weather_text;
        this.sunrise_time = sunrise_time;
        this.sunset_time = sunset_time;
        this.current_wind_speed = current_wind_speed;
        this.current_pressure = current_pressure;
        this.current_humidity = current_humidity;
        this.wind_speed_unit = wind_speed_unit;
        this.pressure_unit = pressure_unit;
        this.humidity_unit = humidity_unit;
        this.solar_radiation = solar_radiation;
        this.solar_radiation_unit = solar_radiation_unit;
        this.max_uv = max_uv;
        this.max_dew_point = max_dew_point;
        this.min_dew_point = min_dew_point;
        this.heat_index = heat_index;
    }
}
