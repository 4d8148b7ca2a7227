/*
 * Shows text in a custom typeface. The constructor reads a font id from the view's styled
 * attributes and applies it through AppUtils.loadTypeface. setCustomFont only stores a new id, so
 * applyFont must be called afterwards for the change to show.
 */
package com.ralvotia.habitminder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvotia.habitminder.R;

import app.util.AppUtils;

public final class HabitTextView extends TextView {
    private int customFont;
    private final TypedArray styledAttributes;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    public final void applyFont() {

        AppUtils.AppUtilsCompanion appUtilsCompanion = AppUtils.companion;
        Context context = this.getContext();
        this.setTypeface(appUtilsCompanion.loadTypeface(context, this.customFont));
    }

    public final int getCustomFont() {
        return this.customFont;
    }

    public final void setCustomFont(int customFont) {
        this.customFont = customFont;
    }

    public HabitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.HabitTextView, defStyleAttr, defStyleAttr);
        this.styledAttributes = styledAttributes;
        // Attribute index 0 is read as an int and falls back to 2 when it is unset.
        customFont = this.styledAttributes.getColor(0, 2);

        if (this.styledAttributes != null) {
            // The typed array is recycled here, so the stored field must not be read after
            // construction.
            this.styledAttributes.recycle();
        }

        // Makes the view draw itself, so onDraw is called.
        this.setWillNotDraw(false);
        this.applyFont();
        this.setIncludeFontPadding(false);
    }
}
