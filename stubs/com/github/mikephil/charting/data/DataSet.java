/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), which no registry serves:
 * only the members the app calls, keeping what they are given.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The values of one series and how they are drawn. */
public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    private int color = 0xff8ceaff;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private float formLineWidth = Float.NaN;
    private float formSize = Float.NaN;
    private int valueTextColor = 0xff000000;
    private float valueTextSize = 17f;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
    }

    public List<T> getValues() { return values; }
    public String getLabel() { return label; }
    public int getEntryCount() { return values.size(); }
    public void clear() { values.clear(); }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
    public void setFormSize(float size) { formSize = size; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setValueTextSize(float size) { valueTextSize = size; }
}
