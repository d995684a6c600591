/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the entries of a chart with a label and the colours to paint them in.
 */
public abstract class DataSet<T extends Entry> {

    private List<T> yVals;
    private String label;
    private List<Integer> colors = new ArrayList<Integer>();

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    /** Sets the colours, used in turn for each entry. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Sets the colours, used in turn for each entry. */
    public void setColors(int[] colors) {
        this.colors = new ArrayList<Integer>();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public List<Integer> getColors() {
        return colors;
    }

    public List<T> getYVals() {
        return yVals;
    }
}
