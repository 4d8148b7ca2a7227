/*
 * Draws a habit's seven-day trend as seven vertical bars, one per day, with a week-range header,
 * day and date labels under each bar, and prev/next buttons to step between weeks. Bar values come
 * from StatsHelperLogic.configureBarCell, which is called once for each column index 0 to 6 with
 * this fragment as the callback. Its updateBar calls reach viewLayoutBar on the UI thread.
 * selectedDate is the shared anchor: the header, labels, button visibility and bar requests are
 * all derived from it. Views are only written after onViewCreated sets viewIntialize, and without
 * a purchase a lock overlay is shown over randomly generated bars.
 */
package com.ralvotia.habitminder.statsfragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.customui.view.SeekLineBarVertical
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication

import kotlin.random.Random

//This fragment class is for showing 7 bar trend inside seekline bar
class StatisticsFragment2 : Fragment(), StatsHelperLogic.Companion.BarCellUpdates {

    /**
     * Creates the fragment without arguments; its state is set up in onCreateView, onViewCreated
     * and visiableToUser.
     */
    companion object {
        fun newInstance(): StatisticsFragment2 = StatisticsFragment2()
    }

    /**
     * Chart columns from left to right; viewLayoutBar maps bar index 0 to seekbar1 and so on up to
     * index 6 to seekbar7.
     */
    var seekbar1: SeekLineBarVertical? = null
    var seekbar2: SeekLineBarVertical? = null
    var seekbar3: SeekLineBarVertical? = null
    var seekbar4: SeekLineBarVertical? = null
    var seekbar5: SeekLineBarVertical? = null
    var seekbar6: SeekLineBarVertical? = null
    var seekbar7: SeekLineBarVertical? = null

    /**
     * The prev, next and lock texts hold icon glyphs looked up through
     * HMApplication.getIconCharByName, not words.
     */
    private var hmPrev: AppCompatTextView? = null
    private var hmNext: AppCompatTextView? = null
    private var tvCellHeader: AppCompatTextView? = null
    private var tv_lock: AppCompatTextView? = null

    /**
     * Weekday name for each column, filled by viewLayoutDay from the same offsets 0 to 6 as the
     * matching bar.
     */
    var day1: AppCompatTextView? = null
    var day2: AppCompatTextView? = null
    var day3: AppCompatTextView? = null
    var day4: AppCompatTextView? = null
    var day5: AppCompatTextView? = null
    var day6: AppCompatTextView? = null
    var day7: AppCompatTextView? = null

    /**
     * Day-of-month text for each column, paired one to one with day1 to day7.
     */
    var date1: AppCompatTextView? = null
    var date2: AppCompatTextView? = null
    var date3: AppCompatTextView? = null
    var date4: AppCompatTextView? = null
    var date5: AppCompatTextView? = null
    var date6: AppCompatTextView? = null
    var date7: AppCompatTextView? = null

    /**
     * Overlay over the chart, GONE after a purchase and VISIBLE otherwise; being lateinit, reading
     * it before onCreateView throws.
     */
    lateinit var rllock: RelativeLayout

    /**
     * Date that anchors the shown week; replaced on each prev or next click and reset to today on
     * a full load in visiableToUser.
     */
    private var selectedDate: String? = null
    private var app: HMApplication? = null
    /**
     * True once visiableToUser has done a full load; cleared when StatsHelperLogic.isWeek7dayTrend
     * is false or when loading throws, which makes the next visible call reload from today's week.
     */
    private var isDataLoaded = false
    /**
     * Set in onViewCreated; until then viewLayout, viewLayoutDay, viewLayoutBar and
     * checkBtnVisibility do nothing, so calls that arrive before the view exists are dropped.
     */
    private var viewIntialize = false

