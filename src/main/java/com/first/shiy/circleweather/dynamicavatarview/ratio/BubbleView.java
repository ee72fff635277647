package com.first.shiy.circleweather.dynamicavatarview.ratio;

import android.content.Context;
import android.widget.TextView;

/**
 * A detail bubble around the avatar.
 */
public class BubbleView extends TextView {
    public BubbleView(Context context) {
        super(context);
    }
}
