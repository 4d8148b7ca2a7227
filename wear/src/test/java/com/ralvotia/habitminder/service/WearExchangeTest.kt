package com.ralvotia.habitminder.service

import com.ralvotia.habitminder.wear.DataLayerHost
import android.content.ContentValues
import app.util.AppPreferences
import app.util.DateHelper
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.ralvotia.habitminder.utils.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The watch's side of the data layer: what it stores from "/data" and what it puts on "/dataWear". */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DataLayerHost.ShadowPutDataMapRequest::class, DataLayerHost.ShadowDataEventBuffer::class],
    instrumentedPackages = ["com.google.android.gms.wearable.PutDataMapRequest", "com.google.android.gms.wearable.DataEventBuffer"])
class WearExchangeTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    private val today = DateHelper.getCurrentDate()

    @Test
    fun habitsLogsAndSettingsFromThePhoneOnDataAreStoredOnTheWatch() {
        val habit = DataMap().apply {
            putString("uniqueId", "phone-habit"); putString("habitId", "System_Journal"); putString("habitName", "Write a Journal")
            putFloat("habitGoal", 1f); putString("unitType", "count"); putString("screenType", "iDidit")
            putString("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN"); putString("creationDate", "2020-01-01 00:00:00")
        }
        val log = DataMap().apply {
            putString("uniqueId", "phone-log"); putString("habitUniqueId", "phone-habit"); putFloat("dataValue", 1f)
            putString("dateString", today); putString("timestamp", today)
        }
        val request = PutDataMapRequest.create("/data")
        request.dataMap.putInt("firstdayofweek", 2)
        request.dataMap.putBoolean("sortorder", true)
        request.dataMap.putDataMapArrayList("habit", arrayListOf(habit))
        request.dataMap.putDataMapArrayList("habitlog", arrayListOf(log))
        Robolectric.setupService(DataLayerListenerService::class.java).onDataChanged(DataLayerHost.events(request.asPutDataRequest()))

        val stored = app.dbManager.getHabitsForDate(app, today).single()
        assertEquals("phone-habit", stored.uniqueId)
        assertEquals("Write a Journal", stored.habitName)
        assertEquals(1f, app.dbManager.getLogsForHabit("phone-habit", today).single().dataValue!!, 0f)
        assertEquals(2, AppPreferences.companion.getFirstDayOfWeek(app))
        assertTrue(AppPreferences.companion.getSortOrder(app))
    }

    @Test
    fun aLogMadeOnTheWatchIsPutOnDataWearForThePhone() {
        DataLayerHost.items.clear()
        app.dbManager.insertHabit(app, ContentValues().apply {
            put("uniqueId", "habit-1"); put("habitId", "System_Journal"); put("habitName", "Write a Journal")
            put("habitGoal", 1f); put("unitType", "count"); put("screenType", "iDidit"); put("frequencyType", 0)
            put("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN"); put("creationDate", "2020-01-01 00:00:00")
        })
        val habit = app.dbManager.getHabitsForDate(app, today).single()
        app.dbManager.recordHabitLog(app, "watch-log", habit, today, false, 1f, 0f, "", "", "iDidit", 1)
        app.sendHabitLogsToPhone()

        val item = DataLayerHost.items.single { it.uri.path == "/dataWear" }
        val sent = DataMap.fromByteArray(item.data!!).getDataMapArrayList("habitlog")!!.single()
        assertEquals("watch-log", sent.getString("uniqueId"))
        assertEquals("habit-1", sent.getString("habitUniqueId"))
        assertEquals(1f, sent.getFloat("dataValue"), 0f)
    }
}
