/*
 * Stateless helpers for rotary input: one checks that an event came from a rotary encoder, one
 * reads its scroll axis, and one gives the scaled vertical scroll factor, which turns that axis
 * value into pixels.
 */
package input

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.InputDeviceCompat
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewConfigurationCompat

/**
 * Rotary input (the watch's crown or bezel) for scrolling views.
 */
object MotionHelper {
    fun isScrollEvent(event: MotionEvent): Boolean = event.isFromSource(InputDeviceCompat.SOURCE_ROTARY_ENCODER)

    fun getScrollAmount(event: MotionEvent): Float = event.getAxisValue(MotionEventCompat.AXIS_SCROLL)

    fun getScaleFactor(context: Context): Float =
        ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(context), context)
}
