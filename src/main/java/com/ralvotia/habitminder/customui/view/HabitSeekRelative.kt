/*
 * Draws a rounded progress bar behind two stacked child layers: an inflated row of habit texts and
 * a HabitSummaryView. The bar can be narrowed from either side by a swipe offset. init reads
 * colors and progress values from the styled attributes, then adds the inflated layout as child 0
 * and the summary view as child 1. Each measure or offset change recomputes thumbPosition from
 * progress, maxProgress and the width left after both offsets. onDraw paints the background and
 * the shaped bar, then passes thumbPosition and progress to the summary view.
 */
package com.ralvotia.habitminder.customui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import m4.StyleableAttributes
import v4.HabitSummaryView

class HabitSeekRelative @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    RelativeLayout(context, attrs, defStyle) {

    /**
     * Defaults come from the attribute array: index 0 is the background color, 3 the progress
     * color, 1 maxProgress (default 100) and 2 progress (default 0).
     */
    var progressBackgroundColor: Int
    var progressColor: Int
    var maxProgress: Int
    var progress: Int
    var paint: Paint
    var cornerRadius: Float
    /**
     * Right end of the filled part in pixels, measured from the bar's own left edge after the left
     * offset.
     */
    private var thumbPosition = 0f
    var offsetSwipe: Int = 0
    var offsetSwipeLeft: Int = 0

    /*
     *Inflated Layouts
     */
    lateinit var rlUpper: HabitSummaryView
    private lateinit var iconView: HMTextView
    private lateinit var habitNameText: AppCompatTextView
    private lateinit var calText: AppCompatTextView
    private lateinit var percentText: AppCompatTextView
    private lateinit var noteText: AppCompatTextView
    private lateinit var habitCalView: AppCompatTextView
    private lateinit var habitProgressView: AppCompatTextView

    private val styleAttributes: TypedArray = context.obtainStyledAttributes(
        attrs, StyleableAttributes.seekRelativeAttrs, defStyle, defStyle)


    init {
        // Obtain the styleable attributes
        progressBackgroundColor=styleAttributes.getColor(0,context.resources.getColor(R.color.backgroundColor))
        progressColor=styleAttributes.getColor(3,context.resources.getColor(R.color.progressColor))
        maxProgress=styleAttributes.getInteger(1, 100)
        progress=styleAttributes.getInteger(2, 0)
        paint=Paint()
        cornerRadius=30f

        // The array is recycled before the children are added, and nothing after this point reads
        // it.
        styleAttributes.recycle()
        // Order matters here: the inflated layout becomes child 0 and the summary view child 1,
        // drawn on top of it, and setSwipeOffsetLeft addresses them by these indexes.
        inflateLayout()
        setWillNotDraw(false)
        initUpperLayer()
        cornerRadius=context.resources.getDimension(R.dimen._6sdp)
    }

    private fun drawBackground(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.setColor(progressBackgroundColor)
        // The background spans from the left offset to the canvas width minus the right offset.
        canvas.drawRoundRect(
            0f + offsetSwipeLeft, 0f, canvas.width.toFloat() - offsetSwipe,
            canvas.height.toFloat(), cornerRadius, cornerRadius, paint
        )
    }

    private fun drawProgressBar(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        if(canvas.width > 0 && canvas.height > 0)
        {
            // The bitmap is the canvas width minus the right offset. The rounded bar inside it is
            // narrower by the left offset as well, and the draw below shifts it by that offset so
            // it ends at the right offset.
            val bitmap: Bitmap =
                Bitmap.createBitmap(canvas.width - offsetSwipe, canvas.height, Bitmap.Config.ARGB_8888)
            val bitmapCanvas = Canvas(bitmap)
            paint.setColor(progressBackgroundColor)
            bitmapCanvas.drawRoundRect(
                0f,
                0f,
                canvas.width.toFloat() - offsetSwipe - offsetSwipeLeft,
                canvas.height.toFloat(),
                cornerRadius,
                cornerRadius,
                paint
            )
            paint.setColor(progressColor)
            // SRC_IN keeps the progress color only where the rounded rectangle already has pixels,
            // so the fill takes the bar's rounded shape.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            bitmapCanvas.drawRect(
                0f,
                0f,
                thumbPosition,
                canvas.height.toFloat(),
                paint
            )
            // Shifted right by the left offset so the bar lines up with the background.
            canvas.drawBitmap(
                bitmap, 0f + offsetSwipeLeft, 0f,
                null
            )
        }
    }

    private fun initUpperLayer() {
        rlUpper = HabitSummaryView(context)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        params.addRule(CENTER_VERTICAL)
        rlUpper.setLayoutParams(params)
        habitCalView = rlUpper.habitCal
        habitProgressView = rlUpper.habitProgress
        addView(rlUpper)
    }

    private fun inflateLayout() {
        val inflater: LayoutInflater =
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the layout params set below are the ones that apply.
        val v =
            inflater.inflate(R.layout.layout_seekbar, null)
        iconView = v.findViewById(R.id.HMIcon)
        habitNameText = v.findViewById(R.id.tv_habit_name)
        calText = v.findViewById(R.id.tv_cal)
        percentText = v.findViewById(R.id.tv_per)
        noteText = v.findViewById(R.id.tv_note)

        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        params.addRule(CENTER_VERTICAL)
        v.setLayoutParams(params)
        addView(v)
    }

    private fun computeThumbPosition(): Float {
        // Example: a width of 400 with offsets of 30 and 10 and progress 25 of 100 gives 0.25,
        // then 25 percent, then 360 / 100 * 25 = 90 pixels. A maxProgress of 0 yields infinity or
        // NaN rather than an exception.
        val progressFraction = progress.toFloat() / maxProgress
        val humanizedProgress = 100
        val percentage = (progressFraction * humanizedProgress).toFloat()
        return (measuredWidth.toFloat() - offsetSwipe - offsetSwipeLeft) / humanizedProgress.toFloat() * percentage
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgressBar(canvas)
        // Forwarded on every draw, so the summary view receives the position computed at the last
        // measure or offset change.
        rlUpper.updateProgress(thumbPosition, progress)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = View.getDefaultSize(
            suggestedMinimumHeight,
            heightMeasureSpec
        )
        val w = View.getDefaultSize(
            suggestedMinimumWidth,
            widthMeasureSpec
        )
        setMeasuredDimension(w, h)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Changing progress or maxProgress directly does not move the thumb until the next measure
        // or offset change. Computed after the measure, from this pass's width.
        thumbPosition = computeThumbPosition()
    }

    /**
     * The color takes effect on the next draw, and the thumb position is unaffected.
     */
    fun setBackgroundProgressColor(color: Int) {
        progressBackgroundColor = color
        invalidate()
    }

    fun setHabitProgressColor(color: Int) {
        progressColor = color
        invalidate()
    }

    fun setSwipeOffset(offset: Int) {
        this.offsetSwipe = offset
        thumbPosition = computeThumbPosition()
        invalidate()
    }

    fun setSwipeOffsetLeft(offset: Int) {
        this.offsetSwipeLeft = offset
        thumbPosition = computeThumbPosition()
        // Moves both child layers' left edges to the new offset; the next layout pass sets their
        // bounds again.
        this.getChildAt(0).setLeft(offsetSwipeLeft)
        this.getChildAt(1).setLeft(offsetSwipeLeft)
        invalidate()
    }
}
