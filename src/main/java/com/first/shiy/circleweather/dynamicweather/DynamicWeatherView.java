/*
 * Draws a cached vertical gradient sky, then a set of particles whose positions live in parallel
 * arrays as fractions of the view's size. While running, each onDraw advances the particles by the
 * real time since the last frame and posts the next frame, so onResume starts the loop and onPause
 * ends it after one more frame. setDrawerType swaps the sky and re-scatters particles with counts
 * suited to the new motion.
 */
package com.first.shiy.circleweather.dynamicweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.first.shiy.circleweather.dynamicweather.DynamicWeatherTypes.BackgroundType;
import com.first.shiy.circleweather.dynamicweather.DynamicWeatherTypes.Motion;

import java.util.Random;

/**
 * The animated background behind the city pages: the sky of the current BackgroundType with its
 * sun, stars, rain, snow, wind, fog, dust or clouds moving. The motion runs between onResume and
 * onPause of the activity.
 */
public class DynamicWeatherView extends View {
    /**
     * Shared by the sky, particles and sun; onDraw clears the shader after the sky so the
     * particles draw in flat colours.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float density;
    /**
     * A starting type lets the constructor's scatter() pick a particle count before any type is
     * set.
     */
    private BackgroundType type = BackgroundType.UNKNOWN_D;
    /**
     * Null means the gradient must be rebuilt at the next draw, after a type or size change.
     */
    private LinearGradient sky;
    /**
     * Particle positions as fractions of the view's width and height, their speed in those
     * fractions per second, and their size in dp.
     */
    private float[] xs, ys, speeds, sizes;
    private boolean running;
    /**
     * 0 marks that there is no previous frame, so the first frame after resume moves nothing.
     */
    private long lastFrame;
    /**
     * Animation clock, in seconds, for the sine-driven pulse, sway and twinkle; it advances only
     * while running.
     */
    private float seconds;

