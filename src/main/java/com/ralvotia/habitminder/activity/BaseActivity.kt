/*
 * Gives plain activities shared behaviour: system bar colouring, theme switching, time formatting,
 * haptic taps and a restart when the app language changes. The locale receiver only raises a
 * preference flag, and onResume turns that flag into a delayed restart into MainActivity, clearing
 * it first so one change gives one restart. app is assigned at the start of onCreate, so every
 * helper that reads it must be called after that.
 */
package com.ralvotia.habitminder.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.InAppPurchaseHelper
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility

/**
 * Base for plain activities. It colours the system bars in onCreate, listens for locale changes
 * from onCreate to onDestroy, and restarts into MainActivity when a language restart is pending.
 */
open class BaseActivity : AppCompatActivity() {

    val viewCache = mutableMapOf<Int, View?>()

    private lateinit var app : HMApplication
    fun getHMApplication() : HMApplication {
        return app
    }

    /**
     * Used on Pie and later: dark mode gives black bars with light icons, and otherwise the given
     * colour goes through applyWindowColors.
     */
    private fun applyStatusBar(color: Int) {
        if (app.isDarkModeEnabled()) {
            setTransparentSystemBars(ContextCompat.getColor(this, R.color.black))
        } else {
            applyWindowColors(color)
        }
    }

    /**
     * On API 26 and below the navigation bar is overwritten with black, so only the status bar
     * takes the requested colour there.
     */
    private fun applyWindowColors(color: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        window.navigationBarColor = color

        if (app.isApi26OrBelow()!!) {
            window.navigationBarColor = Color.parseColor("#000000")
        } else {
            window.navigationBarColor = color
        }
    }

    /**
     * Clears both light-bar flags so the icons draw light against the dark colour passed in, then
     * paints both bars that colour.
     */
    private fun setTransparentSystemBars(color: Int) {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // Light status bar icons
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()  // Light navigation bar icons

        window.statusBarColor = color
        window.navigationBarColor = color
    }

    private val supportedLanguages = listOf(InAppPurchaseHelper.skuLifetime)

    private val themeOptions = listOf(
        InAppPurchaseHelper.skuMonth,
        InAppPurchaseHelper.skuYear
    )

    companion object {

        // Clears the flag before starting MainActivity, so the next onResume that reads it does
        // not restart again.
        private fun restartForLanguage(activity: BaseActivity) {
            Log.d("HabitMinder", "Activity Restart Language")
            PrefrenceHelper.setIsLanguageChange(activity.app, false)

            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            activity.finish()
        }
    }

    /**
     * Maps "0", "1" and "2" to off, on and follow-system. Any other string applies nothing but is
     * still stored.
     */
    fun saveThemeIndex(index: String) {
        when (index) {
            "0" -> HMApplication.getInstance().applyDarkMode(HMApplication.DarkModeConfig.NO)
            "1" -> HMApplication.getInstance().applyDarkMode(HMApplication.DarkModeConfig.YES)
            "2" -> HMApplication.getInstance().applyDarkMode(HMApplication.DarkModeConfig.FOLLOW_SYSTEM)
        }
        PrefrenceHelper.setDarkMode(app, index)
    }

    fun getThemeOptions() : List<String> {
        return themeOptions
    }

    fun getSupportedLanguages() : List<String> {
        return supportedLanguages
    }

    fun is24HourFormat(): Boolean {
        return DateFormat.is24HourFormat(this)
    }

    /**
     * A missing system setting reads as 0, so haptics count as off unless the system reports them
     * on.
     */
    open fun isHapticFeedbackEnabled(context: Context): Boolean {
        val value = Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0)

        return value != 0
    }

    /**
     * Sets the restart-requested flag and clears the summary-loaded flag, applies and stores the
     * mode, then opens ThemeActivity and finishes this activity with a fade.
     */
    fun changeTheme(index : String){
        PrefrenceHelper.setRestartRequested(true)
        Utility.setSummaryLoaded(false)
        PrefrenceHelper.setDarkMode(app,index)
        saveThemeIndex(index)

        val intent = Intent(this, ThemeActivity::class.java)
        startActivity(intent)
        finish()

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Converts only when the device uses 12-hour time. In 24-hour mode the input string is
     * returned unchanged.
     */
    fun formatTime(time : String): String{
        if(!is24HourFormat()){
            return DateConvertHelper.formatTo12Hour(time)
        }

        return time
    }

    /**
     * FLAG_IGNORE_GLOBAL_SETTING makes the view skip the system haptic setting, so that setting is
     * read here first and the view vibrates only when it is on.
     */
    fun hapticPerform(view: View) {
        if (isHapticFeedbackEnabled(applicationContext)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        app = applicationContext as HMApplication
        // Registered here, so onDestroy has it to undo even before a first onResume, and it hears a
        // language change made in the system settings while this activity is in the background.
        registerReceiver(languageChangeRecevier, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
        if (app.isPieOrAbove()) {
            applyStatusBar(
                ContextCompat.getColor(this, R.color.tab_selected_Color)
            )
        } else {
            applyWindowColors(ContextCompat.getColor(this, R.color.tab_selected_Color))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onCreate.
        unregisterReceiver(languageChangeRecevier)
    }

    override fun onResume() {
        super.onResume()
        PrefrenceHelper.setIsOtherActivity(app,true)
        if (PrefrenceHelper.getIsLanguageChange(app)) {
            // The restart is posted 200 ms later rather than run inside onResume. The no-argument
            // Handler uses the looper of the main thread, where onResume runs.
            Handler().postDelayed({ restartForLanguage(this) }, 200)
        }
    }

    /**
     * Only raises the shared flag. The restart itself waits for the next onResume of an activity
     * built on this class.
     */
    private val languageChangeRecevier: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("HabitMinder", "Base languageChangeRecevier On Recevied Call")
            PrefrenceHelper.setIsLanguageChange(getHMApplication(),true)
        }
    }
}
