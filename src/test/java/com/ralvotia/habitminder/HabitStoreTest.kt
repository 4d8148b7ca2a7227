package com.ralvotia.habitminder

import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HabitStoreTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    private fun habit(id: String, days: String, unit: String = "count") = storeHabit(id, unit = unit) { frequency = days }

    @Test
    fun habitsDueTodayAreListedWithTheirDaySumsAndSkips() {
        val today = DateConvertHelper.getCurrentDate()
        val todayName = DateConvertHelper.getDateSqlFormatDay(today)!!.uppercase()
        val due = habit("System_Walk", "SUN,MON,TUE,WED,THU,FRI,SAT")
        habit("Other_Day", if (todayName == "MON") "TUE" else "MON")

        val listed = app.dbManager.getAllHabits(app, today)
        assertEquals(listOf(due.uniqueId), listed.map { it.uniqueId })

        AddRecords.addHabitLogRecords(app, due, today, false, 3f, 0f, "", "", "chart")
        AddRecords.addHabitLogRecords(app, due, today, false, 4f, 0f, "", "", "chart")
        val sums = HomeLogic.getHabitDataForIdentifiers(app, today, listed)!!
        assertEquals(7f, sums[due.uniqueId]!!.sum!!, 0f)
        assertEquals(10f, sums[due.uniqueId]!!.avg!!, 0f)

        assertTrue(HomeLogic.getSkippedHabitIdentifiers(app, today, listed)!!.isEmpty())
        AddRecords.addHabitLogRecords(app, due, today, true, 0f, 0f, "", "", "chart")
        assertEquals(listOf(due.uniqueId), HomeLogic.getSkippedHabitIdentifiers(app, today, listed))
    }

    @Test
    fun aMinuteGoalIsStoredInSecondsAndADeletedHabitStillShowsBeforeItsDeleteDate() {
        val today = DateConvertHelper.getCurrentDate()
        val timed = habit("System_Meditate", "SUN,MON,TUE,WED,THU,FRI,SAT", "min")
        AddRecords.addHabitLogRecords(app, timed, today, false, 60f, 0f, "", "", "sessionTrack")
        val listed = app.dbManager.getAllHabits(app, today)
        assertEquals(600f, HomeLogic.getHabitDataForIdentifiers(app, today, listed)!![timed.uniqueId]!!.avg!!, 0f)

        val yesterday = DateConvertHelper.addDay(today, -1)
        app.dbManager.getDB().execSQL("UPDATE Habit SET creationDate = ?, deleteDate = ?", arrayOf(DateConvertHelper.addDay(today, -3), today))
        assertEquals(listOf(timed.uniqueId), app.dbManager.getAllHabits(app, yesterday).map { it.uniqueId })
    }
}
