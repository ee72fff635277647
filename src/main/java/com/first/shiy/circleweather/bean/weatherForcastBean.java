/*
 * Parses the forecast answer into a flat list of 3-hour entries. The presenter slices this list
 * into days of 8 entries each and sums rain and snow per day.
 */
package com.first.shiy.circleweather.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The weather service's 5-day forecast: one entry every 3 hours.
 */
public class weatherForcastBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One 3-hour step; main and weather reuse the current-weather beans.
     */
    public static class ListBean {
        private long dt;
        private CityWatherBean.MainBean main;
        private List<CityWatherBean.WeatherBean> weather;
        /**
         * Both are null when the step has no rain or snow, and the presenter checks that before
         * adding.
         */
        private VolumeBean rain;
        private VolumeBean snow;

        public long getDt() {
            return dt;
        }

        public CityWatherBean.MainBean getMain() {
            return main;
        }

        public List<CityWatherBean.WeatherBean> getWeather() {
            return weather;
        }

        public VolumeBean getRain() {
            return rain;
        }

        public VolumeBean getSnow() {
            return snow;
        }
    }

    /**
     * Rain or snow volume of the last 3 hours, in mm.
     */
    public static class VolumeBean {
        /**
         * The JSON key "3h" is not a valid Java identifier, so Gson is told to map it onto volume.
         */
        @SerializedName("3h")
        private double volume;

        public double get3h() {
            return volume;
        }
    }
}
