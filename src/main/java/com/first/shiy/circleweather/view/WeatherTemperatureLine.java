/*
 * A custom Android view that draws a five-point temperature line with a weather icon at each point
 * and high and low labels above and below it, with an optional drawing animation. setData stores
 * the arrays and works out positions: heights come from the high temperatures scaled into the
 * view's height, and x positions are evenly spaced columns. It then builds the path. onLayout
 * redoes these positions once the measured height is known. onDraw draws the path and then the
 * icons and labels, which clear the line beneath them. During an animation, the ValueAnimator's
 * progress sets how much of the path and how many points are drawn.
 */
package com.first.shiy.circleweather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.util.Logger;

public class WeatherTemperatureLine extends View {

    private static boolean firstMeasure = true;
    private Paint clearPaint;
    private float density;
    private float margin;
    private float gapTop;
    private float gapBottom;
    private float spacing;
    private float textSize;
    private Paint linePaint;
    private Paint auxPaint;
    private Paint textPaint;
    /**
     * Starts at five and is capped at five by computeYPositions; a high-temperature array with two
     * to four entries lowers it to that count.
     */
    private int pointCount = 5;
    /**
     * Fixed at five slots, because computeXPositions always writes indexes 0 to 4.
     */
    private float[] xPositions = new float[pointCount];
    private float[] yPositions = new float[pointCount];
    /**
     * These defaults are only drawn after setData accepts a low-temperature array, because
     * dataReady stays false until then.
     */
    private int[] weatherIcons = {R.drawable.ic_weather_no, R.drawable.ic_weather_no, R.drawable.ic_weather_no, R.drawable.ic_weather_no, R.drawable.ic_weather_no};
    private float[] highTemps = {11, 15, 10, 23, 11};
    private float[] lowTemps = {5, 6, 8, 9, 7};
    /**
     * Set only by setData when the low array has more than one entry; it gates drawing and the
     * recomputation in onLayout.
     */
    private boolean dataReady = false;
    private Path linePath = new Path();
    private float iconSize;
    /**
     * Zero until the first onLayout, so positions computed before then use a negative usable
     * height.
     */
    private int viewHeight;
    /**
     * Stays true from startAnimation until the animator ends, and makes drawing follow
     * animationProgress.
     */
    private boolean animationRequested = false;
    private float animationProgress = 0;
    private boolean animating = false;
    private ValueAnimator animator;
    private int lineColor;
    private float dataOffset = 0;

    public WeatherTemperatureLine(Context context) {
        this(context, null);
    }

    public WeatherTemperatureLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        density = getResources().getDisplayMetrics().density;
        margin = 10 * density;
        spacing = 2 * density;
        gapTop = 3 * density;
        gapBottom = 3 * density;

