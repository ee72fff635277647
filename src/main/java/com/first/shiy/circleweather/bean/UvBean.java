package com.first.shiy.circleweather.bean;

/**
 * The UV index of one day; date is in Unix seconds.
 */
public class UvBean {
    private double lat;
    private double lon;
    private String date_iso;
    private long date;
    private double value;

    public double getValue() {
        return value;
    }

    public long getDate() {
        return date;
    }

    public String getDate_iso() {
        return date_iso;
    }
}
