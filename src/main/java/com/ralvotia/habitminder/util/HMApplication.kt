/*
 * Acts as the app's Application object. onCreate opens the shared preferences, applies the saved
 * dark mode and schedules reminders. It then loads icon tables, habit and category labels and
 * reminder values from assets and resources, opens the database, runs a one-time icon migration
 * and sets up Health Connect. Screens reach it through the static instance and use its lookups,
 * which turn stored icon codes into names and glyphs and default habit names into localized
 * labels. The on... event methods rebuild reminders and push changed habits or logs, with the
 * week-start and sort settings, to a paired watch as one data item.
 */
package com.ralvotia.habitminder.util

import android.app.Application
import android.app.KeyguardManager
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Build
import android.os.StrictMode
import androidx.appcompat.app.AppCompatDelegate
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.healthConnect.HealthConnectModel
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.model.jsonmodel.Icon
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.ralvotia.habitminder.wear.WearDbManager
import com.google.gson.Gson
import com.ralvotia.habitminder.helper.dbhelper.DbHelper
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.notification.ReminderManager
import healthconnect.HealthConnectManager
import healthconnect.HealthConnectAvailability
import com.ralvotia.habitminder.helper.AppStateManager
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import permission.ReminderPermissionStatus
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.nio.charset.Charset
import java.util.Date
import java.util.HashMap
import java.util.Objects

class HMApplication : Application() {

    /**
     * Name and code pairs read from habits/habiticon_old.json by loadOldIcons; getIconNameByCode
     * searches this list by code.
     */
    private var oldIcons: ArrayList<IconData> = arrayListOf()
    /**
     * Habit key to label, built from the habit_key and habit_value arrays; stays null until
     * loadCategoryAndHabitMaps runs.
     */
    private var habitNameMap: HashMap<String, String>? = null
    private var categoryLabelMap: HashMap<String, String>? = null
    /**
     * Habit key to its list of reminder choices, built by loadReminderValues.
     */
    private var reminderValueMap: HashMap<String, ArrayList<String>>? = null
    /**
     * Categories parsed from habits/habits.json, each holding habits with an id and a default
     * name; getHabitNameById scans it.
     */
    private var habitDataList: ArrayList<HabitData>? = null

    /**
     * Assigned in onCreate before migrateHabitsIfNeeded, which reads every stored habit through
     * it; any access before that assignment throws.
     */
    lateinit var dbManager: DbHelper
    var syncManager: AppStateManager? = null
    var healthStore: HealthConnectManager? = null
        private set

    var healthConnectModel: HealthConnectModel? = null
        private set

    /**
     * Opened in onCreate; every preference getter and setter here dereferences it with !!, so they
     * throw if called before onCreate.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Name and code pairs read from habits/habiticon.json by loadIcons; getIconCharByName searches
     * this list by name.
     */
    private var icons: ArrayList<IconData> = arrayListOf()

    // Custom Dark Mode Config
    enum class DarkModeConfig {
        // Each value maps to exactly one AppCompatDelegate night mode in applyDarkMode.
        YES, NO, FOLLOW_SYSTEM
    }

    // Public Getters
    val sharedPref: SharedPreferences get() = prefs!!

    /**
     * Builds a new list on each call from the notification_common string array, so changes a
     * caller makes never reach other callers.
     */
    val notificationCommonList: ArrayList<String>
        get() {
            val notificationList = arrayListOf<String>()
            val array = this.resources.getStringArray(R.array.notification_common)
            array.forEach { item ->
                notificationList.add(item)
            }
            return notificationList
        }

    /**
     * Falls back to the NOT_DETERMINE value when setNotificationPermissionStatus has never stored
     * a status.
     */
    val notificationPermissionStatus: Int
        get() = prefs!!.getInt("notificationPermissionStatus", ReminderPermissionStatus.NOT_DETERMINE.value)

