/*
 * A wheel picker that keeps one WheelAdapter for its whole life. setdata swaps the adapter's
 * items, refreshes the wheel and resets the selection to defaultPosition, and getCurrentItem reads
 * the adapter at the wheel's current position.
 */
package com.ralvotia.habitminder.customui.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public class Picker extends WheelView {

    WheelView.WheelAdapter adapter;

    private int defaultPosition;

    public Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new WheelView.WheelAdapter();
        setAdapter(adapter);
    }


    private void selectDefaultPosition() {
        setSelectedItemPosition(defaultPosition);
    }

    public String getCurrentItem() {
        return adapter.getItem(super.getCurrentItemPosition());
    }

    @Override
    public int getDefaultItemPosition() {
        return defaultPosition;
    }

    public void setdata(List arr) {
        adapter.setItems(arr);
        // Refreshing comes before the reset, so the default position is selected against the new
        // items.
        refreshData();
        selectDefaultPosition();
    }


    @Override
    protected void onItemSelected(int position, Object item) {
    }

    @Override
    protected void onItemChanged(int position, Object item) {
    }

}
