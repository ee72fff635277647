/*
 * Draws one ring per model, each a fixed 270 degree track with a progress arc on top and a
 * right-aligned title at its start. Ring sizes are derived from the view's size and the model
 * count at every draw. setModels replaces the list and replays a 0 to 1 fraction that scales every
 * progress arc, so all arcs regrow together.
 */
package com.first.shiy.circleweather.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Concentric arcs, one per model from the outside in: the track in the model's bgColor, the
 * progress (out of 100) in its color, and its title where the arc starts. New models grow to
 * their progress over the animation duration.
 */
public class ArcProgressStackView extends View {
    /**
     * The arcs sweep three quarters of a circle, clockwise from twelve o'clock.
     */
    private static final float SWEEP = 270;

    /**
     * Immutable; progress is clamped to the range 0 to 100 only when drawing.
     */
    public static class Model {
        private final String title;
        private final float progress;
        private final int bgColor;
        private final int color;

        public Model(String title, float progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private List<Model> models = new ArrayList<>();
    /**
     * Read only when setModels builds its animator, so a change takes effect on the next
     * setModels.
     */
    private long animationDuration = 350;
    /**
     * Starts at 1 so that arcs drawn before any animation are full length.
     */
    private float shownFraction = 1;
    private ValueAnimator animator;

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Switches the view to a software layer so the shadow also shows on the stroked arcs under
     * hardware acceleration; the blur radius is 2 dp.
     */
    public void setShadowColor(int shadowColor) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        arcPaint.setShadowLayer(getResources().getDisplayMetrics().density * 2, 0, 0, shadowColor);
        invalidate();
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /**
     * The list is copied so that later changes by the caller do not reach the drawn arcs. Any
     * running animation is cancelled and a new one restarts from 0.
     */
    public void setModels(List<Model> models) {
        this.models = new ArrayList<>(models);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1).setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (models.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        // The radius is split into one more band than there are models. With an outer radius of
        // 150 and 2 models, each band is 50 and the arcs' centre lines sit at 125 and 75, leaving
        // the innermost band empty.
        float ringWidth = outer / (models.size() + 1);
        arcPaint.setStrokeWidth(ringWidth * 0.7f);
        textPaint.setTextSize(ringWidth * 0.6f);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            float radius = outer - ringWidth * (i + 0.5f);
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            arcPaint.setColor(model.bgColor);
            // -90 degrees is twelve o'clock.
            canvas.drawArc(arcBounds, -90, SWEEP, false, arcPaint);
            arcPaint.setColor(model.color);
            // For example, 120 gives 1 and -5 gives 0, so the arc never runs past its track.
            float progress = Math.max(0, Math.min(model.progress, 100)) / 100f;
            canvas.drawArc(arcBounds, -90, SWEEP * progress * shownFraction, false, arcPaint);
            // The title ends half a band left of centre at the top of its ring; lowering the
            // baseline by a third of the text size centres it on the arc.
            canvas.drawText(model.title, cx - ringWidth * 0.5f, cy - radius + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
