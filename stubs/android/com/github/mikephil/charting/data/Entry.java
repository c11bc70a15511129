// Stand-in for MPAndroidChart's data entry (see charts/PieChart): a value; its slice takes its label from the data's labels in order.
package com.github.mikephil.charting.data;

public class Entry {
    private final float value;
    public Entry(float value, int xIndex) {
        this.value = value;
    }

    public float getVal() {
        return value;
    }
}
