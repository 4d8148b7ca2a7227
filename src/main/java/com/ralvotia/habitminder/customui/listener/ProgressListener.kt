/*
 * Progress callback that is called with function-call syntax and takes an animation flag.
 */
package com.ralvotia.habitminder.customui.listener

interface ProgressListener {
    abstract operator fun invoke(progress: Int, isAnimationEnable: Boolean)
}