    /**
     * Copied from StatsHelperLogic.position and compared with StatsHelperLogic.lastposition2 to
     * tell whether the selected habit changed.
     */
    var position = 0  //Current selected position of the habit
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = layoutInflater.inflate(R.layout.fragment_stats_weekend, container, false)
        // The !! and the cast require the fragment to be attached to an activity whose application
        // object is HMApplication.
        app = activity!!.applicationContext as HMApplication
        hmPrev = root.findViewById(R.id.hm_prev)
        hmNext = root.findViewById(R.id.hm_next)
        tv_lock = root.findViewById(R.id.tv_lock)
        tvCellHeader = root.findViewById(R.id.tv_cell_header)
        day1 = root.findViewById(R.id.day1)
        day2 = root.findViewById(R.id.day2)
        day3 = root.findViewById(R.id.day3)
        day4 = root.findViewById(R.id.day4)
        day5 = root.findViewById(R.id.day5)
        day6 = root.findViewById(R.id.day6)
        day7 = root.findViewById(R.id.day7)
        date1 = root.findViewById(R.id.date1)
        date2 = root.findViewById(R.id.date2)
        date3 = root.findViewById(R.id.date3)
        date4 = root.findViewById(R.id.date4)
        date5 = root.findViewById(R.id.date5)
        date6 = root.findViewById(R.id.date6)
        date7 = root.findViewById(R.id.date7)
        seekbar1 = root.findViewById(R.id.seekbar1)
        seekbar2 = root.findViewById(R.id.seekbar2)
        seekbar3 = root.findViewById(R.id.seekbar3)
        seekbar4 = root.findViewById(R.id.seekbar4)
        seekbar5 = root.findViewById(R.id.seekbar5)
        seekbar6 = root.findViewById(R.id.seekbar6)
        seekbar7 = root.findViewById(R.id.seekbar7)
        rllock = root.findViewById(R.id.rl_lock)
        val tvUpgrade = root.findViewById<AppCompatTextView>(R.id.tv_upgrade)



        // Opens the purchase screen, sliding it up from below while the current screen stays in
        // place.
        tvUpgrade.setOnClickListener {

            val iNotification = Intent(activity, PremiumAPPActivity::class.java)
            startActivity(iNotification)
            activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }


        // The chart starts on the week that contains today.
        selectedDate = DateConvertHelper.getCurrentDate()
        hmPrev!!.text = app!!.getIconCharByName(activity!!.getString(R.string.icon_back))
        hmNext!!.text = app!!.getIconCharByName(activity!!.getString(R.string.icon_forward))
        tv_lock!!.text = app!!.getIconCharByName(activity!!.getString(R.string.icon_lock))

        return root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (selectedDate == null) {
            selectedDate = DateConvertHelper.getCurrentDate()
        }
        // Must be set before the calls below, or they would skip every view write.
        viewIntialize = true
        viewLayout(selectedDate!!)

        viewLayoutDay()
        checkBtnVisibility(selectedDate!!)

        hmPrev!!.setOnClickListener {

            // The returned date becomes the new anchor, and the header, labels, button visibility
            // and all seven bars are then rebuilt from it in that order.
            selectedDate = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, -2)
            checkBtnVisibility(selectedDate!!)
            viewLayout(selectedDate!!)
            viewLayoutDay()

