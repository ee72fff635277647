/*
 * Pairs an abstract presenter with the view it drives. The presenter takes a current city, plus
 * cities and UV forecasts per page index, and returns arrays of numbers to draw from. The view is
 * given one decoded data object at a time.
 */
package com.first.shiy.circleweather.weathercallback;

import com.first.shiy.circleweather.base.BasePresenter;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;
import com.first.shiy.circleweather.citydata.City;

import java.util.ArrayList;
import java.util.List;

public interface WeatherContract {

    public static abstract  class WeatherPresenter extends BasePresenter<WeatherView> {
        /**
         * These methods have package access, so only subclasses in this package can implement
         * them.
         */
        abstract  void setCurrentCity(City city);
        abstract  int[] getIconCodes();
        abstract  int[] getUvLevels();
        abstract float[] getPrecipitation();
        abstract float[] getTemperatures();
        abstract  void setCity(int pageIndex, City city);
        abstract  void setUvForecast(int pageIndex, ArrayList pageList);
        abstract long[] getUpdateTimes();
    }

    public interface  WeatherView{
        /**
         * Each show method takes one of the types that StoredCityDao.loadAll decodes from a stored
         * row.
         */
        void showPollution(CityPollutionBean cityPollutionBean);

        void showCurrentWeather(CityWatherBean weather);

        void showUv(UvBean uv);

        void showForecast(weatherForcastBean forecast);

        void showUvForecast(List<UvForcastBean> uvForecast);
    }
}