    public DynamicWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scatter();
    }

    /**
     * A null or unchanged type is ignored, so repeated updates do not re-scatter the particles.
     */
    public void setDrawerType(BackgroundType type) {
        if (type != null && type != this.type) {
            this.type = type;
            sky = null;
            scatter();
            invalidate();
        }
    }

    public void onResume() {
        running = true;
        // Without this reset, the paused interval would count as one step; the step cap would
        // limit it, but it would still cause a jump.
        lastFrame = 0;
        invalidate();
    }

    public void onPause() {
        // onDraw stops reposting once this is false, so the loop ends after the current frame.
        running = false;
    }

    public void onDestroy() {
        running = false;
        // Empty arrays make onDraw's particle loop draw nothing; a later setDrawerType with a new
        // type fills them again.
        xs = ys = speeds = sizes = new float[0];
    }

    private void scatter() {
        int count;
        // The default covers SUN, STARS, SNOW and RAIN_SNOW with 60 particles, which for RAIN_SNOW
        // means 30 of each.
        switch (type.motion) {
            case RAIN:
                count = 80;
                break;
            case DUST:
                count = 90;
                break;
            case WIND:
                count = 16;
                break;
            case FOG:
                count = 6;
                break;
            case CLOUDS:
                count = 5;
                break;
            default:
                count = 60;
        }
        xs = new float[count];
        ys = new float[count];
        speeds = new float[count];
        sizes = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = random.nextFloat();
            // Clouds stay in the top 40% of the sky.
            ys[i] = type.motion == Motion.CLOUDS ? random.nextFloat() * 0.4f : random.nextFloat();
            // Speed is 0.5 to 1.5 view-heights or widths per second before each motion's own
            // factor, and size is 1 to 4 dp.
            speeds[i] = 0.5f + random.nextFloat();
            sizes[i] = 1 + random.nextFloat() * 3;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's end point is the view's height, so a resize must rebuild it.
        sky = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (sky == null) {
            sky = new LinearGradient(0, 0, 0, h, type.topColor, type.bottomColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(sky);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);

        long now = SystemClock.uptimeMillis();
        // Elapsed time in seconds, capped at 0.1; a 250 ms gap advances only 0.1 s, and a frame
        // that is not running or is the first one advances nothing.
        float step = running && lastFrame > 0 ? Math.min(now - lastFrame, 100) / 1000f : 0;
        lastFrame = now;
        seconds += step;
        for (int i = 0; i < xs.length; i++) {
            drawParticle(canvas, i, step, w, h);
        }
        // A glowing disc at 78% across and 14% down: the glow's radius is 13% of the width and
        // pulses by 8% about every 3.1 s, around a core that is 8% of the width.
        if (type.motion == Motion.SUN || type.motion == Motion.STARS) {
            boolean sun = type.motion == Motion.SUN;
            float pulse = 1 + 0.08f * (float) Math.sin(seconds * 2);
            paint.setColor(sun ? 0x55FFE082 : 0x33FFFFFF);
            canvas.drawCircle(w * 0.78f, h * 0.14f, w * 0.13f * pulse, paint);
            paint.setColor(sun ? 0xFFFFD54F : 0xFFE8EAF6);
            canvas.drawCircle(w * 0.78f, h * 0.14f, w * 0.08f, paint);
        }
        if (running) {
            // Schedules the next frame in step with the display, which is what keeps the animation
            // going.
            postInvalidateOnAnimation();
        }
    }

    private void drawParticle(Canvas canvas, int i, float step, int w, int h) {
        Motion motion = type.motion;
        if (motion == Motion.RAIN_SNOW) {
            // Even indices fall as rain and odd indices as snow.
            motion = i % 2 == 0 ? Motion.RAIN : Motion.SNOW;
        }
        float size = sizes[i] * density;
        switch (motion) {
            case RAIN:
                // A rain particle at speed 1 crosses the whole height in one second; it is drawn
                // as a streak slanting left by 3 sizes and down by 8.
                ys[i] += speeds[i] * step;
                paint.setColor(0x99CFE8FF);
                paint.setStrokeWidth(density);
                canvas.drawLine(xs[i] * w, ys[i] * h, xs[i] * w - 3 * size, ys[i] * h + 8 * size, paint);
                break;
            case SNOW:
                // Snow falls at a tenth of the speed and sways up to 6 dp sideways, each flake's
                // phase offset by its index.
                ys[i] += speeds[i] * step * 0.1f;
                paint.setColor(0xDDFFFFFF);
                canvas.drawCircle(xs[i] * w + (float) Math.sin(seconds + i) * 6 * density, ys[i] * h, size, paint);
                break;
            case WIND:
                // Wind streaks move right at 0.8 of their speed, trailing 30 sizes to the left.
                xs[i] += speeds[i] * step * 0.8f;
                paint.setColor(0x66FFFFFF);
                paint.setStrokeWidth(density);
                canvas.drawLine(xs[i] * w, ys[i] * h, xs[i] * w - 30 * size, ys[i] * h, paint);
                break;
            case DUST:
                // Dust drifts right at 0.3 of its speed and bobs up to 4 dp vertically.
                xs[i] += speeds[i] * step * 0.3f;
                paint.setColor(0x88E0C090);
                canvas.drawCircle(xs[i] * w, ys[i] * h + (float) Math.sin(seconds * 3 + i) * 4 * density, size / 2, paint);
                break;
            case FOG:
                xs[i] += speeds[i] * step * 0.02f;
                paint.setColor(0x30FFFFFF);
                // Each fog band is 0.8 of the width wide and 40 sizes tall.
                canvas.drawOval(xs[i] * w - w * 0.4f, ys[i] * h - 20 * size, xs[i] * w + w * 0.4f, ys[i] * h + 20 * size, paint);
                break;
            case CLOUDS:
                xs[i] += speeds[i] * step * 0.02f;
                paint.setColor(0x55FFFFFF);
                // With a 2 dp size at density 2, size is 4 px and r is 48 px; two smaller circles
                // flank the centre one slightly lower.
                float r = 12 * size;
                canvas.drawCircle(xs[i] * w, ys[i] * h, r, paint);
                canvas.drawCircle(xs[i] * w + r, ys[i] * h + r * 0.3f, r * 0.8f, paint);
                canvas.drawCircle(xs[i] * w - r, ys[i] * h + r * 0.3f, r * 0.7f, paint);
                break;
            default:
                // SUN and STARS: twinkling specks of light
                paint.setColor(Color.argb((int) (120 + 100 * Math.sin(seconds * speeds[i] * 3 + i)), 255, 255, 255));
                // Alpha runs from 20 to 220, and y is scaled by 0.6 so the specks stay in the
                // upper 60% of the view.
                canvas.drawCircle(xs[i] * w, ys[i] * h * 0.6f, size / 2, paint);
        }
        // A particle that falls past the bottom re-enters just above the top at a new random x.
        if (ys[i] > 1.05f) {
            ys[i] = -0.05f;
            xs[i] = random.nextFloat();
        }
        // The 0.4 margin lets fog, at half a width wide, leave fully before it wraps back in on
        // the left.
        if (xs[i] > 1.4f) {
            xs[i] = -0.4f;
        }
    }
}
