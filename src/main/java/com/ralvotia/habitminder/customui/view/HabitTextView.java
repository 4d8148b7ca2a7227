package com.ralvotia.habitminder.customui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.helper.utils.Utility;

public final class HabitTextView extends AppCompatTextView {
    private final TypedArray styledAttributes;
    private int customFont;
    public Map<Integer,View> viewCache;

    public HabitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public HabitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewCache = new LinkedHashMap<>();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HabitTextView, defStyleAttr, defStyleAttr);
        this.styledAttributes = array;
        // Font index comes from attribute 0, default 2, and is passed to AppUtils to pick the
        // typeface.
        this.customFont = this.styledAttributes.getColor(0, 2);
        TypedArray attributes = this.styledAttributes;
        if (attributes != null) {
            attributes.recycle();
        }

        this.setWillNotDraw(false);
        this.applyCustomFont();
        this.setIncludeFontPadding(false);
    }

    public final void applyCustomFont() {
        Utility.Companion companion = Utility.Companion;
        Context context = this.getContext();
        Typeface typeface = companion.typeface(context, this.customFont);
        this.setTypeface(typeface);
    }

    public final int getCustomFont() {
        return this.customFont;
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    /**
     * Only stores the value. Call applyCustomFont afterwards for it to take effect.
     */
    public final void setCustomFont(int value) {
        this.customFont = value;
    }
}
