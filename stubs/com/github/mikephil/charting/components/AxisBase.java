// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected float mAxisMinimum = 0f;

    protected float mAxisMaximum = 0f;

    protected int mLabelCount = 6;

    protected boolean mDrawLimitLineBehindData = false;

    /** Grid line dash: line length, space length, phase; null draws the grid solid. */
    protected float[] mGridDash = null;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[] { lineLength, spaceLength, phase };
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLineBehindData = enabled;
    }
}
