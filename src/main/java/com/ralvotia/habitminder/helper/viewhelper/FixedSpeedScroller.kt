package com.ralvotia.habitminder.helper.viewhelper

import android.content.Context
import android.widget.Scroller

/**
 * A pager scroller whose page changes always take the fixed duration, whatever the distance or
 * the duration asked for.
 */
class FixedSpeedScroller(context: Context) : Scroller(context) {

    private var fixedDuration = 250

    fun setFixedDuration(duration: Int) {
        fixedDuration = duration
    }

    fun setDuration(duration: Int) {
        fixedDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, fixedDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, fixedDuration)
    }
}
