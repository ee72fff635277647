package com.first.shiy.circleweather.dynamicavatarview.ratio;

import android.animation.TypeEvaluator;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves every bubble from its start bounds to its end bounds, each a little after the one before
 * it in list order. At the end it gives the end list itself.
 */
public class ForwardRectsEvaluator implements TypeEvaluator<List<BubbleRect>> {
    private final BubbleRectEvaluator rectEvaluator = new BubbleRectEvaluator();

    public ForwardRectsEvaluator(Context context) {
    }

    @Override
    public List<BubbleRect> evaluate(float fraction, List<BubbleRect> startValue, List<BubbleRect> endValue) {
        if (fraction >= 1) {
            return endValue;
        }
        List<BubbleRect> rects = new ArrayList<>();
        int count = Math.min(startValue.size(), endValue.size());
        for (int i = 0; i < count; i++) {
            // The last bubble sets off halfway through.
            float delay = count > 1 ? 0.5f * order(i, count) / (count - 1) : 0;
            float own = Math.max(0, (fraction - delay) / (1 - delay));
            rects.add(rectEvaluator.evaluate(own, startValue.get(i), endValue.get(i)));
        }
        return rects;
    }

    /**
     * The place of the bubble at index in the order of setting off.
     */
    int order(int index, int count) {
        return index;
    }
}
