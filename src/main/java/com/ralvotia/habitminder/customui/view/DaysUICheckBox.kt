package com.ralvotia.habitminder.customui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R

/**
 * One day of the week on the frequency screen: shows the day's initial and toggles on tap. A
 * checked day is filled with progressColor. The listener gets the day's stored name (e.g. "MON").
 */
class DaysUICheckBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface ToggleListener {
        fun onDaySelectionChanged(day: String, isCheck: Boolean)
    }

    private var dayName = ""
    private var progressColor = Color.GRAY
    private var isCheck = false
    private var toggleListener: ToggleListener? = null

    init {
        gravity = Gravity.CENTER
        setOnClickListener {
            isCheck = !isCheck
            refresh()
            toggleListener?.onDaySelectionChanged(dayName, isCheck)
        }
        refresh()
    }

    fun setDayNames(shortName: String, longName: String) {
        text = shortName
        dayName = longName
    }

    fun setProgressColor(color: Int) {
        progressColor = color
        refresh()
    }

    fun setToggleListener(listener: ToggleListener) {
        toggleListener = listener
    }

    fun setToggleValue(selectedDays: ArrayList<String>) {
        isCheck = selectedDays.contains(dayName)
        refresh()
    }

    private fun refresh() {
        val circle = GradientDrawable()
        circle.shape = GradientDrawable.OVAL
        if (isCheck) {
            circle.setColor(progressColor)
            setTextColor(Color.WHITE)
        } else {
            circle.setColor(context.resources.getColor(R.color.cell_bg))
            setTextColor(Color.GRAY)
        }
        background = circle
    }
}
