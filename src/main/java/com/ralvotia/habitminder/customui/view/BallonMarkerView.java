/*
 * A weight chart marker that shows the highlighted entry's value with its unit and an optional
 * second line taken from a difference list, drawn on a filled balloon with a small pointer arrow.
 * setDiffData must be called first, because refreshContent reads the difference text by the
 * entry's x position. The chart calls refreshContent to set the texts and then draw to paint the
 * marker. draw asks getOffsetForDrawingAtPoint where to put the balloon: below or above the point,
 * and right-aligned, centred or left-aligned to it. It then builds the outline with the same case
 * split, so the arrow tip lines up with the point.
 */
package com.ralvotia.habitminder.customui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralvotia.habitminder.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

/**
 * Custom implementation of the MarkerView.
 *
 */
@SuppressLint("ViewConstructor")
public class BallonMarkerView extends MarkerView {
    /**
     * Gap in pixels between the point and the near edge of the balloon; the corner arrows also use
     * it as their base width.
     */
    public static final int ARROW_SIZE = 40;

    /**
     * Taken off the length of a bottom arrow, so its tip ends 30px below the box rather than 40px.
     */
    private static final float CIRCLE_OFFSET = 10f;
    /**
     * Extra gap added only when the balloon sits above the point.
     */
    private static final float STOKE_WIDTH = 5f;
    private int index;
    private int oldIndex = -1;
    /**
     * Fill colour of the balloon outline; the constructor argument replaces the white default.
     */
    private int paintColor = Color.WHITE;
    Context mContext;
    private AppCompatTextView tvContent;
    private AppCompatTextView tvContentDesc;
    /**
     * "kg" selects decimal display and the kilogram string; any other value gives a whole number
     * with the pound string. It is also appended after the difference text.
     */
    private String unittype = "lbs";
    /**
     * One difference string per x index; the literal text "null" hides the second line.
     */
    ArrayList<String> diffList = new ArrayList<>();


