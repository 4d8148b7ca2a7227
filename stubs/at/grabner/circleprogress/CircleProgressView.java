/*
 * Stand-in for at.grabner:circleprogress (CircleProgressView), which no registry serves: a plain
 * view with only the members the app calls. It keeps the values it is given and draws the bar as
 * an arc of value / maxValue.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float value = 0f;
    private float maxValue = 100f;
    private float innerContourSize = 1f;
    private float outerContourSize = 1f;
    private boolean seekModeEnabled = false;
    private int[] barColors = new int[]{0xff009688};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    /**
     * attrs only reaches View in this stub; the library's view also reads its cpv_ attributes,
     * such as value, maxValue and colours, from them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(20f);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getInnerContourSize() {
        return innerContourSize;
    }

    public void setInnerContourSize(float innerContourSize) {
        this.innerContourSize = innerContourSize;
    }

    public float getOuterContourSize() {
        return outerContourSize;
    }

    public void setOuterContourSize(float outerContourSize) {
        this.outerContourSize = outerContourSize;
    }

    public boolean isSeekModeEnabled() {
        return seekModeEnabled;
    }

    /**
     * Only stored here; in the library, seek mode lets the user drag the bar to set the value.
     */
    public void setSeekModeEnabled(boolean seekModeEnabled) {
        this.seekModeEnabled = seekModeEnabled;
    }

    public void setBarColor(int... barColors) {
        this.barColors = barColors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = barPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        barPaint.setColor(barColors.length > 0 ? barColors[0] : 0xff009688);
        float sweep = maxValue > 0 ? 360f * Math.min(value, maxValue) / maxValue : 0f;
        canvas.drawArc(arcBounds, -90f, sweep, false, barPaint);
    }
}
