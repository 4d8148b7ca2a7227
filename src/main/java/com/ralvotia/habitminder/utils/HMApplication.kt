/*
 * Holds app-wide state. At startup it loads two icon tables and a habit catalog from bundled JSON
 * assets, builds a key-to-name table from string resources, and opens the habit database; other
 * code reaches it through the companion's instance. Icon lookups turn an icon name, or a legacy
 * code first mapped through the old table, into a single character. Habit names are translated
 * only when they equal the catalog's default name. sendHabitLogsToPhone puts today's logs in one
 * Wearable data item and, after a successful put, marks those logs synced; this needs onCreate to
 * have run.
 */
package com.ralvotia.habitminder.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.StrictMode
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralvotia.habitminder.R
import app.util.DateHelper
import habit.storage.HabitDatabase
import model.Icon2
import model.IconItem
import jsonmodel.HabitData2
import java.io.IOException
import java.nio.charset.Charset
import java.util.Objects

class HMApplication : Application() {

    /**
     * If the HabitDatabase constructor throws in onCreate, the exception is swallowed and this
     * stays unset, so any later access throws UninitializedPropertyAccessException.
     */
    lateinit var dbManager: HabitDatabase
    private var preferences : SharedPreferences? = null
    /**
     * Habit catalog parsed from habits.json; getItemName searches it by item id.
     */
    private var habits: ArrayList<HabitData2>? = null
    /**
     * Resource key to display name, filled by loadHabitNames and read by translateHabitName.
     */
    private var habitNames: HashMap<String, String>? = null

    /**
     * Current icon table, searched by name prefix; oldIcons is searched by value prefix to map
     * legacy codes to names.
     */
    private var icons = ArrayList<IconItem>()
    private var oldIcons = ArrayList<IconItem>()
    /**
     * Data Layer path that the habit-log item is written under.
     */
    private  val dataPath ="/dataWear"

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so code run during startup can use getInstance.
        instance = this
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        loadIcons()
        loadOldIcons()
        loadHabitNames()
       preferences = getSharedPreferences("com.ralvotia.hm.pref", Context.MODE_PRIVATE)