    /**
     * The layout must hold AppCompatTextViews with ids tv_content and tv_content_desc. Colour and
     * typeface are set on both of them once, here.
     */
    public BallonMarkerView(Context context, int layoutResource,int paintColor,Typeface typeface,int textColor,String unit) {
        super(context, layoutResource);
        this.mContext = context;
        tvContent = (AppCompatTextView) findViewById(R.id.tv_content);
        tvContentDesc = (AppCompatTextView) findViewById(R.id.tv_content_desc);
        this.paintColor = paintColor;
        this.unittype = unit;
        tvContent.setTextColor(textColor);
        tvContent.setTypeface(typeface);
        tvContentDesc.setTextColor(textColor);
        tvContentDesc.setTypeface(typeface);
    }
    /**
     * Copies the items into the marker's own list, so adding to or removing from the caller's list
     * later has no effect here.
     */
    public void setDiffData(ArrayList<String> diffList ){
        this.diffList.clear();
        this.diffList.addAll(diffList);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        index = highlight.getDataSetIndex();
        // In kg mode the float is printed as is, e.g. 72.5 gives "72.5" plus the str_kg string.
        // Otherwise the cast truncates, so 160.8 shows "160".
        if (unittype.equals("kg"))
          tvContent.setText(e.getY()+" "+mContext.getResources().getString(R.string.str_kg));
        else
            tvContent.setText( (int)e.getY()+" "+mContext.getResources().getString(R.string.str_lbs));

        // The x value is truncated to an index, e.g. x 3.0 reads diffList.get(3), so the list
        // needs at least x+1 items.
        String text = diffList.get((int)e.getX());

        if(text.equals("null"))
           tvContentDesc.setVisibility(GONE);
        else {
            tvContentDesc.setVisibility(VISIBLE);
            tvContentDesc.setText(text + " " + unittype);
        }
       // Requests a redraw so the new texts show.
       postInvalidate();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        // The base class offset object is changed in place and returned.
        MPPointF offset = getOffset();
        Chart chart = (Chart) getChartView();
        float width = getWidth();
        float height = getHeight();

        // With too little room above the point (posY up to height+40), the balloon goes 40px below
        // it. Otherwise it goes height+45 above it. With height 100: posY 120 gives offset.y 40
        // and a top edge at 160, while posY 300 gives -145 and a bottom edge at 255.
        if(posY <=(height +ARROW_SIZE) ){
            offset.y = ARROW_SIZE;
        } else {
            offset.y = -height - ARROW_SIZE - STOKE_WIDTH ;
        }

        // Near the right chart edge the balloon's right edge meets the point; past half a balloon
        // width it is centred; otherwise its left edge meets the point. With width 200 and a chart
        // 1000 wide: posX 900 gives -200, 500 gives -100 and 80 gives 0.
        if(posX>(chart.getWidth() - width)) {
            offset.x = -width;
        }else {
            offset.x = 0;
            if(posX>width/2) {
                offset.x = -width / 2;
            }
        }

        return offset;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(paintColor);
        Chart chart = (Chart) getChartView();

        float width = getWidth();
        float height = getHeight();
        // Uses the same placement as the content drawn below, so the outline and the texts line
        // up.
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        // Saved so the translate below can be undone before the chart draws anything else.
        int saveId = canvas.save();

        Path circleBox = new Path();

        // Not enough room above the point: draw the balloon below it with the arrow on top.
        // Otherwise draw it above the point with the arrow at the bottom
        if (posY<=(height +ARROW_SIZE)) {
            circleBox = new Path();

            // The outline is built in balloon-local coordinates with the top-left corner at (0,0),
            // then shifted into place.
            circleBox.moveTo(0 + 0, 0 + 0);

            // Each arrow case matches an offset.x case, putting the tip at local x width, width/2
            // or 0, which lands exactly on posX.
            if(posX>(chart.getWidth() - width)){
                circleBox.lineTo(width - ARROW_SIZE, 0 + 0);
                // The tip is 30px above the box top, which sits 40px below the point, so the tip
                // stops 10px short of it.
                circleBox.lineTo(width, 0 - 30);
                circleBox.lineTo(width, 0 + 0);
            } else {
                if (posX>width/2) {

                    circleBox.lineTo((width / 2) - 20, 0 + 0);
                    circleBox.lineTo(width / 2, 0 - 30);
                    circleBox.lineTo((width / 2) + 20, 0 + 0);

                } else {
                    circleBox.lineTo(0,0-30);
                    circleBox.lineTo(0+ARROW_SIZE, 0);
                }

            }

            // Closes the rectangle back to the start corner.
            circleBox.lineTo(0 + width, 0 + 0);
            circleBox.lineTo(0 + width, 0 + height);
            circleBox.lineTo(0 + 0, 0 + height);
            circleBox.lineTo(0 + 0, 0 + 0);
            circleBox.offset(offset.x + posX, offset.y + posY);
        } else {
            circleBox = new Path();
            circleBox.moveTo(0 + 0, 0 + 0);
            circleBox.lineTo(0 + width, 0 + 0);
            circleBox.lineTo(0 + width, 0 + height);


            // The tip is at local y height+30 and offset.y is -height-45, so the tip ends 15px
            // above the point.
            if (posX>(chart.getWidth() - width)) {
                circleBox.lineTo(width, (0 + height + ARROW_SIZE)-CIRCLE_OFFSET);

                circleBox.lineTo(0 + width - ARROW_SIZE, 0 + height);

                circleBox.lineTo(0 + 0, 0 + height);
            } else {

                if (posX>width/2) {

                    circleBox.lineTo((width / 2) + 20, (0 + height));
                    circleBox.lineTo(width / 2, (0 + height + ARROW_SIZE)-CIRCLE_OFFSET);
                    circleBox.lineTo((width / 2) - 20, (0 + height));

                    circleBox.lineTo(0 + 0, 0 + height);

                } else {
                    circleBox.lineTo(0+ARROW_SIZE, 0 + height);
                    circleBox.lineTo(0 + 0, (0 + height + ARROW_SIZE)-CIRCLE_OFFSET);
                    circleBox.lineTo(0 + 0, 0 + height);
                }

            }

            circleBox.lineTo(0 + 0, 0 + 0);
            circleBox.offset(offset.x + posX, offset.y + posY);

        }

        // The fill is painted first so the layout draws on top of it.
        canvas.drawPath(circleBox, backgroundPaint);

        // Moves the origin to the balloon's top-left, because the layout draws itself from (0,0).
        canvas.translate(posX + offset.x, posY + offset.y);

        // This is View.draw(Canvas) for the inflated layout, not a recursive call to this
        // overload.
        draw(canvas);

        canvas.restoreToCount(saveId);
    }


}
