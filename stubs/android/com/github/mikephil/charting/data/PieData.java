// Stand-in for MPAndroidChart's pie data (see charts/PieChart): the slice labels, the data set
// and how the values are written on the slices.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieData {
    public final List<String> xVals;
    public final PieDataSet dataSet;
    public PercentFormatter formatter;
    public float valueTextSize = 13f;
    public Typeface valueTypeface;
    public int valueTextColor = 0xFF000000;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
