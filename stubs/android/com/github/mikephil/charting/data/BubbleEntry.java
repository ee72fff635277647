package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for MPAndroidChart's bubble entry: a point, its bubble size and an icon.
 */
public class BubbleEntry {
    private final float x;
    private final float y;
    private final float size;
    private final Drawable icon;

    public BubbleEntry(float x, float y, float size, Drawable icon) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }
}
