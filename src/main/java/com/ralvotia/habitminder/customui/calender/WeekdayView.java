package com.ralvotia.habitminder.customui.calender;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A weekday header of CalenderPagerView.
 */
public class WeekdayView extends AppCompatTextView {

    public WeekdayView(Context context, String label) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText(label);
    }
}
