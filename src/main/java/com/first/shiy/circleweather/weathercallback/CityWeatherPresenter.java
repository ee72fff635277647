package com.first.shiy.circleweather.weathercallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;
import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.citydata.CityDatabaseHelper;
import com.first.shiy.circleweather.citydata.StoredCityDao;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.Logger;
import com.first.shiy.circleweather.util.PollutionApi;
import com.first.shiy.circleweather.util.TempConverter;
import com.first.shiy.circleweather.util.WeatherApi;
import com.first.shiy.circleweather.util.WeatherIconMapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads one page's weather: it shows what the page list holds, then asks the services for fresh
 * data, stores every answer in its column of the "stored" table and hands it to the view on the
 * main thread. The per-day values come from the latest forecast and UV forecast.
 */
public class CityWeatherPresenter extends WeatherContract.WeatherPresenter {
    private static final int DAYS = 5;
    /**
     * The forecast has one entry every 3 hours, so a day is 8 entries.
     */
    private static final int ENTRIES_PER_DAY = 8;

    private final StoredCityDao cityDao;
    private final WeatherApi weatherApi;
    private final PollutionApi pollutionApi;
    private final Gson gson = new Gson();
    /**
     * The page's six-slot list: City, current weather, forecast, UV, UV forecast, pollution.
     */
    private ArrayList pageList;
    private weatherForcastBean forecast;
    private List<UvForcastBean> uvForecast;

