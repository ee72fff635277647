package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bubble data set: its entries, label, colour and whether the
 * entries' icons are drawn.
 */
public class BubbleDataSet {
    private final List<BubbleEntry> entries;
    private final String label;
    private int color = Color.CYAN;
    private boolean drawIcons;

    public BubbleDataSet(List<BubbleEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BubbleEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setHighlightCircleWidth(float width) {
    }

    /**
     * Values are never drawn in this stub; MPAndroidChart draws each entry's value unless this
     * turns it off.
     */
    public void setDrawValues(boolean enabled) {
    }
}
