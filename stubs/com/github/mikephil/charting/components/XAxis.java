// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
        // not drawn by this stand-in
    }
}
