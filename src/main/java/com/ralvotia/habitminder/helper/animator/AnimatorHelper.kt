/*
 * Holds static view-animation helpers on the companion object. The main one is a tap effect that
 * bounces a view's scale to one size and then animates it to another.
 */
package com.ralvotia.habitminder.helper.animator

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.BounceInterpolator

class AnimatorHelper {
    interface HabitAnimListener {
        fun animValueUpdate(values: Float)
    }
    companion object {

        /**
         * First both axes scale to scaley with a bounce, after startdelay and over duration. Only
         * when that ends does a second animation take both axes to scalex.
         */
        fun buttonTap(view: View, scalex: Float, scaley: Float, duration: Long, startdelay: Long) {
            view.animate()
                    .scaleX(scaley).scaleY(scaley)
                    .setDuration(duration)
                    .setInterpolator(BounceInterpolator())
                    .setStartDelay(startdelay)
                    .withEndAction {
                        view.animate()
                                .scaleX(scalex).scaleY(scalex)
                    }
                    .start()
        }

        fun returnProgress(start: Float, end: Float) {
            val anim = ValueAnimator.ofFloat(start, end)
            anim.duration = 1000
            anim.start()

            anim.addUpdateListener {
            }
        }
    }
}
