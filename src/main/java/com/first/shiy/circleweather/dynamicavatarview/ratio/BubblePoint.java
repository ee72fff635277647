/*
 * A mutable pair of integer x and y coordinates.
 */
package com.first.shiy.circleweather.dynamicavatarview.ratio;

public class BubblePoint {
    public int x;
    public int y;

    public BubblePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
