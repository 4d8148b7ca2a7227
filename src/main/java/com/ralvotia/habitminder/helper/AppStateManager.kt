package com.ralvotia.habitminder.helper

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.util.HMApplication

/**
 * The app's feedback sounds (HMApplication.syncManager): a tap when a value is added, a chime when a
 * goal is reached or a session is done. Nothing plays while sound is off in the settings.
 */
class AppStateManager {

    private var app: HMApplication? = null
    private var tones: ToneGenerator? = null

    companion object {
        const val EVENT_VALUE_ADDED = 0
        const val EVENT_GOAL_REACHED = 1
    }

    fun init(app: HMApplication) {
        this.app = app
    }

    fun notifyChange(app: HMApplication, event: Int, context: Context) {
        this.app = app
        play(if (event == EVENT_GOAL_REACHED) ToneGenerator.TONE_PROP_ACK else ToneGenerator.TONE_PROP_BEEP)
    }

    // A session has ended.
    fun sync(context: Context) {
        play(ToneGenerator.TONE_PROP_ACK)
    }

    private fun play(tone: Int) {
        val application = app ?: HMApplication.instance
        if (!PrefrenceHelper.getSoundOnOff(application)) return
        if (tones == null) tones = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
        tones!!.startTone(tone, 200)
    }

    fun release() {
        tones?.release()
        tones = null
    }

    fun shutdown() {
        release()
        app = null
    }
}
