package com.ralvotia.habitminder.customui.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.helper.utils.DateConvertHelper;

/**
 * One day cell of CalenderPagerView: the day number, dimmed outside the shown month (outside 1),
 * over a mark for its state: 0 none, 1 a single started day (in the started colour), 5 a single
 * completed day, 2 a range start, 3 inside a range, 4 a range end.
 */
public class DayView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private final int dayStyle;
    private final int textColor;

    public DayView(Context context, String date, int outside, int dayStyle) {
        super(context);
        this.dayStyle = dayStyle;
        setGravity(Gravity.CENTER);
        setText(DateConvertHelper.Companion.getDates(date));
        textColor = outside == 0 ? Color.DKGRAY : Color.LTGRAY;
        setTextColor(textColor);
    }

    public void setState(int state) {
        this.state = state;
        paint.setColor(ContextCompat.getColor(getContext(), state == 1 ? R.color.stats_started : R.color.stats_completed));
        setTextColor(state == 0 ? textColor : Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f * 0.8f;
        float cx = w / 2f;
        float cy = h / 2f;
        if (state == 1 || state == 5) {
            canvas.drawCircle(cx, cy, r, paint);
        } else if (state == 2) {
            canvas.drawCircle(cx, cy, r, paint);
            canvas.drawRect(cx, cy - r, w, cy + r, paint);
        } else if (state == 3) {
            canvas.drawRect(0, cy - r, w, cy + r, paint);
        } else if (state == 4) {
            canvas.drawCircle(cx, cy, r, paint);
            canvas.drawRect(0, cy - r, cx, cy + r, paint);
        }
        super.onDraw(canvas);
    }
}
