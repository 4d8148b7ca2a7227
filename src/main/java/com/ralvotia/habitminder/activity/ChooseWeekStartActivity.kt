/*
 * Lets the user pick which weekday starts the week from a single-column list built from the
 * day_week string array, with the stored choice passed to WeekDayAdapter as the initial selection.
 * The adapter receives this activity as its MyInterface callback, and onMethodCallback saves the
 * new position, clears cached statistics flags and sends a local "refersh_stats" broadcast.
 * Closing the screen always returns RESULT_OK to the caller with a slide-down exit animation.
 * Phones stay in portrait, both at creation and after any configuration change.
 */
package com.ralvotia.habitminder.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.WeekDayAdapter
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.SpacingItemDecoration
import com.ralvotia.habitminder.util.HMApplication

class ChooseWeekStartActivity : BaseActivity(), WeekDayAdapter.MyInterface{

    private var recyclerView: RecyclerView? = null
    private var HMBack: HMTextView? = null
    /**
     * Glyph for the check-mark icon, looked up once in onCreate and handed to the adapter to mark
     * the selected day.
     */
    var iconCheckMark: String? = null
    var adapter: WeekDayAdapter? = null

    private var app: HMApplication? = null

    /**
     * Runs when the adapter reports a new first day; pos is stored as given, so it must match the
     * index order of the day_week array.
     */
    override fun onMethodCallback(pos: Int) {
        PrefrenceHelper.setFirstDayofWeek(app!!, pos)
        // Resets the summary and both weekly StatsHelperLogic flags so that week-based data is not
        // treated as already loaded under the old start day.
        Utility.setSummaryLoaded(false)
        com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic.isWeek7dayTrend = false
        com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic.isWeekCalendar = false;
        // Receivers must register for this exact action string, spelling included, or they miss
        // the update.
        val intent = Intent("refersh_stats")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        HMApplication.getInstance().onDataChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_sound)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        app = applicationContext as HMApplication
        val tv = findViewById<AppCompatTextView>(R.id.tv_habit_name)
        tv.text = resources.getString(R.string.title_week_start)
        recyclerView = findViewById(R.id.rv_sounds)
        HMBack = findViewById(R.id.HMBack)
        HMBack!!.text = app!!.getIconCharByName(getString(R.string.icon_back))
        this.iconCheckMark = app!!.getIconCharByName(getString(R.string.icon_checkMark))
        val soundList = resources.getStringArray(R.array.day_week)
        val soundarrayList = soundList.toList()
        // The saved first day is read here, so the list opens with the current choice checked.
        adapter = WeekDayAdapter(this, soundarrayList,this, PrefrenceHelper.getFirstDayofWeek( app!!),iconCheckMark)
        // A grid with one column lays the days out as a plain vertical list.
        val linearLayoutManager =  androidx.recyclerview.widget.GridLayoutManager(this, 1)
        recyclerView!!.setLayoutManager(linearLayoutManager)
        recyclerView!!.setAdapter(adapter)
        // Row spacing depends on screen class: 92 for xlarge, 100 for large, and for other sizes
        // 76 at density 560 or above, otherwise 60, each value converted by Utility.getDensityDpi.
        if (Utility.getSizeName(this) == "xlarge"){

            val verticalSpaceHeight = Utility.getDensityDpi(this, 92)
            recyclerView!!.addItemDecoration(SpacingItemDecoration(verticalSpaceHeight))
        }
        else if (Utility.getSizeName(this) == "large"){
            val verticalSpaceHeight = Utility.getDensityDpi(this, 100)
            recyclerView!!.addItemDecoration(SpacingItemDecoration(verticalSpaceHeight))
        }
        else {
            if (Utility.getDensity(this)!! >= 560) {
                val verticalSpaceHeight = Utility.getDensityDpi(this, 76)
                recyclerView!!.addItemDecoration(SpacingItemDecoration(verticalSpaceHeight))
            } else {
                val verticalSpaceHeight = Utility.getDensityDpi(this, 60)
                recyclerView!!.addItemDecoration(SpacingItemDecoration(verticalSpaceHeight))
            }
        }


    }

    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Returns the launching intent unchanged, so the caller gets RESULT_OK even when no day
        // was tapped.
        setResult(RESULT_OK, intent)
        finish()
        // Called after finish so the exit uses the slide-out-bottom animation rather than the
        // default transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Keep phones locked to portrait

        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        }
    }
}
