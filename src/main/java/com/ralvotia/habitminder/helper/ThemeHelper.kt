package com.ralvotia.habitminder.helper

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils

/**
 * Colours for themed views.
 */
class ThemeHelper {

    companion object {

        /** Colours a switch: thumb in color and track in half-transparent color when on, grey when off. */
        fun applyTint(switch: SwitchCompat, color: Int) {
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            switch.thumbTintList = ColorStateList(states, intArrayOf(color, Color.LTGRAY))
            switch.trackTintList = ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(color, 128), Color.GRAY))
        }
    }
}
