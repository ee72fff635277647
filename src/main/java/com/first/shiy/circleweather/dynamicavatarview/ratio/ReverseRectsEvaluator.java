package com.first.shiy.circleweather.dynamicavatarview.ratio;

import android.content.Context;

/**
 * Like ForwardRectsEvaluator, with the last bubble of the list setting off first.
 */
public class ReverseRectsEvaluator extends ForwardRectsEvaluator {
    public ReverseRectsEvaluator(Context context) {
        super(context);
    }

    @Override
    int order(int index, int count) {
        return count - 1 - index;
    }
}
