/*
 * Retrofit declarations for the weather service: current conditions, forecast, current UV index
 * and UV forecast. Each is a GET whose whole query string comes from the caller's map, so the
 * caller must put in every parameter the service needs, such as location and key. Paths resolve
 * against the base URL of the Retrofit instance.
 */
package com.first.shiy.circleweather.util;

import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface WeatherApi {
    /**
     * Gets weather.
     *
     * @param parames the query parameters
     * @return the weather
     */
    @GET("weather")
    Call<CityWatherBean> getWeather(@QueryMap HashMap<String,String> parames);

    @GET("forecast")
    Call<weatherForcastBean> getForecast(@QueryMap HashMap<String,String> parames);

    @GET("uvi")
    Call<UvBean> getUvIndex(@QueryMap HashMap<String,String> parames);

    @GET("uvi/forecast")
    Call<List<UvForcastBean>> getUvForecast(@QueryMap HashMap<String,String> parames);
}
