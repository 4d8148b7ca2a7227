/*
 * Draws a three-band stacked bar inside a RelativeLayout, filling from the left edge or, in
 * vertical mode, up from the bottom edge. setProgressValues stores the three rates as running
 * totals and starts one 250 ms linear animator per band. On each animation frame a band's progress
 * is written, converted to a pixel length against maxProgress and the measured width or height,
 * and the view is invalidated. onDraw clips to the rounded path built in onSizeChanged, paints the
 * background, then paints the bands from longest to shortest so each shorter band lies on top.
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

class SeekLineBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    var paint: Paint
    private var cornerRadius = 20f
    var corners: FloatArray?
    var path: Path


    var cRateColor: Int
    var sRateColor: Int
    var nRateColor: Int
    /**
     * Progress values are divided by this to get the filled fraction of the bar; init defaults it
     * to 100.
     */
    var maxProgress: Int
    /**
     * 0 selects the horizontal layout; any other value selects the bottom-up layout, both in
     * drawProgress and in the thumb position getters.
     */
    private var orientation: Int

    /**
     * Band lengths in pixels, refreshed from progress on every animation frame and on every
     * measure.
     */
    private var thumbX = 0f
    private var thumbY = 0f
    private var thumbZ = 0f


    /**
     * These hold cumulative values on the maxProgress scale, not the raw rates: Y includes X, and
     * Z includes Y.
     */
    private var progressX = 0f
    private var progressY = 0f
    private var progressZ = 0f
    /**
     * Picks the background colour: true paints the empty-progress colour, false paints the cell
     * background.
     */
    private var progressView = false
    private val attributes: TypedArray =
        context.obtainStyledAttributes(attrs, R.styleable.SeekLineBar, defStyleAttr, defStyleAttr)

    /**
     * Colours are read by index from the SeekLineBar styleable, with the stats colour resources as
     * fallbacks when an attribute is unset.
     */
    init {
        cRateColor = attributes.getColor(
            0,
            context.resources.getColor(R.color.stats_completed)
        )
        sRateColor = attributes.getColor(
            3,
            context.resources.getColor(R.color.stats_started)
        )
        nRateColor = attributes.getColor(
            2,
            context.resources.getColor(R.color.stats_notdone)
        )
        maxProgress = attributes.getInteger(1, 100)
        orientation = attributes.getInteger(4, 0)
        paint = Paint()
        path = Path()
        // Every attribute has been read into a field before this point, because the TypedArray
        // must not be used once it is recycled.
        attributes?.let {
            it.recycle()
        }

        // A ViewGroup skips onDraw by default; clearing this flag lets the layout paint its bands.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true

        cornerRadius = context.resources.getDimension(R.dimen.habit_seek_corner_radius)
        corners = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f)

    }


    /**
     * Each call starts its own animator. index picks which progress and thumb pair the frames
     * write (0 for X, 1 for Y, 2 for Z); any other index only triggers a redraw.
     */
    private fun animateThumb(startPos: Float, endPos: Float, index: Int) {
        val valueAnimator = ValueAnimator.ofFloat(startPos, endPos)
        val noOpListener = SeekLineBarNoOpListener()
        valueAnimator.addListener(noOpListener)
        valueAnimator.addUpdateListener { applyAnimatedValue(index, this, it) }
        valueAnimator.duration = 250
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.start()
    }

    private fun applyAnimatedValue(index: Int, bar: SeekLineBar, valueAnimator: ValueAnimator) {
        when (index) {
            0 -> {
                // Progress is stored before the position getter runs, because the getter reads it;
                // the same order holds in every branch.
                bar.progressX = valueAnimator.animatedValue as Float
                bar.thumbX = bar.thumbXPosition
            }
            1 -> {
                bar.progressY = valueAnimator.animatedValue as Float
                bar.thumbY = bar.thumbYPosition
            }
            2 -> {
                bar.progressZ = valueAnimator.animatedValue as Float
                bar.thumbZ = bar.thumbZPosition
            }
            else -> {}
        }
        bar.invalidate()
    }

    private fun drawBackground(canvas: Canvas) {
        try {
            if (progressView) {
                paint.color = ContextCompat.getColor(context, R.color.progress_emptyColor)
            } else {
                paint.color = ContextCompat.getColor(context, R.color.cell_bg)
            }
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }catch (e: Exception){

        }
    }

    private fun drawProgress(canvas: Canvas) {
        drawBackground(canvas)
        // Z is painted first and X last, so with cumulative values the X band shows nearest the
        // start, Y just beyond it, and Z beyond Y.
        if (orientation == 0) {
            paint.color = nRateColor
            canvas.drawRect(0f, 0f, thumbZ, canvas.height.toFloat(), paint)
            paint.color = sRateColor
            canvas.drawRect(0f, 0f, thumbY, canvas.height.toFloat(), paint)
            paint.color = cRateColor
            canvas.drawRect(0f, 0f, thumbX, canvas.height.toFloat(), paint)
        } else {
            paint.color = nRateColor
            // In vertical mode each rect runs from height minus its thumb down to the bottom, so the
            // Z rect, drawn first, is the tallest.
            canvas.drawRect(0f, canvas.height - thumbZ, canvas.width.toFloat(), canvas.height.toFloat(), paint)
            paint.color = sRateColor
            canvas.drawRect(0f, canvas.height - thumbY, canvas.width.toFloat(), canvas.height.toFloat(), paint)
            paint.color = cRateColor
            canvas.drawRect(0f, canvas.height - thumbX, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }
    }

    /**
     * Scales progress to pixels. With progressX 25, maxProgress 100 and a measured width of 400 in
     * horizontal mode, 400 / 100 * 25 gives 100 px. Before the first measure the size is 0, so the
     * result is 0.
     */
    private val thumbXPosition: Float
        get() {
            val pro = progressX / maxProgress
            val x = if (orientation == 0) measuredWidth else measuredHeight
            return x / 100f * (pro * 100f)
        }

    private val thumbYPosition: Float
        get() {
            val pro = progressY / maxProgress
            val x = if (orientation == 0) measuredWidth else measuredHeight
            return x / 100f * (pro * 100f)
        }

    private val thumbZPosition: Float
        get() {
            val pro = progressZ / maxProgress
            val x = if (orientation == 0) measuredWidth else measuredHeight
            return x / 100f * (pro * 100f)
        }

    /**
     * The old progress values are captured before zeroing so an animated reset can start from the
     * current lengths; isEmpty also switches the background colour.
     */
    fun reset(animate: Boolean, isEmpty: Boolean) {
        val pX = progressX
        val pY = progressY
        val pZ = progressZ
        progressX = 0f
        progressY = 0f
        progressZ = 0f
        progressView = isEmpty
        // When animate is false the bar redraws straight away with the thumbs at zero; when it is
        // true each value animates down to zero.
        if (!animate) {
            thumbX = 0f
            thumbY = 0f
            thumbZ = 0f
            invalidate()
        } else {
            // The end value is the progress just zeroed, so each band animates down to 0.
            animateThumb(pX, progressX, 0)
            animateThumb(pY, progressY, 1)
            animateThumb(pZ, progressZ, 2)
        }
    }

    /**
     * Example: rates 20, 30 and 10 give X 20, Y 50 and Z 60. On a maximum of 100, the completed
     * band covers 0 to 20 percent, the started band 20 to 50, and the not-done band 50 to 60. Any
     * length past the edge is cut off by the clip path.
     */
    fun setProgressValues(cRate: Float, sRate: Float, nRate: Float) {
        val pX = progressX
        val pY = progressY
        val pZ = progressZ
        progressX = cRate
        progressY = sRate + cRate
        progressZ = nRate + sRate + cRate
        animateThumb(pX, progressX, 0)
        animateThumb(pY, progressY, 1)
        animateThumb(pZ, progressZ, 2)
    }

    /**
     * Clipping to the rounded path before painting gives the bands rounded corners. The path stays
     * empty until onSizeChanged runs, and save/restore keep the clip from affecting later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(path)
        drawProgress(canvas)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // RelativeLayout's own onMeasure runs after these default sizes are set and records its
        // own result, and that result is what the thumb getters read.
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(width, height)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Thumbs are turned back into pixels from the size just measured, so the bands scale with
        // the view.
        thumbX = thumbXPosition
        thumbY = thumbYPosition
        thumbZ = thumbZPosition
    }

    /**
     * Rebuilds the clip outline on every size change, with the same radius on all four corners.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        path.reset()
        path.addRoundRect(RectF(0F, 0F, w.toFloat(), h.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    private class SeekLineBarNoOpListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * This only stores the flag and requests no redraw, so the new background appears on the next
     * draw.
     */
    fun setProgressView(b: Boolean) {
        progressView = b
    }

    /**
     * drawProgress reads this on the next draw, but the thumbs keep their old-axis lengths until
     * the next measure or animation frame.
     */
    fun setVertically(vertical: Int) {
        orientation = vertical
    }
}
