package com.first.shiy.circleweather.citydata;

import java.io.Serializable;

/**
 * A city of the bundled list or of the stored pages. It travels from the search screen to
 * MainActivity inside the result Intent, hence Serializable.
 */
public class City implements Serializable {
    public String name;
    public String id;
    public String country;
    public String lat;
    public String lon;
    public String province;
    public String latitude;
    public String longitude;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getProvince() {
        return province;
    }
}
