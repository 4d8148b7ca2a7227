/*
 * Shows one year of habit statistics as twelve bars indexed 0 to 11, with a header, year-stepping
 * arrows and a lock overlay. onCreateView binds the views and onViewCreated wires the arrows. Each
 * arrow moves selectedDate by one year and asks StatsHelperLogic.calculateYearlyTrendData for
 * data, passing this fragment as the callback. Results come back through updateYearBar and are
 * drawn on the UI thread by viewLayoutBar. When the page becomes visible, a runnable polls until
 * the summary is loaded and then fills the bars, using the shared StatsHelperLogic.position and
 * lastposition4 to avoid repeating work; users without a purchase see random bars behind the lock.
 */
package com.ralvotia.habitminder.statsfragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.customui.view.SeekLineBar
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper.Companion.getIsAppPurchase
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.util.HMApplication.Companion.getInstance
import kotlin.random.Random

class StatisticsFragment4 : Fragment(), StatsHelperLogic.Companion.BarCellUpdates {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the runnable runs on that thread.
     */
    var handler = Handler()
    // Polls every 100 ms until the summary is loaded, then fills the yearly bars once per habit selection
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (Utility.isSummaryLoaded()) {
                // Removes any other queued copy of this runnable, so polling stops once the
                // summary is ready.
                handler.removeCallbacks(this)
                // The first pass after loading always jumps back to the current year, even if the
                // arrows had moved selectedDate before that.
                if (!isDataLoaded) {
                    isDataLoaded = true
                    selectedDate = DateConvertHelper.getFirstDayofYear(DateConvertHelper.getCurrentDate())!!
                    checkBtnVisibility(selectedDate!!)
                    if (getIsAppPurchase(getInstance())) {
                        rllock.visibility = View.GONE
                        StatsHelperLogic.calculateYearlyTrendData(getInstance(), StatsHelperLogic.position, selectedDate!!, this@StatisticsFragment4)
                    } else {
                        rllock.visibility = View.VISIBLE
                        dummyData()
                    }
                } else {
                    // Later passes redraw only when the shared habit position differs from
                    // lastposition4. For example, if both are 2, nothing is recalculated and the
                    // bars stay as drawn.
                    position = StatsHelperLogic.position
                    checkBtnVisibility(selectedDate!!)
                    if (StatsHelperLogic.lastposition4 != position) {
                        if (getIsAppPurchase(getInstance())) {
                            rllock.visibility = View.GONE
                            StatsHelperLogic.calculateYearlyTrendData(getInstance(), StatsHelperLogic.position, selectedDate!!, this@StatisticsFragment4)
                        } else {
                            rllock.visibility = View.VISIBLE
                            dummyData()
                        }
                        // Recording the position here keeps later visibility changes from
                        // recalculating the same habit.
                        StatsHelperLogic.lastposition4 = position
                    }
                }
            } else {
                // Not loaded yet, so the check is retried every 100 ms until
                // Utility.isSummaryLoaded returns true or onDestroy removes the callback.
                handler.postDelayed(this, 100)
            }
        }
    }

    private lateinit var app: HMApplication
    var seekbar1: SeekLineBar? = null
    var seekbar2: SeekLineBar? = null
    var seekbar3: SeekLineBar? = null
    var seekbar4: SeekLineBar? = null
    var seekbar5: SeekLineBar? = null
    var seekbar6: SeekLineBar? = null
    var seekbar7: SeekLineBar? = null
    var seekbar8: SeekLineBar? = null
    var seekbar9: SeekLineBar? = null
    var seekbar10: SeekLineBar? = null
    var seekbar11: SeekLineBar? = null
    var seekbar12: SeekLineBar? = null
    var tvCellHeader: AppCompatTextView? = null
    /**
     * First day of the displayed year, as a string produced by DateConvertHelper; the arrows, the
     * header and the data requests all read it.
     */
    private var selectedDate: String? = null
    /**
     * Local copy of StatsHelperLogic.position, taken when the bars are refreshed for a habit.
     */
    var position = 0
    lateinit var rllock: RelativeLayout

    var tv_lock: AppCompatTextView? = null
    var hmPrev: AppCompatTextView? = null
    var hmNext: AppCompatTextView? = null

    lateinit var rootView: View
    /**
     * False until the runnable's first pass after the summary loads; it separates the initial fill
     * from later habit-change refreshes.
     */
    private var isDataLoaded: Boolean = false

    companion object{

        fun newInstance(): StatisticsFragment4 {
            return StatisticsFragment4()
        }
    }
    /**
     * Set in onViewCreated. Until then viewLayout, viewLayoutBar and checkBtnVisibility do
     * nothing, so bar callbacks that arrive earlier are dropped.
     */
    private var viewIntialize = false

    /**
     * The yearly screen ignores the calendar and per-day bar callbacks; only updateYearBar draws
     * anything.
     */
    override fun updateCalender(fromNextPrev: Boolean) {
    }

    override fun updateBar(
        index: Int,
        completedPercent: Float,
        startedPercent: Float,
        notCompletedPercent: Float,
        isEmpty: Boolean
    ) {
    }

    override fun updateYearBar(
        indexedValue: Int,
        completeRatio: Float,
        startedRatio: Float,
        notDoneRatio: Float,
        isBarEmpty: Boolean
    ) {
        // Forwards each yearly bar result unchanged to the shared drawing routine.
        viewLayoutBar(indexedValue,completeRatio,startedRatio,notDoneRatio,isBarEmpty)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stats_year, container, false)

        // activity!! throws if the fragment is not attached.
        app = activity!!.applicationContext as HMApplication
        selectedDate = DateConvertHelper.getFirstDayofYear(DateConvertHelper.getCurrentDate())
        hmPrev = rootView.findViewById(R.id.hm_prev)
        hmNext = rootView.findViewById(R.id.hm_next)
        tv_lock = rootView.findViewById(R.id.tv_lock)

        tvCellHeader = rootView.findViewById(R.id.tv_cell_header)

        seekbar1 = rootView.findViewById(R.id.seekbar1)
        seekbar2 = rootView.findViewById(R.id.seekbar2)
        seekbar3 = rootView.findViewById(R.id.seekbar3)
        seekbar4 = rootView.findViewById(R.id.seekbar4)
        seekbar5 = rootView.findViewById(R.id.seekbar5)
        seekbar6 = rootView.findViewById(R.id.seekbar6)
        seekbar7 = rootView.findViewById(R.id.seekbar7)
        seekbar8 = rootView.findViewById(R.id.seekbar8)
        seekbar9 = rootView.findViewById(R.id.seekbar9)
        seekbar10 = rootView.findViewById(R.id.seekbar10)
        seekbar11 = rootView.findViewById(R.id.seekbar11)
        seekbar12 = rootView.findViewById(R.id.seekbar12)

        rllock = rootView.findViewById(R.id.rl_lock)
        // The lock overlay covers the bars unless the purchase flag is set.
        if (getIsAppPurchase(getInstance())) {
            rllock.visibility = View.GONE
        }
        else
            rllock.visibility = View.VISIBLE

        // The upgrade button opens PremiumAPPActivity, sliding it in from below while the current
        // screen stays put.
        rootView.findViewById<AppCompatTextView>(R.id.tv_upgrade).setOnClickListener {
            val intent = Intent(activity, PremiumAPPActivity::class.java)
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        // The arrow and lock labels are icon-font glyphs that the application looks up by name.
        hmPrev!!.text = app.getIconCharByName(activity!!.getString(R.string.icon_back))
        hmNext!!.text = app.getIconCharByName(activity!!.getString(R.string.icon_forward))
        tv_lock!!.text = app.getIconCharByName(activity!!.getString(R.string.icon_lock))


        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onCreateView already assigned this, so it is null only if getFirstDayofYear returned
        // null there.
        if (selectedDate == null) {
            selectedDate = DateConvertHelper.getFirstDayofYear(DateConvertHelper.getCurrentDate())

        }

        viewIntialize = true
        viewLayout(selectedDate!!)
        checkBtnVisibility(selectedDate!!)
        // One day before the first day of year Y falls in year Y−1, and getFirstDayofYear then
        // snaps it to the first day of Y−1.
        hmPrev!!.setOnClickListener {
            selectedDate = DateConvertHelper.getFirstDayofYear(DateConvertHelper.addDay(
                selectedDate!!, -1))
            checkBtnVisibility(selectedDate!!)
            viewLayout(selectedDate!!)
            // The new bars arrive asynchronously through updateYearBar; the header and arrows are
            // updated first.
            StatsHelperLogic.calculateYearlyTrendData(getInstance(), StatsHelperLogic.position,selectedDate!!,this)
        }

        // The last day of year Y plus one day is the first day of Y+1, normalised again through
        // getFirstDayofYear.
        hmNext!!.setOnClickListener {
            selectedDate = DateConvertHelper.getFirstDayofYear(DateConvertHelper.addDay(
                DateConvertHelper.getLastDayofYear(selectedDate!!)!!, 1))
            checkBtnVisibility(selectedDate!!)
            viewLayout(selectedDate!!)
            StatsHelperLogic.calculateYearlyTrendData(getInstance(), StatsHelperLogic.position,selectedDate!!,this)
        }

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Drops any queued poll so the runnable cannot touch views after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    // Random placeholder bars shown behind the lock for non-premium users
    private fun dummyData() {
        // One random bar for each of the twelve slots, so the locked screen looks populated.
        for (i in 0..11) {

            // nextInt(1, 4) returns 1, 2 or 3 because the upper bound is exclusive. The third part
            // is therefore 4 to 8 tenths. For example, 2 and 3 leave 5, giving 20, 30 and 50
            // percent in the order passed, which together make 100.
            val completePer = Random.nextInt(1, 4)
            val notDone = Random.nextInt(1, 4)
            val startedPer = 10 - (completePer + notDone)


            val completeRatio = (completePer / 10.0f) * 100.0f
            val startedRatio = (notDone / 10.0f) * 100.0f
            val notDoneRatio = (startedPer / 10.0f) * 100.0f

            viewLayoutBar(i,completeRatio,startedRatio,notDoneRatio,false)

        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager reports visibility here, and each time the page is shown the polling runnable
        // starts again.
        if (isVisibleToUser) {
            visiableToUser()
        }
    }

    fun visiableToUser(){
        try {
            // If rootView is not yet inflated, the lateinit access throws and the catch swallows
            // it, so nothing is posted for that call.
            rllock = rootView.findViewById(R.id.rl_lock)
            // A delay of 0 still queues the runnable on the handler's looper rather than running
            // it inline.
            handler.postDelayed(runnable, 0)
        }
        catch (ex:Exception){

        }
    }

    private fun viewLayout(dates: String) {
        if (viewIntialize) {
            // The header text is built from the year of the given date string.
            tvCellHeader!!.text=DateConvertHelper.dailyTrendYearDateString(getInstance(),dates)
        }

    }

    private fun viewLayoutBar(
        indexedValue:Int,
        completeRatio: Float,
        startedRatio: Float,
        notDoneRatio: Float,
        isBarEmpty: Boolean
    ) {
        try {
            // Bar callbacks may arrive off the main thread, so drawing is marshalled to the UI
            // thread. If the fragment is detached, activity!! throws and the catch drops the
            // update.
            activity!!.runOnUiThread {

                if (viewIntialize) {
                    // Index n draws seekbar(n+1); any index outside 0 to 11 matches no branch and
                    // is ignored.
                    if (indexedValue==0) {
                        // An empty bar is reset instead of receiving percentages.
                        if (isBarEmpty) {
                            seekbar1!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar1!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }

                    }
                    else if (indexedValue==1) {
                        if (isBarEmpty) {
                            seekbar2!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar2!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==2) {
                        if (isBarEmpty) {
                            seekbar3!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar3!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==3) {
                        if (isBarEmpty) {
                            seekbar4!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar4!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==4) {
                        if (isBarEmpty) {
                            seekbar5!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar5!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==5) {
                        if (isBarEmpty) {
                            seekbar6!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar6!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==6) {
                        if (isBarEmpty) {
                            seekbar7!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar7!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==7) {
                        if (isBarEmpty) {
                            seekbar8!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar8!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }

                    else if (indexedValue==8) {
                        if (isBarEmpty) {
                            seekbar9!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar9!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==9) {
                        if (isBarEmpty) {
                            seekbar10!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar10!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                    else if (indexedValue==10) {
                        if (isBarEmpty) {
                            seekbar11!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar11!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }

                    else if (indexedValue==11) {
                        if (isBarEmpty) {
                            seekbar12!!.reset(isBarEmpty, isBarEmpty)
                        } else {
                            seekbar12!!.setProgressValues(completeRatio, startedRatio, notDoneRatio)
                        }
                    }
                }

            }
        }
        catch (ex:Exception){
        }

    }

    /**
     * Refreshes the bars for the currently selected habit without comparing against lastposition4,
     * so it recalculates even when the position has not changed.
     */
    fun  updateWhenHabitSelection(){
        try {
            rllock = rootView.findViewById(R.id.rl_lock)
            position = StatsHelperLogic.position
            if (getIsAppPurchase(getInstance())) {
                try {
                    rllock.visibility = View.GONE
                }
                catch (ex:Exception){
                    // Log.d takes ex.message, which may be null.
                    Log.d("StaticsFragment4",ex.message)
                }

                try {
                    // Uses the year currently shown by the arrows rather than the current year.
                    StatsHelperLogic.calculateYearlyTrendData(getInstance(), StatsHelperLogic.position, selectedDate!!, this@StatisticsFragment4)
                }
                catch (ex:Exception){

                }
            } else {
                try {
                    rllock.visibility = View.VISIBLE
                }
                catch (ex:Exception){
                    Log.d("StaticsFragment4",ex.message)
                }
                try {
                    dummyData()
                }
                catch (ex:Exception){

                }
            }

            // Storing the position stops the visibility runnable from recalculating the same habit
            // afterwards.
            StatsHelperLogic.lastposition4 = position
        }
        catch (ex:Exception){
            // The position is recorded even when an earlier step threw, for example when rootView
            // is not yet initialised.
            StatsHelperLogic.lastposition4 = position
        }

    }

    /**
     * Compares whole years as integers. With a habit creation year of Y, the back arrow shows only
     * for displayed years after Y, and the forward arrow hides when the displayed year equals the
     * current year. INVISIBLE keeps the arrows' space in the layout.
     */
    fun checkBtnVisibility(prevDate: String) {
        if (viewIntialize) {
            // The year comes from FetchRecords.getLastCreationDateForHabit called with null; the
            // !! throws if that lookup or the year extraction returns null.
            if (Integer.parseInt(DateConvertHelper.getDateYYYYFormat(FetchRecords.getLastCreationDateForHabit(getInstance(),null)!!)!!) < Integer.parseInt(DateConvertHelper.getDateYYYYFormat(prevDate)!!)) {
                hmPrev!!.visibility = View.VISIBLE
            } else {
                hmPrev!!.visibility = View.INVISIBLE
            }

            if (Integer.parseInt(DateConvertHelper.getDateYYYYFormat(DateConvertHelper.getCurrentDate())!!) == Integer.parseInt(DateConvertHelper.getDateYYYYFormat(prevDate)!!)) {
                hmNext!!.visibility = View.INVISIBLE
            } else {
                hmNext!!.visibility = View.VISIBLE
            }
        }
    }
}
