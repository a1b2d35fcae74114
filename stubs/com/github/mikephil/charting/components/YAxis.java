// Small replacement for MPAndroidChart's y axis: the range that a radar chart's spokes span.
package com.github.mikephil.charting.components;

public class YAxis {
    /**
     * Unset, these stay 0 and 100, unlike MPAndroidChart, which derives them from the data.
     */
    private float axisMinValue = 0f;
    private float axisMaxValue = 100f;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