        loadHabits()
        try {
             dbManager = HabitDatabase(this)
        } catch (exc: Exception) {

        }

    }

    /**
     * Non-null only after onCreate has run; before that the !! throws.
     */
    fun getPrefs(): SharedPreferences {
        return preferences!!
    }

    /**
     * Builds a new list with one IconItem per parsed entry, copying name and value, and stores it
     * in the field; the returned list is that same stored list.
     */
    fun loadIcons(): ArrayList<IconItem>{

        val iconstring = readHabiticonJson()
        icons = ArrayList()
        val type = object : TypeToken<Icon2>() {}.type
        val d = Gson()
        val iconList = d.fromJson<Any>(iconstring, type) as Icon2
        for (i in iconList.icons!!.indices) {
            val iconItem = IconItem()
            iconItem.name = iconList.icons!![i].name
            iconItem.value = iconList.icons!![i].value
            icons.add(iconItem)
        }

        return icons
    }

    /**
     * Same parsing as loadIcons, applied to the legacy asset and stored in oldIcons.
     */
    fun loadOldIcons(): ArrayList<IconItem>{

        val iconstring = readOldHabiticonJson()
        oldIcons = ArrayList()
        val type = object : TypeToken<Icon2>() {}.type
        val d = Gson()
        val iconList = d.fromJson<Any>(iconstring, type) as Icon2
        for (i in iconList.icons!!.indices) {
            val iconItem = IconItem()
            iconItem.name = iconList.icons!![i].name
            iconItem.value = iconList.icons!![i].value
            oldIcons.add(iconItem)
        }

        return oldIcons
    }

    /**
     * Reads the whole asset with one read into a buffer sized by available(), then decodes it as
     * UTF-8; on IOException it prints the trace and returns an empty string.
     */
    private fun readHabiticonJson(): String {
        val json: String
        try {
            val `is` = this.assets.open("habits/habiticon.json")

            val size = `is`.available()

            val buffer = ByteArray(size)

            `is`.read(buffer)

            `is`.close()

             val charset: Charset = Charset.forName("UTF-8")

            json = String(buffer, charset)

        } catch (ex: IOException) {

            ex.printStackTrace()

            return ""

        }

        return json

    }

    private fun readOldHabiticonJson(): String {
        val json: String
        try {
            val `is` = this.assets.open("habits/habiticon_old.json")

            val size = `is`.available()

            val buffer = ByteArray(size)

            `is`.read(buffer)

            `is`.close()

            val charset: Charset = Charset.forName("UTF-8")

            json = String(buffer, charset)

        } catch (ex: IOException) {

            ex.printStackTrace()

            return ""

        }

        return json

    }

    /**
     * Same read pattern as readHabiticonJson, for the habit catalog.
     */
    fun readHabitsJson(): String {
        val json: String
        try {
            val `is` = this.assets.open("habits/habits.json")

            val size = `is`.available()

            val buffer = ByteArray(size)

            `is`.read(buffer)

            `is`.close()

            val charset: Charset = Charset.forName("UTF-8")

            json = String(buffer, charset)

        } catch (ex: IOException) {

            ex.printStackTrace()

            return ""

        }

        return json

    }


    fun loadHabits() {

        val data: String = readHabitsJson()
        val type = object : TypeToken<List<HabitData2>>() {}.type
        val d = Gson()
        // The cast works because Gson builds an ArrayList when asked for a List type.
        this.habits = d.fromJson<List<HabitData2>>(data, type) as ArrayList<HabitData2>
    }

    /**
     * Scans every item of every habit and keeps the last match, so a duplicated id yields the
     * later habit's name; unknown ids give "". If the catalog is null or empty, it reloads and
     * returns "" for this call, so only later calls see the data.
     */
    fun getItemName(id: String): String {
        var name = ""
        if (this.habits != null) {
            if (this.habits!!.size > 0) {
                for (i in 0 until this.habits!!.size) {
                    for (j in 0 until habits!![i].items!!.size) {
                        if (id == habits!![i].items!![j].id) {
                            name = habits!![i].items!![j].name!!
                        }
                    }
                }
                return name
            } else {
                loadHabits()
            }
        } else {
            loadHabits()
        }
        return name
    }

    fun loadHabitNames() {
        val key = this.resources.getStringArray(R.array.habit_key)
        val value = this.resources.getStringArray(R.array.habit_value)
        habitNames = HashMap<String, String>()
        // Pairs the two resource arrays by index; a repeated key keeps the value that comes later.
        for (i in key.indices) {
            (habitNames as HashMap<String, String>)[key[i]] = value[i]
        }
    }

    // Translates only default habit names; custom names are returned unchanged
    fun translateHabitName(habitid: String, hn: String): String {
        var hname = hn

        // Example: for a catalog item whose default name is "Walk", an hn of "Walk" is looked up
        // by habitid, while a renamed "Evening walk" comes back unchanged.
        if (getItemName(habitid) == hn) {
            if (habitNames != null) {
                if (habitNames!!.size > 0) {
                    if (habitid == "System_Custom") {
                        return hname
                    } else {
                        // If habitid has no entry, get returns null and toString yields the text
                        // "null".
                        hname = habitNames?.get(habitid).toString()
                        return hname
                    }
                } else {
                    // An empty or missing table is reloaded, but this call still returns "".
                    loadHabitNames()
                    return ""
                }
            } else {
                loadHabitNames()
                return ""
            }


        } else {
            return hname
        }
    }


    /**
     * Takes the first icon whose name starts with iconName, so a shorter name can match a longer
     * entry listed first. Integer.decode accepts hex with a 0x prefix or decimal, so "0x41" gives
     * 65 and the result "A". An empty name gives "", and no match makes the !! throw.
     */
    fun getIconCharacter(iconName:String): String
    {
        var text = ""
        if(iconName.length >0) {
            var iconItem = icons.find { it.name.startsWith(iconName) }!!
            text = ((Integer.decode(iconItem.value.toString()) as Int).toChar()).toString()
        }
        return text
    }

    fun getIconText(icon: String): String {
        var text = ""
        try {

            var iconName = Objects.requireNonNull(icon)
            // Old icon codes are mapped to their icon names first
            if (iconName.contains("0xf"))
                // Text containing "0xf" is treated as a legacy value and swapped for its icon name
                // before the lookup.
                iconName = getOldIconCode(iconName)
            text = getIconCharacter(iconName)
        } catch (e: Exception) {
            // Any failure here, including a lookup with no match, yields "".
            e.printStackTrace()
        }

        return text
    }

    /**
     * Reverse lookup: finds the first legacy entry whose value starts with the given code and
     * returns its name; throws when nothing matches.
     */
    fun getOldIconCode(icon: String): String {

        if(icon.length > 0) {
            var iconItem = oldIcons.find { it.value.startsWith(icon) }!!
            return iconItem.name.toString()
        }

        return ""
    }

    /**
     * Reads today's logs, turns each into a DataMap, and sends them all as one urgent data item;
     * nothing is sent when there are no logs. The quoted ID list, e.g. "('a','b')" for ids a and
     * b, goes to markWearSynced once the put succeeds.
     */
    fun sendHabitLogsToPhone()
    {
        var logValues = dbManager.getLogsForDate(instance, DateHelper.getCurrentDate())
        val logs = ArrayList<DataMap>()
        var queryString = "("

        if(logValues.size > 0) {
            var itr =0
            for(logData in logValues)
            {
                if(itr !=  0) {
                    queryString += ","
                }
                queryString += "'" + logData.uniqueId +"'"
                itr++

                var data = DataMap()

                data.putString("category", logData.category)
                data.putString("client", logData.client)
                // Each !! throws if that log field is null, which ends the method before anything
                // is sent.
                data.putFloat("dataValue", logData.dataValue!!)
                data.putString("dateString", logData.dateString!!)
                data.putString("endTime", logData.endTime!!)
                data.putFloat("goalValue", logData.goalValue!!)
                data.putString("habitId", logData.habitId)
                data.putString("habitName", logData.habitName)
                data.putString("habitUniqueId", logData.habitUniqueId)
                data.putInt("healthDataType", logData.healthDataType!!)
                data.putInt("healthKitSync", logData.healthKitSync!!)
                data.putString("healthKitUUId", logData.healthKitUUId)
                data.putInt("isArchived", logData.isArchived!!)
                data.putInt("isCloudKitSync", logData.isCloudKitSync!!)
                data.putInt("isCloudKitUpdate", logData.isCloudKitUpdate!!)
                data.putInt("isHealthKit", logData.isHealthKit!!)
                data.putInt("isSummary", logData.isSummary!!)
                data.putString("lastUpdateDate", logData.lastUpdateDate)
                data.putInt("skippedStatus", logData.skippedStatus!!)
                data.putString("source", logData.source!!)
                data.putString("startTime", logData.startTime!!)
                data.putString("timestamp", logData.timestamp!!)
                data.putString("uniqueId", logData.uniqueId)
                data.putString("unitType", logData.unitType)
                data.putString("weeklyTimes", logData.weeklyTimes!!)

                logs.add(data)

            }
            queryString += ")"

            val data = PutDataMapRequest.create(dataPath)
            data.dataMap.putDataMapArrayList("habitlog", logs)
            // The timestamp makes each request's content differ even when the logs repeat, because
            // the Data Layer reports only items that changed.
            data.dataMap.putLong("Time",System.currentTimeMillis())
            val putData = data.asPutDataRequest()
            // Asks for immediate delivery instead of letting the system batch the put.
            putData.setUrgent()
            // The listener fires on both success and failure; onSendDataSuccess checks the outcome
            // itself.
            Wearable.getDataClient(this).putDataItem(putData).addOnCompleteListener { task ->
                onSendDataSuccess(
                    this,
                    queryString,
                    task
                )
            }
        }

    }

    private  fun  onSendDataSuccess(app: HMApplication, uniqueId: String, task: Task<DataItem>) {

        Log.d("HabitMinder: ", "SendData to Phone Success")

       // Logs are marked synced only when the put task succeeded.
       if (task.isSuccessful) app.dbManager.markWearSynced(uniqueId)
    }

    companion object {
        lateinit var instance: HMApplication

        /**
         * Renamed on the JVM because the getter of the lateinit instance property is already named
         * getInstance.
         */
        @JvmName("getInstanceOrThrow")
        fun getInstance(): HMApplication = instance
    }
}
