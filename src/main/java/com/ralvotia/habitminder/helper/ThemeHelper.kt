package com.ralvotia.habitminder.helper

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import androidx.appcompat.widget.SwitchCompat

/** Theme helpers for the theme screen: switch tint and the system's own dark mode. */
class ThemeHelper {

    companion object {
        // Checked: the given colour on thumb and track; unchecked: plain grey.
        fun setSwitchColor(switchCompat: SwitchCompat, color: Int) {
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            switchCompat.thumbTintList = ColorStateList(states, intArrayOf(color, Color.LTGRAY))
            switchCompat.trackTintList = ColorStateList(states, intArrayOf(color, Color.GRAY))
        }

        // The device's night mode, whatever the app itself is set to.
        fun isSystemDarkMode(): Boolean {
            return (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}
