// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the chart library is served by no registry here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