            // configureBarCell gets this fragment as its callback, and updateBar draws the bar at
            // whatever index it is given.
            for (i in 0..6) {
                StatsHelperLogic.configureBarCell(HMApplication.getInstance(), selectedDate!!, i, this, StatsHelperLogic.position)
            }

        }
        hmNext!!.setOnClickListener {
            // Same as the prev button but with offset 8; the returned date again replaces the
            // anchor before everything is rebuilt.
            selectedDate = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 8)
            checkBtnVisibility(selectedDate!!)
            viewLayout(selectedDate!!)
            viewLayoutDay()
            for (i in 0..6) {
                StatsHelperLogic.configureBarCell(HMApplication.getInstance(), selectedDate!!, i, this, StatsHelperLogic.position)
            }

        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only becoming visible starts work; hiding the fragment leaves the bars as they are.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            visiableToUser()
        }
    }

    /**
     * comp and started are each 1 to 3, because nextInt excludes its upper bound, and notDone
     * fills the rest of 10, so it is 4 to 8. Each count becomes a percentage through /10 * 100:
     * comp 2 and started 3 give notDone 5 and values 20, 30 and 50, which always add up to 100.
     * isBarEmpty is false, so every column is drawn.
     */
    private fun dummyData() {

        for (i in 0..6) {
            val comp = Random.nextInt(1, 4)
            val started = Random.nextInt(1, 4)
            val notDone = 10 - comp - started

            viewLayoutBar(i, comp / 10.0f * 100, started / 10.0f * 100, notDone / 10.0f * 100f, false)
        }
    }

    /**
     * Loads the chart on becoming visible, but only once the summary is loaded. A first or forced
     * load resets to today's week. Later calls reload bars only when the selected habit differs
     * from lastposition2. Any exception clears isDataLoaded so the next call retries the full
     * load; for example, reaching rllock before onCreateView throws.
     */
    fun visiableToUser() {

        try {

            if (Utility.isSummaryLoaded()) {


                // A false flag forces a full reload; it is set true below, so only one reload
                // happens until it is false again.
                if (!StatsHelperLogic.isWeek7dayTrend) {
                    isDataLoaded = false
                }

                if (!isDataLoaded) {
                    isDataLoaded = true
                    selectedDate = DateConvertHelper.getCurrentDate()

                    // Header and labels are redrawn only in this forced case; otherwise they keep
                    // what onViewCreated or the buttons last drew.
                    if (!StatsHelperLogic.isWeek7dayTrend) {
                        StatsHelperLogic.isWeek7dayTrend = true
                        viewLayout(selectedDate!!)
                        viewLayoutDay()
                    }
                    checkBtnVisibility(selectedDate!!)

                    // Real bars are requested only after a purchase.
                    if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {
                        rllock.visibility = View.GONE
                        for (i in 0..6) {

                            StatsHelperLogic.configureBarCell(HMApplication.getInstance(), selectedDate!!, i, this, StatsHelperLogic.position)
                        }

                    } else {

                        rllock.visibility = View.VISIBLE
                        // Random bars are drawn underneath the now visible lock overlay.
                        dummyData()

                    }


                } else {
                    position = StatsHelperLogic.position
                    checkBtnVisibility(selectedDate!!)
                    // Skips the reload when the habit has not changed since the last load here or
                    // in updateWhenHabitSelection.
                    if (StatsHelperLogic.lastposition2 != position) {

                        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {
                            rllock.visibility = View.GONE
                            for (i in 0..6) {

                                StatsHelperLogic.configureBarCell(HMApplication.getInstance(), selectedDate!!, i, this, StatsHelperLogic.position)
                            }

                        } else {
                            rllock.visibility = View.VISIBLE
                            dummyData()
                        }


                        // Recorded only when the bars were actually reloaded.
                        StatsHelperLogic.lastposition2 = position
                    }


                }
            }


        } catch (e: Exception) {
            isDataLoaded = false
        }

    }

    /**
     * Reloads the current week's bars after the selected habit changes. Bars are requested only
     * after a purchase, but lastposition2 is always updated, so visiableToUser will not reload the
     * same habit again. selectedDate!! requires onCreateView to have run.
     */
    fun updateWhenHabitSelection() {
        position = StatsHelperLogic.position
        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {

            for (i in 0..6) {
                StatsHelperLogic.configureBarCell(HMApplication.getInstance(), selectedDate!!, i, this, StatsHelperLogic.position)
            }
        }
        StatsHelperLogic.lastposition2 = position
    }

    /**
     * Sets the header to the week range built from dates; does nothing before onViewCreated.
     */
    fun viewLayout(dates: String) {

        if (viewIntialize) {
            tvCellHeader!!.text = DateConvertHelper.dailyTrendWeekStartEndDateString(HMApplication.getInstance(), dates)
        }
    }

    /**
     * Labels columns 1 to 7 with weekday and date for offsets 0 to 6 from selectedDate, the same
     * offsets checkBtnVisibility uses for the first and last shown day.
     */
    private fun viewLayoutDay() {

        if (viewIntialize) {
            var start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 0)
            day1!!.text = DateConvertHelper.getDay(start)
            date1!!.text = DateConvertHelper.getDates(start)

            start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 1)
            day2!!.text = DateConvertHelper.getDay(start)
            date2!!.text = DateConvertHelper.getDates(start)



            start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 2)
            day3!!.text = DateConvertHelper.getDay(start)
            date3!!.text = DateConvertHelper.getDates(start)


            start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 3)
            day4!!.text = DateConvertHelper.getDay(start)
            date4!!.text = DateConvertHelper.getDates(start)

            start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 4)
            day5!!.text = DateConvertHelper.getDay(start)
            date5!!.text = DateConvertHelper.getDates(start)

            start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 5)
            day6!!.text = DateConvertHelper.getDay(start)
            date6!!.text = DateConvertHelper.getDates(start)

            start = DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), selectedDate!!, 6)
            day7!!.text = DateConvertHelper.getDay(start)
            date7!!.text = DateConvertHelper.getDates(start)

        }
    }


    /**
     * Draws one bar on the UI thread; runOnUiThread runs the block at once when already on it and
     * posts it otherwise. Index 0 to 6 selects seekbar1 to seekbar7, and any other index is
     * ignored. isBarEmpty clears the bar through reset; otherwise the three values are passed on
     * unchanged. requireActivity throws if the fragment is detached.
     */
    private fun viewLayoutBar(indexedValue: Int, completeRatio: Float, startedRatio: Float, notDoneRatio: Float, isBarEmpty: Boolean) {


        requireActivity().runOnUiThread {
            // Checked inside the block, so bars sent before onViewCreated are dropped.
            if (viewIntialize) {

                when {
                    indexedValue == 0 -> {

                        if (isBarEmpty) {
                            seekbar1!!.reset(isBarEmpty)
                        } else
                            seekbar1!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                    }

                    indexedValue == 1 -> {
                        if (isBarEmpty) {
                            seekbar2!!.reset(isBarEmpty)
                        } else {
                            seekbar2!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }

                    indexedValue == 2 -> {
                        if (isBarEmpty) {
                            seekbar3!!.reset(isBarEmpty)
                        } else {
                            seekbar3!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }

                    indexedValue == 3 -> {
                        if (isBarEmpty) {
                            seekbar4!!.reset(isBarEmpty)
                        } else {
                            seekbar4!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }

                    indexedValue == 4 -> {
                        if (isBarEmpty) {
                            seekbar5!!.reset(isBarEmpty)
                        } else {
                            seekbar5!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }

                    indexedValue == 5 -> {
                        if (isBarEmpty) {
                            seekbar6!!.reset(isBarEmpty)
                        } else {
                            seekbar6!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    indexedValue == 6 -> {
                        if (isBarEmpty) {
                            seekbar7!!.reset(isBarEmpty)
                        } else {
                            seekbar7!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                }
            }
        }


    }

    /**
     * Hides prev when the earliest habit creation date equals the first or last day of the shown
     * week, or lies between them. Hides next when the shown week contains today. Comparisons are
     * on the yyyy-MM-dd day strings, which sort by date.
     */
    private fun checkBtnVisibility(prevDate: String) {

        if (viewIntialize) {

            // First and last shown day, from offsets 0 and 6, in the day-string form used for
            // comparison.
            val chosenDate = DateConvertHelper.gettDateSqlFormat(DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), prevDate, 0))
            val chosenDate2nd = DateConvertHelper.gettDateSqlFormat(DateConvertHelper.dailyTrendWeekStartDate(HMApplication.getInstance(), prevDate, 6))
            // The date from getLastCreationDateForHabit with a null argument; the !! calls throw
            // if it or its converted form is null.
            val minAllowDate = DateConvertHelper.gettDateSqlFormat(FetchRecords.getLastCreationDateForHabit(HMApplication.getInstance(), null)!!)!!

            // Example: if that date is the fourth shown day, it is greater than the first and less
            // than the last, so the third branch hides prev; if it falls before the first shown
            // day, prev stays visible.
            if (minAllowDate.compareTo(chosenDate!!) == 0) {
                hmPrev!!.visibility = View.INVISIBLE
            } else if (minAllowDate.compareTo(chosenDate2nd!!) == 0) {
                hmPrev!!.visibility = View.INVISIBLE
            } else if (minAllowDate > chosenDate && minAllowDate < chosenDate2nd) {
                hmPrev!!.visibility = View.INVISIBLE
            } else {
                hmPrev!!.visibility = View.VISIBLE
            }


            // isToday on the anchor hides next at once; otherwise today is tested against the
            // shown range the same way as the creation date above.
            if (DateConvertHelper.isToday(prevDate)) {
                hmNext!!.visibility = View.INVISIBLE
            } else {

                val currentDate = DateConvertHelper.gettDateSqlFormat(DateConvertHelper.getCurrentDate())!!
                if (currentDate.compareTo(chosenDate) == 0) {
                    hmNext!!.visibility = View.INVISIBLE
                } else if (currentDate.compareTo(chosenDate2nd!!) == 0) {
                    hmNext!!.visibility = View.INVISIBLE
                } else if (currentDate > chosenDate && currentDate < chosenDate2nd) {
                    hmNext!!.visibility = View.INVISIBLE
                } else {
                    hmNext!!.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * This fragment has no calendar, so the callback is left empty.
     */
    override fun updateCalender(fromNextPrev: Boolean) {}

    /**
     * The only callback acted on here: each bar result from configureBarCell is passed straight to
     * viewLayoutBar.
     */
    override fun updateBar(indexedValue: Int, completeRatio: Float, startedRatio: Float, notDoneRatio: Float, isBarEmpty: Boolean) {

        viewLayoutBar(indexedValue, completeRatio, startedRatio, notDoneRatio, isBarEmpty)
    }

    /**
     * Ignored here; this fragment only draws the seven daily bars.
     */
    override fun updateYearBar(indexedValue: Int, completeRatio: Float, startedRatio: Float, notDoneRatio: Float, isBarEmpty: Boolean) {
    }


}
