/*
 * Robolectric tests of a WeatherTemperatureLine built in code: each sets data, lays the view out
 * at 500 by 300 px, draws it and reads the drawn text back from the canvas shadow. Both cases
 * expect ten text draws for five days and check where they land.
 */
package com.first.shiy.circleweather.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.first.shiy.circleweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class WeatherTemperatureLineTest {
    private WeatherTemperatureLine line;

    @Before
    public void setUp() {
        line = new WeatherTemperatureLine(Robolectric.setupActivity(Activity.class));
    }

    /**
     * Lays the line out at 500 x 300 px, draws it and returns what the canvas took.
     */
    private ShadowCanvas draw() {
        line.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 500, 300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void aLineMadeInCodeWithDataBeforeItsLayoutDrawsEveryLabelInsideIt() {
        // Data is set before measure and layout, so labels must be placed from the size the view
        // gets later; each of the ten must land inside the 300 px height.
        line.setData(new float[]{11, 15, 10, 23, 11}, new float[]{1, 0, 2, 0, 3});
        ShadowCanvas canvas = draw();
        assertEquals(10, canvas.getTextHistoryCount());
        for (int i = 0; i < 10; i++) {
            float y = canvas.getDrawnTextEvent(i).y;
            assertTrue(y + " is outside", y > 0 && y <= 300);
        }
    }

    @Test
    public void moreDaysThanFiveAndFewerIconsStillDrawTheFivePoints() {
        int icon = R.drawable.clear_day;
        // Six days of data with only four icons must still draw five points and ten labels, with
        // the ninth label near x 450.
        line.setWeahterIcon(new int[]{icon, icon, icon, icon});
        line.setData(new float[]{11, 15, 10, 23, 11, 14}, new float[]{1, 0, 2, 0, 3, 1});
        ShadowCanvas canvas = draw();
        assertEquals(10, canvas.getTextHistoryCount());
        assertEquals(450, canvas.getDrawnTextEvent(8).x, 1);
    }
}
