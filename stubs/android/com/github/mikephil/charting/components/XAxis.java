package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's x axis. Its labels are drawn inside the chart's bottom edge, one
 * every granularity steps from the axis minimum.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    private float axisMinimum;
    private float granularity = 1;
    private IAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
