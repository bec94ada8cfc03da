// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (the chart library is served by no registry here).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {

    private float x;

    private float y;

    private Drawable mIcon;

    private Object mData;

    public Entry(float x, float y, Drawable icon, Object data) {
        this.x = x;
        this.y = y;
        this.mIcon = icon;
        this.mData = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
