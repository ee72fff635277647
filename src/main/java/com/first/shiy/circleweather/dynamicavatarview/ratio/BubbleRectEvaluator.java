/*
 * Interpolates each edge linearly by the animation fraction.
 */
package com.first.shiy.circleweather.dynamicavatarview.ratio;

import android.animation.TypeEvaluator;

/**
 * Moves a bubble's bounds in a straight line; the result keeps the end's angle.
 */
public class BubbleRectEvaluator implements TypeEvaluator<BubbleRect> {
    @Override
    public BubbleRect evaluate(float fraction, BubbleRect startValue, BubbleRect endValue) {
        // Each edge is start + (end - start) * fraction, truncated to int; for example, left going
        // from 0 to 100 at fraction 0.25 gives 25. The angle does not move; the end value's angle
        // is used for every frame.
        return new BubbleRect(
                (int) (startValue.left + (endValue.left - startValue.left) * fraction),
                (int) (startValue.top + (endValue.top - startValue.top) * fraction),
                (int) (startValue.right + (endValue.right - startValue.right) * fraction),
                (int) (startValue.bottom + (endValue.bottom - startValue.bottom) * fraction),
                endValue.angle);
    }
}
