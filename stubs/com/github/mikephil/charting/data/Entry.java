// Small replacement for MPAndroidChart's entry: one value. The radar chart puts the k-th entry of a
// set on its k-th spoke, so the x index it is given is not kept.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;

    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
