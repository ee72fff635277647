/*
 * Tests of CityWeatherPresenter, which turns a city's stored page into five days of temperatures,
 * precipitation, icons, update times and UV levels, and shows the page's parts on its view. The
 * view here only records the names of its show calls in order. setUp starts with no server, so
 * only the last test, which points the presenter at a local HTTP server, gets answers from the
 * services. page builds a stored page with just the city, a forecast and an optional UV forecast,
 * leaving slots 1, 3 and 5 null.
 */
package com.first.shiy.circleweather.weathercallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.first.shiy.circleweather.AppHarness;
import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;
import com.first.shiy.circleweather.util.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CityWeatherPresenterTest {
    private static final long T0 = 1700000000L;
    private CityWeatherPresenter presenter;
    private final List<String> shown = new ArrayList<>();
    /**
     * Each show method appends its name, so the list records both which parts were shown and in
     * what order.
     */
    private final WeatherContract.WeatherView view = new WeatherContract.WeatherView() {
        public void showPollution(CityPollutionBean bean) {
            shown.add("pollution");
        }

        public void showCurrentWeather(CityWatherBean bean) {
            shown.add("weather");
        }

        public void showUv(UvBean bean) {
            shown.add("uv");
        }

        public void showForecast(weatherForcastBean bean) {
            shown.add("forecast");
        }

        public void showUvForecast(List<UvForcastBean> beans) {
            shown.add("uvForecast");
        }
    };

    @Before
    public void setUp() throws Exception {
        AppHarness.useNoServer();
        presenter = new CityWeatherPresenter(RuntimeEnvironment.getApplication());
        presenter.attachView(view);
    }

    /**
     * Two days of 3-hourly entries: the first day peaks at 290 K in rain, the second at 300 K
     * under few clouds.
     */
    private ArrayList page(List<UvForcastBean> uvForecast) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Entries are 10800 s, three hours, apart from T0, so entries 0 to 7 make the first
            // day and 8 to 15 the second; entry 3 carries rain and id 501, entry 5 snow, and entry
            // 12 the second day's peak.
            double kelvin = i == 3 ? 290 : i == 12 ? 300 : 280;
            String extra = i == 3 ? ",\"rain\":{\"3h\":1.52}" : i == 5 ? ",\"snow\":{\"3h\":0.5}" : "";
            list.append(i == 0 ? "" : ",").append("{\"dt\":").append(T0 + i * 10800).append(",\"main\":{\"temp_max\":")
                    .append(kelvin).append("},\"weather\":[{\"id\":").append(i == 3 ? 501 : 801).append("}]").append(extra).append("}");
        }
        weatherForcastBean forecast = new Gson().fromJson("{\"list\":[" + list + "]}", weatherForcastBean.class);
        return new ArrayList(Arrays.asList(AppHarness.findCity("Paris"), null, forecast, null, uvForecast, null));
    }

    private static List<UvForcastBean> uv(long date1, double value1, long date2, double value2) {
        return new Gson().fromJson("[{\"date\":" + date1 + ",\"value\":" + value1 + "},{\"date\":" + date2 + ",\"value\":"
                + value2 + "}]", new TypeToken<List<UvForcastBean>>() {
        }.getType());
    }

    @Test
    public void eachDayTakesItsWarmestEntryItsRainAndSnowAndItsFirstTime() {
        presenter.setUvForecast(3, page(null));
        // The unit is changed after setUvForecast and the results still follow it, so it is
        // applied when temperatures are read: 290 K is 16.85 °C, shown as 16.9, and 300 K is 26.85
        // °C or 80.33 °F, shown as 26.9 and 80.3.
        AppConfig.setUseCelsius(true);
        assertArrayEquals(new float[]{16.9f, 26.9f, 0, 0, 0}, presenter.getTemperatures(), 0);
        AppConfig.setUseCelsius(false);
        assertEquals(80.3f, presenter.getTemperatures()[1], 0);
        // Day one's rain of 1.52 and snow of 0.5 give a precipitation of 2, and the other days
        // have none.
        assertArrayEquals(new float[]{2f, 0, 0, 0, 0}, presenter.getPrecipitation(), 0);
        // Each day's icon follows its warmest entry: id 501 at entry 3 gives shower rain, id 801
        // at entry 12 few clouds, and days with no entries get ic_weather_no.
        assertArrayEquals(new int[]{R.drawable.showerrain_day, R.drawable.fewcloud_day, R.drawable.ic_weather_no,
                R.drawable.ic_weather_no, R.drawable.ic_weather_no}, presenter.getIconCodes());
        // A day's update time is its first entry's time, T0 and T0 + 8 × 10800.
        assertEquals(T0, presenter.getUpdateTimes()[0]);
        assertEquals(T0 + 8 * 10800, presenter.getUpdateTimes()[1]);
    }

    @Test
    public void theUvLevelIsTheBandOfTheNearestUvDay() {
        // The UV entries come out of order, 30 h and 1 h after T0. Day one, at T0, is nearest the
        // 1 h entry of 5.9, which is high; day two, at T0 + 24 h, is nearest the 30 h entry of
        // 9.5, which is very high.
        presenter.setUvForecast(3, page(uv(T0 + 30 * 3600, 9.5, T0 + 3600, 5.9)));
        int[] levels = presenter.getUvLevels();
        assertEquals(R.string.uv_high, levels[0]);
        assertEquals(R.string.uv_very_high, levels[1]);

        // Band edges: 2.89 is low and 2.9 moderate, 7.89 is still high, 10.95 still very high and
        // 11 extreme.
        assertEquals(R.string.uv_low, CityWeatherPresenter.getUvBand(2.89));
        assertEquals(R.string.uv_moderate, CityWeatherPresenter.getUvBand(2.9));
        assertEquals(R.string.uv_high, CityWeatherPresenter.getUvBand(7.89));
        assertEquals(R.string.uv_very_high, CityWeatherPresenter.getUvBand(10.95));
        assertEquals(R.string.uv_extreme, CityWeatherPresenter.getUvBand(11));
    }

    @Test
    public void beforeAnyDataEveryDayHasAValueToShow() {
        long now = System.currentTimeMillis() / 1000;
        long[] times = presenter.getUpdateTimes();
        // With no data the first time is now, within five seconds, and the five days are a day
        // apart, four days from first to last.
        assertTrue(Math.abs(times[0] - now) < 5);
        assertEquals(4 * 24 * 3600L, times[4] - times[0]);
        assertArrayEquals(new float[5], presenter.getTemperatures(), 0);
        assertEquals(R.drawable.ic_weather_no, presenter.getIconCodes()[4]);
        assertEquals(R.string.no_data, presenter.getUvLevels()[2]);
    }

    @Test
    public void aNewListIsShownAtOnceAndARefreshOfItWaitsForTheServices() {
        // A null or empty page shows nothing on the view.
        presenter.setUvForecast(3, null);
        presenter.setUvForecast(3, new ArrayList());
        assertTrue(shown.isEmpty());

        ArrayList page = page(null);
        presenter.setUvForecast(3, page);
        // A page not seen before is shown at once in the order pollution, weather, forecast, UV
        // and UV forecast, even with its null slots.
        assertEquals(Arrays.asList("pollution", "weather", "forecast", "uv", "uvForecast"), shown);
        // Passing the same page again counts as a refresh, which waits for the services; with no
        // server it adds no show calls.
        presenter.setUvForecast(3, page);
        assertEquals(5, shown.size());
    }

    /**
     * The UV chart puts today's UV first and dates its days in the pollution's time zone, and the
     * forecast row shows the UV forecast's levels: each request waits for the answers it needs,
     * however slow, and an answer without a body still lets the next one go.
     */
    @Test
    public void theUvForecastWaitsForTheUvAndThePollutionAndTheForecastForTheUvForecast() throws Exception {
        final List<String> answered = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 takes a free loopback port, and the cached pool lets the held-back requests be
        // answered on separate threads.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Any path under /feed/ is recorded as /feed so the pollution request can be found
            // under one name.
            String path = exchange.getRequestURI().getPath().startsWith("/feed/") ? "/feed" : exchange.getRequestURI().getPath();
            if (path.equals("/uvi") || path.equals("/feed")) {
                try {
                    // Only the UV and pollution answers are held back 500 ms, so the order of
                    // answers shows what the presenter waited for rather than which request was
                    // fastest.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            answered.add(path);
            // A 404 with length -1 sends no body, the case the presenter must still move on from.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            AppHarness.pointAt(server.getAddress().getPort());
            CityWeatherPresenter slowServices = new CityWeatherPresenter(RuntimeEnvironment.getApplication());
            slowServices.attachView(view);
            slowServices.setUvForecast(3, page(null));
            // Five answers are expected in all before the order is checked.
            AppHarness.waitFor(() -> answered.size() == 5);
            int uvForecast = answered.indexOf("/uvi/forecast");
            assertTrue(answered.toString(), answered.indexOf("/uvi") < uvForecast && answered.indexOf("/feed") < uvForecast);
            assertTrue(answered.toString(), uvForecast < answered.indexOf("/forecast"));
        } finally {
            server.stop(0);
        }
    }
}
