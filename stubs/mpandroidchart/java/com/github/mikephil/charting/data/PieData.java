/* Stand-in for MPAndroidChart 2.x (a chart renderer that is not rebuilt here): keeps what it is given, only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private PercentFormatter formatter;
    private float textSize;
    private int textColor;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setValueTextColor(int textColor) {
        this.textColor = textColor;
    }
}
