// Small replacement for MPAndroidChart's radar data: the spoke labels and the data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {
    private final List<String> xVals;
    private final List<RadarDataSet> dataSets;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<RadarDataSet> getDataSets() {
        return dataSets;
    }
}
