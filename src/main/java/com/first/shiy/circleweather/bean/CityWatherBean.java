/*
 * Gson fills these fields by name from the weather service's JSON for a single location. The
 * answer is later serialized back with Gson and stored by the presenter. MainBean and WeatherBean
 * are reused by weatherForcastBean.ListBean, so a change to them also changes how each forecast
 * entry is parsed.
 */
package com.first.shiy.circleweather.bean;

import java.util.List;

/**
 * Current weather of one city as the weather service's "weather" call answers it (temperatures in
 * Kelvin, times in Unix seconds). The nested beans serve the forecast too.
 */
public class CityWatherBean {
    private MainBean main;
    /**
     * Condition entries; callers read only the first one's id, so an empty list would fail there.
     */
    private List<WeatherBean> weather;
    private int visibility;
    private WindBean wind;
    private SysBean sys;
    /**
     * Time of the reading, in Unix seconds, like sunrise and sunset in SysBean.
     */
    private long dt;

    public MainBean getMain() {
        return main;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public int getVisibility() {
        return visibility;
    }

    public WindBean getWind() {
        return wind;
    }

    public SysBean getSys() {
        return sys;
    }

    public long getDt() {
        return dt;
    }

    /**
     * temp_min and temp_max keep the JSON keys' underscores because Gson matches on the field
     * name. The presenter passes temp_max, still in Kelvin, to TempConverter.toDisplayTemp.
     */
    public static class MainBean {
        private double temp;
        private double temp_min;
        private double temp_max;
        private int humidity;
        private int pressure;

        public double getTemp() {
            return temp;
        }

        public double getTemp_min() {
            return temp_min;
        }

        public double getTemp_max() {
            return temp_max;
        }

        public int getHumidity() {
            return humidity;
        }

        public int getPressure() {
            return pressure;
        }
    }

    /**
     * The service's numeric condition code; WeatherIconMapper turns it into a drawable.
     */
    public static class WeatherBean {
        private int id;

        public int getId() {
            return id;
        }
    }

    public static class WindBean {
        private double speed;
        private int deg;

        public double getSpeed() {
            return speed;
        }

        public int getDeg() {
            return deg;
        }
    }

    public static class SysBean {
        private long sunrise;
        private long sunset;

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }
}
