package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's bubble data: the data sets a chart draws.
 */
public class BubbleData {
    private final List<BubbleDataSet> dataSets;

    public BubbleData(BubbleDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BubbleDataSet> getDataSets() {
        return dataSets;
    }
}
