/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, which is the
 * default, both touch methods return false without calling the ViewPager code, so drags never
 * change pages.
 */
package com.ralvotia.habitminder.customui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomViewPager extends ViewPager {
    private boolean pagingEnabled;
    public Map<Integer,View> viewCache;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCache = new LinkedHashMap();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here also stops the pager from taking touches away from its child views.
        // Pages can still be changed in code, since only touch handling is gated.
        return this.pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onTouchEvent(event) : false;
    }

    public final void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
