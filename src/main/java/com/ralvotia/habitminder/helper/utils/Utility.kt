/*
 * Holds app-wide helpers and process-wide state in a companion object, so every member is called
 * on the class itself. The mutable fields (navigation and stats positions, summary and sorting
 * flags, selected date, billing product ids and key) live only in memory for the life of the
 * process: a getter returns the default until the matching setter has run somewhere. The other
 * members keep no state of their own. They load fonts from assets, query screen size and density,
 * map localized sound and category names back to fixed English keys, strip units and non-digits,
 * format numbers and durations, broadcast a widget refresh and check connectivity. The two
 * name-mapping methods also reassign the shared application field on every call.
 */
package com.ralvotia.habitminder.helper.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.widget.Toast
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.widget.HabitWidgetProvider
import java.text.NumberFormat
import java.util.Locale

class Utility {
    companion object {
        /**
         * These four fields reset to 0 and false on each process start, since nothing here saves
         * them.
         */
        private var navigationPosition = 0
        private  var navStatsPosition = 0
        private var isSummaryLoaded = false
        private var isSortingHabit = false
        /**
         * Reading this before any assignment throws UninitializedPropertyAccessException. The two
         * name mappers assign it themselves just before they use it, so they do not depend on
         * outside setup.
         */
        lateinit var application: HMApplication

        /**
         * These product ids are defaults that the setters below may replace at runtime; each
         * getter returns whatever value was set last.
         */
        private var skuMonth = "habitminder.monthly"
        private var skuYear = "habitminder.yearly"
        private var skuLifetime = "habitminder.onetime"
        private var base64EncodedPublicKey =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY"

        /**
         * This is a val with no setter, so getRC_REQUEST always returns the same value.
         */
        private val RC_REQUEST = 10001

        fun getSkuMonth(): String {
            return skuMonth
        }

        fun setSkuMonth(skuMonth: String) {
            this.skuMonth = skuMonth
        }

        fun getSkuYear(): String {
            return skuYear
        }

        fun setSkuYear(skuYear: String) {
            this.skuYear = skuYear
        }

        fun getSkuLifetime(): String {
            return skuLifetime
        }

        fun setSkuLifetime(skuLifetime: String) {
            this.skuLifetime = skuLifetime
        }

        fun getBase64EncodedPublicKey(): String {
            return base64EncodedPublicKey
        }

        fun setBase64EncodedPublicKey(base64EncodedPublicKey: String) {
            this.base64EncodedPublicKey = base64EncodedPublicKey
        }

        fun getRC_REQUEST(): Int {
            return RC_REQUEST
        }

        fun getNavigationPosition(): Int {
            return navigationPosition
        }

        fun setNavigationPosition(navigationPosition: Int) {
            this.navigationPosition = navigationPosition
        }
        fun getNavStatsPosition():Int{
            return navStatsPosition
        }
        fun setNavStatsPosition(navStatsPosition: Int) {
            this.navStatsPosition = navStatsPosition
        }

        fun isSummaryLoaded(): Boolean {
            return isSummaryLoaded
        }

        fun setSummaryLoaded(summaryLoaded: Boolean) {
            isSummaryLoaded = summaryLoaded
        }
        fun isSortingHabit():Boolean{
            return isSortingHabit
        }
        fun setSortingHabit(sortingHabit :Boolean){
            isSortingHabit = sortingHabit
        }

        /**
         * Each call builds a new Typeface from the asset file, with no caching. Choices 1 to 5
         * pick specific font files, and any other value, including 0 or a negative number, falls
         * through to fonts/hm.ttf.
         */
        fun typeface(context: Context, choice: Int): Typeface {
            when (choice) {
                1 ->
                    return Typeface.createFromAsset(
                        context.getAssets(),
                        "fonts/avenirnextregular.ttf"
                    )
                2 ->
                    return Typeface.createFromAsset(
                        context.getAssets(),
                        "fonts/avenirnextbold.ttf"
                    )
                3 ->
                    return Typeface.createFromAsset(
                        context.getAssets(),
                        "fonts/avenirnextdemibold.ttf"
                    )
                4 ->
                    return Typeface.createFromAsset(
                        context.getAssets(),
                        "fonts/avenirnextmedium.ttf"
                    )
                5 ->
                    return Typeface.createFromAsset(
                        context.getAssets(),
                        "fonts/avenirnextitalic.ttf"
                    )
                else ->
                    return Typeface.createFromAsset(context.getAssets(), "fonts/hm.ttf")
            }
        }

        fun isTablet(context: Context): Boolean {
            // Masking keeps only the size bits. The >= test works because the size constants
            // increase from small to xlarge, so both large and xlarge screens count as tablets.
            return (context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        /**
         * Multiplies by the density scale factor and truncates toward zero. For example, at
         * density 2.75 a value of 10 gives 27.5, which becomes 27.
         */
        fun getDensityDpi(context: Context, value: Int): Int {
            val r = context.resources
            val px = (r.displayMetrics.density * value).toInt()
            return px
        }

        /**
         * The width and height come from the current display metrics, so they swap when the device
         * rotates.
         */
        fun getScreenWidth(context: Context): Int {
            val displaymetrics = context.resources.displayMetrics
            return displaymetrics.widthPixels
        }


        fun getScreenHeight(context: Context): Int {
            val displaymetrics = context.resources.displayMetrics
            return displaymetrics.heightPixels
        }

        fun getResourceId(
            context: Context, pVariableName: String, pResourcename: String,
            pPackageName: String
        ): Int {
            // getIdentifier returns 0 when no resource matches, so -1 appears only when an
            // exception is thrown; callers must handle both values.
            try {
                return context.getResources().getIdentifier(
                    pVariableName, pResourcename,
                    pPackageName
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }


        }

        /**
         * Compares the input with each localized sound label for the current locale and returns
         * the fixed English key of the first match. The comparison is case-sensitive, and a name
         * that matches no label comes back unchanged.
         */
        fun soundOthertoDefulLan(soundName: String): String {
            var soundName = soundName

            // Refetched on every call so the labels are read from the application's current
            // resources.
            application = HMApplication.getInstance()

            if (soundName.equals(application.resources.getString(R.string.sound_defult))) {
                soundName = "Default"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Pipe))) {
                soundName = "Pipe"
            } else if (soundName.equals(application.resources.getString(R.string.sound_MarimbaHi))) {
                soundName = "Marimba Hi"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Harp_Hi))) {
                soundName = "Harp Hi"
            } else if (soundName.equals(application.resources.getString(R.string.sound_HarpLong))) {
                soundName = "Harp Long"
            } else if (soundName.equals(application.resources.getString(R.string.sound_ChordChime))) {
                soundName = "Chord Chime"
            } else if (soundName.equals(application.resources.getString(R.string.sound_MarimbaMelody))) {
                soundName = "Marimba Melody"
            } else if (soundName.equals(application.resources.getString(R.string.sound_GlassNew))) {
                soundName = "Glass New"
            } else if (soundName.equals(application.resources.getString(R.string.sound_PipeDoorbell))) {
                soundName = "Pipe Doorbell"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Vibe))) {
                soundName = "Vibe"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Party))) {
                soundName = "Party"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Welcome))) {
                soundName = "Welcome"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Welcome2))) {
                soundName = "Welcome 2"
            } else if (soundName.equals(application.resources.getString(R.string.sound_MarimbaCello))) {
                soundName = "Marimba Cello"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Cello))) {
                soundName = "Cello"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Celeste))) {
                soundName = "Celeste"
            } else if (soundName.equals(application.resources.getString(R.string.sound_Confirm))) {
                soundName = "Confirm"
            }

            return soundName
        }

        /**
         * Works the same way as the sound mapper for the six built-in categories. Any other name,
         * such as a user-made category, is returned unchanged.
         */
        fun habitCategoryDefultLan(categoryName: String): String {
            var categoryName = categoryName

            application = HMApplication.getInstance()

            if (categoryName.equals(application.resources.getString(R.string.Body))) {
                categoryName = "Body"
            } else if (categoryName.equals(application.resources.getString(R.string.Mind))) {
                categoryName = "Mind"
            } else if (categoryName.equals(application.resources.getString(R.string.Healthy_Habits))) {
                categoryName = "Healthy Habits"
            } else if (categoryName.equals(application.resources.getString(R.string.Appreciate))) {
                categoryName = "Appreciate"
            } else if (categoryName.equals(application.resources.getString(R.string.Commit))) {
                categoryName = "Commit"
            } else if (categoryName.equals(application.resources.getString(R.string.Custom))) {
                categoryName = "Custom"
            }

            return categoryName
        }
        fun replaceUnitWithBlank(unitString: String): String {
            var str = unitString
            // Removes every occurrence, even inside a longer word, and keeps the surrounding
            // spaces: "10 steps" becomes "10 ".
            str = str.replace("count", "")
            str = str.replace("steps", "")
            return str
        }

        fun ToastError(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        fun replaceUnitWithBlankTv(unitString: String): String {
            var str = unitString
            // This variant strips "oz" instead of "count", so "8 oz" becomes "8 ".
            str = str.replace("oz", "")
            str = str.replace("steps", "")
            return str
        }

        /**
         * Hours are not split out. For example, 125 gives "2m5s", 120 gives "2min" and 3725 gives
         * "62m5s".
         */
        fun convertSecondsToHMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = (seconds / 60)
            return if (s == 0L) String.format("%dmin", m) else String.format("%dm%ds", m, s)
        }

        fun getFormatedNumber(amount: Int): String {
            // Grouping follows the default locale: 12345 prints as "12,345" under US English and
            // "12.345" under German.
            return NumberFormat.getNumberInstance(Locale.getDefault()).format(amount)
        }

        /**
         * The return type is nullable, but this body always returns the densityDpi int.
         */
        fun getDensity(context: Context): Int? {
            val metrics: DisplayMetrics = context.resources.displayMetrics
            return metrics.densityDpi
        }

        fun getSizeName(context: Context): String {
            val screenLayout: Int =
                context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            when (screenLayout) {
                Configuration.SCREENLAYOUT_SIZE_SMALL -> return "small"
                Configuration.SCREENLAYOUT_SIZE_NORMAL -> return "normal"
                Configuration.SCREENLAYOUT_SIZE_LARGE -> return "large"
                // The literal 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE.
                4
                -> return "xlarge"
                else -> return "undefined"
            }
        }

        fun checkIsOnlyDigit(value: String): String {
            // Drops every character except digits and dots: "12.5 kg" becomes "12.5". The result
            // is not checked to be a single valid number, so "1.2.3" stays "1.2.3", and input with
            // no digits yields an empty string.
            val reg = Regex("[^\\d.]")
            var realValue = ""
            realValue = value.replace(reg, "")
            return realValue
        }

        fun updateWidget(context: Context ) {
            // The explicit component sends the broadcast only to HabitWidgetProvider, and the
            // custom action is how the provider recognizes a refresh request.
            val intent = Intent(context, HabitWidgetProvider::class.java)
            intent.action = "habitminder.widget.REFRESH"
            // The extra carries the ids of every placed instance of this widget. If none are
            // placed, the array is empty but the broadcast is still sent.
            intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(
                    context.applicationContext)
                    .getAppWidgetIds(
                        ComponentName(
                            context.applicationContext,
                            HabitWidgetProvider::class.java
                        )
                    )
            )
            context.sendBroadcast(intent)
        }
        // The date picked on the home tab; empty means today.
        private var selectedDate = ""

        /**
         * The current date is computed on each call, so while no date is set the result moves
         * forward when the day changes.
         */
        fun getSelectedDate(): String = if (selectedDate.isEmpty()) DateConvertHelper.getCurrentDate() else selectedDate

        fun setSelectedDate(selectedDate: String) {
            this.selectedDate = selectedDate
        }

        // Preference that records that the one-time notification notice was shown.
        fun getSyncPreferenceKey(): String = "isPushNotificationPrefRecord"

        // Health Connect support is on in this build; HMApplication.canUseHealth adds the device checks.
        fun isHealthEnabled(): Boolean = true

        fun isNetworkConnected(context : Context):Boolean{
            // The cast assumes the system service is a ConnectivityManager.
            val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            // Returns true only when an active network exists and reports itself connected; a
            // missing network or one that is present but not connected gives false.
            return if (conMgr.activeNetworkInfo == null
                || conMgr.getActiveNetworkInfo()?.isConnected()!=true
            ) {
                false
            } else true
        }

        // A log can be undone only when it has the uniqueId its row is archived by.
        fun isValidLog(habitLog: HabitLog): Boolean {
            return habitLog.uniqueId != null
        }

    }

}
