/*
 * Robolectric tests of the watch's side of the phone sync, run against the app's real database and
 * preferences, with shadowed Wearable classes that feed in data events and record outgoing data
 * items. The first test builds a "/data" request the way the phone would and hands it straight to
 * the listener service. The other two insert rows directly, open the yes/no detail screen for
 * today and click its second button. Every test reads the application through a getter and uses a
 * date string taken when the test instance is built.
 */
package com.ralvotia.habitminder.service

import android.content.ContentValues
import android.content.Intent
import android.view.View
import app.habits.HabitLogQuery
import app.util.AppPreferences
import app.util.DateHelper
import com.google.android.gms.wearable.DataLayerHost
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.YesNoDetailActivity
import com.ralvotia.habitminder.utils.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

/** The watch's side of the data layer: what it stores from "/data" and what it puts on "/dataWear". */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DataLayerHost.ShadowPutDataMapRequest::class, DataLayerHost.ShadowDataEventBuffer::class, DataLayerHost.ShadowCapabilityClient::class],
    instrumentedPackages = ["com.google.android.gms.wearable.PutDataMapRequest", "com.google.android.gms.wearable.DataEventBuffer",
        "com.google.android.gms.wearable.internal.zzan"])
class WearExchangeTest {

    /**
     * Read on every access rather than stored, so it always returns the application Robolectric
     * set up for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own date string.
     * That string is used as the date, the timestamp and the deleteDate.
     */
    private val today = DateHelper.getCurrentDate()

    @Test
    fun habitsLogsAndSettingsFromThePhoneOnDataAreStoredOnTheWatch() {
        val habit = DataMap().apply {
            putString("uniqueId", "phone-habit"); putString("habitId", "System_Journal"); putString("habitName", "Write a Journal")
            putFloat("habitGoal", 1f); putString("unitType", "count"); putString("screenType", "iDidit")
            // Listing all seven days makes the habit due whatever weekday today falls on.
            putString("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN"); putString("creationDate", "2020-01-01 00:00:00")
        }
        val deletedToday = DataMap().apply {
            putString("uniqueId", "deleted-habit"); putString("habitId", "System_Walk"); putString("habitName", "Walk")
            // deleteDate is today, so this habit should leave today's list but stay on earlier
            // days.
            putString("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN"); putString("creationDate", "2020-01-01 00:00:00"); putString("deleteDate", today)
        }
        val log = DataMap().apply {
            putString("uniqueId", "phone-log"); putString("habitUniqueId", "phone-habit"); putFloat("dataValue", 1f)
            putString("dateString", today); putString("timestamp", today)
        }
        val request = PutDataMapRequest.create("/data")
        // Settings are top-level keys of the map, while habits and logs go in as DataMap arrays
        // under "habit" and "habitlog".
        request.dataMap.putInt("firstdayofweek", 2)
        request.dataMap.putBoolean("sortorder", true)
        request.dataMap.putDataMapArrayList("habit", arrayListOf(habit, deletedToday))
        request.dataMap.putDataMapArrayList("habitlog", arrayListOf(log))
        // onDataChanged is called directly with a buffer wrapping the put request, so everything
        // it stores is readable on the next line.
        Robolectric.setupService(DataLayerListenerService::class.java).onDataChanged(DataLayerHost.events(request.asPutDataRequest()))

        // single() throws unless exactly one habit is listed for today, which also proves the
        // deleted habit was dropped.
        val stored = app.dbManager.getHabitsForDate(app, today).single()
        assertEquals("phone-habit", stored.uniqueId)
        assertEquals("Write a Journal", stored.habitName)
        assertEquals(1f, app.dbManager.getLogsForHabit("phone-habit", today).single().dataValue!!, 0f)
        assertEquals(2, AppPreferences.companion.getFirstDayOfWeek(app))
        assertTrue(AppPreferences.companion.getSortOrder(app))
        // the habit deleted today is gone from today's list but still listed on the days before
        val yesterday = LocalDate.now().minusDays(1).toString() + " 12:00:00"
        // List equality is order-sensitive, so this also fixes the order: deleted-habit first,
        // then phone-habit.
        assertEquals(listOf("deleted-habit", "phone-habit"), app.dbManager.getHabitsForDate(app, yesterday).map { it.uniqueId })
    }

