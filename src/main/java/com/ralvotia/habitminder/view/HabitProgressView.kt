/*
 * Draws a habit's progress as a rounded bar, rendered into a bitmap and shown as this ImageView's
 * image. createProgressBitmap paints the full-width background and then the fill clipped to it.
 * showProgress displays one such bitmap directly, while animateProgress runs a 450 ms linear
 * ValueAnimator that builds a new bitmap on every frame through updateFrame. startProgress carries
 * the fill width reached between animations, so a new animation starts where the previous one
 * stopped.
 */
package com.ralvotia.habitminder.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import app.util.AppUtils.companion as AppUtils

class HabitProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Fill width in pixels that the next animation starts from; it is set when an animation ends
     * or is replaced.
     */
    var startProgress: Float = 0f
    /**
     * Corner radius in pixels, used for both the background and the fill.
     */
    var radius = 50

    private var currentAnimator: ValueAnimator? = null

    init {
        val paddingInPx = AppUtils.dpToPx(context, 8)

        // Ensure this View draws itself
        setWillNotDraw(false)
    }
    /**
     * Renders one animation frame: the animator's current value, truncated to an Int, becomes the
     * fill width of a freshly created bitmap.
     */
    private fun updateFrame(
        imageView: HabitProgressView,
        width: Int, height: Int,
        backColor: Int, foregroundColor: Int,
        it: ValueAnimator
    ) {
        val value = it.getAnimatedValue() as Float
        val bitmap =  imageView.createProgressBitmap(
            width, height,
            backColor, foregroundColor, value.toInt()
        )
        imageView.setImageBitmap(bitmap)
        imageView.invalidate()
    }
    fun animateProgress(width: Int, height: Int,
                        backColor: Int, foregroundColor: Int,
                        progress: Float) {
        invalidate()
        val imageView: HabitProgressView = this

        // Listeners are removed before cancelling so the old animation's end callback cannot set
        // startProgress to its unreached target. Its current value is taken instead, so the bar
        // continues from where it visibly is.
        currentAnimator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
            startProgress = it.animatedValue as Float
        }
        val animator = ValueAnimator.ofFloat(startProgress,progress)
        currentAnimator = animator

        animator.addListener(object:Animator.AnimatorListener{
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Only an animation that runs to completion sets the start point to its target.
                startProgress = progress
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.addUpdateListener {
            updateFrame(imageView,width, height, backColor, foregroundColor, it)
        }
        animator.setDuration(450)
        animator.setInterpolator( LinearInterpolator())
        animator.start()
    }

    fun createProgressBitmap(
        width: Int,
        height: Int,
        backgroundColor: Int,
        foregroundColor: Int,
        progressWidth: Int
    ): Bitmap {

        val paint = Paint().apply {
            isAntiAlias = true
            }
        paint.color = backgroundColor

        // A new ARGB_8888 bitmap is allocated on each call, and animateProgress makes one call per
        // frame.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Background
        val backgroundRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(backgroundRect, radius.toFloat(), radius.toFloat(), paint)

        // Second color for progress
        paint.color = foregroundColor
        // SRC_IN keeps the fill only where the background already has pixels, so the fill takes on
        // the background's rounded outline even when progressWidth is small.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Draw progress with rounded end
        val progressRect = RectF(0f, 0f, progressWidth.toFloat(), height.toFloat())
        canvas.drawRoundRect(progressRect,radius.toFloat(), radius.toFloat(), paint)

        return bitmap
    }
    
    /**
     * Shows the given fill width at once, without animating or changing startProgress.
     */
    fun showProgress(width: Int, height: Int, backColor: Int, foregroundColor: Int, progress: Float) {
        val bitmap = createProgressBitmap(
            width,height,backColor, foregroundColor, (progress*1).toInt()
        )
        this.setImageBitmap(bitmap)
    }
}
