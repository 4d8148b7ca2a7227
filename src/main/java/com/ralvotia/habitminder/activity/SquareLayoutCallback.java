package com.ralvotia.habitminder.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;

/**
 * Home list layout on square screens: rows keep their full size.
 */
public class SquareLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {
        child.setScaleX(1f);
        child.setScaleY(1f);
    }
}
