// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
        // not drawn by this stand-in
    }

    public void setTextColor(int color) {
        // not drawn by this stand-in
    }

    public void setTextSize(float size) {
        // not drawn by this stand-in
    }
}
