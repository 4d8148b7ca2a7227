/*
 * Draws a horizontal progress fill whose width follows a value against a maximum, and clips its
 * child views to that fill. animateProgress either sets the value at once or animates a
 * percentage. On every path, toFillWidth turns a percentage into fillWidth, subtracting both swipe
 * offsets from the measured width. onDraw paints the fill, dispatchDraw clips children to a
 * rounded rectangle of the same width, and onSizeChanged rounds the whole view's outline.
 * progressValue and prevProgress are committed only when an animation ends or on the immediate
 * path.
 */
package com.ralvotia.habitminder.customui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.ralvotia.habitminder.R

class HabitProgressView : RelativeLayout {

    /**
     * Width taken off the fill's available width. Setting either offset recomputes the fill from
     * the last committed progress.
     */
    var swipeOffset: Int = 0
        set(value) {
            field = value
            fillWidth = toFillWidth(percentage)
            invalidate()
        }

    var swipeOffsetLeft: Int = 0
        set(value) {
            field = value
            fillWidth = toFillWidth(percentage)
            invalidate()
        }

    private var fillWidth = 0f
    private val paint = Paint()
    private var maxValue: Float = 100f
    private var cornerRadius: Float = 20f

    private var progressValue = 0f
    private var prevProgress = 0f
    private var progressAnimator: ValueAnimator? = null
    /**
     * Committed progress as 0..100 of maxValue. A maxValue of 0 gives NaN or infinity in float
     * math rather than an exception.
     */
    private val percentage
        get() = progressValue / maxValue * 100

    private val thumbPosition: Float
        get() = 100.let {
            (measuredWidth.toFloat() - swipeOffset - swipeOffsetLeft) / it * (progressValue / maxValue * it)
        }

    /**
     * Example: a measured width of 300 with offsets of 20 and 10 at 40 percent gives 270 / 100 *
     * 40 = 108 pixels.
     */
    private fun toFillWidth(percentage: Float): Float = (measuredWidth.toFloat() - swipeOffset - swipeOffsetLeft) / 100 * percentage


    private fun drawProgress(canvas: Canvas) {
        with(canvas) {
            save()
            when {
                // At or above the maximum the fill gets its own rounded ends. Below it the
                // rectangle is square, and only the view's outline clip rounds its left corners.
                progressValue >= maxValue ->drawRoundRect(0f, 0f, fillWidth, height.toFloat(), cornerRadius, cornerRadius, paint)
                else -> drawRect(0f, 0f, fillWidth, height.toFloat(), paint)
            }
            restore()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        setWillNotDraw(false)
        paint.isAntiAlias = true
        cornerRadius = context.resources.getDimension(R.dimen.habit_corner_radius)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw only inside the filled part, so content over the empty part is hidden.
        val clipPath = Path()
        clipPath.addRoundRect(
            RectF(0f, 0f, fillWidth, canvas.height.toFloat()),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }

    fun animateProgress(progress: Float, animate: Boolean) {
        // A call while the last animation still runs stops it where it is.
        val running = progressAnimator?.takeIf { it.isRunning }
        // Listeners are removed first because cancel also fires onAnimationEnd, which would
        // otherwise commit the superseded target.
        running?.removeAllListeners()
        running?.cancel()
        if (animate) {
            // prevProgress is set to maxValue after every update, so this equals the current
            // percentage. Before the first update it starts from 0. Example: max 10, progress 4
            // gives a start of 40. A stopped animation goes on from its last value.
            val animatedFraction = running?.animatedValue as Float? ?: if (prevProgress != 0f) progressValue / prevProgress * 100 else 0f
            // The animator runs in percent rather than raw progress, so each frame feeds
            // toFillWidth directly.
            val endPercentage = progress / maxValue * 100
            val animator = ValueAnimator.ofFloat(animatedFraction, endPercentage)
            progressAnimator = animator
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // progressValue changes only here on the animated path, so offset changes made
                    // during the slide use the old value.
                    progressValue = progress
                    prevProgress = maxValue
                    invalidate()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animator.addUpdateListener {
                fillWidth = toFillWidth(it.animatedValue as Float)
                invalidate()
            }
            animator.duration = 450
            animator.interpolator = LinearInterpolator()
            animator.start()
        } else {
            // Without animation, the value is committed and the fill is updated immediately.
            progressValue = progress
            prevProgress = maxValue
            fillWidth = toFillWidth(percentage)
            invalidate()
        }
    }

    fun setColorAndMax(color: Int, max: Float) {
        this.paint.color = color
        // The fill keeps its old width until the next measure, offset change or animateProgress
        // call.
        this.maxValue = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawProgress(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val w = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(w, h)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // After the measure, so the fill comes from this pass's width
        fillWidth = toFillWidth(percentage)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rounds the whole view's outline with the same radius and clips to it, which gives the
        // fill its outer corner shape.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val left = 0
                val top = 0
                val right = view.width
                val bottom = view.height
                outline.setRoundRect(left, top, right, bottom, cornerRadius)
            }
        }
        clipToOutline = true
    }
}
