/*
 * Draws a three-band stacked column that grows up from the bottom edge, clipped to a rectangle
 * with rounded top corners and square bottom corners. setProgressValues turns the rates into
 * running totals, starting from the not-done band, and starts a 250 ms linear animator per band.
 * On each frame a band's progress is stored, converted to a pixel height against maxProgress and
 * the measured height, and the view is invalidated. drawProgress paints the tallest band first, so
 * the shorter bands overlay it and the not-done band sits nearest the bottom.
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
import com.ralvotia.habitminder.R

class SeekLineBarVertical @JvmOverloads constructor(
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
    var maxProgress: Int

    /**
     * Band heights in pixels, measured up from the bottom edge.
     */
    private var thumbX = 0f
    private var thumbY = 0f
    private var thumbZ = 0f

    /**
     * Cumulative values on the maxProgress scale: Z is the not-done rate, Y adds the started rate,
     * and X adds the completed rate on top, so X is the largest.
     */
    private var progressX = 0f
    private var progressY = 0f
    private var progressZ = 0f

    private val attributes: TypedArray =
        context.obtainStyledAttributes(attrs, R.styleable.SeekLineBar, defStyleAttr, defStyleAttr)

    /**
     * Colours use the same SeekLineBar styleable indices as the horizontal bar, with the stats
     * colour resources as fallbacks.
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
     * Each call starts its own animator; index routes its frames to band X (0), Y (1) or Z (2).
     */
    private fun animateThumb(startPos: Float, endPos: Float, index: Int) {
        val valueAnimator = ValueAnimator.ofFloat(startPos, endPos)
        val noOpListener = SeekLineBarVerticalNoOpListener()
        valueAnimator.addListener(noOpListener)
        valueAnimator.addUpdateListener { applyAnimatedValue(index, this, it) }
        valueAnimator.duration = 250
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.start()
    }

    /**
     * Progress is written before the getter that reads it, and a redraw is requested for every
     * frame.
     */
    private fun applyAnimatedValue(index: Int, bar: SeekLineBarVertical, valueAnimator: ValueAnimator) {
        when (index) {
            0 -> {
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
        paint.setColor(context.resources.getColor(R.color.cell_bg));
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint);
    }

    /**
     * Painting in the order X, Y, Z goes from tallest to shortest under the cumulative values, so
     * every band stays visible.
     */
    private fun drawProgress(canvas: Canvas) {
        drawBackground(canvas)
        paint.color = cRateColor
        canvas.drawRect(0f, canvas.height - thumbX, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        paint.color = sRateColor
        canvas.drawRect(0f, canvas.height - thumbY, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        paint.color = nRateColor
        canvas.drawRect(0f, canvas.height - thumbZ, canvas.width.toFloat(), canvas.height.toFloat(), paint)

    }

    /**
     * Example: progressX 60 with maxProgress 100 and a measured height of 300 gives 300 / 100 * 60
     * = 180 px, drawn from y 120 down to 300.
     */
    private val thumbXPosition: Float
        get() {
            val pro = progressX / maxProgress
            val x = measuredHeight
            return x / 100f * (pro * 100f)
        }

    private val thumbYPosition: Float
        get() {
            val pro = progressY / maxProgress
            val x = measuredHeight
            return x / 100f * (pro * 100f)
        }

    private val thumbZPosition: Float
        get() {
            val pro = progressZ / maxProgress
            val x = measuredHeight
            return x / 100f * (pro * 100f)
        }

    /**
     * With animate true, the thumbs are recomputed from the zeroed progress and drawn empty at
     * once. With animate false, each band animates from its previous value down to zero.
     */
    fun reset(animate: Boolean) {
        val pX = progressX
        val pY = progressY
        val pZ = progressZ
        progressX = 0f
        progressY = 0f
        progressZ = 0f
        if (animate) {
            thumbX = thumbXPosition
            thumbY = thumbYPosition
            thumbZ = thumbZPosition
            invalidate()
        } else {
            animateThumb(pX, progressX, 0)
            animateThumb(pY, progressY, 1)
            animateThumb(pZ, progressZ, 2)
        }
    }

    /**
     * Example: cRate 20, sRate 30 and nRate 10 give Z 10, Y 40 and X 60. From the bottom, the
     * not-done band fills 0 to 10 percent, the started band 10 to 40, and the completed band 40 to
     * 60.
     */
    fun setProgressValues(cRate: Float, sRate: Float, nRate: Float) {
        val pX = progressX
        val pY = progressY
        val pZ = progressZ
        progressZ = nRate
        progressY = sRate + nRate
        progressX = progressY + cRate
        animateThumb(pZ, progressZ, 2)
        animateThumb(pY, progressY, 1)
        animateThumb(pX, progressX, 0)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(path)
        drawProgress(canvas)
        super.onDraw(canvas)
        canvas.restore()
    }

    /**
     * The thumb heights below are recomputed after RelativeLayout measures, so they follow the
     * final measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(width, height)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        thumbX = thumbXPosition
        thumbY = thumbYPosition
        thumbZ = thumbZPosition
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        path.reset()
        // The corners array gives radius pairs for top-left and top-right and zeros for the bottom
        // two corners, so only the top is rounded. A null array leaves the path empty, which clips
        // away all drawing.
        corners?.let {
            path.addRoundRect(
                RectF(0f, 0f, w.toFloat(), h.toFloat()),
                it,
                Path.Direction.CW
            )
        }

    }

    private class SeekLineBarVerticalNoOpListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
