/*
 * Shows one habit's count for a chosen date and lets the user lower it, raise it, or set it
 * straight to the goal. Each press writes a log through the app's database manager, then fetches
 * remote capabilities on a worker thread. updateCounter reads the stored logs for the habit and
 * date and shows them as "count/goal". It runs once in onCreate and again on every local
 * "refresh_wear" broadcast, which the data layer service sends after it stores synced rows.
 */
package com.ralvotia.habitminder.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.HabitActivityBase
import com.ralvotia.habitminder.R
import model.HabitLog2
import model.Habit2
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.view.HabitTextView
import app.ui.styles.ViewIds
import app.util.AppUtils.companion as AppUtils
import java.util.UUID

class YesNoDetailActivity : HabitActivityBase(),View.OnClickListener {

    private var habit: Habit2? = null
    private var selectedDate: String? = null
    private var application: HMApplication? = null
    lateinit var tv_back: TextView
    private var scrollView: ScrollView? = null
    private var habitColor: Int? = null
    private var habitLogs = ArrayList<HabitLog2>()
    /**
     * The numerator shown on screen: loaded from the first stored log by updateCounter, and
     * changed in place by the buttons before each save.
     */
    private var count: Float = 0f
    /**
     * Starts as the habit's own goal, but updateCounter replaces it with the stored log's
     * goalValue whenever a log exists.
     */
    private var goal: Float = 0f
    private var syncId: String? = null

    private companion object {
        /**
         * Any exception is printed and swallowed, so a failed lookup ends the worker thread
         * quietly instead of escaping it.
         */
        fun pushToWearable(activity: YesNoDetailActivity) {
            try {
                AppUtils.fetchCapabilities(activity, AppUtils.remoteCapability)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it reloads the counter
     * only while this activity exists.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateCounter()
        }
    }
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    /**
     * Each call makes a new random syncId, so every press records a separate log entry. The
     * database write runs on the caller's thread, and only the wearable push is moved to a
     * background thread.
     */
    private fun saveValue(value: Float) {
        isSaving = true
        syncId = UUID.randomUUID().toString()
        com.ralvotia.habitminder.utils.HMApplication.instance.dbManager.recordHabitLog(
            com.ralvotia.habitminder.utils.HMApplication.instance,
            syncId!!,
            habit!!,
            selectedDate!!,
            false,
            value,
            goal,
            "",
            "",
            habit!!.screenType!!,
            1
        )
        onHabitLogged()
        Thread {
            pushToWearable(this@YesNoDetailActivity)
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    private var isSaving: Boolean = false

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_btn1 -> {
                // Decrement stops at zero: 3 becomes 2, but 0 stays 0 and a 0 is still saved.
                if (count > 0) count -= 1
                saveValue(count)
            }

            R.id.tv_btn2 -> {
                count += 1

                saveValue(count)
            }

            // Saves the goal as the value but leaves count unchanged, so count keeps its old value
            // until updateCounter reloads it.
            R.id.tv_btn3 -> {
                saveValue(goal)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yesno_detail)

        scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView!!.requestFocus()

        // Both extras must be supplied, because the !! dereferences below and in updateCounter
        // throw without them.
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as Habit2
        }

        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }

        goal = habit!!.habitGoal!!
        // The stored color has no leading '#', so one is added: "FF8800" becomes "#FF8800". A
        // malformed value makes parseColor throw.
        habitColor = Color.parseColor("#" + habit!!.habitColor)

        (findCachedView(ViewIds.firstButton) as HabitTextView).setOnClickListener(this)
        (findCachedView(ViewIds.secondButton) as HabitTextView).setOnClickListener(this)
        (findCachedView(ViewIds.thirdButton) as HabitTextView).setOnClickListener(this)

        application = applicationContext as HMApplication
        (findCachedView(ViewIds.habitTitle) as HabitTextView).text = application!!.translateHabitName(habit!!.habitId.toString(),habit!!.habitName.toString())

        applyColors()
        updateCounter()

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))
    }

    /**
     * Each button's current background must be a GradientDrawable for these casts to succeed. It
     * is filled with a darkened habit color, and the text uses the plain color.
     */
    private fun applyColors() {
        tv_back = findViewById<TextView>(R.id.tv_back)
        tv_back.text = application!!.getIconCharacter(getString(R.string.icon_back))

        ((findCachedView(ViewIds.firstButton) as HabitTextView).background.current as GradientDrawable).setColor(AppUtils.darkenColor(habitColor!!))
        (findCachedView(ViewIds.firstButton) as HabitTextView).setTextColor(habitColor!!)

        ((findCachedView(ViewIds.secondButton) as HabitTextView).background.current as GradientDrawable).setColor(AppUtils.darkenColor(habitColor!!))
        (findCachedView(ViewIds.secondButton) as HabitTextView).setTextColor(habitColor!!)

        ((findCachedView(ViewIds.thirdButton) as HabitTextView).background.current as GradientDrawable).setColor(AppUtils.darkenColor(habitColor!!))
        (findCachedView(ViewIds.thirdButton) as HabitTextView).setTextColor(habitColor!!)
    }

    override fun onBackPressed() {
        finish()
    }

    private val viewCache = mutableMapOf<Int, View>() // view cache

    /**
     * The `?: return null` leaves findCachedView before anything is stored, so missing ids are
     * looked up again on every call. Views that are found stay cached for the activity's lifetime.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById(id)?: return null
        }
    }

     /**
      * Reads the logs for the habit's uniqueId on the selected date. With none, it shows 0 over
      * the habit's goal.
      */
     fun updateCounter() {
        habitLogs = com.ralvotia.habitminder.utils.HMApplication.instance.dbManager.getLogsForHabit(habit!!.uniqueId!!,selectedDate!!)

         if(habitLogs.size <= 0)
         {
             count = 0F
             (findCachedView(ViewIds.counterText) as HabitTextView).text = "${count.toInt()}/${goal.toInt()}"
             return
         }

         if(habitLogs.size > 0)
         {
             // Only the first log is used. dataValue 2.7 with goalValue 5 shows "2/5", because
             // toInt truncates.
             count = habitLogs[0].dataValue!!
             goal = habitLogs[0].goalValue!!
             (findCachedView(ViewIds.counterText) as HabitTextView).text = "${count.toInt()}/${goal.toInt()}"
         }

    }
}