    /**
     * When no date has been stored yet, this returns today's date in the convertHistoryAdded
     * format rather than an empty value.
     */
    val lastHealthTokenDate: String get() = prefs!!.getString("lastUpdatedHealthTokenDate", DateConvertHelper.convertHistoryAdded(Date())).toString()

    companion object {
        // Assigned first thing in onCreate; reading it earlier throws
        // UninitializedPropertyAccessException.
        lateinit var instance: HMApplication

        // The property already compiles to a JVM getter named getInstance, so this function gets a
        // different JVM name to avoid a clashing signature; Kotlin callers still write
        // getInstance().
        @JvmName("getInstanceOrThrow")
        fun getInstance(): HMApplication = instance
    }

    // Loading HabiticonJSON
    private fun readHabiticonJson(): String {
        var json = ""
        try {
            // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8;
            // on an IOException the stack trace is printed and an empty string is returned.
            val inputStream = assets.open("habits/habiticon.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset: Charset = Charset.forName("UTF-8")
            json = buffer.toString(charset)
        } catch (ignore: IOException) {
            ignore.printStackTrace()
        }
        return json
    }

    // Loading OldHabiticonJSON
    private fun readOldHabiticonJson(): String {
        var json = ""
        try {
            // Same read as readHabiticonJson, but for the table of older icon codes.
            val inputStream = assets.open("habits/habiticon_old.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset: Charset = Charset.forName("UTF-8")
            json = buffer.toString(charset)
        } catch (ignore: IOException) {
            ignore.printStackTrace()
        }
        return json
    }

    // Loading reminder values from resources
    fun loadReminderValues() {
        // habit_key and reminder_value are parallel arrays: entry i of reminder_value is the
        // resource id of another string array holding the reminder choices for habit key i.
        val habitKeys = this.resources.getStringArray(R.array.habit_key)
        val reminderTypedArray = this.resources.obtainTypedArray(R.array.reminder_value)
        reminderValueMap = HashMap()
        var ta: TypedArray? = null
        val length: Int = reminderTypedArray.length()
        for (i in 0 until length) {
            val id: Int = reminderTypedArray.getResourceId(i, -1)
            // An entry that is not a resource reference yields -1 and stops loading with an
            // exception, leaving the map holding only the entries before it.
            if (id == -1) throw IllegalStateException("R.array.reminder_value is not valid")
            // The previous inner TypedArray is recycled before the next is obtained, so at most
            // one inner array is held at a time; the last one is recycled after the loop.
            ta?.recycle()
            ta = this.resources.obtainTypedArray(id)
            val valueList = arrayListOf<String>()
            if (ta.length() > 0) {
                for (j in 0 until ta.length()) {
                    valueList.add(ta.getString(j).toString())
                }
            }
            // For example, if inner array i holds two strings, the map gets habit key i mapped to
            // a two-item list in the same order.
            reminderValueMap!!.put(habitKeys[i], valueList)
        }
        ta?.recycle()
        reminderTypedArray.recycle()
    }

    // Loading OldHabiticon
    fun loadOldIcons(): ArrayList<IconData> {
        val data = readOldHabiticonJson()
        oldIcons = arrayListOf()
        // TypeToken passes the Icon type to Gson; the result is cast back to Icon, and its items
        // must be non-null or !! throws.
        val listType = object : TypeToken<Icon?>() {}.getType()
        val iconData = Gson().fromJson<Any>(data, listType) as Icon

        // Copies only the name and code of each parsed item into new IconData objects, replacing
        // any earlier contents of oldIcons.
        repeat(iconData.items!!.size) { idx ->
            val iconObj = IconData()
            iconObj.name = iconData.items!![idx].name
            iconObj.icon = iconData.items!![idx].icon
            oldIcons.add(iconObj)
        }
        return oldIcons
    }

    // Get category label
    // Check if habit category is match then display category label
    fun getCategoryLabel(habitCategory: String): String {
        // A call made while the map is empty triggers loading and returns an empty string; later
        // calls look the category up in the loaded map.
        return if (categoryLabelMap == null || categoryLabelMap!!.isEmpty()) {
            loadCategoryAndHabitMaps()
            ""
        } else
            this.categoryLabelMap?.get(habitCategory).toString()
    }

    // Resolve the habit name
    // if the name is the default one for the habit id, display the mapped name
    fun resolveHabitName(habitid: String, hn: String): String {
        // A name equal to the default that habits.json gives for this id is swapped for the
        // resource label; a name the user edited differs from it and is kept.
        return if (this.getHabitNameById(habitid) == hn) {
            if (habitNameMap == null || habitNameMap!!.isEmpty()) {
                loadCategoryAndHabitMaps()
                ""
            } else {
                // System_Custom habits keep the name they were given, even when it matches the
                // default.
                if (habitid != "System_Custom") this.habitNameMap?.get(habitid).toString()
                else
                    hn
            }
        } else
            hn
    }

    // Get Reminder Value
    fun getReminderValues(habitid: String): ArrayList<String>? {
        // Returns an empty list on the call that triggers loading; after that, an id missing from
        // the map gives null.
        return if (reminderValueMap == null || reminderValueMap!!.isEmpty()) {
            loadReminderValues()
            arrayListOf()
        } else {
            this.reminderValueMap?.get(habitid)
        }
    }

    // REFRESH REMINDER
    fun refreshReminders() {
        // Schedules notifications for all habits starting from today's date, so every listener
        // below brings the reminders in line with the edit.
        ReminderManager.scheduleNotificationForHabits(this, DateConvertHelper.getCurrentDate())
    }


    // Listener Events (each also sends the change to the watch on "/data")
    fun onHabitsChanged(habitList: ArrayList<HabitModel>, code: Int) {
        refreshReminders()
        // Only habits whose uniqueId appears in the changed list are sent, and they are reread
        // through WearDbManager rather than taken from habitList.
        val ids = habitList.map { it.uniqueId }
        sendToWear(WearDbManager.getAllHabits(this).filter { it.uniqueId in ids }, null)
    }

    fun onDateChanged(selectedDate: String) {
        // Reminders are rebuilt, and the day's logs sent to the watch, only when the selected
        // date is today.
        if (DateConvertHelper.isToday(selectedDate)) {
            refreshReminders()
            sendToWear(null, WearDbManager.getHabitLogForToday(this, selectedDate))
        }
    }

    /**
     * The changed logs are sent as given, without being reread.
     */
    fun onHabitLogsChanged(habitLogList: ArrayList<HabitLog>) {
        refreshReminders()
        sendToWear(null, habitLogList)
    }

    /**
     * With both lists null, the watch receives only the settings and the timestamp.
     */
    fun onDataChanged() {
        refreshReminders()
        sendToWear(null, null)
    }

    /**
     * Only the habit with this uniqueId is resent to the watch.
     */
    fun onHabitSorted(uniqueId: String, sortOrder: String) {
        refreshReminders()
        sendToWear(WearDbManager.getAllHabits(this).filter { it.uniqueId == uniqueId }, null)
    }

    // uniqueId names a habit or one of today's logs
    fun onHabitUpdated(uniqueId: String) {
        // Both habits and today's logs are filtered by the same id. The list with no match is sent
        // empty, and it is still written because only null lists are left out.
        refreshReminders()
        sendToWear(WearDbManager.getAllHabits(this).filter { it.uniqueId == uniqueId },
            WearDbManager.getHabitLogForToday(this, DateConvertHelper.getCurrentDate()).filter { it.uniqueId == uniqueId })
    }

    // The watch (service/DataLayerListenerService) reads "/data": the week-start and sort
    // settings always, and the "habit" and "habitlog" lists when present. Null fields are left
    // out, so the watch reads them as null or 0.
    private fun sendToWear(habits: List<HabitModel>?, logs: List<HabitLog>?) {
        // Every call writes to the same path, so each send replaces the previous data item.
        val request = PutDataMapRequest.create("/data")
        request.dataMap.putInt("firstdayofweek", PrefrenceHelper.getFirstDayofWeek(this))
        request.dataMap.putBoolean("sortorder", PrefrenceHelper.getHabitOrderByName(this))
        // Each habit becomes one DataMap; these key names must match the ones the watch listener
        // reads.
        if (habits != null) request.dataMap.putDataMapArrayList("habit", ArrayList(habits.map {
            dataMapOf("allReminderTimes" to it.allReminderTimes, "creationDate" to it.creationDate,
                "currentWeight" to it.currentWeight, "dayTime" to it.dayTime, "deleteDate" to it.deleteDate,
                "frequency" to it.frequency, "frequencyType" to it.frequencyType, "habitCategory" to it.habitCategory,
                "habitColor" to it.habitColor, "habitGoal" to it.habitGoal, "habitIcon" to it.habitIcon,
                "habitId" to it.habitId, "habitName" to it.habitName, "isArchived" to it.archived,
                "isCloudKitSync" to it.cloudKitSync, "isCloudKitUpdate" to it.cloudKitUpdate, "isHidden" to it.hidden,
                "lastUpdatedDate" to it.lastUpdatedDate, "reminderTimes" to it.reminderTimes,
                "screenType" to it.screenType, "sortOrder" to it.sortOrder, "sound" to it.habitSound,
                "uniqueId" to it.uniqueId, "unitType" to it.unitType, "weightGoal" to it.weightGoal)
        }))
        if (logs != null) request.dataMap.putDataMapArrayList("habitlog", ArrayList(logs.map {
            dataMapOf("category" to it.category, "client" to it.client, "dataValue" to it.dataValue,
                "dateString" to it.datesString, "endTime" to it.endTime, "goalValue" to it.goalValue,
                "habitId" to it.habitId, "habitName" to it.habitName, "habitUniqueId" to it.habitUniqueId,
                "healthDataType" to it.healthDataType, "healthKitSync" to it.healthKitSync,
                "healthKitUUId" to it.healthKitUUId, "isArchived" to it.isArchived,
                "isCloudKitSync" to it.isCloudKitSync, "isCloudKitUpdate" to it.isCloudKitUpdate,
                "isHealthKit" to it.isHealthKit, "isSummary" to it.isSummary, "lastUpdateDate" to it.lastUpdateDate,
                "skippedStatus" to it.skippedStatus, "source" to it.source, "startTime" to it.startTime,
                "timestamp" to it.timestamp, "uniqueId" to it.uniqueId, "unitType" to it.unitType,
                "weeklyTimes" to it.weeklyTimes)
        }))
        // The current time makes each item differ from the last one, so every send reaches the watch.
        request.dataMap.putLong("Time", System.currentTimeMillis())
        // setUrgent asks the data layer to deliver the item promptly instead of batching it.
        Wearable.getDataClient(this).putDataItem(request.asPutDataRequest().setUrgent())
    }

    private fun dataMapOf(vararg fields: Pair<String, Any?>) = DataMap().apply {
        // Only String, Int and Float values are written. A value of any other type, such as
        // Boolean or Long, is skipped like null, so its key is missing on the watch.
        for ((key, value) in fields) when (value) {
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Float -> putFloat(key, value)
        }
    }

    // Save data / Sharedpref

    fun saveInt(key: String, value: Int) {
        // apply writes asynchronously, but a read made right afterwards through the same
        // preferences already sees the new value.
        val editor = prefs!!.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * A null value throws at the !! before anything is written; the same holds for
     * setHealthKitFullSync and saveBoolean.
     */
    fun setHealthDialogNeeded(value: Boolean?) {
        val editor = prefs!!.edit()
        editor.putBoolean("healthDialogNeeded", value!!)
        editor.apply()
    }

    fun setHealthKitFullSync(value: Boolean?) {
        val editor = prefs!!.edit()
        editor.putBoolean("isHealthKitFullSync", value!!)
        editor.apply()
    }

    /**
     * The parameter order is value then key, the reverse of saveInt and saveString.
     */
    fun saveBoolean(value: Boolean?, key: String?) {
        val editor = prefs!!.edit()
        editor.putBoolean(key, value!!)
        editor.apply()
    }

    /**
     * Uses the same date format that lastHealthTokenDate falls back to.
     */
    fun updateHealthTokenDate() {
        val editor = prefs!!.edit()
        editor.putString("lastUpdatedHealthTokenDate", DateConvertHelper.convertHistoryAdded(Date()))
        editor.apply()
    }

    fun saveString(key: String, value: String?) {
        // Every string save also stamps lastUpdatedHealthTokenDate with today's date, whatever the
        // key.
        updateHealthTokenDate()
        val editor = prefs!!.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun setNotificationPermissionStatus(value: Int) {
        val editor = prefs!!.edit()
        editor.putInt("notificationPermissionStatus", value)
        editor.apply()
    }

    // Loading Categories
    fun loadCategoryAndHabitMaps() {
        // Both pairs are parallel arrays: index i of each key array pairs with index i of its
        // value array.
        val habitKeys = this.resources.getStringArray(R.array.habit_key)
        val habitValues = this.resources.getStringArray(R.array.habit_value)
        val categoryKeys = this.resources.getStringArray(R.array.category_key)
        val categoryValues = this.resources.getStringArray(R.array.category_value)

        // Both maps are replaced rather than merged, so a reload drops any earlier entries.
        habitNameMap = HashMap()
        categoryLabelMap = HashMap()
        for (i in categoryKeys.indices) {
            categoryLabelMap!!.put(categoryKeys[i], categoryValues[i])
        }
        habitKeys.indices.forEach { i ->
            habitNameMap!!.put(habitKeys[i], habitValues[i])

        }

    }

    // Loading Habiticon
    fun loadIcons(): ArrayList<IconData> {
        // Same parse as loadOldIcons, but fills icons with the current names and codes that
        // getIconCharByName searches.
        val data = readHabiticonJson()
        icons = arrayListOf()
        val listType = object : TypeToken<Icon?>() {}.getType()
        val iconData = Gson().fromJson<Any>(data, listType) as Icon

        repeat(iconData.items!!.size) { idx ->
            val iconObj = IconData()
            iconObj.name = iconData.items!![idx].name
            iconObj.icon = iconData.items!![idx].icon
            icons.add(iconObj)
        }
        return icons
    }

    // Setting Dark Mode
    fun applyDarkMode(darkModeConfig: DarkModeConfig, needCheck: Boolean = false) {
        // Sets the process-wide default night mode, then clears the darkModeisChanged flag.
        when (darkModeConfig) {
            DarkModeConfig.YES ->
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            DarkModeConfig.NO ->
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            DarkModeConfig.FOLLOW_SYSTEM ->
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        }
        PrefrenceHelper.setdarkModeisChanged(this,false)
    }


    // convert an icon name to its glyph character
    fun getIconCharByName(iconName: String): String {
        val iconValue: String
        if (iconName.isNotEmpty()) {
            // Integer.decode accepts a hex code with a 0x prefix, so a stored code of "0x41" would
            // decode to 65 and yield "A". A name missing from icons makes !! throw, which
            // iconToChar catches.
            val filteredIcon = this.icons.firstOrNull { it.name.equals(iconName) }
            iconValue =
                java.lang.String.valueOf(
                    Character.valueOf(
                    Integer.decode(filteredIcon!!.icon.toString()).toChar()
                ))
        } else {
            iconValue = ""
        }
        return iconValue
    }

    // check old and new icon name
    fun getIconNameByCode(icon: String): String {
        var iconName = ""
        if (icon.isNotEmpty()) {
            // Matches the exact code text. If no old icon has this code, !! throws a
            // NullPointerException, which normalizeIcon and iconToChar catch and turn into an
            // empty string.
            val filteredIcon = oldIcons.firstOrNull { it.icon.equals(icon) }
            iconName = filteredIcon!!.name.toString()
        }
        return iconName
    }


    // check the API level
    fun isTiramisuOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * True on API 28 and above; hasPieApi below makes the same check.
     */
    fun isPieOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * True on API 26 and below; the Boolean? return type never actually holds null.
     */
    fun isApi26OrBelow(): Boolean? = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O
    fun hasPieApi() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    // get the Habit name
    fun getHabitNameById(id: String): String {
        var habitName = ""
        // An unloaded list triggers loadHabitsJson and returns an empty string for this call.
        if (habitDataList != null && habitDataList!!.size > 0) {
            for (cat in habitDataList!!) {
                for (hb in cat.items!!) {
                    // Every category is scanned without stopping, so if the id appears more than
                    // once the last match wins.
                    if (id == hb.id) {
                        habitName = hb.name!!
                    }
                }
            }
        } else {
            loadHabitsJson()
        }
        return habitName
    }

    // Loading Habits from assets
    fun loadHabitsJson() {
        val data = readHabitsJson()
        val listType = object : TypeToken<List<HabitData>>() {}.getType()

        // Gson builds an ArrayList for a List type, and this cast depends on that.
        habitDataList = Gson().fromJson<Any>(data, listType) as ArrayList<HabitData>

    }

    // Normalize the icons of stored habits once
    fun migrateHabitsIfNeeded() {
        // A preference flag makes the icon rewrite run once per install. The flag is set only
        // after all habits are updated, so a launch that stops partway runs the whole rewrite
        // again.
        val isMigrateDone = PrefrenceHelper.getIsFontMigration(this)
        if (!isMigrateDone) {
            val list = arrayListOf<HabitModel>()
            list.addAll(dbManager.getAllHabitsWithoutDate())
            list.forEach {
               // normalizeIcon turns old 0xf codes into names through oldIcons, so loadOldIcons
               // must run first; values that are already names pass through unchanged.
               UpdateRecords.updateHabitIcon(it,this.normalizeIcon(it.habitIcon.toString()))
            }
            PrefrenceHelper.setIsFontMigration(this, true)
        }
    }

    // Getters for sharedprefs
    fun getStringPref(key: String): String = prefs!!.getString(key, "").toString()

    /**
     * A missing key reads as false.
     */
    fun getBooleanPref(key: String?): Boolean = prefs!!.getBoolean(key, false)


    // Device lock check
    fun isKeyguardSecure() = (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).isKeyguardSecure

    // convert old icon codes to icon names
    fun normalizeIcon(icon: String): String {
        return try {
            // Only text starting with 0xf is treated as an old code; anything else is taken to be
            // a name already.
            if (icon.startsWith("0xf")) this.getIconNameByCode(icon) else icon
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // convert an icon code or name to its glyph character
    fun iconToChar(icon: String): String {
        return try {
            // Works in two steps: an old code becomes a name through oldIcons, then the name
            // becomes its glyph through icons. Any failure along the way returns an empty string.
            val iconName = if (Objects.requireNonNull<String>(icon).startsWith("0xf")) this.getIconNameByCode(icon) else icon
             this.getIconCharByName(iconName)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }


    // Check the dark mode enabled
    fun isDarkModeEnabled(): Boolean {
        // Get the stored preference for dark mode
        val darkModeValue = PrefrenceHelper.getDarkMode(this)

        // The stored value is "0" for light, "1" for dark and "2" for follow system; an unknown or
        // null value counts as light.
        return darkModeValue?.let {
            when (it) {
                "0" -> false // Light mode
                "1" -> true // Dark mode
                "2" -> {
                    // Follow system setting
                    when (this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        // Only an explicit night flag in the current configuration counts as dark;
                        // an undefined night mode reads as light.
                        Configuration.UI_MODE_NIGHT_YES -> true
                        Configuration.UI_MODE_NIGHT_NO -> false
                        else -> false
                    }
                }

                else -> false
            }
        } ?: false // Default to false if no preference is set
    }

    // Loading Habits JSON
    fun readHabitsJson(): String {
        var json = ""
        try {
            // Same read as the icon loaders, but for the habit catalogue that loadHabitsJson
            // parses.
            val inputStream = assets.open("habits/habits.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset: Charset = Charset.forName("UTF-8")
            json = buffer.toString(charset)
        } catch (ignore: IOException) {
            ignore.printStackTrace()
        }
        return json
    }


    // Initial Configuration of Application
    override fun onCreate() {
        super.onCreate()
        // Set instance
        instance = this

        // Reset the StrictMode VM policy
        StrictMode.setVmPolicy(
            StrictMode
                .VmPolicy.Builder()
                .build()
        )

        // Initialize Crashlytics
        FirebaseCrashlytics.getInstance()

        // Initialize SharedPreferences
        prefs = this.getSharedPreferences("com.ralvotia.hm.pref", MODE_PRIVATE)

        // The authentication flag is reset to false on every process start.
        PrefrenceHelper.setisAuthentication(this, false)

        // Dark Mode configuration
        if (this.isPieOrAbove()) {
            PrefrenceHelper.setdarkModeisChanged(this, true)
            if (PrefrenceHelper.getdarkModeisChanged(this)) {
                // Apply Dark Mode configuration
                val darkModeKey = PrefrenceHelper.getDarkMode(this)
                // A null or unrecognized key leaves the night mode unchanged.
                darkModeKey?.let {
                    when (darkModeKey) {
                        "0" -> {
                            this.applyDarkMode(DarkModeConfig.NO)
                        }

                        "1" -> {
                            this.applyDarkMode(DarkModeConfig.YES)
                        }

                        "2" -> {
                            this.applyDarkMode(DarkModeConfig.FOLLOW_SYSTEM)
                        }
                    }
                }
                PrefrenceHelper.setdarkModeisChanged(this, false)
            }
        } else {
            // Set Dark Mode to NO for Android < 9
            this.applyDarkMode(DarkModeConfig.NO)
        }

        //initialize reminder scheduler
        ReminderManager.scheduleNotificationTimer(this)

        //initialize icons
        this.loadIcons()
        // Both icon tables load before migrateHabitsIfNeeded, whose normalizeIcon reads oldIcons.
        this.loadOldIcons()

        //initialize category and habit maps
        this.loadCategoryAndHabitMaps()
        this.loadReminderValues()
        this.loadHabitsJson()
        // dbManager must exist before the migration below reads every habit.
        dbManager = DbHelper(this)

        syncManager = AppStateManager()
        this.migrateHabitsIfNeeded()

        //Health connect
        healthStore = HealthConnectManager(this)
        // The model is built on the manager created just above, so healthStore is non-null here.
        healthConnectModel = HealthConnectModel(healthConnectManager = healthStore!!)

    }

    override fun onTerminate() {
        // The sync manager is shut down before the framework teardown runs; this throws if
        // onCreate never assigned it.
        syncManager!!.shutdown()
        super.onTerminate()

    }

    // HealthConnect can used and installed
    fun canUseHealth(): Boolean {
        // All three conditions must hold: the app's health switch is on, Health Connect is
        // available on the device, and the API level is 28 or later.
        return Utility.isHealthEnabled() && HealthConnectAvailability.isAvailable(
            this
        ) && hasPieApi()
    }

    fun isHealthDialogNeeded(): Boolean {
        // Defaults to true, so the dialog counts as needed until setHealthDialogNeeded stores
        // false.
        return prefs!!.getBoolean("healthDialogNeeded", true)
    }


    fun isHealthKitFullSync(): Boolean {
        // Defaults to false until setHealthKitFullSync stores true.
        return prefs!!.getBoolean("isHealthKitFullSync", false)
    }


}
