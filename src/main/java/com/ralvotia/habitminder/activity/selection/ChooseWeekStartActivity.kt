/*
 * Lets the user pick the first day of the week from R.array.day_week and saves it the moment a day
 * is tapped. The adapter gets the current value from FirstDayHelper.getWeekStart and reports taps
 * to onWeekStartSelected. That method stores the new value, resets cached stats and holiday flags,
 * and notifies other screens. Selecting does not close the screen; back closes it with RESULT_OK.
 */
package com.ralvotia.habitminder.activity.selection

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.helper.viewhelper.SpacingItemDecoration
import com.ralvotia.habitminder.util.HMApplication
import data.HolidayData
import utils.AppUtils
import utils.FirstDayHelper
import adapters.WeekStartAdapter

class ChooseWeekStartActivity : BaseActivity(),
    WeekStartAdapter.WeekStartSelectListener {

    private var app : HMApplication? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: WeekStartAdapter? = null
    private var checkMark: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the sound picker layout, so the title is replaced below and the list lives in
        // rv_sounds.
        setContentView(R.layout.activity_choose_sound)
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }



        app = applicationContext as HMApplication

        val hmtv_habit_name = findViewById<View>(R.id.tv_habit_name) as AppCompatTextView
        hmtv_habit_name.setText(resources.getString(R.string.title_week_start))
        recyclerView = findViewById<View>(R.id.rv_sounds) as RecyclerView

        checkMark = app!!.getIconCharByName(getString(R.string.icon_checkMark))

        val days = resources.getStringArray(R.array.day_week).toList()
        // The adapter's position values are what onWeekStartSelected receives and passes straight
        // to FirstDayHelper.setWeekStart.
        adapter = WeekStartAdapter(this, (days), this,
            FirstDayHelper.getWeekStart(app!!),
            checkMark)

        val gridLayoutManager = GridLayoutManager(this, 1)
        recyclerView!!.layoutManager = gridLayoutManager
        recyclerView!!.adapter = adapter

        var spacingItemDecoration: SpacingItemDecoration

        // Checked in order: "xlarge" size class, then "large", then getScreenWidthDp of 560 or
        // more, else the default spacing.
        if (AppUtils.getScreenSizeClass(this) == "xlarge")
            spacingItemDecoration =
                SpacingItemDecoration(AppUtils.dpToPx(this, 92))
        else if (AppUtils.getScreenSizeClass(this) == "large")
            spacingItemDecoration =
                SpacingItemDecoration(AppUtils.dpToPx(this, 100))
        else if (AppUtils.getScreenWidthDp(this)!! >= 560)
            spacingItemDecoration = SpacingItemDecoration(AppUtils.dpToPx(this, 76))
        else
            spacingItemDecoration = SpacingItemDecoration(AppUtils.dpToPx(this, 60))

        recyclerView!!.addItemDecoration(spacingItemDecoration)
    }

    /**
     * The setting is saved before any notification is sent, so listeners that reload read the new
     * week start.
     */
    override fun onWeekStartSelected(day: Int) {

        FirstDayHelper.setWeekStart(app!!, day)

        // Cached stats and holiday data depend on the week start, so the stats refresh flag is set
        // and the holiday flags are cleared before listeners are told to reload.
        AppUtils.bRefreshStats = true
        HolidayData.bShowHolidays = false
        HolidayData.bHolidayCacheValid = false

        // Only receivers registered for this exact action string get the broadcast, so its
        // spelling must match theirs.
        val refreshIntent = Intent("refersh_stats")
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent)
        HMApplication.getInstance().onDataChanged()
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Returns the launching intent unchanged. The choice is already saved, so the caller needs no
     * extras from it.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK, intent)
        finish()

        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }
}
