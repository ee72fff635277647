/*
 * Converts Kelvin readings to Celsius or Fahrenheit, rounded half-up to one decimal through
 * BigDecimal, and picks the unit for display from the AppConfig useCelsius flag.
 */
package com.first.shiy.circleweather.util;

import java.math.BigDecimal;

public class TempConverter {
    private static float KELVIN_OFFSET = 273.15f;
    private static float RANKINE_OFFSET = 459.67f;

    public static float kelvinToCelsius(float kelvinTemp) {
        // For example, 300 K gives about 26.85, which rounds to 26.9.
        BigDecimal bigDecimal = new BigDecimal(kelvinTemp-KELVIN_OFFSET);
        return  bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float kelvinToFahrenheit(float kelvinTemp) {
        // 300 K × 1.8 − 459.67 gives 80.33, which is shown as 80.3.
        float fahrenheit = (float)(kelvinTemp * 1.8 -RANKINE_OFFSET);
        BigDecimal bigDecimal = new BigDecimal(fahrenheit);
        return  bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float toDisplayTemp(float kelvinTemp) {
        return AppConfig.getUseCelsius() ?
                kelvinToCelsius(kelvinTemp) : kelvinToFahrenheit(kelvinTemp);
    }

    /**
     * Takes Kelvin as a double and appends a degree sign, so 300 gives "26.9°" in Celsius.
     */
    public static String formatTemp(double temp) {
        return AppConfig.getUseCelsius() ?
                kelvinToCelsius((float) temp) + "°" : kelvinToFahrenheit((float) temp) + "°";
    }
}
