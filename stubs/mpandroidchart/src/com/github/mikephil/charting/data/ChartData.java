/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x-value labels of a chart with its one data set.
 */
public abstract class ChartData<T extends DataSet<?>> {

    private List<String> xVals;
    private T dataSet;

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public T getDataSet() {
        return dataSet;
    }
}
