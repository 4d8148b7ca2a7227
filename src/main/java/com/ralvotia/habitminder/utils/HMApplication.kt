package com.ralvotia.habitminder.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.StrictMode
import android.util.Log
import b4.a_2
import com.ralvotia.habitminder.R
import app.util.DateHelper
import habit.storage.HabitDatabase
import model.Icon2
import model.IconItem
import jsonmodel.HabitData2
import java.io.IOException
import java.nio.charset.Charset
import java.util.Objects
import u3.e_2
import y2.k_2
import y2.m_2
import y2.s_2
import y2.u_2

class HMApplication : Application() {

    lateinit var dbManager: HabitDatabase
    private var preferences : SharedPreferences? = null
    private var habits: ArrayList<HabitData2>? = null
    private var habitNames: HashMap<String, String>? = null

    private var icons = ArrayList<IconItem>()
    private var oldIcons = ArrayList<IconItem>()
    private  val dataPath ="/dataWear"

    override fun onCreate() {
        super.onCreate()
        // Set first so other code can reach the application through instance once onCreate has
        // started.
        instance = this
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        loadIcons()
        loadOldIcons()
        loadHabitNames()
       // Preferences exist only after this line, so getPrefs throws if it is called before
       // onCreate reaches here.
       preferences = getSharedPreferences("com.ralvotia.hm.pref", Context.MODE_PRIVATE)

        loadHabits()
        // If HabitDatabase construction throws, dbManager stays unassigned and any later access to
        // it throws.
        try {
             dbManager = HabitDatabase(this)
        } catch (exc: Exception) {

        }

    }

    /**
     * Non-null only after onCreate has run.
     */
    fun getPrefs(): SharedPreferences {
        return preferences!!
    }

    fun loadIcons(): ArrayList<IconItem>{

        val iconstring = readHabiticonJson()
        icons = ArrayList()
        // Icon list parsing throws if the JSON has no icons array.
        val type = object : a_2<Icon2>() {}.e()
        val d = e_2()
        val iconList = d.i<Any>(iconstring, type) as Icon2
        for (i in iconList.icons!!.indices) {
            val iconItem = IconItem()
            iconItem.name = iconList.icons!![i].name
            iconItem.value = iconList.icons!![i].value
            icons.add(iconItem)
        }

        return icons
    }

    fun loadOldIcons(): ArrayList<IconItem>{

        val iconstring = readOldHabiticonJson()
        oldIcons = ArrayList()
        val type = object : a_2<Icon2>() {}.e()
        val d = e_2()
        val iconList = d.i<Any>(iconstring, type) as Icon2
        for (i in iconList.icons!!.indices) {
            val iconItem = IconItem()
            iconItem.name = iconList.icons!![i].name
            iconItem.value = iconList.icons!![i].value
            oldIcons.add(iconItem)
        }

        return oldIcons
    }

    /**
     * Reads the whole asset in one go, using available() as its size. An IOException yields an
     * empty string.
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
        val type = object : a_2<List<HabitData2>>() {}.e()
        val d = e_2()
        this.habits = d.i<List<HabitData2>>(data, type) as ArrayList<HabitData2>
    }

    /**
     * Returns the name of the last item whose id matches, or "" when none match. If habits is null
     * or empty, it reloads them and returns "" for this call.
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

    /**
     * Keys and values are paired by index, so both arrays must list habits in the same order.
     */
    fun loadHabitNames() {
        val key = this.resources.getStringArray(R.array.habit_key)
        val value = this.resources.getStringArray(R.array.habit_value)
        habitNames = HashMap<String, String>()
        for (i in key.indices) {
            (habitNames as HashMap<String, String>)[key[i]] = value[i]
        }
    }

