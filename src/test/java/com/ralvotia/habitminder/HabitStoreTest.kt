/*
 * Robolectric test of two store rules. A habit with unit "min" and the default goal of 10 comes
 * back from HomeLogic with an average of 600, which is 10 times 60. getAllHabits on a date still
 * lists a habit whose deleteDate lies after that date.
 */
package com.ralvotia.habitminder

import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HabitStoreTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    @Test
    fun aMinuteGoalIsStoredInSecondsAndADeletedHabitStillShowsBeforeItsDeleteDate() {
        val today = DateConvertHelper.getCurrentDate()
        val timed = storeHabit("System_Meditate", unit = "min")
        AddRecords.addHabitLogRecords(app, timed, today, false, 60f, 0f, "", "", "sessionTrack")
        val listed = app.dbManager.getAllHabits(app, today)
        // A delta of 0f demands an exact match.
        assertEquals(600f, HomeLogic.getHabitDataForIdentifiers(app, today, listed)!![timed.uniqueId]!!.avg!!, 0f)

        val yesterday = DateConvertHelper.addDay(today, -1)
        // There is no WHERE clause, so every Habit row changes; only one habit exists here.
        // Created three days back and deleted today, the habit still covers yesterday.
        app.dbManager.getDB().execSQL("UPDATE Habit SET creationDate = ?, deleteDate = ?", arrayOf(DateConvertHelper.addDay(today, -3), today))
        assertEquals(listOf(timed.uniqueId), app.dbManager.getAllHabits(app, yesterday).map { it.uniqueId })
    }
}
