/*
 * A text view that, once constructed, sets its typeface from the app asset fonts/hm.ttf.
 */
package com.ralvotia.habitminder.customui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HMTextView extends AppCompatTextView {
    public Map<Integer,View> viewCache;

    public HMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewCache = new LinkedHashMap<>();
        applyFont();
    }

    public final void applyFont() {
        // Each call loads the font from assets again, and style 0 asks for the normal style.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/hm.ttf"), 0);
    }


    @Override
    public void setTypeface(Typeface tf) {
        // Only delegates, so setting a typeface this way replaces the asset font.
        super.setTypeface(tf);
    }
}
