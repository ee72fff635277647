package com.first.shiy.circleweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.first.shiy.circleweather.activity.MainActivity;

import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.citydata.CityDatabaseHelper;
import com.first.shiy.circleweather.citydata.CitySearchEngine;
import com.first.shiy.circleweather.citydata.StoredCityDao;
import com.first.shiy.circleweather.server.WeatherServer;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.DbFileHelper;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests share: the weather stand-in on loopback, an empty "stored" table, and waiting
 * for the main looper to show a result.
 */
public final class AppHarness {
    private static HttpServer server;

    private AppHarness() {
    }

    /**
     * Points the app at the stand-in server and starts from no stored city.
     */
    public static void useServer() throws IOException {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        pointAt(server.getAddress().getPort());
        new File(AppConfig.USER_CITIES_DB_PATH).delete();
        new File(AppConfig.CITY_LIST_DB_PATH).delete();
    }

    /**
     * Points the app at a loopback port where no server listens.
     */
    public static void useNoServer() throws IOException {
        HttpServer closed = WeatherServer.start(0);
        closed.stop(0);
        pointAt(closed.getAddress().getPort());
    }

    /**
     * Points the app at a server on this loopback port.
     */
    public static void pointAt(int port) {
        AppConfig.weatherBaseUrl = "http://localhost:" + port + "/";
        AppConfig.pollutionBaseUrl = AppConfig.weatherBaseUrl;
    }

    /**
     * Stores the first city whose name holds the text, as a pick on the search screen would.
     */
    public static City storeCity(String name) {
        City city = findCity(name);
        storedCities().insert("stored", city);
        return city;
    }

    /**
     * The first city whose name holds the text, as the search screen finds it.
     */
    public static City findCity(String name) {
        return new CitySearchEngine(RuntimeEnvironment.getApplication()).searchCities(name).get(0);
    }

    public static StoredCityDao storedCities() {
        if (!DbFileHelper.isDatabaseValid(AppConfig.USER_CITIES_DB_PATH)) {
            DbFileHelper.copyRawToFile(R.raw.user_cities, AppConfig.USER_CITIES_DB_PATH);
        }
        return new StoredCityDao(new CityDatabaseHelper(RuntimeEnvironment.getApplication(), AppConfig.USER_CITIES_DB_PATH)
                .getWritableDatabase());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts MainActivity and waits until its first page shows the current weather, the
     * forecast and the pollution.
     */
    public static MainActivity startWithPages() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> !text(activity, R.id.current_maintemp).isEmpty() && !text(activity, R.id.txtdayweek1).isEmpty()
                && !text(activity, R.id.txtso2).isEmpty());
        return activity;
    }

    /**
     * A private field of one of the app's views, for what the view only draws.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs the main looper until the condition holds, for fifteen seconds at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
