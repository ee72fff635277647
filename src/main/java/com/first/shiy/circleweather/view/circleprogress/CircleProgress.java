/*
 * Draws a faint 270 degree track, a coloured arc for the shown value, the rounded number in the
 * middle and the unit below it, sizing everything from the view's smaller half-side. setValue
 * animates shownValue from where it stands, so an interrupted change continues smoothly instead of
 * jumping.
 */
package com.first.shiy.circleweather.view.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc gauge on the AQI scale (0 to 500) with the value in the middle and its unit below. A new
 * value is counted up or down to over a second.
 */
public class CircleProgress extends View {
    private static final float MAX_VALUE = 500;
    /**
     * Android measures angles clockwise from three o'clock, so the arc runs from lower left over
     * the top to lower right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * The value currently drawn; each new animation starts from it.
     */
    private float shownValue;
    private int valueColor = Color.WHITE;
    private int unitColor = Color.WHITE;
    private String unit = "";
    private ValueAnimator animator;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        // Going from 80 toward 120, a call with 60 at the point where 100 is shown animates from
        // 100 down to 60.
        animator = ValueAnimator.ofFloat(shownValue, value).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setUnitColor(int color) {
        unitColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // In a 200 by 200 view, stroke is 12.5 and radius 87.5, so the stroke's outer edge sits
        // 6.25 px inside the view's edge.
        float stroke = Math.min(cx, cy) / 8;
        float radius = Math.min(cx, cy) - stroke;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0x40FFFFFF);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP, false, arcPaint);
        arcPaint.setColor(valueColor);
        // Values above 500 fill the whole arc; 250 fills 135 degrees.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP * Math.min(shownValue, MAX_VALUE) / MAX_VALUE, false, arcPaint);
        textPaint.setColor(valueColor);
        textPaint.setTextSize(radius * 0.6f);
        // Rounded, so 99.6 shows as 100.
        canvas.drawText(String.valueOf(Math.round(shownValue)), cx, cy + radius * 0.2f, textPaint);
        textPaint.setColor(unitColor);
        // A long unit is made smaller to fit inside the arc.
        textPaint.setTextSize(radius * 0.2f);
        // The unit is measured at 0.2 of the radius and then shrunk so its width is at most 1.6
        // radii. With radius 100, a unit measuring 200 px at size 20 is scaled by 0.8 to size 16.
        // Math.max keeps an empty unit from causing a division by zero.
        textPaint.setTextSize(radius * 0.2f * Math.min(1, 1.6f * radius / Math.max(1, textPaint.measureText(unit))));
        canvas.drawText(unit, cx, cy + radius * 0.6f, textPaint);
    }
}
