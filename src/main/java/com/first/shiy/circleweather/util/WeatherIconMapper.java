/*
 * Maps numeric weather condition codes to display resources: a day or night background type, an
 * icon drawable, and a description string. It also maps a compass bearing to a localised
 * wind-direction string. The three code mappers are separate switches that group the same codes
 * differently, so one code can fall into different categories across them. Codes without a case
 * fall back to UNKNOWN_D, to a clear-sky icon, or to 0, depending on the method. Only the
 * background and icon mappers use the daytime flag.
 */
package com.first.shiy.circleweather.util;

import com.first.shiy.circleweather.App;
import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.dynamicweather.DynamicWeatherTypes.BackgroundType;

public class WeatherIconMapper {
    /**
     * Each group of codes picks the _D or _N variant of one background type from the daytime flag.
     */
    public static BackgroundType getWeatherBackground(int weatherCode, boolean daytime) {
        BackgroundType weatherType = null;
        // The debug call goes to Logger.logDebug, whose body is empty, so it has no effect.
        Logger.logDebug("background", "watehr" + weatherCode);
        switch (weatherCode) {
            case 100:
                weatherType = daytime ? BackgroundType.CLEAR_D : BackgroundType.CLEAR_N;
                break;
            // Codes 200–213 all use the wind background. The thunderstorm codes 221 and 230–232
            // have no case here and reach the fallback.
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
                weatherType = daytime ? BackgroundType.WIND_D : BackgroundType.WIND_N;
                break;
            // 404–406 share a combined rain-and-snow background, while the icon mapper gives these
            // codes snow icons.
            case 404:
            case 405:
            case 406:
                weatherType = daytime ? BackgroundType.RAIN_SNOW_D : BackgroundType.RAIN_SNOW_N;
                break;
            // Only the listed rain codes match; the 300 drizzle group has no case and reaches the
            // fallback.
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 511:
            case 520:
            case 521:
            case 522:
            case 531:
                weatherType = daytime ? BackgroundType.RAIN_D : BackgroundType.RAIN_N;
                break;

            // 612 has a description string but no case here, so it gets UNKNOWN_D.
            case 600:
            case 601:
            case 602:
            case 611:
            case 615:
            case 616:
            case 620:
            case 621:
            case 622:
                weatherType = daytime ? BackgroundType.SNOW_D : BackgroundType.SNOW_N;
                break;
            // 701, 711 and 741 share the fog background, while the icon mapper gives 711 a
            // smoke-dust icon.
            case 741:
            case 711:
            case 701:
                weatherType = daytime ? BackgroundType.FOG_D : BackgroundType.FOG_N;
                break;
            case 721:
                weatherType = daytime ? BackgroundType.HAZE_D : BackgroundType.HAZE_N;
                break;
            // Every dust, ash, squall and tornado code from 731 to 781 uses the sand background,
            // while the icon mapper divides them among three icons.
            case 731:
            case 751:
            case 761:
            case 762:
            case 771:
            case 781:
                weatherType = daytime ? BackgroundType.SAND_D : BackgroundType.SAND_N;
                break;

            // 801–803 share the cloudy background; 800 has no case here.
            case 801:
            case 802:
            case 803:
                weatherType = daytime ? BackgroundType.CLOUDY_D : BackgroundType.CLOUDY_N;
                break;

            case 804:
                weatherType = daytime ? BackgroundType.OVERCAST_D : BackgroundType.OVERCAST_N;
                break;

        }


        // Any unmatched code, such as 800 or 301, gets UNKNOWN_D even when daytime is false.
        return weatherType != null ? weatherType : BackgroundType.UNKNOWN_D;

    }

