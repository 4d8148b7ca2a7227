/*
 * Shows a month calendar page of habit statistics with a date header, previous and next arrows,
 * and a lock overlay with an upgrade button for users who have not purchased the app. When the
 * page becomes visible, setUserVisibleHint posts the runnable. Once Utility.isSummaryLoaded() is
 * true, the runnable asks StatsHelperLogic for a real graph if the app is purchased and a dummy
 * graph if not. StatsHelperLogic calls back through updateCalender, which pushes selectedDate into
 * the calendar view on the UI thread. The position, isWeekCalendar and lastposition3 values live
 * in StatsHelperLogic and decide whether a refresh is needed. onCreateView must run before
 * onViewCreated, which sets viewIntialize and so enables the header and arrow updates.
 */
package com.ralvotia.habitminder.statsfragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.customui.calender.CalenderPagerView
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication

/**
 * Implements BarCellUpdates, but only updateCalender does any work here; the two bar callbacks are
 * empty.
 */
class StatisticsFragment3 : Fragment(),StatsHelperLogic.Companion.BarCellUpdates {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendar: CalenderPagerView
    /**
     * Null until onCreateView sets it to the current date; the first load resets it, and the prev
     * and next arrows move it.
     */
    private var selectedDate: String? = null
    private var app: HMApplication? = null
    /**
     * Reassigned by initrllLock from rootView, so it follows the current view hierarchy.
     */
    lateinit var rllock: RelativeLayout
    private var tv_lock: AppCompatTextView? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    var handler: Handler = Handler()
    /**
     * Runs once per post and never reposts itself, so if the summary is not loaded yet, nothing
     * happens until the next visibility event.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // Drops any queued copies so that repeated visibility posts lead to one run.
            handler.removeCallbacks(this)

            if ( Utility.isSummaryLoaded()) {
                // A false isWeekCalendar forces the full first-load path even after an earlier
                // load, because it resets isDataLoaded here.
                if(!StatsHelperLogic.isWeekCalendar){
                    isDataLoaded = false
                }

                if (!isDataLoaded) {
                    isDataLoaded = true

                    // A first load always starts from today, discarding any date reached with the
                    // arrows.
                    selectedDate = DateConvertHelper.getCurrentDate()

                    checkBtnVisibility(selectedDate!!)

                    // Only this run passes true as the last refresh argument; setting
                    // isWeekCalendar to true afterwards makes later first-load runs pass false.
                    if(!StatsHelperLogic.isWeekCalendar){
                        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())){
                            rllock.visibility = View.GONE
                            StatsHelperLogic.refreshCalendarGraph(HMApplication.getInstance(),selectedDate!!, StatsHelperLogic.position,this@StatisticsFragment3, true)
                        }else{
                            rllock.visibility = View.VISIBLE

                            StatsHelperLogic.refreshDummyCalendarGraph(selectedDate!!,this@StatisticsFragment3,true)
                        }
                        StatsHelperLogic.isWeekCalendar = true
                    }else{
                        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())){
                            rllock.visibility = View.GONE
                            StatsHelperLogic.refreshCalendarGraph(HMApplication.getInstance(),selectedDate!!, StatsHelperLogic.position,this@StatisticsFragment3, false)
                        }else{
                            rllock.visibility = View.VISIBLE

                            StatsHelperLogic.refreshDummyCalendarGraph(selectedDate!!,this@StatisticsFragment3,false)
                        }
                    }

                }else {
                    // On later runs, the graph is refreshed only if StatsHelperLogic.position
                    // changed: with position 2 and lastposition3 1 it refreshes and stores 2, and
                    // a second run with 2 only rechecks the arrows.
                    position = StatsHelperLogic.position
                    checkBtnVisibility(selectedDate!!)

                    if (StatsHelperLogic.lastposition3 != position) {

                        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())){
                            rllock.visibility = View.GONE
                            StatsHelperLogic.refreshCalendarGraph(HMApplication.getInstance(),selectedDate!!, StatsHelperLogic.position,this@StatisticsFragment3, false)
                        }else{
                            rllock.visibility = View.VISIBLE

                            StatsHelperLogic.refreshDummyCalendarGraph(selectedDate!!,this@StatisticsFragment3,false)
                        }

                        StatsHelperLogic.lastposition3 = position
                    }
                }
            }
        }
    }
    /**
     * Declared after runnable, but it is initialised at construction, before any post can run the
     * runnable.
     */
    private var isDataLoaded: Boolean = false
    var position = 0

