/*
 * Robolectric tests that drive MainActivity through its weather page and check what it shows and
 * stores. Each test starts from AppHarness.useServer, and tests that need the services unreachable
 * switch to useNoServer before the activity is built. A stored city's record comes from
 * AppHarness.storedCities().loadAll() as a list, and the tests cast its slots as the city at 0,
 * current weather at 1, the forecast at 2, the UV forecast list at 4 and pollution at 5. Views are
 * read through AppHarness.text and private state through AppHarness.field, and delayed work is
 * released by idling the main looper for a fixed span.
 */
package com.first.shiy.circleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.first.shiy.circleweather.activity.CheeseActivity;
import com.first.shiy.circleweather.activity.MainActivity;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;
import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.dynamicavatarview.ratio.BubbleView;
import com.first.shiy.circleweather.dynamicavatarview.ratio.RatioLayout;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.TempConverter;
import com.first.shiy.circleweather.util.WeatherIconMapper;
import com.first.shiy.circleweather.view.ArcProgressStackView;
import com.first.shiy.circleweather.weathercallback.WeatherHomeFragment;

import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.data.BubbleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.useServer();
    }

    @Test
    public void anAddedCityShowsAndStoresWhatTheServicesComputedForIt() throws Exception {
        // The city is stored before the activity starts, so startWithPages finds it as the first
        // stored record.
        AppHarness.storeCity("Paris");
        MainActivity activity = AppHarness.startWithPages();
        List page = (List) AppHarness.storedCities().loadAll().get(0);
        // Every slot must be filled, so the answer of each service was stored, not only the parts
        // the page shows.
        for (Object bean : page) {
            assertNotNull(bean);
        }
        CityWatherBean weather = (CityWatherBean) page.get(1);
        assertEquals("Paris", AppHarness.text(activity, R.id.aretx));
        // The expected text goes through the same TempConverter.formatTemp call as the page, so
        // the check holds in either unit.
        assertEquals(TempConverter.formatTemp(weather.getMain().getTemp()), AppHarness.text(activity, R.id.current_maintemp));
        assertEquals(activity.getString(WeatherIconMapper.getWeatherDescRes(weather.getWeather().get(0).getId())),
                AppHarness.text(activity, R.id.current_main));
        assertTrue(AppHarness.text(activity, R.id.txtso2).startsWith("SO2:"));
        assertNotEquals(activity.getString(R.string.no_data), AppHarness.text(activity, R.id.txtdayweather1));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        View forecast = activity.findViewById(R.id.forcast);
        // The black spacer's minimum height must fill exactly the gap between the bottom of the
        // forecast row and the bottom of the display.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight() - forecast.getTop() - forecast.getHeight(),
                activity.findViewById(R.id.black).getMinimumHeight());
        // The first eight 3-hourly entries make the first day, and the line's first high is the
        // warmest temp_max among them, converted for display; starting at 0 is enough because the
        // values are in Kelvin and above zero.
        double warmest = 0;
        for (weatherForcastBean.ListBean entry : ((weatherForcastBean) page.get(2)).getList().subList(0, 8)) {
            warmest = Math.max(warmest, entry.getMain().getTemp_max());
        }
        float[] line = (float[]) AppHarness.field(activity.findViewById(R.id.line), "highTemps");
        assertEquals(TempConverter.toDisplayTemp((float) warmest), line[0], 0);

        // The bubble chart is filled by delayed work, so three seconds of main-looper time pass
        // before its data set and limit lines are counted.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BubbleChart chart = activity.findViewById(R.id.bubble_chart);
        assertEquals(9, ((BubbleData) AppHarness.field(chart, "data")).getDataSets().get(0).getEntries().size());
        assertEquals(5, chart.getAxisLeft().getLimitLines().size());
    }

    @Test
    public void refreshReloadsAllFiveAndEnds() throws Exception {
        City paris = AppHarness.storeCity("Paris");
        MainActivity activity = AppHarness.startWithPages();
        // Clearing all five stored columns means only a completed refresh can fill them again,
        // which the loop after the refresh checks.
        for (String column : new String[]{"CurrentWeather", "ForcastWeather", "UV", "UVForcast", "pollution"}) {
            AppHarness.storedCities().update("stored", column, null, "id", paris.getId());
        }
        activity.findViewById(R.id.refresh).performClick();
        // The scroll view's first child is the refresh label; it shows while the refresh runs and
        // hides when it ends.
        final View refreshLabel = ((ViewGroup) activity.findViewById(R.id.pull_refresh_scrollview)).getChildAt(0);
        assertTrue(refreshLabel.isShown());

        // waitFor polls until the label hides, and a missing toast afterward means the refresh did
        // not end with the failure toast.
        AppHarness.waitFor(() -> !refreshLabel.isShown());
        assertNull(ShadowToast.getLatestToast());
        for (Object bean : (List) AppHarness.storedCities().loadAll().get(0)) {
            assertNotNull(bean);
        }
    }

    @Test
    public void aRefreshWithTheServerDownEndsWithTheFailureToast() throws Exception {
        AppHarness.useNoServer();
        AppHarness.storeCity("Paris");
        // With no server no page can load, so the activity is set up plainly with Robolectric
        // rather than through startWithPages.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The start time is taken before the click so the check below can require at least seven
        // seconds between the refresh and its failure toast.
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.refresh).performClick();
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.title_refresh_error), ShadowToast.getTextOfLatestToast());
        assertTrue(System.currentTimeMillis() - start >= 7000);
    }

    @Test
    public void aClosedPageRunsNoneOfItsPendingWork() throws Exception {
        // The first activity runs with the server only to obtain a real UV forecast for Paris; the
        // server is then switched off so the second activity's refresh fails.
        AppHarness.storeCity("Paris");
        AppHarness.startWithPages();
        List<UvForcastBean> uvForecast = (List<UvForcastBean>) ((List) AppHarness.storedCities().loadAll().get(0)).get(4);
        AppHarness.useNoServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WeatherHomeFragment page = (WeatherHomeFragment) controller.get().getFragmentManager().getFragments().get(0);
        controller.get().findViewById(R.id.refresh).performClick();
        // a UV forecast that answers late, as the presenter hands it on
        page.showUvForecast(uvForecast);
        // Handing the forecast in posts bubbleRunnable on the page's handler, and it must still be
        // pending when the activity is torn down.
        assertTrue(page.handler.hasCallbacks((Runnable) AppHarness.field(page, "bubbleRunnable")));

        // Destroying the activity closes the page while its refresh is still running. The loop
        // then polls in real time, for up to fifteen seconds, until message 2 is queued on the
        // page's handler, which the assertion message treats as the end of the refresh.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 15000;
        while (!page.handler.hasMessages(2)) {
            assertTrue("the refresh never ended", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // Three seconds of main-looper time let any pending runnable or message run, and a page
        // that is already closed must not show a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theUnitSwitchesBeforeAnyWeatherHasCome() throws Exception {
        // No server means no weather ever arrives, so the switch must work on a page that has
        // none.
        AppHarness.useNoServer();
        AppHarness.storeCity("Paris");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.settings).performClick();
        activity.findViewById(R.id.settinglist_change_temp).performClick();
        // The unit starts as Fahrenheit, as the next test shows, so one click turns Celsius on.
        assertTrue(AppConfig.getUseCelsius());
    }

    @Test
    public void theUnitRowSwitchesEveryTemperatureAndRemembersIt() throws Exception {
        AppHarness.storeCity("Paris");
        MainActivity activity = AppHarness.startWithPages();
        // The shown temperature is the stored Kelvin value converted, and it reads in Fahrenheit
        // until the unit is switched.
        double kelvin = ((CityWatherBean) ((List) AppHarness.storedCities().loadAll().get(0)).get(1)).getMain().getTemp();
        assertEquals(TempConverter.kelvinToFahrenheit((float) kelvin) + "°", AppHarness.text(activity, R.id.current_maintemp));

        activity.findViewById(R.id.settings).performClick();
        activity.findViewById(R.id.settinglist_change_temp).performClick();
        // The page redraws after the switch rather than at once, so the test waits for the Celsius
        // text.
        AppHarness.waitFor(() -> AppHarness.text(activity, R.id.current_maintemp)
                .equals(TempConverter.kelvinToCelsius((float) kelvin) + "°"));
        assertEquals("°C", AppHarness.text(activity, R.id.settinglist_change_temp_title));
        // The choice is kept under isSetC in the data preferences; the false default makes a
        // missing key fail the check.
        assertTrue(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isSetC", false));
        assertTrue(AppConfig.getUseCelsius());
    }

    @Test
    public void deleteRemovesTheShownCityAndRestartsWithoutIt() throws Exception {
        // Two stored cities make two pages, and Paris, stored first, is the one shown at start.
        AppHarness.storeCity("Paris");
        AppHarness.storeCity("Tokyo");
        MainActivity activity = AppHarness.startWithPages();
        activity.findViewById(R.id.settings).performClick();
        activity.findViewById(R.id.settinglist_delete).performClick();

        // Deleting finishes the activity and starts a fresh MainActivity; building that from the
        // captured intent checks that the new page shows Tokyo and that one city is left in the
        // store.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Tokyo", AppHarness.text(restarted, R.id.aretx));
        assertEquals(1, AppHarness.storedCities().loadAll().size());
    }

    @Test
    public void theSettingsRowsOpenTheSearchAndTheStoreListing() throws Exception {
        AppHarness.storeCity("Paris");
        MainActivity activity = AppHarness.startWithPages();
        activity.findViewById(R.id.settings).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settinglist).getVisibility());

        // The add row opens CheeseActivity for a result, while the row with the refresh id opens
        // the app's store listing through a market view intent.
        activity.findViewById(R.id.settinglist_add).performClick();
        assertEquals(CheeseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.findViewById(R.id.settinglist_refresh).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.first.shiy.circleweather", market.getDataString());
    }

    @Test
    public void tappingTheAvatarShowsAndHidesTheDetailBubbles() throws Exception {
        AppHarness.storeCity("Paris");
        MainActivity activity = AppHarness.startWithPages();
        RatioLayout ratio = activity.findViewById(R.id.ratio);
        assertTrue(ratio.getTextViews().isEmpty());

        activity.findViewById(R.id.dynamic).performClick();
        // One second of looper time lets the bubbles be added and laid out, which the width check
        // below relies on.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, ratio.getTextViews().size());
        // Pollution and weather answer in either order, so the bubbles may come in either order.
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (View bubble : ratio.getTextViews()) {
            // A bubble's title is the text before its first line break.
            titles.add(((android.widget.TextView) bubble).getText().toString().split("\n")[0]);
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(activity.getString(R.string.aqi),
                activity.getString(R.string.humanlity), activity.getString(R.string.visibility),
                activity.getString(R.string.pressure))), titles);
        assertTrue(ratio.getTextViews().get(0).getWidth() > 0);
        // The shown state is kept under isShowbuble, and each check uses the opposite default so a
        // missing key fails.
        assertTrue(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isShowbuble", false));

        // A second tap must empty the text list, take every BubbleView out of the layout and store
        // false.
        activity.findViewById(R.id.dynamic).performClick();
        assertTrue(ratio.getTextViews().isEmpty());
        for (int i = 0; i < ratio.getChildCount(); i++) {
            assertFalse(ratio.getChildAt(i) instanceof BubbleView);
        }
        assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isShowbuble", true));
    }

    @Test
    public void tappingTheAqiCircleAndTheLineReplaysThem() throws Exception {
        AppHarness.storeCity("Paris");
        MainActivity activity = AppHarness.startWithPages();
        int aqi = ((CityPollutionBean) ((List) AppHarness.storedCities().loadAll().get(0)).get(5)).getData().getAqi();
        View circle = activity.findViewById(R.id.circle_progress_bar);
        View line = activity.findViewById(R.id.line);

        // A click restarts the circle's animation; ending the animator leaves the shown value at
        // 0, so the climb to the AQI is left to delayed work.
        circle.performClick();
        ((ValueAnimator) AppHarness.field(circle, "animator")).end();
        assertEquals(0f, (float) AppHarness.field(circle, "shownValue"), 0);
        // Clicking the line only sets animationRequested, which stays set until the looper runs.
        line.performClick();
        assertTrue((boolean) AppHarness.field(line, "animationRequested"));

        // After three seconds the circle shows the stored AQI and the line's request has been
        // taken.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(aqi, (float) AppHarness.field(circle, "shownValue"), 0);
        assertFalse((boolean) AppHarness.field(line, "animationRequested"));
    }

    @Test
    public void theAqiLevelFollowsTheBandsAndTheArcsShowThePollutants() throws Exception {
        // The AQI values sit on both sides of each band edge, 50/51, 100/101, 150/151, 200/201 and
        // 300/301, and levels holds the expected string for each; for example 100 still reads
        // airlv2 and 101 reads airlv3.
        int[] aqis = {50, 51, 100, 101, 150, 151, 200, 201, 300, 301};
        int[] levels = {R.string.airlv1, R.string.airlv2, R.string.airlv2, R.string.airlv3, R.string.airlv3,
                R.string.airlv4, R.string.airlv4, R.string.airlv5, R.string.airlv5, R.string.airlv6};
        // With no server the page shows only what is stored, so each pass deletes the database,
        // stores Paris again and writes a pollution record carrying that pass's AQI.
        AppHarness.useNoServer();
        for (int i = 0; i < aqis.length; i++) {
            new java.io.File(AppConfig.USER_CITIES_DB_PATH).delete();
            City paris = AppHarness.storeCity("Paris");
            AppHarness.storedCities().update("stored", "pollution", "{\"data\":{\"aqi\":" + aqis[i]
                    + ",\"time\":{\"tz\":\"+01:00\"},\"iaqi\":{\"so2\":{\"v\":0},\"pm25\":{\"v\":90},\"pm10\":{\"v\":0},"
                    + "\"co\":{\"v\":0.4}}}}", "id", paris.getId());
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            View circle = activity.findViewById(R.id.circle_progress_bar);
            assertEquals(activity.getString(levels[i]), AppHarness.field(circle, "unit"));
            // The first pass, AQI 50, also checks the green value colour and the pollutant
            // display: three arcs with the second at 30, CO of 0.4 shown as 400.0 and PM10 of 0
            // shown as empty text.
            if (i == 0) {
                assertEquals(Color.GREEN, AppHarness.field(circle, "valueColor"));
                List<ArcProgressStackView.Model> arcs = (List<ArcProgressStackView.Model>)
                        AppHarness.field(activity.getFragmentManager().getFragments().get(0), "pollutantModels");
                assertEquals(3, arcs.size());
                assertEquals(30f, (float) AppHarness.field(arcs.get(1), "progress"), 0);
                assertEquals("CO:       400.0", AppHarness.text(activity, R.id.txtco));
                assertEquals("", AppHarness.text(activity, R.id.txtpm10));
            }
        }
    }
}