    /**
     * Unlike the background, the wind, fog, smoke, haze, sand and 804 icons ignore the daytime
     * flag.
     */
    public static int getWeatherIconRes(int weatherCode, boolean daytime) {
        // The preset is what 801–803 keep during the day, because those cases replace it only at
        // night.
        int resId = R.drawable.fewcloud_day;
        Logger.logDebug("background", "watehr" + weatherCode);
        switch (weatherCode) {
            case 100:
                resId = daytime ? R.drawable.clear_day : R.drawable.clear_night;
                break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
                resId = R.drawable.wind;
                break;
            // 404–406 share the snow icons of the 600 group.
            case 404:
            case 405:
            case 406:
                resId = daytime ? R.drawable.snow_day : R.drawable.snow_night;
                break;
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 511:
            case 520:
            case 521:
            case 522:
            case 531:
                resId = daytime ? R.drawable.showerrain_day : R.drawable.showerrain_night;
                break;

            case 600:
            case 601:
            case 602:
            case 611:
            case 615:
            case 616:
            case 620:
            case 621:
            case 622:
                resId = daytime ? R.drawable.snow_day : R.drawable.snow_night;
                break;
            case 741:
            case 701:
                resId = R.drawable.fog;
                break;
            case 711:
                resId = R.drawable.smoke_dust;
                break;

            case 721:
                resId = R.drawable.haze;
                break;
            // 731 is the only code mapped to sand_storm; 751 and 761 use the plain sand icon.
            case 731:
                resId = R.drawable.sand_storm;
                break;
            case 751:
            case 761:
                resId = R.drawable.sand;
                break;
            case 762:
            case 771:
            case 781:
                resId = R.drawable.severe_sandstorm;
                break;

            case 803:
                if (!daytime)
                    resId = R.drawable.fewcloud_night;
                break;
            case 801:
            case 802:
                if (!daytime)
                    resId = R.drawable.fewcloud_night;
                break;

            // 804 uses broken_clouds by day and by night.
            case 804:
                resId = R.drawable.broken_clouds;
                break;
            default:
                // 100 marks a code without its own icon
                resId = 100;
                break;
        }
        // The sentinel becomes the clear icon here, so every unmatched code, such as 800 or 301,
        // ends as clear_day or clear_night.
        if (resId == 100) {
            resId = daytime ? R.drawable.clear_day : R.drawable.clear_night;
        }
        return resId;
    }

