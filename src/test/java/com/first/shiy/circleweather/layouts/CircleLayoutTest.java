/*
 * Robolectric tests of CircleLayout, which puts its first child in the center and the rest on a
 * ring, turns the ring under a drag and reports taps on children to its menu listener. setUp adds
 * a center view and four ring views, records each listener call in clicked and lays the layout out
 * as a 300 px square. angleOf checks that a child sits on the ring and returns its angle, and
 * touch sends events in layout coordinates.
 */
package com.first.shiy.circleweather.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleLayoutTest {
    /**
     * A 300 px square spec gives a 300 px layout: a 280 px circle around 140, children of 93 px
     * and a ring radius of 74.
     */
    private static final int CENTER = 140;
    private static final int RADIUS = 74;
    private CircleLayout layout;
    private View center;
    private final List<View> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        layout = new CircleLayout(activity, null);
        center = new View(activity);
        center.setTag("Center");
        layout.addView(center);
        for (int i = 0; i < 4; i++) {
            View child = new View(activity);
            child.setTag("Child");
            layout.addView(child);
        }
        layout.setOnMenuItemClickListener(clicked::add);
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 300));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static double angleOf(View child) {
        double x = (child.getLeft() + child.getRight()) / 2.0 - CENTER;
        double y = (child.getTop() + child.getBottom()) / 2.0 - CENTER;
        // The radius check runs on every call, so any test that reads an angle also proves the
        // child is still on the ring.
        assertEquals(RADIUS, Math.hypot(x, y), 2);
        // atan2 returns -180 to 180 with y pointing down, and adding 360 before the remainder maps
        // it to 0 to 360 clockwise from three o'clock; a child straight below the center reads 90.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void theChildrenStandOnARingAroundTheCenterChild() {
        assertEquals(300, layout.getWidth());
        assertEquals(300, layout.getHeight());
        assertEquals(CENTER, (center.getLeft() + center.getRight()) / 2, 1);
        for (int i = 1; i < 5; i++) {
            // The four ring children start at 0, 90, 180 and 270 degrees in the order they were
            // added.
            assertEquals(90 * (i - 1), angleOf(layout.getChildAt(i)), 1);
        }
    }

    @Test
    public void aDragTurnsTheRingAndAFastOneKeepsItTurning() {
        // The drag goes from three o'clock to six o'clock around the center, a quarter turn, so
        // the first ring child moves from 0 to 90 degrees.
        touch(MotionEvent.ACTION_DOWN, CENTER + 100, CENTER);
        touch(MotionEvent.ACTION_MOVE, CENTER, CENTER + 100);
        idle();
        assertEquals(90, angleOf(layout.getChildAt(1)), 1);

        // Lifting the finger after the drag keeps the ring moving, so after idling the first child
        // is no longer at 90.
        touch(MotionEvent.ACTION_UP, CENTER, CENTER + 100);
        idle();
        assertNotEquals(90, angleOf(layout.getChildAt(1)), 1);
    }

    @Test
    public void aTurnThatStartsOnTheCenterChildLeavesItUnpressedAndTheRingWhole() {
        touch(MotionEvent.ACTION_DOWN, CENTER, CENTER);
        // Two hundred milliseconds of looper time let the center child show its pressed state
        // before the drag begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(center.isPressed());
        touch(MotionEvent.ACTION_MOVE, CENTER, CENTER + 10);
        touch(MotionEvent.ACTION_UP, CENTER, CENTER + 10);
        idle();
        // Turning the ring must clear the press and send no click, and every ring child must still
        // sit on the ring.
        assertFalse(center.isPressed());
        assertTrue(clicked.isEmpty());
        for (int i = 1; i < 5; i++) {
            angleOf(layout.getChildAt(i));
        }
    }

    @Test
    public void aTapOnTheCenterChildReachesTheMenuListener() {
        // A down and an up at the center with no move is a tap, and the listener receives the
        // center view itself.
        touch(MotionEvent.ACTION_DOWN, CENTER, CENTER);
        touch(MotionEvent.ACTION_UP, CENTER, CENTER);
        idle();
        assertEquals(1, clicked.size());
        assertEquals(center, clicked.get(0));
    }
}
