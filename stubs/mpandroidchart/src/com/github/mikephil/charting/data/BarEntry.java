/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.data;

/**
 * One bar of a bar chart.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
