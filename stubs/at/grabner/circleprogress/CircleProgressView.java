// Stand-in for CircleProgressView (at.grabner:circleprogress), which no registry here serves: a
// plain view with the members the statistics page calls, keeping the values it is given.
package at.grabner.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float innerContourSize;
    private float outerContourSize;
    private float maxValue = 100f;
    private float value;
    private boolean seekModeEnabled;
    private int[] barColors = new int[0];

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getInnerContourSize() { return innerContourSize; }

    public void setInnerContourSize(float innerContourSize) { this.innerContourSize = innerContourSize; }

    public float getOuterContourSize() { return outerContourSize; }

    public void setOuterContourSize(float outerContourSize) { this.outerContourSize = outerContourSize; }

    public float getMaxValue() { return maxValue; }

    public void setMaxValue(float maxValue) { this.maxValue = maxValue; }

    public boolean isSeekModeEnabled() { return seekModeEnabled; }

    public void setSeekModeEnabled(boolean seekModeEnabled) { this.seekModeEnabled = seekModeEnabled; }

    public float getCurrentValue() { return value; }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public int[] getBarColors() { return barColors; }

    public void setBarColor(int color) { setBarColor(new int[]{color}); }

    public void setBarColor(int[] colors) {
        this.barColors = colors;
        invalidate();
    }
}
