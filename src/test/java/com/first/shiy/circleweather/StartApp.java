package com.first.shiy.circleweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.first.shiy.circleweather.activity.CheeseActivity;
import com.first.shiy.circleweather.activity.MainActivity;
import com.first.shiy.circleweather.server.WeatherServer;
import com.first.shiy.circleweather.util.AppConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app the way its user does, under Robolectric (the app's host here): MainActivity
 * from the launcher, with the weather stand-in on loopback. It follows the activity that opens,
 * prints the texts each screen shows and saves each screen's window under target/screens/. Steps
 * from -Dstart.args, comma separated: a city name part to search and add, or a tap on the shown
 * page: "bubbles" (the avatar), "unit" (°C/°F) or "delete". Not a test: the test command does not
 * pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {
    private int screens;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        int port = WeatherServer.start(0).getAddress().getPort();
        AppConfig.weatherBaseUrl = "http://localhost:" + port + "/";
        AppConfig.pollutionBaseUrl = AppConfig.weatherBaseUrl;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle(main);
        show("main", main);
        for (String step : System.getProperty("start.args", "").split(",")) {
            step = step.trim();
            if (step.equals("delete") || step.equals("unit") || step.equals("bubbles")) {
                if (step.equals("bubbles")) {
                    clickVisible(main, R.id.dynamic);
                } else {
                    clickVisible(main, R.id.settings);
                    clickVisible(main, step.equals("unit") ? R.id.settinglist_change_temp : R.id.settinglist_delete);
                }
                settle(main);
                Intent restart = shadowOf(main).getNextStartedActivity();
                if (restart != null) {
                    main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
                    settle(main);
                }
                show(step, main);
            } else if (!step.isEmpty()) {
                ShadowActivity.IntentForResult search = nextSearch(main);
                if (search == null) {
                    clickVisible(main, R.id.settings);
                    clickVisible(main, R.id.settinglist_add);
                    search = nextSearch(main);
                }
                CheeseActivity cheese = Robolectric.buildActivity(CheeseActivity.class, search.intent).setup().get();
                cheese.onWindowFocusChanged(true);
                ((EditText) cheese.findViewById(R.id.query_edit_text)).setText(step);
                cheese.findViewById(R.id.search_button).performClick();
                settle(cheese);
                show("search", cheese);
                ViewGroup list = cheese.findViewById(R.id.list);
                list.getChildAt(0).performClick();
                shadowOf(main).receiveResult(search.intent, shadowOf(cheese).getResultCode(), shadowOf(cheese).getResultIntent());
                settle(main);
                show("main", main);
            }
        }
        ShadowActivity.IntentForResult search = nextSearch(main);
        if (search != null) {
            CheeseActivity cheese = Robolectric.buildActivity(CheeseActivity.class, search.intent).setup().get();
            settle(cheese);
            show("search", cheese);
        }
    }

    /**
     * The search screen that the app asked to open, if any.
     */
    private static ShadowActivity.IntentForResult nextSearch(MainActivity main) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 1);
        return started;
    }

    /**
     * Clicks the view with the id on the page the pager shows.
     */
    private static void clickVisible(MainActivity main, int id) {
        ViewGroup pager = main.findViewById(R.id.vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                view.performClick();
                return;
            }
        }
    }

    /**
     * Lets the main looper and the network run for a few seconds, drawing the screen as the
     * frames pass so that view animations run.
     */
    private static void settle(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(root, canvas);
        }
    }

    /**
     * Draws the window as a frame at the current time: the drawing time that view animations
     * read is set by the frames of a real screen, which Robolectric doesn't draw.
     */
    private static void draw(View root, Canvas canvas) throws Exception {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        root.draw(canvas);
    }

    /**
     * Prints the screen's texts and saves its window; for a city page also the whole scrolled
     * page, on the window's background colour.
     */
    private void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        File file = save(name, root, 0);
        ViewGroup pager = activity.findViewById(R.id.vPager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                View page = pager.getChildAt(i).findViewById(R.id.rlRelayout);
                save(name + "-page", (View) page.getParent(), 0xFF263238);
            }
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")" + texts);
    }

    private File save(String name, View view, int background) throws Exception {
        File file = new File("target/screens/" + (++screens) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        draw(view, canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown() || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
