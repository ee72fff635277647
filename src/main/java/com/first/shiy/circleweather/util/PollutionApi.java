/*
 * Retrofit declaration for the air-quality feed: the geo value is placed into the path and the
 * token is sent as a query parameter.
 */
package com.first.shiy.circleweather.util;

import com.first.shiy.circleweather.bean.CityPollutionBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PollutionApi {
    @GET("feed/{geo}/")
    Call<CityPollutionBean> getCityPollution(@Path("geo") String geo, @Query("token") String token);
}
