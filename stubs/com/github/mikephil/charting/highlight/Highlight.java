// Part of the small working replacement for MPAndroidChart (not served): a highlighted value, by its
// index in the data set (x) and its value (y).
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
