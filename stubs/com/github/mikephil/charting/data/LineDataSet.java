// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (the chart library is served by no registry here).
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private List<Entry> mValues;

    private int mColor;

    private int mCircleColor;

    private float mLineWidth;

    private float mCircleRadius;

    /** The set keeps the given list itself, as the library does; the label is not drawn by this stand-in. */
    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals;
    }

    /**
     * A null entry is added here, whereas MPAndroidChart's DataSet refuses it and returns false.
     */
    public boolean addEntry(Entry e) {
        return mValues.add(e);
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setDrawIcons(boolean enabled) {
        // not drawn by this stand-in
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor(int index) {
        return mCircleColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * Dots stay solid here, whereas MPAndroidChart draws a hole in them unless this is set false.
     */
    public void setDrawCircleHole(boolean enabled) {
        // not drawn by this stand-in
    }

    public void setValueTextSize(float size) {
        // not drawn by this stand-in
    }

    public void setDrawFilled(boolean filled) {
        // not drawn by this stand-in
    }

    public void setFormLineWidth(float formLineWidth) {
        // not drawn by this stand-in
    }

    public void setFormLineDashEffect(DashPathEffect dashPathEffect) {
        // not drawn by this stand-in
    }

    public void setFormSize(float formSize) {
        // not drawn by this stand-in
    }
}
