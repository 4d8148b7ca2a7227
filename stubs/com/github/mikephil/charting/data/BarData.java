/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), which no registry serves:
 * only the members the app calls, keeping what they are given.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(listOf(dataSets));
    }

    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { barWidth = width; }
}
