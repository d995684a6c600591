/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x-value labels of a bar chart with its data set.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
