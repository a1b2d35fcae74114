// Small replacement for MPAndroidChart's radar data set: entries, a label and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class RadarDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawFilled = false;
    private boolean drawValues = true;

    /**
     * Keeps the entry list as given and, unlike MPAndroidChart's data set, works out no minimum or
     * maximum of the values.
     */
    public RadarDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public boolean isDrawValues() {
        return drawValues;
    }
}
