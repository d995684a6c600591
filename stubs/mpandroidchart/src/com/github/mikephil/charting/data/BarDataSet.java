/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The bars of a bar chart.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
