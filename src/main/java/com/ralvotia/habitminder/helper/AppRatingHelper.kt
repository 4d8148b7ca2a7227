package com.ralvotia.habitminder.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.util.HMApplication

/**
 * Asks for a rating in the store once the app has been opened launchTimes times and installDays
 * days have passed since the first launch. The prompt is shown once.
 */
object AppRatingHelper {

    class Config(val launchTimes: Int, val installDays: Int) {
        var storeUrl: String = ""
    }

    private var config = Config(3, 30)

    fun configure(config: Config) {
        this.config = config
    }

    // Counts a launch; the first one records the install time.
    fun register(activity: Activity) {
        val prefs = HMApplication.instance.sharedPref
        val editor = prefs.edit()
        if (!prefs.contains("rateInstallTime")) editor.putLong("rateInstallTime", System.currentTimeMillis())
        editor.putInt("rateLaunchCount", prefs.getInt("rateLaunchCount", 0) + 1)
        editor.apply()
    }

    fun initialize(activity: Activity) {
        val prefs = HMApplication.instance.sharedPref
        if (prefs.getBoolean("rateShown", false)) return
        val days = (System.currentTimeMillis() - prefs.getLong("rateInstallTime", System.currentTimeMillis())) / 86_400_000L
        if (prefs.getInt("rateLaunchCount", 0) < config.launchTimes || days < config.installDays) return
        prefs.edit().putBoolean("rateShown", true).apply()
        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_app_rate) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.storeUrl)))
            }
            .setNegativeButton(R.string.rate_app_later, null)
            .show()
    }
}
