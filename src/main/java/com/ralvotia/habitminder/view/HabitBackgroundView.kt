/*
 * Draws a habit row as a rounded, colored background behind a progress bar and labels, inflating
 * its children from a layout into itself. Name, icon, note marker and progress labels exist twice,
 * a plain set and a set ending in W, and each setter writes both sets. Swipe offsets shrink the
 * drawn rectangle from the right or the left and are forwarded to the progress view, which keeps
 * the background and the bar aligned. A rounded outline set on each size change clips the whole
 * view, children included, to the same corner radius.
 */
package com.ralvotia.habitminder.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitProgressView
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication

class HabitBackgroundView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context,attrs,defStyleAttr) {
    private lateinit var hbProgress: HabitProgressView
    private lateinit var tvHabitName: AppCompatTextView
    private lateinit var tvHabitNameW: AppCompatTextView
    private lateinit var tvPer: AppCompatTextView
    private lateinit var tvPerW: AppCompatTextView
    private lateinit var tvCal: AppCompatTextView
    private lateinit var tvCalW: AppCompatTextView
    private lateinit var tvNote: HMTextView
    private lateinit var tvNoteW: HMTextView
    private lateinit var hmIcon: HMTextView
    private lateinit var hmIconW: HMTextView

    /**
     * Replaced in init by the habit_corner_radius dimension; used both for the drawn background
     * and for the clipping outline.
     */
    private var cornerRadius = 30f
    /**
     * Pixels trimmed from the right edge of the drawn background.
     */
    private var offsetSwipe = 0
    /**
     * Pixels trimmed from the left edge of the drawn background.
     */
    private var offsetSwipeLeft = 0

    private var progressBackgroundColor = 0

    var isAnim:Boolean = false

