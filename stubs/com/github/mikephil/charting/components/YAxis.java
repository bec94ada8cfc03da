// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    protected boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
