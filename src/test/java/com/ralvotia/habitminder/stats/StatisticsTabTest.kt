/*
 * Opens MainActivity's statistics tab under Robolectric over habits and logs written to the
 * database, and checks what its pages show or compute. Each test stores habits with creation dates
 * and sort orders, logs values at day offsets from today, opens the tab through the bottom
 * navigation and waits until StatsHelperLogic.arrStatistics is filled. The summary page is read
 * from its TextViews. The locked pages are checked for their lock and upgrade link, and then their
 * StatsHelperLogic calculations are called directly with a Received listener.
 */
package com.ralvotia.habitminder.stats

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.customui.calender.DayView
import com.ralvotia.habitminder.fragment.homefragment.StatisticsFragment
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.statsfragment.StatisticsFragment1
import com.ralvotia.habitminder.statsfragment.StatisticsFragment3
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StatisticsTabTest {

    /**
     * A getter, so each use fetches the application of the test now running rather than one
     * captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    private val now get() = DateConvertHelper.getCurrentDate()
    /**
     * Keeps the first 10 characters of date and appends a fixed time, so by default each log falls
     * at 08:00:00 whatever time date carried.
     */
    private fun day(date: String, hour: String = "08") = date.take(10) + " $hour:00:00"

    /**
     * sortOrder fixes the habit's place in the habit strip, which the tests click by position.
     */
    private fun habit(id: String, sortOrder: String, created: String) = storeHabit(id, created = created) { this.sortOrder = sortOrder }

    private fun log(habit: HabitModel, date: String, value: Float) =
        AddRecords.addHabitLogRecords(app, habit, day(date), false, value, 0f, "", "", "chart")

    /** The tab loads on a worker thread and posts back; the main looper is run until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // A 20 second deadline: if done never holds, the loop ends without failing and the caller
        // goes on with whatever has loaded.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.yield()
        }
        // One more second of idling runs what the last update posted, so views are current when
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun openStatisticsTab(habits: Int): StatisticsFragment {
        // Cleared first because the wait below counts its entries; a list left by an earlier test
        // could end the wait early or keep it from ending.
        StatsHelperLogic.arrStatistics = ArrayList()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        idleUntil { StatsHelperLogic.arrStatistics.size == habits + 1 }
        return main.supportFragmentManager.fragments.first { it is StatisticsFragment } as StatisticsFragment
    }

    /** Page [page] of the tab, on a free install: its lock shows and its upgrade opens the premium screen. */
    private fun assertLockedPage(stats: StatisticsFragment, page: Int) {
        stats.requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(page, false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val pageView = stats.childFragmentManager.fragments[page].requireView()
        assertEquals(View.VISIBLE, pageView.findViewById<View>(R.id.rl_lock).visibility)
        pageView.findViewById<View>(R.id.tv_upgrade).performClick()
        assertEquals(PremiumAPPActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Receives what a page receives from StatsHelperLogic: bar values by index, and the calendar's end. */
    private class Received(calls: Int) : StatsHelperLogic.Companion.BarCellUpdates {
        /**
         * Keyed by bar index; each value holds the completed, started and not-done percentages and
         * then the empty flag.
         */
        val bars = ConcurrentHashMap<Int, List<Any>>()
        val latch = CountDownLatch(calls)
        override fun updateBar(index: Int, completedPercent: Float, startedPercent: Float, notCompletedPercent: Float, isEmpty: Boolean) {
            bars[index] = listOf(completedPercent, startedPercent, notCompletedPercent, isEmpty); latch.countDown()
        }
        override fun updateYearBar(indexedValue: Int, completeRatio: Float, startedRatio: Float, notDoneRatio: Float, isBarEmpty: Boolean) {
            bars[indexedValue] = listOf(completeRatio, startedRatio, notDoneRatio, isBarEmpty); latch.countDown()
        }
        override fun updateCalender(fromNextPrev: Boolean) = latch.countDown()
        /**
         * Fails unless every expected callback arrives within 20 seconds; the latch also makes
         * writes to bars made on another thread visible once await returns.
         */
        fun await(): Received { assertTrue(latch.await(20, TimeUnit.SECONDS)); return this }
    }

    @Test
    fun summaryShowsTheCountsOfAllHabitsAndASelectedHabitsCountsAndStreaks() {
        // Read exists for 5 days (4 ago to today) and Run for 3; as the expected figures show, a
        // log of 10 counts as completed, 3 as started and an unlogged day as not done.
        val read = habit("Read", "1", DateConvertHelper.addDay(now, -4))
        val run = habit("Run", "2", DateConvertHelper.addDay(now, -2))
        for ((daysAgo, value) in listOf(4 to 10f, 3 to 10f, 2 to 3f, 1 to 10f)) log(read, DateConvertHelper.addDay(now, -daysAgo), value)
        log(run, DateConvertHelper.addDay(now, -1), 10f)

        val stats = openStatisticsTab(2)
        val summary = stats.childFragmentManager.fragments[0].requireView()
        fun shown(id: Int) = summary.findViewById<TextView>(id).text.toString()
        idleUntil { shown(R.id.tv_completed) == "4" }
        // All habits: completed 3 (Read) + 1 (Run) = 4, started 1, not done Read's today plus
        // Run's 2 ago and today = 3; 4 of 8 habit-days gives 50.
        assertEquals(listOf("50", "4", "1", "3"), listOf(shown(R.id.tv_val), shown(R.id.tv_completed), shown(R.id.tv_started), shown(R.id.tv_not_done)))

        val strip = stats.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.HMTick).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Read alone, at strip position 1: 3 of 5 days completed = 60; current streak 1
        // (yesterday, with today unlogged not breaking it), longest 2 (4 and 3 days ago).
        assertEquals(listOf("60", "3", "1", "1", "1", "2"), listOf(shown(R.id.tv_val), shown(R.id.tv_completed), shown(R.id.tv_started),
            shown(R.id.tv_not_done), shown(R.id.tv_current_streak), shown(R.id.tv_long_streak)))
    }

    @Test
    fun summaryCountsAndStreaksFollowTheHabitsDueDays() {
        val created = DateConvertHelper.addDay(now, -6)
        // The weekday names of 6, 4 and 2 days ago, upper-cased, become the comma-joined
        // frequency.
        val due = listOf(-6, -4, -2).map { DateConvertHelper.getStringForDay(DateConvertHelper.addDay(now, it))!!.uppercase() }
        val mwf = storeHabit("Read", created = created) { sortOrder = "1"; frequency = due.joinToString(",") }
        log(mwf, DateConvertHelper.addDay(now, -4), 10f); log(mwf, DateConvertHelper.addDay(now, -2), 10f)

        val stats = openStatisticsTab(1)
        stats.requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0, false) // the tab reopens on the last page seen
        val summary = stats.childFragmentManager.fragments.first { it is StatisticsFragment1 }.requireView()
        stats.requireView().findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.HMTick).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Due days in range are 6, 4 and 2 days ago; two are logged, giving 2 completed, 1 not
        // done and 2 of 3 = 67 after rounding, while the non-due day between keeps the streak at
        // 2.
        assertEquals(listOf("67", "2", "0", "1", "2", "2"), listOf(R.id.tv_val, R.id.tv_completed, R.id.tv_started, R.id.tv_not_done,
            R.id.tv_current_streak, R.id.tv_long_streak).map { summary.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun sevenDayTrendIsLockedOnAFreeInstallAndComputesLastWeeksBarsFromTheLogs() {
        val lastWeek = DateConvertHelper.dailyTrendWeekStartDate(app, now, -2)
        val days = (0..6).map { DateConvertHelper.dailyTrendWeekStartDate(app, lastWeek, it) }
        val read = habit("Read", "1", DateConvertHelper.addDay(days[0], -1))
        val run = habit("Run", "2", DateConvertHelper.addDay(days[0], -1))
        // Both habits exist from the day before days[0]; both complete on days[0], Read is started
        // on days[1], and nothing else is logged.
        log(read, days[0], 10f); log(run, days[0], 10f); log(read, days[1], 3f)
        val stats = openStatisticsTab(2)
        assertLockedPage(stats, 1)

        val received = Received(7)
        for (i in 0..6) StatsHelperLogic.configureBarCell(app, lastWeek, i, received, 0)
        received.await()
        // Two habits per day: day 0 both completed = 100; day 1 Read started and Run not done = 50
        // and 50; later days have nothing logged, so 100 not done.
        assertEquals(listOf(100f, 0f, 0f, false), received.bars[0])
        assertEquals(listOf(0f, 50f, 50f, false), received.bars[1])
        for (i in 2..6) assertEquals(listOf(0f, 0f, 100f, false), received.bars[i])
    }

    @Test
    fun monthCalendarIsLockedOnAFreeInstallAndMarksLastMonthsDaysFromTheLogs() {
        val lastMonth = DateConvertHelper.startOfMonth(DateConvertHelper.addDay(DateConvertHelper.startOfMonth(now), -1))
        val read = habit("Read", "1", DateConvertHelper.addDay(lastMonth, -1))
        val run = habit("Run", "2", DateConvertHelper.addDay(lastMonth, -1))
        log(read, lastMonth, 10f); log(run, lastMonth, 10f); log(read, DateConvertHelper.addDay(lastMonth, 1), 3f)
        val stats = openStatisticsTab(2)
        assertLockedPage(stats, 2)
        // The free page's sample month has started (day 1) and completed days: their marks differ.
        val calendar = stats.childFragmentManager.fragments.first { it is StatisticsFragment3 }.requireView().findViewById<ViewGroup>(R.id.calendar)
        // Each DayView is drawn onto a 40 by 40 bitmap and the colour of its first drawn circle is
        // read from the shadow canvas; days drawing no circle are left out.
        val marks = (0 until calendar.childCount).map { calendar.getChildAt(it) }.filterIsInstance<DayView>().mapNotNull { day ->
            val canvas = Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)).also { day.draw(it) }
            if (shadowOf(canvas).circlePaintHistoryCount > 0) shadowOf(canvas).getDrawnCircle(0).paint.color else null
        }
        assertEquals(setOf(app.getColor(R.color.stats_started), app.getColor(R.color.stats_completed)), marks.toSet())

        val received = Received(1)
        StatsHelperLogic.refreshCalendarGraph(app, lastMonth, 0, received, false)
        received.await()
        // Day 1, with both habits completed, is the only completed date; day 2, with Read started
        // and Run not done, is the only started one; both are in MMDDYYYY form.
        assertEquals(listOf(DateConvertHelper.getDateMMDDYYYYFormat(lastMonth)), StatsHelperLogic.monthlySelectedDates)
        assertEquals(listOf(DateConvertHelper.getDateMMDDYYYYFormat(DateConvertHelper.addDay(lastMonth, 1))), StatsHelperLogic.monthlyStartedDates)
    }

    @Test
    fun yearTrendIsLockedOnAFreeInstallAndComputesLastYearsMonthsFromTheLogs() {
        // This year's first day at start of day, minus one day, falls in last year, whose first
        // day is taken.
        val lastYear = DateConvertHelper.getFirstDayofYear(DateConvertHelper.addDay(DateConvertHelper.startOfDay(DateConvertHelper.getFirstDayofYear(now)!!), -1))!!
        // Three days before this year's first day, so the habit spans the last three days of last
        // year.
        val december29 = DateConvertHelper.addDay(DateConvertHelper.startOfDay(DateConvertHelper.getFirstDayofYear(now)!!), -3)
        val read = habit("Read", "1", december29)
        log(read, december29, 10f); log(read, DateConvertHelper.addDay(december29, 1), 3f); log(read, DateConvertHelper.addDay(december29, 2), 10f)
        val stats = openStatisticsTab(1)
        assertLockedPage(stats, 3)

        val received = Received(12)
        StatsHelperLogic.calculateYearlyTrendData(app, 0, lastYear, received)
        received.await()
        for (month in 0..10) assertEquals(listOf(0f, 0f, 0f, true), received.bars[month])
        val december = received.bars[11]!!
        // December has 3 habit-days: 2 completed = 66.67%, 1 started = 33.33%, 0 not done.
        assertEquals(200f / 3, december[0] as Float, 0.01f)
        assertEquals(100f / 3, december[1] as Float, 0.01f)
        assertEquals(0f, december[2] as Float, 0.01f)
        assertEquals(false, december[3])
    }
}
