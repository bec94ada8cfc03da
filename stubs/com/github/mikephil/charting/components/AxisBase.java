// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    /**
     * Both limits stay 0 until set, whereas MPAndroidChart derives unset limits from the chart
     * data.
     */
    protected float mAxisMinimum;

    protected float mAxisMaximum;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        // not drawn by this stand-in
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
        // not drawn by this stand-in
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        // not drawn by this stand-in
    }
}