    /**
     * Read only in init, which recycles it there; reading it later would fail.
     */
    private val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.HabitSeekRelative, defStyleAttr, defStyleAttr)

    private val paint = Paint()
    private lateinit var  rlBackground: RelativeLayout

    init {
        // Index 0 is the first attribute of HabitSeekRelative; when it is absent the
        // backgroundColor resource is used.
        progressBackgroundColor = a.getColor(0, context.resources.getColor(R.color.backgroundColor))
        a?.recycle()
        // A ViewGroup skips onDraw by default, so without this call drawBackground would never
        // run.
        setWillNotDraw(false)
        paint.isAntiAlias = true
        paint.color = progressBackgroundColor

        cornerRadius = context.resources.getDimension(R.dimen.habit_corner_radius)

        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated views become children of this view and the lookups
        // below find them.
        inflater.inflate(R.layout.view_habit_progress, this, true)

        rlBackground = findViewById(R.id.rlbackground)
        hbProgress = findViewById<HabitProgressView>(R.id.hbprogress)
        hmIcon = findViewById(R.id.hm_icon)
        hmIconW = findViewById(R.id.hm_iconw)
        tvHabitName = findViewById<AppCompatTextView>(R.id.tv_habit_name)
        tvHabitNameW = findViewById<AppCompatTextView>(R.id.tv_habit_namew)
        tvNote = findViewById(R.id.tv_note)
        tvNoteW = findViewById(R.id.tv_notew)
        tvCal = findViewById<AppCompatTextView>(R.id.tv_cal)
        tvCalW = findViewById<AppCompatTextView>(R.id.tv_calw)
        tvPer = findViewById<AppCompatTextView>(R.id.tv_per)
        tvPerW = findViewById<AppCompatTextView>(R.id.tv_perw)
    }

    /**
     * Colors only the W set; the plain name and icon get their colors in setBProperty.
     */
    fun setTextColorW(textcolor:Int){
        hmIconW.setTextColor(textcolor)
        tvHabitNameW.setTextColor(textcolor)
        tvPerW.setTextColor(textcolor)
        tvCalW.setTextColor(textcolor)
        tvNoteW.setTextColor(textcolor)
        invalidate()
    }

    /**
     * The plain name takes textcolor and the plain icon takes iconcolor, while the W copies get
     * only their text and keep the colors from setTextColorW. The note marker uses GONE rather
     * than INVISIBLE, so a hidden marker takes up no space.
     */
    fun setBProperty(appData: HMApplication,habitId:String, name:String,icon:String, isnoted:Boolean, iconcolor:Int, textcolor:Int){
        val habitName = appData.resolveHabitName(habitId,name)
        tvHabitName.text = habitName
        tvHabitName.setTextColor(textcolor)

        tvHabitNameW.text = habitName

        hmIcon.setText(appData.getIconCharByName(icon))
        hmIcon.setTextColor(iconcolor)

        hmIconW.setText(appData.getIconCharByName(icon))

        tvNoteW.setText(appData.getIconCharByName(context.getString(R.string.icon_note)))
        tvNote.setText(appData.getIconCharByName(context.getString(R.string.icon_note)))
        if(isnoted){
            tvNote.visibility = View.VISIBLE
            tvNoteW.visibility = View.VISIBLE
        }else{
            tvNote.visibility = View.GONE
            tvNoteW.visibility = View.GONE
        }
        invalidate()
    }

    /**
     * Changes the paint that drawBackground uses, then invalidates so the new color shows on the
     * next frame.
     */
    fun setBgColorProperty(progresscolorbg:Int){
        progressBackgroundColor = progresscolorbg
        paint.color = progressBackgroundColor
        invalidate()
    }

    /**
     * Lets a caller write view(progress, animate). The isInitialized check looks the bar up again
     * instead of throwing if the lateinit field is unassigned.
     */
    operator fun invoke(progress:Float,isAnimate:Boolean){
        if(!::hbProgress.isInitialized) {
            hbProgress = findViewById<HabitProgressView>(R.id.hbprogress)
        }
        hbProgress.animateProgress(progress, isAnimate)
    }

    /**
     * isVisiable is a View visibility constant applied to the calorie and percent labels of both
     * sets, and textLength is a pixel width for both calorie labels.
     */
    fun setProgressLabel(cal:String,percentProgress:String,isVisiable:Int,textLength:Int){
        tvCal.text = Utility.replaceUnitWithBlank(cal)
        tvPer.text = percentProgress
        tvCalW.text = Utility.replaceUnitWithBlank(cal)
        tvPerW.text = percentProgress

        tvCal.layoutParams.width = 0
        tvCal.layoutParams.width = textLength
        // Changing layoutParams in place does not schedule a layout pass, so the new width needs
        // this request to take effect.
        tvCal.requestLayout()

        tvCal.visibility = isVisiable
        tvPer.visibility = isVisiable

        tvCalW.layoutParams.width = 0
        tvCalW.layoutParams.width = textLength
        tvCalW.requestLayout()

        tvCalW.visibility = isVisiable
        tvPerW.visibility = isVisiable
    }

    fun setProgressProperty(progresscolor:Int,maxprogress:Float){
        hbProgress.setColorAndMax(progresscolor, maxprogress)
    }

    /**
     * The background is drawn here, before ViewGroup draws its children, so the children appear on
     * top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
    }

    /**
     * For example, with a width of 1000 and an offset of 200, the background spans 0 to 800.
     */
    fun setSwipeOffset(offset: Int) {
        offsetSwipe = offset
        hbProgress.swipeOffset = offset
        invalidate()
    }

    fun setSwipeOffsetLeft(offset: Int) {
        offsetSwipeLeft = offset
        hbProgress.swipeOffsetLeft = offset
        // setLeft moves the left edge directly, without a layout pass, so the inner layout and the
        // bar shift together with the drawn background.
        rlBackground.setLeft(offset)
        hbProgress.setLeft(offset)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The outline always covers the full view size, whatever the swipe offsets are, so it
        // rounds only the outer corners.
        outlineProvider = object: ViewOutlineProvider()
        {
            override fun getOutline(view: View, outline: Outline)
            {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }

        // Clips the children as well, so the corners of the progress bar follow cornerRadius.
        clipToOutline = true
    }

    /**
     * For a 1000 by 120 canvas with a left offset of 50 and a right offset of 100, the rectangle
     * spans x 50 to 900 and y 0 to 120.
     */
    private fun drawBackground(canvas: Canvas) {
        // The drawRoundRect overload that takes separate float bounds exists only from API 21, so
        // older versions build a RectF.
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(offsetSwipeLeft + 0f, 0f, canvas.width.toFloat() - offsetSwipe, canvas.height.toFloat(), cornerRadius, cornerRadius, paint)
        } else {
            val bounds = RectF(offsetSwipeLeft + 0f, 0f, canvas.width.toFloat() - offsetSwipe, canvas.height.toFloat())
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureHeight = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val measureWidth = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(measureWidth, measureHeight)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
