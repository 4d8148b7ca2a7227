/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), which no registry serves:
 * only the members the app calls, keeping what they are given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** A plain view that keeps its data and settings; with data it draws nothing, without it the no-data text. */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private String noDataText = "No chart data available.";
    /**
     * Starts at 0, which is fully transparent, so the no-data text stays invisible until a color
     * is set; the library starts it at an orange color.
     */
    private int noDataTextColor;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean dragEnabled = true;
    private int maxVisibleValueCount = 100;
    private float visibleXRangeMinimum;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return data; }
    public void setData(T data) { this.data = data; invalidate(); }
    public void clear() { data = null; invalidate(); }
    public void clearValues() { if (data != null) data.clearValues(); invalidate(); }

    public String getNoDataText() { return noDataText; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() { return selectionListener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public int getMaxVisibleValueCount() { return maxVisibleValueCount; }
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }
    public void setVisibleXRangeMinimum(float minXRange) { visibleXRangeMinimum = minXRange; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only the no-data text, at a fixed 36 px rather than the library's 12 dp; markers,
        // axes, legend and limit lines are stored but never drawn, and the selection listener is
        // never called.
        if (data == null && noDataText != null) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setColor(noDataTextColor);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            paint.setTextSize(36f);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
