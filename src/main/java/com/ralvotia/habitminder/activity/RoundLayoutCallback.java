package com.ralvotia.habitminder.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;

/**
 * Home list layout on round screens: rows shrink as they move away from the vertical centre.
 */
public class RoundLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

    private static final float MAX_PROGRESS = 0.65f;

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {
        float centerOffset = ((float) child.getHeight() / 2.0f) / (float) parent.getHeight();
        float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;
        float progressToCenter = Math.min(Math.abs(0.5f - yRelativeToCenterOffset), MAX_PROGRESS);
        child.setScaleX(1 - progressToCenter);
        child.setScaleY(1 - progressToCenter);
    }
}
