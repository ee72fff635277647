package com.first.shiy.circleweather.util;

import android.os.Environment;

/**
 * 应用配置
 *
 */


public final class AppConfig {
    /**
     * With the data directory at /data this yields
     * /data/data/com.first.shiy.circleweather/db/user_cities.db.
     */
    public static final String USER_CITIES_DB_PATH =
            "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.first.shiy.circleweather/db/user_cities.db";

    public static final String CITY_LIST_DB_PATH =
            "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.first.shiy.circleweather/db/circleweather_citylist.db";




    public static boolean debugEnabled = false;

    /**
     * The weather and the air-quality services with their keys. The start and the tests point
     * them at the stand-in server on this machine.
     */
    public static String weatherBaseUrl = "https://api.openweathermap.org/data/2.5/";
    public static String weatherAppId = "";
    public static String pollutionBaseUrl = "https://api.waqi.info/";
    public static String pollutionToken = "";

    /**
     * TempConverter reads this on every call, so a change applies to the next formatted value.
     */
    public static boolean useCelsius = true;

    public static boolean getUseCelsius() {
        return useCelsius;
    }
    public static void setUseCelsius(boolean b) {
        useCelsius = b;
    }



}
