/*
 * A chart marker whose layout is centred horizontally above the highlighted point. Its two text
 * views get the text colour and typeface once, in the constructor. refreshContent leaves the
 * content to the base class.
 */
package com.ralvotia.habitminder.customui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.util.HMApplication;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private AppCompatTextView tvContent,tvContentDesc;
    Context mContext;
    Paint paint = new Paint();


    /**
     * The layout must contain AppCompatTextViews with ids tv_content and tv_content_desc.
     */
    public MyMarkerView(Context context, int layoutResource,int paintColor,Typeface typeface,int textColor) {
        super(context, layoutResource);
        this.mContext = context;
        tvContent = (AppCompatTextView) findViewById(R.id.tv_content);
        tvContentDesc = (AppCompatTextView) findViewById(R.id.tv_content_desc);
        tvContent.setTextColor(textColor);
        tvContent.setTypeface(typeface);
        tvContentDesc.setTextColor(textColor);
        tvContentDesc.setTypeface(typeface);
        paint.setColor(paintColor);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        HMApplication hmApplication = (HMApplication) mContext.getApplicationContext();
        DecimalFormat format = new DecimalFormat("0.##");
        
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

        }
        // The base class measures and lays out the marker here, so getWidth and getHeight in
        // getOffset reflect its content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // A new point on each call, with integer halving: a 200x80 marker gives (-100,-80), which
        // puts its bottom-centre on the point.
        return new MPPointF(-(getWidth()/2), -getHeight());
    }
}
