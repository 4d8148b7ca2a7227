/*
 * Shows an inflated habit row (icon, name, calorie and percentage texts, and an optional note) but
 * lets it paint only inside a rounded rectangle that runs from the left edge to a horizontal thumb
 * position. The constructor inflates and attaches the row, so the setters can use the child views
 * right away. setThumb or invoke moves the cut-off and asks for a redraw, and dispatchDraw applies
 * the clip before the children draw. setData fills in the texts and colours.
 */
package com.ralvotia.habitminder.customui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.listener.ProgressListener

class HabitSeekUpperRelative @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ProgressListener {
    private lateinit var habitName: AppCompatTextView
    private lateinit var tvNoted: AppCompatTextView
    private var thumbX = 0f
    lateinit var habitCal: AppCompatTextView
    lateinit var habitProgress: AppCompatTextView
    private lateinit var habitIcon: HMTextView
    var cornerRadius = 30f

    init {
        // register to the new draw event
        setWillNotDraw(false)
        // Runs at construction, so the lateinit child views are set before any setter can be
        // called.
        initCanvasView()

        // Replaces the 30f default with the dimension resource.
        cornerRadius = context.resources.getDimension(R.dimen._6sdp)
    }

    private fun initCanvasView() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The row is inflated without a parent, so its layout params are set by hand below.
        val view = layoutInflater.inflate(R.layout.layout_seekbar_white, null)
        habitIcon = view.findViewById(R.id.HMIcon)
        habitName = view.findViewById(R.id.tv_habit_name)
        habitCal = view.findViewById(R.id.tv_cal)
        tvNoted = view.findViewById(R.id.tv_note)
        habitProgress = view.findViewById(R.id.tv_per)
        view.layoutParams = LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ).apply {
            this.addRule(CENTER_VERTICAL)
        }
        addView(view)
    }


    fun isNoted(
        isnoted: Boolean
    ) {
        if (isnoted) {
            tvNoted.visibility = View.VISIBLE
        } else {
            tvNoted.visibility = View.GONE
        }
    }

    // Custom on draw event


    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        // The clip spans the full height but only 0 to thumbX across; a thumbX of 0 hides all
        // children.
        val rect = RectF(0f, 0f, thumbX, canvas.height.toFloat())

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)

        canvas.clipPath(path)

        // Children draw after the clip is set, so nothing to the right of thumbX appears.
        super.dispatchDraw(canvas)


    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Only thumbPosition is used; the progress argument does not affect the drawing.
     */
    fun setThumb(thumbPosition: Float, progress: Int) {
        thumbX = thumbPosition
        invalidate()
    }

    fun setData(name: String, icon: String) {
        // the icon is a character code in decimal, hex or octal notation
        habitIcon.text = String(charArrayOf((Integer.decode(icon) as Int).toChar()))
        habitIcon.setTextColor(Color.WHITE)
        habitName.text = name
        invalidate()
    }

    fun setData(name: String, icon: String, color: Int) {
        habitIcon.text = String(charArrayOf((Integer.decode(icon) as Int).toChar()))
        habitIcon.setTextColor(color)
        habitName.text = name
        habitName.setTextColor(color)
        habitCal.setTextColor(color)
        habitProgress.setTextColor(color)
        invalidate()
    }


    /**
     * The progress is used directly as the pixel x of the clip edge, and the animation flag is
     * ignored.
     */
    override operator fun invoke(progress: Int, isAnimationEnable: Boolean) {
        thumbX = progress.toFloat()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Get the view width and height
        val viewHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val viewWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(viewWidth, viewHeight)
        // RelativeLayout then measures the children and sets its own size, which replaces the size
        // set just above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


}
