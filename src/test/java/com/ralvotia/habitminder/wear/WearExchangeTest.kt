/*
 * DataLayerHost keeps each data item the app puts and can wrap a put request as a data-change
 * event. Two tests store habits and logs on the phone, by direct record writes or by saving on the
 * new-habit screen, then decode the DataMaps put. The third test feeds a watch request to
 * DataLayerListenerServices and reads the log back through WearDbManager.
 */
package com.ralvotia.habitminder.wear

import android.content.Intent
import android.view.View
import com.google.android.gms.wearable.DataLayerHost
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.gson.Gson
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.habit.NewHabitActivity
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The phone's side of the data layer: what it puts on "/data" and what it stores from "/dataWear". */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DataLayerHost.ShadowPutDataMapRequest::class, DataLayerHost.ShadowDataEventBuffer::class],
    instrumentedPackages = ["com.google.android.gms.wearable.PutDataMapRequest", "com.google.android.gms.wearable.DataEventBuffer"])
class WearExchangeTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    /**
     * A val, fixed per test instance; it serves as the log date and as the watch log's date and
     * timestamp.
     */
    private val today = DateConvertHelper.getCurrentDate()

    private fun storedHabit() = storeHabit("System_Walk", "Walk")

    @Test
    fun aHabitAndALogStoredOnThePhoneArePutOnDataForTheWatch() {
        // Emptied so that only this test's puts are decoded.
        DataLayerHost.items.clear()
        val habit = storedHabit()
        AddRecords.addHabitLogRecords(app, habit, today, false, 3f, 0f, "", "", "chart")

        // Only items on "/data" are kept, and each payload is decoded back into a DataMap.
        val items = DataLayerHost.items.filter { it.uri.path == "/data" }.map { DataMap.fromByteArray(it.data!!) }
        // Items lacking a habit list add nothing, and single() fails unless exactly one habit was
        // put across them all.
        val habitMap = items.flatMap { it.getDataMapArrayList("habit") ?: arrayListOf() }.single()
        assertEquals(habit.uniqueId, habitMap.getString("uniqueId"))
        assertEquals("Walk", habitMap.getString("habitName"))
        assertEquals(10f, habitMap.getFloat("habitGoal"), 0f)
        val logMap = items.flatMap { it.getDataMapArrayList("habitlog") ?: arrayListOf() }.single()
        assertEquals(habit.uniqueId, logMap.getString("habitUniqueId"))
        assertEquals(3f, logMap.getFloat("dataValue"), 0f)
        // Read from the last item put.
        assertEquals(1, items.last().getInt("firstdayofweek"))
    }

    @Test
    fun habitsSavedOnTheNewHabitScreenArePutOnDataAsStored() {
        DataLayerHost.items.clear()
        // The templates come from the app's bundled habit JSON, flattened across its groups.
        val templates = Gson().fromJson(app.readHabitsJson(), Array<HabitData>::class.java).flatMap { it.items!! }
        for (id in listOf("System_Journal", "System_Weight")) {
            val intent = Intent(app, NewHabitActivity::class.java).putExtra("habit", templates.single { it.id == id }).putExtra("habitCategory", "Body")
            // Each habit is saved through the screen's own save button, so what is stored and put
            // is what that path writes.
            Robolectric.buildActivity(NewHabitActivity::class.java, intent).setup().get().findViewById<View>(R.id.btn_save).performClick()
        }

        val sent = DataLayerHost.items.filter { it.uri.path == "/data" }.flatMap { DataMap.fromByteArray(it.data!!).getDataMapArrayList("habit") ?: arrayListOf() }
        val stored = app.dbManager.getAllHabitsWithoutDate()
        assertEquals(2, stored.size)
        for (habit in stored) {
            val item = sent.first { it.getString("uniqueId") == habit.uniqueId }
            // the watch lists only habits with no delete date
            assertNull(item.getString("deleteDate"))
            assertEquals(habit.sortOrder, item.getString("sortOrder"))
        }
    }

    @Test
    fun aLogFromTheWatchOnDataWearIsStoredOnThePhone() {
        val habit = storedHabit()
        // Shaped as a watch log: its own uniqueId, the phone habit's uniqueId, and a value of 5
        // against a goal of 10, dated today.
        val log = DataMap().apply {
            putString("uniqueId", "watch-log"); putString("habitUniqueId", habit.uniqueId!!); putString("habitId", "System_Walk")
            putFloat("dataValue", 5f); putFloat("goalValue", 10f); putString("dateString", today); putString("timestamp", today)
        }
        val request = PutDataMapRequest.create("/dataWear")
        request.dataMap.putDataMapArrayList("habitlog", arrayListOf(log))
        // setupService creates the listener service; the request is wrapped as a data-change event
        // and handed to onDataChanged.
        Robolectric.setupService(DataLayerListenerServices::class.java).onDataChanged(DataLayerHost.events(request.asPutDataRequest()))

        val stored = WearDbManager.getHabitLogForToday(app, today).single()
        assertEquals("watch-log", stored.uniqueId)
        assertEquals(habit.uniqueId, stored.habitUniqueId)
        assertEquals(5f, stored.dataValue!!, 0f)
        // The test expects logs taken from the watch to be stored with isCloudKitUpdate 1.
        assertEquals(1, stored.isCloudKitUpdate)
    }
}
