/*
 * Computes the offset from a vertical centre to the baseline that centres text drawn with the
 * paint.
 */
package com.first.shiy.circleweather.util;

import android.graphics.Paint;

public class TextPaintUtil {
    public static float getTextBaselineOffset(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return -(fm.bottom - fm.top) / 2 - fm.top;
    }


}
