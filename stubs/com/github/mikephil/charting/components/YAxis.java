// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public void setDrawZeroLine(boolean enabled) {
        // not drawn by this stand-in
    }
}
