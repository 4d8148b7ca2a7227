/*
 * Draws one animated progress fill over an empty-colour background, clipped to a rounded
 * rectangle. setProgress stores the new value and colour, then animates from the old value over
 * 250 ms. On each frame the value is converted to a pixel length against maxProgress and the
 * measured width or height, and the view is invalidated. onMeasure repeats that conversion so the
 * fill follows size changes.
 */
package com.ralvotia.habitminder.customui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.ralvotia.habitminder.R

/**
 * A single-value bar that fills from the left edge over an empty-colour background, or from the
 * bottom edge once setVertically is given a non-zero orientation.
 */
class StatsProgressHorizontalBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    var paint: Paint
    private var cornerRadius = 20f
    var corners: FloatArray?
    var path:Path


    /**
     * Fill colour; setProgress replaces the styleable value on every call.
     */
    var cRateColor: Int
    var maxProgress: Int
    private var orientation: Int

    /**
     * Fill length in pixels, derived from progress.
     */
    private var thumbX = 0f


    /**
     * Progress on the maxProgress scale, 0 to 100 by default.
     */
    private var progress = 0f

    private val attributes: TypedArray =
        context.obtainStyledAttributes(attrs, R.styleable.SeekLineBar, defStyleAttr, defStyleAttr)

    /**
     * Every attribute is read before the TypedArray is recycled below.
     */
    init {
        cRateColor = attributes.getColor(
            0,
            context.resources.getColor(R.color.stats_completed)
        )

        maxProgress = attributes.getInteger(1, 100)
        orientation = attributes.getInteger(4, 0)
        paint = Paint()
        path = Path()
        attributes?.let {
            it.recycle()
        }

        // Clearing will-not-draw lets this ViewGroup's onDraw run.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true

        cornerRadius = context.resources.getDimension(R.dimen.habit_seek_corner_radius)
        corners = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f)
    }

    /**
     * Starts a 250 ms linear animator whose frames call applyAnimatedValue.
     */
    private fun animateThumb(startPos: Float, endPos: Float, index: Int) {
        val valueAnimator = ValueAnimator.ofFloat(startPos, endPos)
        val noOpListener = StatsProgressHorizontalBarNoOpListener()
        valueAnimator.addListener(noOpListener)
        valueAnimator.addUpdateListener { applyAnimatedValue(this, it) }
        valueAnimator.duration = 250
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.start()
    }

    /**
     * Progress is set before the getter runs, because the getter reads it.
     */
    private fun applyAnimatedValue(bar: StatsProgressHorizontalBar, valueAnimator: ValueAnimator) {
        bar.progress = valueAnimator.animatedValue as Float
        bar.thumbX = bar.thumbXPosition
        bar.invalidate()
    }

    private fun drawBackground(canvas: Canvas) {
        try {
            paint.color = ContextCompat.getColor(context, R.color.progress_emptyColor)
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }catch (e:Exception){

        }
    }

    private fun drawProgress(canvas: Canvas) {
        drawBackground(canvas)
        paint.color = cRateColor
        // The fill runs along x from the left edge, or in vertical mode up from the bottom edge,
        // thumbX long either way.
        if (orientation == 0) {
            canvas.drawRect(0f, 0f, thumbX, canvas.height.toFloat(), paint)
        } else {
            canvas.drawRect(0f, canvas.height - thumbX, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }
    }

    /**
     * Example: progress 40 with maxProgress 100 and a horizontal width of 250 gives 250 / 100 * 40
     * = 100 px; before the first measure the size is 0, so the result is 0.
     */
    private val thumbXPosition: Float
        get() {
            val pro = progress / maxProgress
            val x = if (orientation == 0) measuredWidth else measuredHeight
            return x / 100f * (pro * 100f)
        }

    /**
     * The old progress is saved before zeroing so the animated branch can start from it.
     */
    fun reset(animate: Boolean) {
        val pX = progress
        progress = 0f
        // When animate is true the bar redraws at once with an empty fill; when it is
        // false the fill animates down to zero.
        if (animate) {
            thumbX = thumbXPosition
            invalidate()
        } else {
            animateThumb(pX, progress, 0)
        }
    }

    /**
     * The colour changes at once, so the whole fill, including the part already drawn, repaints in
     * the new colour on the next frame.
     */
    fun setProgress(progressValue: Float, color: Int) {
        val pX = progress
        progress = progressValue
        cRateColor = color
        animateThumb(pX, progress, 0)
    }

    /**
     * Clipping to the rounded path before painting rounds the fill's corners, and save/restore
     * keep the clip from affecting later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(path)
        drawProgress(canvas)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(width, height)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recomputed from the size just measured so the fill scales with the view.
        thumbX = thumbXPosition
    }

    /**
     * The clip outline is rebuilt on every size change, with the same radius on all four corners.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        path.reset()
        path.addRoundRect(RectF(0F, 0F, w.toFloat(), h.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * drawProgress reads this on the next draw, but thumbX keeps its old-axis length until the
     * next measure or animation frame.
     */
    fun setVertically(vertical: Int) {
        orientation = vertical
    }

    private class StatsProgressHorizontalBarNoOpListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