    @Test
    fun aYesNoTapOnTheWatchPutsItsLogOnDataWearForThePhone() {
        // The recorded items are shared, so clearing them means the single() below sees only this
        // test's put.
        DataLayerHost.items.clear()
        app.dbManager.insertHabit(app, ContentValues().apply {
            put("uniqueId", "habit-1"); put("habitId", "System_Journal"); put("habitName", "Write a Journal")
            put("habitGoal", 1f); put("unitType", "count"); put("screenType", "iDidit"); put("frequencyType", 0); put("habitColor", "2E7D32")
            put("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN"); put("creationDate", "2020-01-01 00:00:00")
        })
        // The habit model is read back from the database, so it carries the stored columns rather
        // than the ContentValues.
        val intent = Intent(app, YesNoDetailActivity::class.java).putExtra("habitmodel", app.dbManager.getHabitsForDate(app, today).single()).putExtra("selectedDate", today)
        Robolectric.buildActivity(YesNoDetailActivity::class.java, intent).setup().get().findViewById<View>(R.id.tv_btn2).performClick()
        // the tap asks for the phone's node on a worker thread; the answer sends the day's logs on the main thread
        for (i in 0 until 100) {
            // Each pass runs posted main-thread work, then sleeps 50 ms. After 100 passes, about 5
            // seconds, the loop gives up and the single() below fails.
            ShadowLooper.idleMainLooper()
            if (DataLayerHost.items.any { it.uri.path == "/dataWear" }) break
            Thread.sleep(50)
        }

        val item = DataLayerHost.items.single { it.uri.path == "/dataWear" }
        // The item's bytes are decoded back into a DataMap, and exactly one entry is expected in
        // its "habitlog" array.
        val sent = DataMap.fromByteArray(item.data!!).getDataMapArrayList("habitlog")!!.single()
        // The log's uniqueId is created on the watch, so it is compared with the stored row rather
        // than a literal.
        assertEquals(app.dbManager.getLogsForHabit("habit-1", today).single().uniqueId, sent.getString("uniqueId"))
        assertEquals("habit-1", sent.getString("habitUniqueId"))
        assertEquals(1f, sent.getFloat("dataValue"), 0f)
    }

    @Test
    fun aYesTapOnTheWatchOnAHabitSkippedOnThePhoneCountsAsDoneNotSkipped() {
        app.dbManager.insertHabit(app, ContentValues().apply {
            put("uniqueId", "habit-1"); put("habitId", "System_Journal"); put("habitName", "Write a Journal")
            put("habitGoal", 1f); put("unitType", "count"); put("screenType", "iDidit"); put("frequencyType", 0); put("habitColor", "2E7D32")
            put("frequency", "MON,TUE,WED,THU,FRI,SAT,SUN"); put("creationDate", "2020-01-01 00:00:00")
        })
        // today's skip row as the phone's "/data" stores it
        app.dbManager.insertHabitLog(app, ContentValues().apply {
            // dataValue 0 with skippedStatus 1 is the skipped state this test starts from.
            put("uniqueId", "phone-skip"); put("habitUniqueId", "habit-1"); put("dataValue", 0f); put("skippedStatus", 1)
            put("dateString", today); put("timestamp", today); put("isWearSyncs", 1)
        })
        // The same list is used for the intent and for both queries, so they all see the same
        // habit model.
        val habits = app.dbManager.getHabitsForDate(app, today)
        val intent = Intent(app, YesNoDetailActivity::class.java).putExtra("habitmodel", habits.single()).putExtra("selectedDate", today)
        Robolectric.buildActivity(YesNoDetailActivity::class.java, intent).setup().get().findViewById<View>(R.id.tv_btn2).performClick()

        assertEquals(emptyList<String>(), HabitLogQuery.Companion.findSkippedHabitIds(app, today, habits))
        // After the click, the log mapped for habit-1 on today must hold 1, not the skip's 0.
        assertEquals(1f, HabitLogQuery.Companion.mapLogsForDate(app, today, habits)["habit-1"]?.dataValue)
    }
}
