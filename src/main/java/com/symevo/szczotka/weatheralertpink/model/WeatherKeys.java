/*
 * String constants naming the keys under which weather values and settings are stored and read, so
 * writers and readers share one spelling.
 */
package com.symevo.szczotka.weatheralertpink.model;

public class WeatherKeys {

    public static String woeid = "woeid";
    public static String cityName = "cityName";
    public static String country = "country";
    public static String tempUnit = "temp_unit";
    public static String lastRefreshDate = "last_refresh_date";
    public static String location = "location";
    public static String weatherDescription = "weather_description";
    public static String weatherTemp = "weather_temp";
    public static String weatherMinTemp = "weather_min_temp";
    public static String weatherMaxTemp = "weather_max_temp";
    public static String wind = "wind";
    public static String humidity = "humidity";
    public static String visibility = "visibility";
    public static String sunRise = "sun_rise";
    public static String sunSet = "sun_set";
    /**
     * Distinct from tempUnit: the two fields hold different keys, so a value stored under one is
     * not found under the other.
     */
    public static String weatherTempUnit = "weather_temp_unit";
    public static String code = "code";
    public static String weatherIcon = "weather_icon";
}
