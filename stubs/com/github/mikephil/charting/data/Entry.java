/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), which no registry serves:
 * only the members the app calls, keeping what they are given.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private float x;
    private float y;
    private Drawable icon;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Drawable icon) {
        this(x, y);
        this.icon = icon;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Drawable getIcon() { return icon; }
}
