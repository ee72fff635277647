/*
 * Robolectric tests of RatioLayout, which places text bubbles on a ring around a DynamicAvatarView
 * and lets each be dragged. setUp gives the layout a 400 px square holding the avatar and four
 * texts, then idles two seconds so the avatar's entry and the bubbles' placement are done before
 * any test reads positions.
 */
package com.first.shiy.circleweather.dynamicavatarview.ratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutTest {
    private RatioLayout ratio;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ratio = new RatioLayout(activity);
        ratio.addView(new DynamicAvatarView(activity, null));
        ratio.setTexts(Arrays.asList("AQI:80", "Humidity:60", "Visibility:10.0km", "Pressure:1012hPa"));
        activity.setContentView(ratio, new ViewGroup.LayoutParams(400, 400));
        idle(2000);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void afterTheAvatarEntersTheBubblesStandOnARingFromTwelveOClock() {
        View first = ratio.getTextViews().get(0);
        // The first bubble is centered at (200, 50), straight above the layout center at (200,
        // 200), and every bubble lies 150 px from that center.
        assertEquals(200, center(first)[0], 1);
        assertEquals(50, center(first)[1], 1);
        for (View bubble : ratio.getTextViews()) {
            int[] c = center(bubble);
            assertEquals(150, Math.hypot(c[0] - 200, c[1] - 200), 2);
        }
    }

    @Test
    public void aBubbleDroppedOnThePictureIsAbsorbedAndOneDroppedBesideItGoesBack() {
        View first = ratio.getTextViews().get(0);
        int left = first.getLeft();
        int top = first.getTop();
        // A 30 px drag ends beside the picture: no animation starts, and a second later the bubble
        // is back at its top.
        drag(first, 30);
        assertNull(first.getAnimation());
        idle(1000);
        assertEquals(top, first.getTop());

        // A 150 px drag moves the first bubble's center from y 50 to y 200, onto the picture,
        // which starts a ScaleAnimation; a second later the bubble is back where it began and
        // follows a new drag.
        drag(first, 150);
        assertTrue(first.getAnimation() instanceof ScaleAnimation);
        idle(1000);
        assertEquals(left, first.getLeft());
        assertEquals(top, first.getTop());
        drag(first, 30);
        assertEquals(top + 30, first.getTop());
    }

    @Test
    public void bubblesShownAgainAfterBeingHiddenCanBeDragged() {
        // Hiding the bubbles with an empty list and then showing two new texts while paused must
        // still leave bubbles that snap back after a drag.
        ratio.resumeBubbles();
        ratio.setTexts(Collections.<String>emptyList());
        idle(2000);
        ratio.pauseBubbles();
        ratio.setTexts(Arrays.asList("AQI:80", "Humidity:60"));
        idle(500);
        View first = ratio.getTextViews().get(0);
        int top = first.getTop();
        drag(first, 30);
        idle(1000);
        assertEquals(top, first.getTop());
    }

    private static int[] center(View view) {
        return new int[]{(view.getLeft() + view.getRight()) / 2, (view.getTop() + view.getBottom()) / 2};
    }

    private static void drag(View bubble, int down) {
        long time = SystemClock.uptimeMillis();
        // Down goes to (0, 0) and move and up to (0, down), so each drag is straight down by down
        // pixels.
        bubble.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0, down, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, down, 0));
    }
}
