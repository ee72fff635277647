package com.first.shiy.circleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.first.shiy.circleweather.activity.CheeseActivity;
import com.first.shiy.circleweather.activity.MainActivity;
import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.dynamicweather.DynamicWeatherTypes.BackgroundType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.useServer();
    }

    @Test
    public void withNoStoredCityTheSearchOpens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With nothing stored, starting the activity asks for CheeseActivity with request code 1,
        // which is the code pick() answers with.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheeseActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void aPickedCityIsStoredAndPagedOnceAndPickingItAgainSelectsItsPage() {
        // Paris is stored before the start, so it becomes page 0 and a new pick lands on page 1.
        AppHarness.storeCity("Paris");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.settings).performClick();
        activity.findViewById(R.id.settinglist_add).performClick();
        pick(activity, AppHarness.findCity("Tokyo"));
        ViewPager pager = activity.findViewById(R.id.vPager);
        assertEquals(1, pager.getCurrentItem());

        // Paris was stored by an earlier start, Tokyo by this one.
        pick(activity, AppHarness.findCity("Paris"));
        assertEquals(0, pager.getCurrentItem());
        pick(activity, AppHarness.findCity("Tokyo"));
        assertEquals(1, pager.getCurrentItem());
        // Picking cities that are already stored only moves the pager. The page count, the dot
        // count and the stored rows all stay at two.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.pointfilter)).getChildCount());
        // loadAll returns a raw map keyed by position. Entry 1 is a list whose first element is
        // the second stored city.
        HashMap stored = AppHarness.storedCities().loadAll();
        assertEquals(2, stored.size());
        assertEquals("Tokyo", ((City) ((List) stored.get(1)).get(0)).getName());
    }

    @Test
    public void theNextStartShowsTheStoredPagesWithoutTheNetwork() throws Exception {
        AppHarness.storeCity("Paris");
        String temperature = AppHarness.text(AppHarness.startWithPages(), R.id.current_maintemp);

        // With the port closed, the restarted activity can only show what the earlier start
        // stored.
        AppHarness.useNoServer();
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(temperature, AppHarness.text(restarted, R.id.current_maintemp));
        assertEquals("Paris", AppHarness.text(restarted, R.id.aretx));
        assertEquals(1, ((LinearLayout) restarted.findViewById(R.id.pointfilter)).getChildCount());
    }

    @Test
    public void swipingMovesTheSelectedDotAndTheBackgroundOfTheDayOrNight() throws Exception {
        City rainy = AppHarness.storeCity("Paris");
        City snowy = AppHarness.storeCity("Tokyo");
        // Paris's sun sets in 2100, Tokyo's set long ago.
        AppHarness.storedCities().update("stored", "CurrentWeather", weather(501, 4102444800L), "id", rainy.getId());
        // Both rows get the same JSON except for the condition code and the sunset. Tokyo's sunset
        // of 1 second is long past, so its page should be night while Paris stays day.
        AppHarness.storedCities().update("stored", "CurrentWeather", weather(601, 1), "id", snowy.getId());
        AppHarness.useNoServer();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ((ViewPager) activity.findViewById(R.id.vPager)).setCurrentItem(1, false);
        LinearLayout dots = activity.findViewById(R.id.pointfilter);
        // The selected page's dot uses point_selected and every other dot uses point; the shadow
        // reports which resource each drawable came from.
        assertEquals(R.drawable.point, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.point_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // The background view only draws its type, so the test reads the private field "type" by
        // reflection.
        assertEquals(BackgroundType.SNOW_N, AppHarness.field(activity.findViewById(R.id.main_dynamicweatherview), "type"));

        ((ViewPager) activity.findViewById(R.id.vPager)).setCurrentItem(0, false);
        assertEquals(BackgroundType.RAIN_D, AppHarness.field(activity.findViewById(R.id.main_dynamicweatherview), "type"));
    }

    @Test
    public void theBackgroundMovesOnlyWhileTheActivityIsResumed() throws Exception {
        // setup() runs create, start and resume, so "running" starts out true.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View background = controller.get().findViewById(R.id.main_dynamicweatherview);
        assertTrue((boolean) AppHarness.field(background, "running"));
        controller.pause();
        assertFalse((boolean) AppHarness.field(background, "running"));
        controller.resume();
        assertTrue((boolean) AppHarness.field(background, "running"));
    }

    @Test
    public void oneBackShowsTheExitToastForTwoSeconds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.title_exit), ShadowToast.getTextOfLatestToast());
        // Two seconds pass before the second back press. Because the exit window has run out by
        // then, that press shows the toast again rather than finishing.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ShadowToast.reset();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.title_exit), ShadowToast.getTextOfLatestToast());
        // This lets the pending two-second timer run out inside the test.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Builds the smallest current-weather JSON these tests store, with the given condition code
     * and a sunset in epoch seconds. For example, weather(601, 1) gives a snow code and a sunset
     * at 1, always past.
     */
    private static String weather(int code, long sunset) {
        return "{\"main\":{\"temp\":280,\"temp_min\":278,\"temp_max\":282,\"humidity\":60,\"pressure\":1010},"
                + "\"weather\":[{\"id\":" + code + "}],\"visibility\":10000,\"wind\":{\"speed\":3,\"deg\":90},"
                + "\"sys\":{\"sunrise\":0,\"sunset\":" + sunset + "},\"dt\":0}";
    }

    private static void pick(MainActivity activity, City city) {
        // The result uses request code 1 and the extra "back", the shape CheeseActivity returns.
        // The result code is left at its default.
        shadowOf(activity).receiveResult(new Intent(activity, CheeseActivity.class), 1, new Intent().putExtra("back", city));
    }
}