    /**
     * Set in onViewCreated; until then, viewLayout and checkBtnVisibility return without touching
     * the header or arrows.
     */
    private var viewIntialize: Boolean = false
    var rootView: View? = null
    var hmNext: AppCompatTextView? = null
    var hmPrev: AppCompatTextView? = null

    var tvCellHeader: AppCompatTextView? = null

    override fun updateBar(index: Int, completedPercent: Float, startedPercent: Float, notCompletedPercent: Float,isEmpty: Boolean) {
    }

    override fun updateYearBar(indexedValue: Int, completeRatio: Float, startedRatio: Float, notDoneRatio: Float,isBarEmpty: Boolean) {

    }

    /**
     * With fromNextPrev true, the calendar date is set and then the states are updated; otherwise
     * only the states are updated. Both are queued on the UI thread in that order.
     */
    override fun updateCalender(fromNextPrev: Boolean) {
        if(fromNextPrev)
            updateCalenderView()
        updateDayView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This local shadows the rootView field; it is copied to the field below so that
        // initrllLock can find rl_lock later.
        val rootView = inflater.inflate(R.layout.fragment_stats_calendar, container, false)
        hmPrev = rootView.findViewById(R.id.hm_prev)
        hmNext = rootView.findViewById(R.id.hm_next)
        tv_lock = rootView.findViewById(R.id.tv_lock)

        // Throws if the fragment is not attached or if the application is not an HMApplication.
        app=(activity!!.applicationContext) as HMApplication

        tvCellHeader = rootView.findViewById(R.id.tv_cell_header)
        this.rootView = rootView
        selectedDate = DateConvertHelper.getCurrentDate()

        calendar = rootView.findViewById(R.id.calendar)

        rllock = rootView.findViewById(R.id.rl_lock)

        // Sets the initial lock state from the purchase flag; the runnable and
        // updateWhenHabitSelection reapply it on every refresh.
        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())){
            rllock.visibility = View.GONE
        }else{
            rllock.visibility = View.VISIBLE
        }

        // Opens PremiumAPPActivity with a slide-up enter animation.
        rootView.findViewById<AppCompatTextView>(R.id.tv_upgrade).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val goIn  = Intent(activity, PremiumAPPActivity::class.java)
                startActivity(goIn)
                activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }

        })


        // The arrow and lock icons are font glyph characters looked up by name, not images.
        hmPrev!!.text = app!!.getIconCharByName(activity!!.getString(R.string.icon_back))
        hmNext!!.text = app!!.getIconCharByName(activity!!.getString(R.string.icon_forward))
        tv_lock!!.text=app!!.getIconCharByName(activity!!.getString(R.string.icon_lock))

                return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onCreateView has normally set this already; the check only covers a null value.
        if (selectedDate == null)
            selectedDate = DateConvertHelper.getCurrentDate()

        // Must come before viewLayout and checkBtnVisibility, which do nothing while this is
        // false.
        viewIntialize = true
        viewLayout(selectedDate!!)
        checkBtnVisibility(selectedDate!!)

        hmPrev!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The prev arrow passes direction 0 and the next arrow passes 1; both then update
                // the arrows, the header and the graph with true as the last argument.
                selectedDate = DateConvertHelper.dailyTrendCalendar(HMApplication.getInstance(), selectedDate!!, 0)
                checkBtnVisibility(selectedDate!!)
                viewLayout(selectedDate!!)

                StatsHelperLogic.refreshCalendarGraph(HMApplication.getInstance(), selectedDate!!,StatsHelperLogic.position,this@StatisticsFragment3, true)

            }
        })
        hmNext!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                selectedDate = DateConvertHelper.dailyTrendCalendar(HMApplication.getInstance(), selectedDate!!, 1)

                checkBtnVisibility(selectedDate!!)

                viewLayout(selectedDate!!)

                StatsHelperLogic.refreshCalendarGraph(HMApplication.getInstance(), selectedDate!!, StatsHelperLogic.position,this@StatisticsFragment3, true)
            }
        })
    }



    companion object {

        fun newInstance(): StatisticsFragment3 {
            return StatisticsFragment3()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Only a change to visible triggers a refresh; becoming hidden does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            visiableToUser()
        }
    }

    /**
     * Refreshes the lock view reference, then posts the runnable with no delay, so it runs on the
     * handler's thread after the current message; exceptions from these two steps are caught and
     * ignored.
     */
    fun visiableToUser() {
        try {
            initrllLock()
            handler.postDelayed(runnable, 0)
        }catch (ex:Exception){}
    }

    /**
     * If the view is not created yet, rllock keeps its previous value, or stays uninitialised on
     * first use.
     */
    fun initrllLock(){
        if (rootView != null) {
            rllock = rootView!!.findViewById(R.id.rl_lock)
        }
    }


    private fun viewLayout(dates:String){
        if(viewIntialize) {

            tvCellHeader!!.text = DateConvertHelper.dailyTrendCalDateString(HMApplication.getInstance(),dates)
        }

    }

    /**
     * Refreshes the graph for the newly selected StatsHelperLogic.position without waiting for
     * visibility, and records lastposition3 so the next visible run skips a duplicate refresh;
     * selectedDate must already be set.
     */
    fun updateWhenHabitSelection(){

        initrllLock()
        position = StatsHelperLogic.position

        if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())){
            rllock.visibility = View.GONE
            StatsHelperLogic.refreshCalendarGraph(HMApplication.getInstance(),selectedDate!!, StatsHelperLogic.position,this, false)
        }else{
            rllock.visibility = View.VISIBLE
            StatsHelperLogic.refreshDummyCalendarGraph(selectedDate!!,this, false)
        }

        StatsHelperLogic.lastposition3 = position

    }

    /**
     * Hides hmPrev when the last habit creation date lies in the month of prevDate, start and end
     * included. Hides hmNext when prevDate is today or today's date lies in that month. All
     * comparisons are string comparisons of the SQL-formatted dates.
     */
    fun checkBtnVisibility(prevDate: String) {
        if (viewIntialize) {

            val strStartDate = DateConvertHelper.gettDateSqlFormat(DateConvertHelper.startOfMonth(prevDate))
            val strEndDate = DateConvertHelper.gettDateSqlFormat(DateConvertHelper.endOfMonth(prevDate))
            // Passes null as the habit argument; a null result fails at the !! below.
            val strData =  FetchRecords.getLastCreationDateForHabit(HMApplication.getInstance(), null)
            var strDate = DateConvertHelper.gettDateSqlFormat(strData!!)!!

            // Together, these three branches hide prev exactly when start <= creation date <= end.
            if (strDate.compareTo(strStartDate!!) == 0) {
                hmPrev!!.visibility = View.INVISIBLE
            } else if (strDate.compareTo(strEndDate!!) == 0) {
                hmPrev!!.visibility = View.INVISIBLE
            } else if (strDate.compareTo(strStartDate) > 0 && strDate.compareTo(strEndDate) < 0) {
                hmPrev!!.visibility = View.INVISIBLE
            } else {
                hmPrev!!.visibility = View.VISIBLE
            }


            // A selected date of today hides next directly, without the month range check.
            if(DateConvertHelper.isToday(prevDate)){
                hmNext!!.visibility = View.INVISIBLE
            }else{
                strDate = DateConvertHelper.gettDateSqlFormat(DateConvertHelper.getCurrentDate())!!

                if (strDate.compareTo(strStartDate) == 0) {
                    hmNext!!.visibility = View.INVISIBLE
                } else if (strDate.compareTo(strEndDate!!) == 0) {
                    hmNext!!.visibility = View.INVISIBLE
                } else if (strDate.compareTo(strStartDate) > 0 && strDate.compareTo(strEndDate) < 0) {
                    hmNext!!.visibility = View.INVISIBLE
                } else {
                    hmNext!!.visibility = View.VISIBLE
                }

            }


        }


    }


    /**
     * Requires the fragment to be attached, because activity!! throws otherwise; the work is
     * posted to the UI thread since the callback's thread is not fixed here.
     */
    private fun updateCalenderView() {
        activity!!.runOnUiThread {

            if (calendar != null && selectedDate != null) {
                calendar.setDate(selectedDate!!)
            }
        }
    }

    /**
     * Requests a state refresh of the calendar cells, passing true, on the UI thread.
     */
    private fun updateDayView() {
        activity!!.runOnUiThread {

            if (calendar != null && selectedDate != null) {
                calendar.updateStates(true)
            }
        }
    }
}
