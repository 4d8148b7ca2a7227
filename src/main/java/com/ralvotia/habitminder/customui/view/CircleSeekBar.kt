/*
 * Draws a full ring in a background colour, then a progress arc in a second colour over it, both
 * starting at twelve o'clock and running clockwise. Styled attributes set the colours, stroke
 * widths, maximum and starting sweep once, at construction. onMeasure fits a square bound into the
 * smaller side of the view, and onDraw paints the ring before the arc. invoke changes the progress
 * and setProgressColor changes the colour; each stores the value and requests a redraw. Touches
 * are not handled.
 */
package com.ralvotia.habitminder.customui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.listener.ProgressListener

import kotlin.math.min

class CircleSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ProgressListener {
    var progressBackgroundColor = 0
    var progressColor = 0
    var maxProgress = 0
    var mArcWidth = 0
    var mProgressWidth = 0
    private val typedArray: TypedArray = context.obtainStyledAttributes(
        attrs, R.styleable.CircleSeekBar, defStyleAttr, defStyleAttr
    )
    /**
     * Value that a full 360-degree arc stands for; the arc angle is mProgressSweep * 360 /
     * mProgrssGoal.
     */
    var mProgrssGoal = 0
    var mProgressSweep = 0
    private val mArcRect = RectF()
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 moves the start to the top.
     */
    private val ANGLE_OFFSET = -90
    var padding = 0

    private var mProgressPaint: Paint? = null
    private var mArcRadius = 0
    var mArcPaint: Paint

    init {
        // Get the custom attributes from the View's xml tag value
        progressBackgroundColor = typedArray.getColor(1, context.resources.getColor(R.color.backgroundColor))
        progressColor = typedArray.getColor(4, context.resources.getColor(R.color.progressColor))

        maxProgress = typedArray.getInteger(2, 100)
        mArcWidth = typedArray.getInteger(0, 40)
        mProgressWidth = typedArray.getInteger(5, 40)
        mProgressSweep = typedArray.getInteger(3, 0)
        padding = typedArray.getInteger(0, 12)
        // Comes after every read, because a recycled TypedArray can no longer be used.
        typedArray.recycle()

        mArcPaint = Paint()
        mArcPaint.color = progressBackgroundColor
        mArcPaint.isAntiAlias = true
        mArcPaint.style = Paint.Style.STROKE
        mArcPaint.strokeWidth = mArcWidth.toFloat()

        mProgressPaint = Paint()
        mProgressPaint?.color = progressColor
        mProgressPaint?.isAntiAlias = true
        mProgressPaint?.style = Paint.Style.STROKE
        mProgressPaint?.strokeWidth = mProgressWidth.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Get the view width and height
        val viewHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val viewWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        //get the smallest size out of these two
        val minimumWidth = min(viewWidth, viewHeight)
        //set the measurement
        setMeasuredDimension(viewWidth, viewHeight)
        // Example: a 300x200 view with padding 12 gives radius (200-12)/2 = 94 and bounds left 56,
        // top 6, right 244, bottom 194, centred in the view.
        mArcRadius = (minimumWidth - padding) / 2
        // calculate the arc boundary
        val top = viewHeight / 2 - mArcRadius
        val left = viewWidth / 2 - mArcRadius
        val boundaryWidth = minimumWidth - padding
        mArcRect[left.toFloat(), top.toFloat(), (left + boundaryWidth).toFloat()] =
            (top + boundaryWidth).toFloat()
        // View.onMeasure sets the measured size again from the same default rule, so the result
        // matches the call above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw the arcs for both background and seek bar
        drawArcBackground(canvas)
        drawArcProgress(canvas)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
    }

    /**
     * The animation flag is ignored, so the arc jumps straight to the new value on the next draw.
     */
    override fun invoke(progress: Int, isAnimationEnable: Boolean) {
        mProgressSweep = progress
        invalidate()
    }

    fun setProgressColor(colors: Int?) {
        // A null colour throws here and leaves the paint unchanged.
        if (colors == null) {
            throw NullPointerException()
        }
        progressColor = colors
        mProgressPaint!!.color = progressColor
        invalidate()
    }

    private fun drawArcBackground(canvas: Canvas) {

        canvas.drawArc(mArcRect, ANGLE_OFFSET.toFloat(), 360f, false, mArcPaint)
    }

    private fun drawArcProgress(canvas: Canvas) {
        // With goal 10 and progress 5 the sweep is 5 * 36 = 180 degrees, half the ring.
        canvas.drawArc(
            mArcRect, ANGLE_OFFSET.toFloat(), mProgressSweep * (360f / mProgrssGoal), false, mProgressPaint!!
        )
    }

    private fun changeProgress(x: Float) {
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false declines every touch, so gestures pass to the parent and the arc changes
        // only through code.
        return false
    }


}
