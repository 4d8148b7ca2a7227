/*
 * A two-entry wheel for choosing AM or PM. The constructor fills a WheelView adapter with one
 * empty entry per index. Selections reported by the base view through onItemSelected go to an
 * optional listener. isAm, isPm and getCurrentItem read back the position the wheel currently
 * rests on.
 */
package com.ralvotia.habitminder.customui.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvotia.habitminder.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WheelItemPicker extends WheelView {

    public static final int INDEX_AM = 0;
    public static final int INDEX_PM = 1;

    private int lastScrollPosition;

    private OnAmPmSelectedListener onAmPmSelectedListener;

    private WheelView.Adapter adapter;

    public WheelItemPicker(Context context) {
        this(context, null);
    }

    public WheelItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        ArrayList<String> items = new ArrayList<>();

        initAdapter(createDatas(context));
    }

    /**
     * The adapter is kept in a field as well as handed to the base view, because getCurrentItem
     * looks entries up through it.
     */
    private void initAdapter(ArrayList<WheelView.Adapter.WheelData> items) {
        adapter = new WheelView.Adapter(items);
        setAdapter(adapter);
    }

    public void setOnAmPmSelectedListener(OnAmPmSelectedListener onAmPmSelectedListener) {
        this.onAmPmSelectedListener = onAmPmSelectedListener;
    }

    /**
     * Position 0 goes to onAmSelected and every other position goes to onPmSelected. With no
     * listener set, the selection is ignored.
     */
    @Override
    protected void onItemSelected(int position, Object item) {
        if (onAmPmSelectedListener != null) {
            if (position == 0) {
                onAmPmSelectedListener.onAmSelected(WheelItemPicker.this);
            } else {
                onAmPmSelectedListener.onPmSelected(WheelItemPicker.this);
            }
        }
    }

    @Override
    protected void onItemCurrentScroll(int position, Object item) {
        if (lastScrollPosition != position) {
            lastScrollPosition = position;
        }
    }

    /**
     * A Date is labelled by its Calendar.AM_PM field in the default time zone, so 13:00 local time
     * gives the PM string. Any other value, null included, goes through String.valueOf, which
     * turns null into "null".
     */
    @Override
    protected String getFormattedValue(Object value) {
        if (value instanceof java.util.Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((java.util.Date) value);
            return getResources().getString(calendar.get(Calendar.AM_PM) == Calendar.PM ? R.string.picker_pm : R.string.picker_am);
        } else {
            return String.valueOf(value);
        }
    }

    public interface OnAmPmSelectedListener {
        void onAmSelected(WheelItemPicker wheelItemPicker);

        void onPmSelected(WheelItemPicker wheelItemPicker);
    }

    public boolean isAm() {
        return (getCurrentItemPosition() == INDEX_AM);
    }

    /**
     * True only at INDEX_PM, the last entry.
     */
    public boolean isPm() {
        return (getCurrentItemPosition() == INDEX_PM);
    }

    /**
     * The wheel starts on INDEX_AM.
     */
    @Override
    public int getDefaultItemPosition() {
        return 0;
    }


    /**
     * Returns the name of the entry at the current position. The entries built in createDatas get
     * no name set here.
     */
    public String getCurrentItem() {
        return adapter.getItem(getCurrentItemPosition()).getName();
    }

    private ArrayList<WheelView.Adapter.WheelData> createDatas(Context context) {

        ArrayList<WheelView.Adapter.WheelData> wheelData = new ArrayList<>();

        // One entry for each of INDEX_AM and INDEX_PM
        for (int i = INDEX_AM; i <= INDEX_PM; i++) {

            WheelView.Adapter.WheelData data = new WheelView.Adapter.WheelData();
            wheelData.add(data);
        }

        return wheelData;

    }

}