    public CityWeatherPresenter(Context context) {
        cityDao = new StoredCityDao(new CityDatabaseHelper(context, AppConfig.USER_CITIES_DB_PATH).getWritableDatabase());
        Executor mainThread = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
        weatherApi = new Retrofit.Builder().baseUrl(AppConfig.weatherBaseUrl).callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create()).build().create(WeatherApi.class);
        pollutionApi = new Retrofit.Builder().baseUrl(AppConfig.pollutionBaseUrl).callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create()).build().create(PollutionApi.class);
    }

    /**
     * Shows the beans of a list it has not seen yet, then reloads the list's city. A refresh hands
     * the same list again, so it waits for the services' answers.
     */
    @Override
    void setUvForecast(int pageIndex, ArrayList list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (list != pageList) {
            pageList = list;
            forecast = (weatherForcastBean) list.get(2);
            uvForecast = (List<UvForcastBean>) list.get(4);
            view.showPollution((CityPollutionBean) list.get(5));
            view.showCurrentWeather((CityWatherBean) list.get(1));
            view.showForecast(forecast);
            view.showUv((UvBean) list.get(3));
            view.showUvForecast(uvForecast);
        }
        setCity(pageIndex, (City) list.get(0));
    }

    /**
     * The UV chart, built 2 s after the UV forecast arrives, puts today's UV first and dates its
     * days in the pollution's time zone, so the UV forecast is asked for once the UV and the
     * pollution have answered. The forecast row shows the UV forecast's levels in that time zone,
     * so the forecast is asked for once the UV forecast has answered.
     */
    @Override
    void setCity(int pageIndex, final City city) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("lat", city.getLat());
        params.put("lon", city.getLon());
        params.put("appid", AppConfig.weatherAppId);
        final Runnable askForecast = new Runnable() {
            @Override
            public void run() {
                weatherApi.getForecast(params).enqueue(new Answer<weatherForcastBean>(city, "ForcastWeather", 2, null) {
                    @Override
                    void show(weatherForcastBean forecastBean) {
                        forecast = forecastBean;
                        view.showForecast(forecastBean);
                    }
                });
            }
        };
        final Runnable askUvForecast = new Runnable() {
            private int waiting = 2;

            @Override
            public void run() {
                if (--waiting == 0) {
                    weatherApi.getUvForecast(params).enqueue(new Answer<List<UvForcastBean>>(city, "UVForcast", 4, askForecast) {
                        @Override
                        void show(List<UvForcastBean> uvForecastList) {
                            uvForecast = uvForecastList;
                            view.showUvForecast(uvForecastList);
                        }
                    });
                }
            }
        };
        pollutionApi.getCityPollution("geo:" + city.getLat() + ";" + city.getLon(), AppConfig.pollutionToken)
                .enqueue(new Answer<CityPollutionBean>(city, "pollution", 5, askUvForecast) {
                    @Override
                    void show(CityPollutionBean pollution) {
                        view.showPollution(pollution);
                    }
                });
        weatherApi.getWeather(params).enqueue(new Answer<CityWatherBean>(city, "CurrentWeather", 1, null) {
            @Override
            void show(CityWatherBean weather) {
                view.showCurrentWeather(weather);
            }
        });
        weatherApi.getUvIndex(params).enqueue(new Answer<UvBean>(city, "UV", 3, askUvForecast) {
            @Override
            void show(UvBean uv) {
                view.showUv(uv);
            }
        });
    }

    @Override
    void setCurrentCity(City city) {
        cityDao.delete("stored", city);
    }

    @Override
    float[] getTemperatures() {
        float[] temperatures = new float[DAYS];
        for (int day = 0; day < DAYS; day++) {
            weatherForcastBean.ListBean warmest = warmestOf(day);
            if (warmest != null) {
                temperatures[day] = TempConverter.toDisplayTemp((float) warmest.getMain().getTemp_max());
            }
        }
        return temperatures;
    }

    /**
     * Rain and snow of the day, in mm to one decimal.
     */
    @Override
    float[] getPrecipitation() {
        float[] amounts = new float[DAYS];
        for (int day = 0; day < DAYS; day++) {
            double amount = 0;
            for (weatherForcastBean.ListBean entry : entriesOf(day)) {
                if (entry.getRain() != null) {
                    amount += entry.getRain().get3h();
                }
                if (entry.getSnow() != null) {
                    amount += entry.getSnow().get3h();
                }
            }
            amounts[day] = Math.round(amount * 10) / 10f;
        }
        return amounts;
    }

    /**
     * The icon of the day's warmest hours.
     */
    @Override
    int[] getIconCodes() {
        int[] icons = new int[DAYS];
        for (int day = 0; day < DAYS; day++) {
            weatherForcastBean.ListBean warmest = warmestOf(day);
            icons[day] = warmest == null ? R.drawable.ic_weather_no
                    : WeatherIconMapper.getWeatherIconRes(warmest.getWeather().get(0).getId(), true);
        }
        return icons;
    }

    /**
     * The band of the UV forecast day nearest to each forecast day.
     */
    @Override
    int[] getUvLevels() {
        int[] levels = new int[DAYS];
        long[] times = getUpdateTimes();
        for (int day = 0; day < DAYS; day++) {
            UvForcastBean nearest = null;
            for (UvForcastBean uv : uvForecast == null ? Collections.<UvForcastBean>emptyList() : uvForecast) {
                if (nearest == null || Math.abs(uv.getDate() - times[day]) < Math.abs(nearest.getDate() - times[day])) {
                    nearest = uv;
                }
            }
            levels[day] = nearest == null ? R.string.no_data : getUvBand(nearest.getValue());
        }
        return levels;
    }

    /**
     * The time of each day's first forecast entry; without a forecast, now and the next days.
     */
    @Override
    long[] getUpdateTimes() {
        long[] times = new long[DAYS];
        for (int day = 0; day < DAYS; day++) {
            List<weatherForcastBean.ListBean> entries = entriesOf(day);
            times[day] = entries.isEmpty() ? System.currentTimeMillis() / 1000 + day * 24 * 60 * 60L
                    : entries.get(0).getDt();
        }
        return times;
    }

    /**
     * The UV chart's bands: its limit lines lie at 2.9, 5.9, 7.9, 10.9 and 11.
     */
    static int getUvBand(double uv) {
        if (uv < 2.9) {
            return R.string.uv_low;
        } else if (uv < 5.9) {
            return R.string.uv_moderate;
        } else if (uv < 7.9) {
            return R.string.uv_high;
        } else if (uv < 11) {
            return R.string.uv_very_high;
        }
        return R.string.uv_extreme;
    }

    private List<weatherForcastBean.ListBean> entriesOf(int day) {
        if (forecast == null || forecast.getList() == null) {
            return Collections.emptyList();
        }
        List<weatherForcastBean.ListBean> entries = forecast.getList();
        int from = Math.min(day * ENTRIES_PER_DAY, entries.size());
        return entries.subList(from, Math.min(from + ENTRIES_PER_DAY, entries.size()));
    }

    private weatherForcastBean.ListBean warmestOf(int day) {
        weatherForcastBean.ListBean warmest = null;
        for (weatherForcastBean.ListBean entry : entriesOf(day)) {
            if (warmest == null || entry.getMain().getTemp_max() > warmest.getMain().getTemp_max()) {
                warmest = entry;
            }
        }
        return warmest;
    }

    /**
     * Stores an answer in its column of the city's row and in its slot of the page list, then
     * shows it. Answered or not, it runs its follower, if any.
     */
    private abstract class Answer<T> implements Callback<T> {
        private final City city;
        private final String column;
        private final int slot;
        private final Runnable follower;

        Answer(City city, String column, int slot, Runnable follower) {
            this.city = city;
            this.column = column;
            this.slot = slot;
            this.follower = follower;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            T body = response.body();
            if (body == null) {
                Logger.logError("CityWeatherPresenter", column + " answered " + response.code());
            } else {
                cityDao.update("stored", column, gson.toJson(body), "id", city.getId());
                if (pageList != null && pageList.get(0) == city) {
                    pageList.set(slot, body);
                }
                show(body);
            }
            follow();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            Logger.logError("CityWeatherPresenter", column + " failed: " + t.getMessage());
            follow();
        }

        private void follow() {
            if (follower != null) {
                follower.run();
            }
        }

        abstract void show(T body);
    }
}
