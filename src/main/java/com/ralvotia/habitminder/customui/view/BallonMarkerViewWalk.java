/*
 * A step-count chart marker that shows the highlighted value as a whole number with a unit on a
 * filled balloon with a pointer arrow. It stays hidden when that value truncates to zero.
 * refreshContent sets the text and the isDisplay flag. draw reads the flag and, when it is set,
 * places the balloon through getOffsetForDrawingAtPoint, fills an outline whose arrow matches that
 * placement, and draws the layout over it.
 */
package com.ralvotia.habitminder.customui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralvotia.habitminder.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Custom implementation of the MarkerView.
 *
 */
@SuppressLint("ViewConstructor")
public class BallonMarkerViewWalk extends MarkerView {
    /**
     * Gap in pixels between the point and the balloon; the corner arrows also use it as their base
     * width.
     */
    public static final int ARROW_SIZE = 40;

    /**
     * Shortens a bottom arrow so its tip ends 30px below the box.
     */
    private static final float CIRCLE_OFFSET = 10f;
    private static final float STOKE_WIDTH = 5f;
    /**
     * Stays set from the last refreshContent call; while it is false, draw paints nothing at all.
     */
    private int index;
    private int oldIndex = -1;
    private int paintColor = Color.WHITE;
    Context mContext;
    private AppCompatTextView tvContent;
    /**
     * Text put after the number; the constructor argument replaces "step".
     */
    String unit = "step";

    boolean isDisplay = true;


    /**
     * The layout must contain an AppCompatTextView with id tv_content.
     */
    public BallonMarkerViewWalk(Context context, int layoutResource, int paintColor, Typeface typeface, int textColor, String unit) {
        super(context, layoutResource);
        this.mContext = context;
        tvContent = (AppCompatTextView) findViewById(R.id.tv_content);
        this.paintColor = paintColor;
        tvContent.setTextColor(textColor);
        tvContent.setTypeface(typeface);
        this.unit = unit;
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        // Truncates toward zero, e.g. 0.7 becomes 0 and hides the marker, while 1234.9 shows as
        // "1234" plus the unit.
        int walkval=  (int)e.getY();
        Log.d("Walk Ballon",""+walkval);
        // Only an exact zero after truncation hides the balloon; negative values still show.
        if(walkval == 0)
                isDisplay = false;
        else
            isDisplay =true;

        index = highlight.getDataSetIndex();
           tvContent.setText(walkval+" "+unit);

       // invalidate must run on the UI thread, unlike postInvalidate.
       invalidate();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        Chart chart = (Chart) getChartView();
        float width = getWidth();
        float height = getHeight();

        // Goes 40px below the point when posY is at most height+40; otherwise the bottom edge sits
        // 45px above it. With height 80, posY 100 gives offset.y 40 and posY 200 gives -125.
        if(posY <=(height +ARROW_SIZE) ){
            offset.y = ARROW_SIZE;
        } else {
            offset.y = -height - ARROW_SIZE - STOKE_WIDTH ;
        }

        // Right-aligned near the right chart edge, centred once posX passes half a balloon width,
        // left-aligned before that. With width 150 and a chart 600 wide: posX 500 gives -150, 200
        // gives -75 and 50 gives 0.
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


        // When hidden, the canvas is not saved or changed, so there is nothing to restore.
        if (isDisplay) {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(paintColor);
            Chart chart = (Chart) getChartView();

            float width = getWidth();
            float height = getHeight();
            // Uses the same placement that positions the content below.
            MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

            int saveId = canvas.save();

            Path circleBox = new Path();

            // Not enough room above the point: draw the balloon below it with the arrow on top.
            // Otherwise draw it above the point with the arrow at the bottom
            if (posY <= (height + ARROW_SIZE)) {
                circleBox = new Path();

                // Local coordinates with the top-left at (0,0); offset() later shifts the whole
                // outline.
                circleBox.moveTo(0 + 0, 0 + 0);

                // The arrow tip is at local x width, width/2 or 0, following the three offset.x
                // cases, so it always meets posX. Each tip rises 30px above the top edge, stopping
                // 10px short of the point.
                if (posX > (chart.getWidth() - width)) {
                    circleBox.lineTo(width - ARROW_SIZE, 0 + 0);
                    circleBox.lineTo(width, 0 - 30);
                    circleBox.lineTo(width, 0 + 0);
                } else {
                    if (posX > width / 2) {

                        circleBox.lineTo((width / 2) - 20, 0 + 0);
                        circleBox.lineTo(width / 2, 0 - 30);
                        circleBox.lineTo((width / 2) + 20, 0 + 0);

                    } else {
                        circleBox.lineTo(0, 0 - 30);
                        circleBox.lineTo(0 + ARROW_SIZE, 0);
                    }

                }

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


                // The bottom tip is at local y height+30; after the -height-45 offset it ends 15px
                // above the point.
                if (posX > (chart.getWidth() - width)) {
                    circleBox.lineTo(width, (0 + height + ARROW_SIZE) - CIRCLE_OFFSET);

                    circleBox.lineTo(0 + width - ARROW_SIZE, 0 + height);

                    circleBox.lineTo(0 + 0, 0 + height);
                } else {

                    if (posX > width / 2) {

                        circleBox.lineTo((width / 2) + 20, (0 + height));
                        circleBox.lineTo(width / 2, (0 + height + ARROW_SIZE) - CIRCLE_OFFSET);
                        circleBox.lineTo((width / 2) - 20, (0 + height));

                        circleBox.lineTo(0 + 0, 0 + height);

                    } else {
                        circleBox.lineTo(0 + ARROW_SIZE, 0 + height);
                        circleBox.lineTo(0 + 0, (0 + height + ARROW_SIZE) - CIRCLE_OFFSET);
                        circleBox.lineTo(0 + 0, 0 + height);
                    }

                }

                circleBox.lineTo(0 + 0, 0 + 0);
                circleBox.offset(offset.x + posX, offset.y + posY);

            }

            // The fill goes down before the layout so the text appears on top.
            canvas.drawPath(circleBox, backgroundPaint);

            // Aligns the layout's origin with the balloon's top-left corner.
            canvas.translate(posX + offset.x, posY + offset.y);

            // Draws the inflated layout with View.draw(Canvas), not this overload.
            draw(canvas);

            canvas.restoreToCount(saveId);
        }
    }


}
