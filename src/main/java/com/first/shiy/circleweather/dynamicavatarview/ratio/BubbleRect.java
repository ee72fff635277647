package com.first.shiy.circleweather.dynamicavatarview.ratio;

/**
 * The bounds of a bubble, and the angle of its slot on the ring, clockwise from twelve o'clock.
 */
public class BubbleRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public double angle;

    public BubbleRect(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, 0);
    }

    public BubbleRect(int left, int top, int right, int bottom, double angle) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.angle = angle;
    }
}