    // Translates only default habit names; custom names are returned unchanged
    fun translateHabitName(habitid: String, hn: String): String {
        var hname = hn

        // Only a name that still equals the default item name is translated. A renamed habit keeps
        // the user's text.
        if (getItemName(habitid) == hn) {
            if (habitNames != null) {
                if (habitNames!!.size > 0) {
                    if (habitid == "System_Custom") {
                        return hname
                    } else {
                        hname = habitNames?.get(habitid).toString()
                        return hname
                    }
                } else {
                    // This call returns "" after reloading the names. Later calls can translate.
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
     * Uses the first icon whose name starts with iconName. Integer.decode accepts "0x" hex, so a
     * value "0x41" gives 65, which is 'A'. An empty name gives "". No match throws.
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

    /**
     * Any failure, including an unmatched icon, is caught and yields "".
     */
    fun getIconText(icon: String): String {
        var text = ""
        try {

            var iconName = Objects.requireNonNull(icon)
            // Old icon codes are mapped to their icon names first
            if (iconName.contains("0xf"))
                iconName = getOldIconCode(iconName)
            text = getIconCharacter(iconName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return text
    }

    /**
     * Old codes match by prefix of the icon value and return that icon's name.
     */
    fun getOldIconCode(icon: String): String {

        if(icon.length > 0) {
            var iconItem = oldIcons.find { it.value.startsWith(icon) }!!
            return iconItem.name.toString()
        }

        return ""
    }

    fun sendHabitLogsToPhone()
    {
        var logValues = dbManager.getLogsForDate(instance, DateHelper.getCurrentDate())
        val logs = ArrayList<m_2>()
        // Builds a quoted id list for markWearSynced. Two logs with ids a and b give "('a','b')".
        var queryString = "("

        // Nothing is sent and nothing is marked when today has no logs.
        if(logValues.size > 0) {
            var itr =0
            for(logData in logValues)
            {
                if(itr !=  0) {
                    queryString += ","
                }
                queryString += "'" + logData.uniqueId +"'"
                itr++

                var data = m_2()

                data.y("category", logData.category)
                data.y("client", logData.client)
                // Any null field in these non-null calls throws and stops the whole send.
                data.s("dataValue", logData.dataValue!!)
                data.y("dateString", logData.dateString!!)
                data.y("endTime", logData.endTime!!)
                data.s("goalValue", logData.goalValue!!)
                data.y("habitId", logData.habitId)
                data.y("habitName", logData.habitName)
                data.y("habitUniqueId", logData.habitUniqueId)
                data.u("healthDataType", logData.healthDataType!!)
                data.u("healthKitSync", logData.healthKitSync!!)
                data.y("healthKitUUId", logData.healthKitUUId)
                data.u("isArchived", logData.isArchived!!)
                data.u("isCloudKitSync", logData.isCloudKitSync!!)
                data.u("isCloudKitUpdate", logData.isCloudKitUpdate!!)
                data.u("isHealthKit", logData.isHealthKit!!)
                data.u("isSummary", logData.isSummary!!)
                data.y("lastUpdateDate", logData.lastUpdateDate)
                data.u("skippedStatus", logData.skippedStatus!!)
                data.y("source", logData.source!!)
                data.y("startTime", logData.startTime!!)
                data.y("timestamp", logData.timestamp!!)
                data.y("uniqueId", logData.uniqueId)
                data.y("unitType", logData.unitType)
                data.y("weeklyTimes", logData.weeklyTimes!!)

                logs.add(data)

            }
            queryString += ")"

            val data = s_2.b(dataPath)
            data.c().q("habitlog", logs)
            // The current time makes each payload differ from the previous one.
            data.c().w("Time",System.currentTimeMillis())
            val putData = data.a()
            putData.y()
            // Logs are marked synced only in this completion callback, after the send task
            // finishes.
            u_2.b(this).o(putData).d { task ->
                onSendDataSuccess(
                    this,
                    queryString,
                    task
                )
            }
        }

    }

    /**
     * uniqueId holds the whole quoted id list, not a single id.
     */
    private  fun  onSendDataSuccess(app: HMApplication, uniqueId: String, task: k_2) {

        Log.d("HabitMinder: ", "SendData to Phone Success")

       app.dbManager.markWearSynced(uniqueId)
    }

    companion object {
        lateinit var instance: HMApplication
    }
}
