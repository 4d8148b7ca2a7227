/*
 * Draws a dashed ring with a filled, outlined circle inside it that grows and shrinks in a loop to
 * pace breathing. The animation runs from startTime to endTime in milliseconds, and each frame
 * maps its value to radius through baseRadius and radiusStep, then redraws. When a pass ends
 * without being cancelled, the direction flips and a new 0–3000 pass starts. Callers should call
 * startBreathing(true) once the view has a width, because radiusStep is taken from it, and
 * cancelAnimation() or cancelAndReset() only after an animator exists.
 */
package com.ralvotia.habitminder.customui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import com.ralvotia.habitminder.R

class CircleBreatheBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, i: Int = 0) :
    View(context, attributeSet, i) {
    @ColorInt
    var progressBackgroundColor: Int
    private val attributes: TypedArray

    @ColorInt
    var progressColor: Int
    /**
     * Radius of the moving circle in pixels; it stays 0 until the first animation frame, so
     * nothing inner shows before breathing starts.
     */
    var radius = 0f
    /**
     * Pixels of radius added per animation unit. It is set from the width in startBreathing(true).
     */
    private var radiusStep = 0f
    var animator: ValueAnimator? = null
    /**
     * startTime and endTime are the animated range, and their difference is the pass length in ms.
     * Update frames move one end to the current value, so a restart after a cancel resumes with
     * only the remaining time.
     */
    var startTime = 0f
    var endTime = 0f
    private var baseRadius = 0f
    private var strokeWidth = 0f
    /**
     * Set before cancelling so the end callback, which also fires after cancel(), does not start
     * the next pass.
     */
    var isanimatedCancel = false
    private var reverse = false
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    fun runBreathCycle() {
        // For a full pass this is 3000 - 0 = 3000 ms; resuming forward from a cancel at 1200 gives
        // 3000 - 1200 = 1800 ms.
        val j = (endTime - startTime).toLong()
        val ofFloat = if (reverse) ValueAnimator.ofFloat(
            endTime,
            startTime
        ) else ValueAnimator.ofFloat(startTime, endTime)
        animator = ofFloat
        ofFloat.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Stops the loop after cancelAnimation() or cancelAndReset().
                if (isanimatedCancel) {
                } else {
                    startTime = 0f
                    endTime = 3000f
                    reverse = !reverse
                    runBreathCycle()
                }
            }

            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })
        // Going forward, startTime follows the value; in reverse, endTime follows it down toward
        // startTime. Either way the range left matches the unplayed part.
        animator!!.addUpdateListener { valueAnimator ->
            if (reverse) {
                endTime = (valueAnimator.animatedValue as Float)
            } else {
                startTime = (valueAnimator.animatedValue as Float)
            }
            // With width 400, radiusStep is (200 - 60) / 3000, so at 3000 the radius is 40 + 140 =
            // 180, just outside the dashed ring at 175.
            radius = baseRadius + (valueAnimator.animatedValue as Float) * radiusStep
            invalidate()
        }
        animator!!.duration = j
        animator!!.interpolator = AccelerateDecelerateInterpolator()
        animator!!.startDelay = 0L
        animator!!.start()
    }

    fun reset() {
        radius = 0f
        reverse = false
        isanimatedCancel = false
        invalidate()
    }

    fun startBreathing(z: Boolean) {
        if (z) {
            // Scales the step so that at 3000 the radius reaches width/2 - 20. Passing false keeps
            // the current range and resumes a paused pass.
            radiusStep = (width / 2 - 60).toFloat() / 3000.0f
            startTime = 0f
            endTime = 3000f
        }
        isanimatedCancel = false
        runBreathCycle()
    }

    fun cancelAnimation() {
        isanimatedCancel = true
        val valueAnimator = animator
        // Requires an earlier runBreathCycle(), which creates the animator.
        valueAnimator!!.cancel()
    }

    fun cancelAndReset() {
        isanimatedCancel = true
        animator!!.cancel()
        radius = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Dashed guide ring, inset 25 px from the view edge.
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            ((width / 2 - 25).toFloat()),
            strokePaint
        )
        fillPaint.style = Paint.Style.FILL
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            radius,
            fillPaint
        )
        // The same paint is reused for an outline of strokeWidth around the fill, so the style is
        // switched before each circle.
        fillPaint.style = Paint.Style.STROKE
        fillPaint.strokeWidth = strokeWidth
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            radius,
            fillPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setProgressColor(num: Int?) {
        progressColor = num!!
        fillPaint.color = progressColor
        invalidate()
    }

    init {
        attributes = context.obtainStyledAttributes(attributeSet, R.styleable.CircleBreatheBar, i, i)
        // Index 1 of the CircleBreatheBar styleable, with a resource colour as the fallback.
        progressBackgroundColor = attributes.getColor(1, context.resources.getColor(R.color.relax_sound_off_text_bg))
        progressColor = Color.RED
        endTime = 3000f
        baseRadius = 40f
        strokeWidth = 15f
        attributes?.recycle()
        fillPaint.color = progressColor
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        strokePaint.color = progressBackgroundColor
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        // Replaces the 15f set above, so both the outline and the dashed ring use this dimension.
        strokeWidth = context.resources.getDimension(R.dimen._2sdp)
        strokePaint.strokeWidth = strokeWidth
        // 30 px dashes with 40 px gaps, with the pattern shifted by 1.
        strokePaint.pathEffect = DashPathEffect(floatArrayOf(30f, 40f), 1f)
    }
}
