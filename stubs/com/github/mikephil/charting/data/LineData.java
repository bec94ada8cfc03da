// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (the chart library is served by no registry here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    /**
     * A null list throws here, whereas MPAndroidChart returns 0.
     */
    public int getDataSetCount() {
        return mDataSets.size();
    }
}
