/*
 * A view that fills a red right triangle in its top-right corner, with legs half the view width
 * long.
 */
package com.ralvotia.habitminder.customui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TraingleMaker extends View {
    public TraingleMaker(Context context) {
        super(context);
    }

    public TraingleMaker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TraingleMaker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer halving: a width of 100 gives the points (50,0), (100,0) and (100,50). An odd
        // width of 101 gives 50, so the right edge falls at 100.
        int center = getWidth() / 2;
        Path path = new Path();
        path.moveTo(center, 0);
        path.lineTo(center * 2, 0);
        path.lineTo(center * 2, center);
        path.lineTo(center, 0);
        // close() joins the last point back to the start.
        path.close();

        // A new Paint is made on each draw; the colour is fixed and not set from attributes.
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawPath(path, paint);
    }
}
