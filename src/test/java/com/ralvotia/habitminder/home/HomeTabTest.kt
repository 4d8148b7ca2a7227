/*
 * Stores habits and their logs, launches MainActivity, and reads the home tab's visible rows as
 * text. It checks which habits are listed, under which section header, and with what percentage or
 * value. It then follows a row tap, a log and refresh, and a change of the picked date. The `rows`
 * helper is the shared reader: it first waits for the background load and the main looper, then
 * reads the habit container. The picked date is reset after each test because it is kept beyond
 * the test.
 */
package com.ralvotia.habitminder.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.habit.HabitWalkDetailActivity
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.jetbrains.anko.doAsync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    /**
     * Read on each use, so it is always the application Robolectric built for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    /**
     * JUnit makes a new instance per test, so each test captures its own current date here.
     */
    private val today = DateConvertHelper.getCurrentDate()

    /** The picked date lives in Utility's companion, which outlives the test. */
    @After
    fun backToToday() = Utility.setSelectedDate("")

    /**
     * Each habit starts two days before today, so it is already running on the earlier date that
     * the tests later pick.
     */
    private fun habit(id: String, name: String, icon: String, screenType: String, goal: Float, unit: String = "count") =
        storeHabit(id, name, goal, unit, screenType, icon, DateConvertHelper.addDay(today, -2))

    /** The shown rows once HomeListTask's load (Anko's one background thread) is through. */
    private fun rows(main: MainActivity): List<String> {
        // Anko's pool has one thread, so this empty task can only finish after the load queued
        // before it has run.
        Any().doAsync { }.get()
        // The load hands its results back to the main thread, and idling the looper applies them
        // to the views.
        ShadowLooper.idleMainLooper()
        val list = main.findViewById<LinearLayout>(R.id.ll_habit_container)
        // Hidden children are dropped so that unused section headers never show up. Each remaining
        // row is either a header TextView such as "Completed" or a habit row, rendered as name, a
        // space and its percentage, for example "Evening walk 30%".
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map { row ->
            val habitRow = row.findViewById<View>(R.id.progresshabit)
            // A row without a progresshabit child is taken to be a header TextView; any other kind
            // of view would fail this cast.
            if (habitRow == null) (row as TextView).text.toString()
            else habitRow.findViewById<TextView>(R.id.tv_habit_name).text.toString() + " " +
                habitRow.findViewById<TextView>(R.id.tv_per).text
        }
    }

    @Test
    fun homeTabListsTheDaysHabitsInTheirSectionsRefreshesAndOpensTheDetailScreen() {
        // With a goal of 10, the 3 logged below give 3/10, shown as "30%".
        val walk = habit("Custom_Walk", "Evening walk", "walk", "chart", 10f)
        val journal = habit("Custom_Journal", "Journal", "journal", "iDidit", 1f)
        val breathe = habit("Custom_Breathe", "Breathe", "breathe", "breath", 1f)
        // Due on another weekday only: not listed today
        storeHabit("Custom_Stretch", "Stretch") { frequency = if (DateConvertHelper.getDateSqlFormatDay(today)!!.uppercase() == "MON") "TUE" else "MON" }
        AddRecords.addHabitLogRecords(app, walk, today, false, 3f, 0f, "", "", "chart")
        AddRecords.addHabitLogRecords(app, journal, today, false, 1f, 0f, "", "", "iDidit")
        // Only this log passes true, and its habit is the one listed under "Skipped" with an empty
        // percentage.
        AddRecords.addHabitLogRecords(app, breathe, today, true, 0f, 0f, "", "", "breath")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Open habits come first, then each header followed by its habits; Stretch, due on another
        // weekday, is absent.
        assertEquals(listOf("Evening walk 30%", "Completed", "Journal 100%", "Skipped", "Breathe "), rows(main))

        // Child 0 is the walk row, the first entry in the list checked above, so this tap opens
        // its detail screen.
        main.findViewById<LinearLayout>(R.id.ll_habit_container).getChildAt(0).performClick()
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(HabitWalkDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(walk.uniqueId, (detail.getSerializableExtra("habitmodel") as HabitModel).uniqueId)

        // A log that completes the last open habit: the refresh moves it and records the day's confetti.
        AddRecords.addHabitLogRecords(app, walk, today, false, 7f, 0f, "", "", "chart")
        // The walk now has 3 + 7 = 10 of its goal of 10, so after the reload it shows 100% and
        // moves under "Completed", which now heads the list.
        main.refreshCurrentFragment()
        assertEquals(listOf("Completed", "Evening walk 100%", "Journal 100%", "Skipped", "Breathe "), rows(main))
        assertEquals(1, FetchRecords.isConfetti(app, today))

        // The earlier date has no logs, so there are no headers and every habit, including the one
        // skipped today, shows 0%.
        main.selectDate(DateConvertHelper.addDay(today, -1))
        assertEquals(listOf("Evening walk 0%", "Journal 0%", "Breathe 0%"), rows(main))
    }

    @Test
    fun timedWeightAndWaterRowsShowTheValuesTheirDetailScreensShow() {
        // Logged as the screens log them: session minutes; weights in lbs, one visit's entries sharing a timestamp
        val meditate = habit("System_Meditate", "Meditate", "meditate", "sessionTrack", 2f, "min")
        // The goal is stored in pounds while the unit stays "kg", matching how the weight values
        // are logged below.
        val weight = habit("System_Weight", "Weigh In", "weight", "weightchart", WaterUtility.convertKGtoLBS(70f), "kg")
        val water = habit("System_Hydrate", "Drink Water", "water", "hydrate", 67.63f, "ml")
        // 2.5 minutes is shown on the row as "2m30s".
        AddRecords.addHabitLogRecords(app, meditate, today, false, 2.5f, 2f, "", "", "sessionTrack")
        AddRecords.addHabitLogRecords(app, weight, DateConvertHelper.addDay(today, -2), false, WaterUtility.convertKGtoLBS(74f), 0f, "", "", "weightchart")
        // Two entries today; the row shows the later one, 71.8, converted back to kg, not their
        // sum or the first entry.
        for (kg in listOf(72.5f, 71.8f)) AddRecords.addHabitLogRecords(app, weight, today, false, WaterUtility.convertKGtoLBS(kg), 0f, "", "", "weightchart")
        // 350 and 500 ml as the water screen stores them: in US oz, to two places
        for (oz in listOf(11.83f, 16.91f)) AddRecords.addHabitLogRecords(app, water, today, false, oz, 0f, "", "", "hydrate")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Calls `rows` only to wait for the load, then reads the value text of the row tagged with
        // the habit's name.
        val value = { habit: HabitModel ->
            rows(main)
            main.findViewById<View>(R.id.ll_habit_container).findViewWithTag<View>(habit.habitName).findViewById<TextView>(R.id.tv_cal).text.toString()
        }
        assertEquals(listOf("2m30s", "71.8", "850"), listOf(meditate, weight, water).map(value))

        main.selectDate(DateConvertHelper.addDay(today, -1))
        // The earlier date has no weight entry, so the row shows the latest entry before it: 74 kg
        // from two days back.
        assertEquals("74.0", value(weight))
    }
}
