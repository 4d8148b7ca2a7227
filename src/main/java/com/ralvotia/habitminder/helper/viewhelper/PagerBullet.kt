/*
 * Builds a row of round dots, one for each page of the attached pager's adapter, and colours the
 * dot at a given position dark grey and the rest light grey. The pager must be set before
 * invalidateBullets, or no dots are built. This class registers no page listener, so the caller
 * passes each new page to setIndicatorItem.
 */
package com.ralvotia.habitminder.helper.viewhelper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * The page dots under a ViewPager: one dot per page, the selected one darker.
 */
class PagerBullet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }

    fun invalidateBullets() {
        // Clears all dots first, so a changed page count never leaves extra dots behind.
        removeAllViews()
        val count = viewPager?.adapter?.count ?: 0
        // 8 dp in px, for both dot size and gap: at density 2.0 each dot is 16 px with 8 px on
        // each side.
        val size = (8 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val bullet = View(context)
            val params = LayoutParams(size, size)
            params.setMargins(size / 2, 0, size / 2, 0)
            bullet.layoutParams = params
            addView(bullet)
        }
        setIndicatorItem(viewPager?.currentItem ?: 0)
    }

    fun setIndicatorItem(position: Int) {
        for (i in 0 until childCount) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            // A position outside 0..childCount-1 leaves every dot light grey.
            dot.setColor(if (i == position) Color.DKGRAY else Color.LTGRAY)
            getChildAt(i).background = dot
        }
    }
}
