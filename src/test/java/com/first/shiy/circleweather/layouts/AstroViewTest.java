/*
 * Checks that AstroView asks to be drawn again when weather and pollution arrive after it has
 * already been drawn once.
 */
package com.first.shiy.circleweather.layouts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AstroViewTest {
    @Test
    public void weatherThatComesAfterTheFirstDrawIsDrawnAgain() {
        AstroView astro = new AstroView(Robolectric.setupActivity(Activity.class), null);
        astro.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        astro.layout(0, 0, 400, 200);
        astro.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        // A finished draw leaves the view clean, so a dirty state afterward can only come from
        // updateData.
        assertFalse(astro.isDirty());

        Gson gson = new Gson();
        // The weather carries only pressure, wind, sunrise and sunset, and the pollution only AQI
        // and time zone, and updateData must mark the view dirty with no more than this.
        astro.updateData(gson.fromJson("{\"main\":{\"pressure\":1010},\"wind\":{\"speed\":3,\"deg\":90},"
                        + "\"sys\":{\"sunrise\":1700000000,\"sunset\":1700040000}}", CityWatherBean.class),
                gson.fromJson("{\"data\":{\"aqi\":40,\"time\":{\"tz\":\"+01:00\"}}}", CityPollutionBean.class));
        assertTrue(astro.isDirty());
    }
}
