package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;

/**
 * Stand-in for MPAndroidChart's bubble chart: a plain chart view that draws each data set's
 * entries as bubbles with their icons at their x and y, the left axis's limit lines with their
 * labels, and the x labels that the x axis's formatter gives.
 */
public class BubbleChart extends View {
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is never drawn in this stub, though MPAndroidChart draws it by default.
     */
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private BubbleData data;
    private float left, top, right, bottom, minX, slotWidth, maxY;

    public BubbleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BubbleData data) {
        this.data = data;
        invalidate();
    }

    /**
     * The description is ignored and never drawn in this stub; MPAndroidChart draws the
     * description text on the chart.
     */
    public void setDescription(String description) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, while MPAndroidChart shows a no-data message
        // instead.
        if (data == null) {
            return;
        }
        float textSize = 9 * density;
        left = 8 * density + (axisLeft.isEnabled() ? 24 * density : 0);
        top = 8 * density + textSize;
        right = getWidth() - 8 * density;
        bottom = getHeight() - 4 * density;
        minX = xAxis.getAxisMinimum();
        float maxX = minX;
        maxY = 0;
        for (BubbleDataSet set : data.getDataSets()) {
            for (BubbleEntry entry : set.getEntries()) {
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            maxY = Math.max(maxY, line.getLimit());
        }
        maxY = maxY > 0 ? maxY * 1.1f : 1;
        slotWidth = (right - left) / (maxX - minX + 1);

        if (axisLeft.isDrawLimitLinesBehindData()) {
            drawLimitLines(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float labelX = left;
        for (BubbleDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawText(set.getLabel(), labelX, textSize, paint);
            labelX += paint.measureText(set.getLabel()) + 8 * density;
            for (BubbleEntry entry : set.getEntries()) {
                float x = xOf(entry.getX());
                float y = yOf(entry.getY());
                // The radius here is a fixed 6 dp plus 6 dp per unit of size, while MPAndroidChart
                // scales each bubble against the largest size in its data set.
                float radius = (6 + 6 * entry.getSize()) * density;
                paint.setColor(set.getColor());
                paint.setAlpha(160);
                canvas.drawCircle(x, y, radius, paint);
                Drawable icon = entry.getIcon();
                if (set.isDrawIconsEnabled() && icon != null) {
                    int half = (int) (radius / 2);
                    icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                    icon.draw(canvas);
                }
            }
        }
        if (!axisLeft.isDrawLimitLinesBehindData()) {
            drawLimitLines(canvas);
        }

        paint.setAlpha(255);
        paint.setStrokeWidth(density);
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            // Left axis labels step by 2 from 0 up to maxY in this stub, whereas MPAndroidChart
            // picks the label count and spacing itself.
            for (int value = 0; value <= maxY; value += 2) {
                canvas.drawText(String.valueOf(value), left - 4 * density, yOf(value) + textSize / 3, paint);
            }
        }
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (float x = minX; x <= maxX; x += xAxis.getGranularity()) {
            String label = xAxis.getValueFormatter() == null ? String.valueOf((int) x)
                    : xAxis.getValueFormatter().getFormattedValue(x, xAxis);
            canvas.drawText(label, xOf(x), bottom - 4 * density, paint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = yOf(line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * density / 2);
            paint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(left, y, right, y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(line.getTextSize() * density);
            float labelY = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    ? y - 3 * density : y + line.getTextSize() * density;
            canvas.drawText(line.getLabel(), right, labelY, paint);
        }
        paint.setTextSize(9 * density);
    }

    private float xOf(float x) {
        return left + (x - minX + 0.5f) * slotWidth;
    }

    private float yOf(float value) {
        return bottom - value / maxY * (bottom - top);
    }
}
