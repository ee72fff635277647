/*
 * Mirrors the JSON shape of the air-quality service's answer so that Gson can fill it: the AQI and
 * time zone sit under data, and each pollutant sits under data.iaqi as its own small object
 * holding v. Gson sets the private fields by reflection, so each field name must match its JSON
 * key. Keys missing from the answer leave objects null and numbers 0.
 */
package com.first.shiy.circleweather.bean;

/**
 * The air-quality service's feed for a place: the AQI, the local time zone and the pollutants'
 * individual values.
 */
public class CityPollutionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The AQI is a plain int, while the pollutants are nested one level further down, in iaqi.
     */
    public static class DataBean {
        private int aqi;
        private TimeBean time;
        private IaqiBean iaqi;

        public int getAqi() {
            return aqi;
        }

        public TimeBean getTime() {
            return time;
        }

        public IaqiBean getIaqi() {
            return iaqi;
        }
    }

    public static class TimeBean {
        /**
         * Offset such as "+08:00".
         */
        private String tz;

        public String getTz() {
            return tz;
        }
    }

    /**
     * A pollutant the station does not report stays null here, so callers must check each getter
     * before reading v.
     */
    public static class IaqiBean {
        private ValueBean so2;
        private IndexBean pm25;
        private IndexBean pm10;
        private IndexBean o3;
        private ValueBean no2;
        private ValueBean co;

        public ValueBean getSo2() {
            return so2;
        }

        public IndexBean getPm25() {
            return pm25;
        }

        public IndexBean getPm10() {
            return pm10;
        }

        public IndexBean getO3() {
            return o3;
        }

        public ValueBean getNo2() {
            return no2;
        }

        public ValueBean getCo() {
            return co;
        }
    }

    public static class ValueBean {
        private double v;

        public double getV() {
            return v;
        }
    }

    /**
     * Unlike ValueBean, v is read as an int, so the feed must give these pollutants as whole
     * numbers.
     */
    public static class IndexBean {
        private int v;

        public int getV() {
            return v;
        }
    }
}