        // The animator is built here, so its duration follows the default five high temperatures,
        // not later data.
        initView();
        addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Only logs the measured height on each layout change; it changes no state.
     */
    View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Logger.logDebug("onLayout", "onlayoutchange listener mHeight=: " + WeatherTemperatureLine.this.getMeasuredHeight());
        }
    };

    private void initView() {

        density = getResources().getDisplayMetrics().density;
        // Fourteen scaled pixels, so labels follow the user's font-size setting.
        textSize = getResources().getDisplayMetrics().scaledDensity * 14;

        gapTop = 3 * density;
        gapBottom = 3 * density;

        margin = 10 * density;

        // Icon edge length; half of it plus the text size is also kept clear at the top and bottom
        // in computeYPositions.
        iconSize = 40 * density;

        float width = 2 * density;

        lineColor = getResources().getColor(R.color.white_trans60);
        clearPaint = new Paint();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(width);
        linePaint.setStyle(Paint.Style.STROKE);
        auxPaint = new Paint();

        auxPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textPaint.setColor(getResources().getColor(R.color.seaShell));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        initAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An offscreen layer is needed so that the CLEAR mode in drawIcon erases only the line
        // drawn in this layer, not what lies behind the view; restoreToCount then composites the
        // layer.
        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        if (dataReady){
            try {
                // When drawing happens before layout, only x positions and the path are refreshed;
                // y positions keep their earlier values.
                if (viewHeight<=0){
                    computeXPositions();
                    updatePath();
                }

                // The line is drawn before the icons, so each icon's cleared square cuts the line
                // where it would cross the icon.
                drawLine(canvas);
                drawSeries(canvas, lineColor, highTemps, lowTemps, yPositions);
            }catch(Exception e){

            }

        }
        canvas.restoreToCount(sc);
    }

    public void setWeahterIcon(int[] weatherIcons){
        // Arrays with fewer entries than the five points are ignored, and the previous icons stay.
        if (weatherIcons.length>=xPositions.length)
            this.weatherIcons = weatherIcons;
   }

    /**
     * Arrays of length zero or one are ignored and the previous ones stay. Arrays that are
     * accepted are kept as given, so later changes to them by the caller show up on the next
     * recompute.
     */
    public void setData(float[] highTemps, float[] lowTemps) {
        Logger.logDebug("onLayout", "setdata mHeight=: " + getMeasuredHeight());
        dataOffset = 0;
        if (highTemps.length > 1)
            this.highTemps = highTemps;
        if (lowTemps.length > 1) {
            this.lowTemps = lowTemps;
            dataReady = true;
        }
        computeYPositions();
        computeXPositions();
        updatePath();
    }

    private void computeYPositions() {
        // Starting bounds of plus and minus 2730 make the first real temperature replace both.
        float max = -273 * 10;
        float min = 273 * 10;

        for (float h : highTemps) {
            if (max < h)
                max = h;
            if (h < min)
                min = h;
        }

        float parts = max - min;
        // Space reserved above and below the band: half an icon plus one text height.
        float length = iconSize / 2 + textSize;
        float height = viewHeight - length * 2;
        // The line has five points; later temperatures are left out.
        pointCount = Math.min(highTemps.length, yPositions.length);

        if (parts == 0) {
            for (int i = 0; i < pointCount; i++) {
                // All highs are equal, so every point sits mid-band: with height 232 and length
                // 34, y is 150.
                yPositions[i] = height / 2 + length;
                Logger.logDebug("Hight ", "height= ");
            }
        } else {
            // Pixels per degree. Example at density 1 with viewHeight 300: length is 20 + 14 = 34,
            // height is 232, and highs 10 to 23 give parts 13, so a is about 17.85. The 23 lands
            // at y 34, and the 10 lands at y 266.
            float a = height / (parts);
            for (int i = 0; i < pointCount; i++) {
                yPositions[i] = height - ((highTemps[i] - min) * (a)) + length;
                Logger.logDebug("YAxis=: ", i + " Ge:" + yPositions[i]);
                Logger.logDebug("Hight ", "mHeight= " + viewHeight + " length= " + length + " parts=" + parts +"max="+max+" min"+ min+" sec= " + (highTemps[i] - min) * (a));
            }
        }

    }

    private void drawSeries(Canvas canvas, int color, float[] highTemps, float[] lowTemps, float[] yPositions) {
        linePaint.setColor(color);

        canvas.drawColor(getResources().getColor(R.color.transparent));

        int maxPointToDraw = pointCount;

        if (animationRequested) {
            // Math.round rounds halves up, so progress 0.5 with five points draws three icons.
            maxPointToDraw = Math.round(animationProgress * pointCount);
        }

        for (int i = 0; i < maxPointToDraw; i++) {

            // Each visible point's icon is decoded and scaled again on every frame.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), weatherIcons[i]);

            int w = (int) iconSize;
            int h = (int) iconSize;

            bitmap = scaleBitmap(bitmap, w, h);

            linePaint.setPathEffect(null);

            drawLabel(canvas, textPaint, i, highTemps, yPositions, 0);
            drawLabel(canvas, textPaint, i, lowTemps, yPositions, 1);

            // The icon is centred on the line's point.
            drawIcon(canvas, bitmap, (int) xPositions[i] - w / 2, (int) yPositions[i] - h / 2, w, h);
        }
    }

    private void drawLine(Canvas canvas) {
        if (animationRequested) {
            Path destination = new Path();
            PathMeasure pathMeasure = new PathMeasure(linePath, false);

            // Copies the first fraction of the total polyline length; progress 0.4 draws the first
            // 40 percent, starting with a moveTo.
            pathMeasure.getSegment(0, pathMeasure.getLength() * animationProgress, destination, true);
            canvas.drawPath(destination, linePaint);

        } else {
            canvas.drawPath(linePath, linePaint);
        }
    }

    public void drawIcon(Canvas canvas, Bitmap icon, int left, int top, int width, int height) {

        Rect dst = new Rect();

        dst.left = left;
        dst.top =  top;
        dst.right = left + width;
        dst.bottom = top + height;

        clearPaint.setStyle(Paint.Style.FILL);
        // CLEAR sets the rectangle's pixels in the layer to fully transparent, whatever the paint
        // colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // clear the area under the icon so the line does not show through
        canvas.drawRect(dst, clearPaint);
        canvas.drawBitmap(icon, null, dst, linePaint);
    }
    /**
     * Scales by separate x and y factors, so the aspect ratio is not kept; an 80 by 80 source
     * gives factors of 0.5 for a 40 by 40 icon.
     */
    private static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {

        // These stay 1 if reading the size throws.
        int width = 1;
        int height = 1;
        try
        {
            width = bitmapToScale.getWidth();
            height = bitmapToScale.getHeight();
        }
        catch(Exception ex)
        {

        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The last argument turns on filtering for smoother scaled pixels.
        return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, true);
        }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
         // The height read here is the viewHeight that computeYPositions scales into.
         viewHeight= getMeasuredHeight();
        // Data set before the first layout is placed again now that the height is known.
        if (dataReady) {
            computeYPositions();
            computeXPositions();
            updatePath();
        }

        Logger.logDebug("onLayout","mHeight=: "+viewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Size comes from the default View measuring; the rest only sets a flag and logs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.logDebug("Hight", "onmeasure" + heightMeasureSpec);
        firstMeasure = false;
        Log.i("Hight", "onmeasure SET HIGHTTEMP AND LOWTEMP");
    }

    private void computeXPositions() {
        // The measured width is divided by an int, so the result is truncated. Width 505 with five
        // points gives 50, which puts points at 50, 150, 250, 350 and 450, the centre of each
        // column.
        float daySpace = this.getMeasuredWidth() / (pointCount * 2);

        xPositions[0] = daySpace;
        xPositions[1] = 3 * daySpace;
        xPositions[2] = 5 * daySpace;
        xPositions[3] = 7 * daySpace;
        // All five slots are filled even when pointCount is lower.
        xPositions[4] = 9 * daySpace;

    }

    private void drawLabel(Canvas canvas, Paint textPaint, int position, float[] values, float[] yPositions, int side) {


        // Side 0 puts the baseline a quarter of the text size above the icon. Side 1 puts the
        // baseline one text height below the icon. Any other value draws nothing.
        switch (side) {
            case 0:
                // draw top label above icons
                canvas.drawText(values[position] + "°", xPositions[position], yPositions[position] - iconSize / 2 - textSize / 4, textPaint);
                break;
            case 1:
                // draw bottom label below icons
                canvas.drawText(values[position] + "°", xPositions[position], yPositions[position] + iconSize / 2 + textSize, textPaint);
                break;
        }


    }

    private void initAnimator() {
        // 150 ms per default point gives 750 ms for five, after a 500 ms start delay.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(highTemps.length * 150);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                animationProgress = (float) animator.getAnimatedValue();
                // postInvalidate requests a redraw for each new progress value.
                WeatherTemperatureLine.this.postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationProgress = 0;
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationProgress = 1;
                animating = false;
                // Clearing the request here makes later draws show the full path and all points.
                animationRequested = false;
            }
        });

        animator.setStartDelay(500);
    }


    private void updatePath() {
        // The path is rebuilt from scratch, so x and y positions must be computed first.
        linePath.reset();
        linePath.moveTo(xPositions[0], yPositions[0]);
        for (int i = 1; i < pointCount; i++)
            linePath.lineTo(xPositions[i], yPositions[i]);
    }

    public void startAnimation() {
        animationRequested = true;
        // A call made while the animator is running only sets the flag and does not restart it.
        if (!animating && animator != null)
            animator.start();
    }
}
