// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (the chart library is served by no registry here).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {

    private float x;

    private float y;

    /** The icon and the data are not drawn by this stand-in, so they are not kept. */
    public Entry(float x, float y, Drawable icon, Object data) {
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