    /**
     * Returns the string resource for an exact code, or 0 when the code has no case, as with 203
     * or 613, so a caller resolving the id has to handle 0. Some codes share a string: 781 and 900
     * both give tornado, and 902 and 962 both give hurricane.
     */
    public static int getWeatherDescRes(int weatherCode) {
        int resId = 0;
        switch (weatherCode) {
            // Thunderstorm
            case 200:
                resId = R.string.thunderstorm_with_light_rain;
                break;
            case 201:
                resId = R.string.thunderstorm_with_rain;
                break;
            case 202:
                resId = R.string.thunderstorm_with_heavy_rain;
                break;
            case 210:
                resId = R.string.light_thunderstorm;
                break;
            case 211:
                resId = R.string.thunderstorm;
                break;
            case 212:
                resId = R.string.heavy_thunderstorm;
                break;
            case 221:
                resId = R.string.ragged_thunderstorm;
                break;
            case 230:
                resId = R.string.thunderstorm_with_light_drizzle;
                break;
            case 231:
                resId = R.string.thunderstorm_with_drizzle;
                break;
            case 232:
                resId = R.string.thunderstorm_with_heavy_drizzle;
                break;
            // Drizzle
            case 300:
                resId = R.string.light_intensity_drizzle;
                break;
            case 301:
                resId = R.string.drizzle;
                break;
            case 302:
                resId = R.string.heavy_intensity_drizzle;
                break;
            case 310:
                resId = R.string.light_intensity_drizzle_rain;
                break;
            case 311:
                resId = R.string.drizzle_rain;
                break;
            case 312:
                resId = R.string.heavy_intensity_drizzle_rain;
                break;
            case 313:
                resId = R.string.shower_rain_and_drizzle;
                break;
            case 314:
                resId = R.string.heavy_shower_rain_and_drizzle;
                break;
            case 321:
                resId = R.string.shower_drizzle;
                break;
            // Rain
            case 500:
                resId = R.string.light_rain;
                break;
            case 501:
                resId = R.string.moderate_rain;
                break;
            case 502:
                resId = R.string.heavy_intensity_rain;
                break;
            case 503:
                resId = R.string.very_heavy_rain;
                break;
            case 504:
                resId = R.string.extreme_rain;
                break;
            case 511:
                resId = R.string.freezing_rain;
                break;
            case 520:
                resId = R.string.light_intensity_shower_rain;
                break;
            case 521:
                resId = R.string.shower_rain;
                break;
            case 522:
                resId = R.string.heavy_intensity_shower_rain;
                break;
            case 531:
                resId = R.string.ragged_shower_rain;
                break;
            // Snow
            case 600:
                resId = R.string.light_snow;
                break;
            case 601:
                resId = R.string.snow;
                break;
            case 602:
                resId = R.string.heavy_snow;
                break;
            case 611:
                resId = R.string.sleet;
                break;
            case 612:
                resId = R.string.shower_sleet;
                break;
            case 615:
                resId = R.string.light_rain_and_snow;
                break;
            case 616:
                resId = R.string.rain_and_snow;
                break;
            case 620:
                resId = R.string.light_shower_snow;
                break;
            case 621:
                resId = R.string.shower_snow;
                break;
            case 622:
                resId = R.string.heavy_shower_snow;
                break;
            // Atmosphere
            case 701:
                resId = R.string.mist;
                break;
            case 711:
                resId = R.string.smoke;
                break;
            case 721:
                resId = R.string.haze;
                break;
            case 731:
                resId = R.string.sand_dust_whirls;
                break;
            case 741:
                resId = R.string.fog;
                break;
            case 751:
                resId = R.string.sand;
                break;
            case 761:
                resId = R.string.dust;
                break;
            case 762:
                resId = R.string.volcanic_ash;
                break;
            case 771:
                resId = R.string.squalls;
                break;
            case 781:
                resId = R.string.tornado;
                break;
            // Clouds
            case 800:
                resId = R.string.clear_sky;
                break;
            case 801:
                resId = R.string.few_clouds;
                break;
            case 802:
                resId = R.string.scattered_clouds;
                break;
            case 803:
                resId = R.string.broken_clouds;
                break;
            case 804:
                resId = R.string.overcast_clouds;
                break;
            // Extreme
            case 900:
                resId = R.string.tornado;
                break;
            case 901:
                resId = R.string.tropical_storm;
                break;
            case 902:
                resId = R.string.hurricane;
                break;
            case 903:
                resId = R.string.cold;
                break;
            case 904:
                resId = R.string.hot;
                break;
            case 905:
                resId = R.string.windy;
                break;
            case 906:
                resId = R.string.hail;
                break;
            // windys
            case 951:
                resId = R.string.calm;
                break;
            case 952:
                resId = R.string.light_breeze;
                break;
            case 953:
                resId = R.string.gentle_breeze;
                break;
            case 954:
                resId = R.string.moderate_breeze;
                break;
            case 955:
                resId = R.string.fresh_breeze;
                break;
            case 956:
                resId = R.string.strong_breeze;
                break;
            case 957:
                resId = R.string.high_wind_near_gale;
                break;
            case 958:
                resId = R.string.gale;
                break;
            case 959:
                resId = R.string.severe_gale;
                break;
            case 960:
                resId = R.string.storm;
                break;
            case 961:
                resId = R.string.violent_storm;
                break;
            case 962:
                resId = R.string.hurricane;
                break;

        }
        return resId;
    }
    /**
     * Divides the compass into eight sectors: 10-degree bands centred on north, east, south and
     * west, and 80-degree sectors between them. For example, 45 gives eastnorthwind and 90 gives
     * eastwind. Each string is read from the resources of App.getInstance().
     */
    public static String getWindDirection(float degree) {
        String windDirection = "";
        // The ranges do not overlap, so at most one branch sets the result. North wraps around 0,
        // so 355 and above, including values past 360, and every negative value land here.
        if (degree >= 355 || degree < 5) {
            windDirection = App.getInstance().getResources().getString(R.string.northwind);
        }
        if (degree >= 5 && degree < 85) {
            windDirection = App.getInstance().getResources().getString(R.string.eastnorthwind);
        }
        if (degree >= 85 && degree < 95) {
            windDirection = App.getInstance().getResources().getString(R.string.eastwind);
        }
        if (degree >= 95 && degree < 175) {
            windDirection = App.getInstance().getResources().getString(R.string.eastsourthwind);
        }
        if (degree >= 175 && degree < 185) {
            windDirection = App.getInstance().getResources().getString(R.string.sourthwind);
        }
        if (degree >= 185 && degree < 265) {
            windDirection = App.getInstance().getResources().getString(R.string.westsourthwind);
        }
        if (degree >= 265 && degree < 275) {
            windDirection = App.getInstance().getResources().getString(R.string.westwind);
        }
        if (degree >= 275 && degree < 355) {
            windDirection = App.getInstance().getResources().getString(R.string.westnorthwind);
        }

        // NaN fails every comparison and returns the empty string set at the start.
        return windDirection;

    }
}
