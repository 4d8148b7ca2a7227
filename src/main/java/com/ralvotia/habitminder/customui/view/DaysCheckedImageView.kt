package com.ralvotia.habitminder.customui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.ralvotia.habitminder.R

class DaysCheckedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // Color of the cross line
    var progressBackgroundColor = Color.parseColor("#B4BBC4")
    var paint: Paint


    init {
        // register to the new draw event
        setWillNotDraw(false)
        // The colour is copied into the paint once here, so reassigning progressBackgroundColor
        // later does not recolour the line.
        paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.isDither = true
        // set the color for the canvas brush
        paint.color = progressBackgroundColor
        // set the paint stroke thickness
        paint.strokeWidth = context.resources.getDimension(R.dimen.fr_day_stroke)
    }

    // Custom on draw event
    override fun onDraw(canvas: Canvas) {
        // The cross is one diagonal from top-left to bottom-right, sized to the view's current
        // bounds.
        super.onDraw(canvas)
        // draw a cross line
        canvas.drawLine(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
