/*
 * Lets the user set a whole-number weight with down and up buttons and record it as a new log for
 * the selected date. onCreate reads the habit and date from the Intent, styles the buttons in
 * setupViews, and calls loadLatestValue to show the first log the database returns for that day.
 * The same method runs again on a local "refresh_wear" broadcast. onClick changes currentValue and
 * redraws the value text. The record button instead goes through saveValue, which stores the value
 * (converted to pounds for kg habits), starts a background capability fetch and closes the screen.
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
import model.Habit2
import model.HabitLog2
import app.ui.styles.ViewIds
import app.util.AppUtils.companion as AppUtils
import app.util.DateHelper
import app.util.UnitConverter.companion as UnitConverter
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.view.HabitTextView
import java.util.UUID

class WeightDetailActivity : HabitActivityBase(), View.OnClickListener {

    /**
     * The value the buttons step, in the habit's display unit; it is converted only when saved.
     */
    private var currentValue: Float = 0f
    /**
     * Starts as the habit goal, is replaced by the latest log's goalValue, and is saved as the
     * goalValue of new logs.
     */
    private var baseValue: Float = 0f
    private var isRecording: Boolean = false

    private lateinit var app: HMApplication
    private lateinit var habit: Habit2
    private var habitLogs: ArrayList<HabitLog2> = ArrayList()
    private lateinit var logId: String
    private lateinit var selectedDate: String
    lateinit var tv_back: TextView
    private var habitColor: Int = 0
    private lateinit var scrollView: ScrollView

    /**
     * On a refresh, the shown value and baseValue are reloaded from the database, which discards
     * any unsaved button changes.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadLatestValue()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weight_detail)

        scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView.requestFocus()

        app = applicationContext as HMApplication
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as Habit2
        }

        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")!!
        }

        // Throws if the habit has no goal; this is only a default until loadLatestValue finds a
        // log.
        baseValue = habit.habitGoal!!
        // habitColor is stored without a leading '#', so one is added here; a value that is not
        // valid hex makes parseColor throw.
        habitColor = Color.parseColor("#" + habit.habitColor)

        val btnDown = findViewById<HabitTextView>(ViewIds.btn1)
        btnDown.setOnClickListener(this)
        val btnUp = findViewById<HabitTextView>(ViewIds.btn2)
        btnUp.setOnClickListener(this)
        val txtRecord = findViewById<HabitTextView>(ViewIds.btn3)
        txtRecord.setOnClickListener(this)

        val txtHabitName = findViewById<HabitTextView>(ViewIds.habitName)
        txtHabitName.text = app.translateHabitName(habit.habitId.toString(), habit.habitName.toString())

        val txtHeader = findViewById<HabitTextView>(ViewIds.headerDate)
        txtHeader.text = DateHelper.formatDate(selectedDate)
        
        // Must run after habitColor is set, because the record button is tinted with a darkened
        // copy of it.
        setupViews()
        loadLatestValue()

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    
    //region Private Methods
    private fun setupViews() {

        tv_back = findViewById<TextView>(R.id.tv_back)
        tv_back.setText(app.getIconCharacter(getString(R.string.icon_back)))

        val btn1 = findViewById<HabitTextView>(ViewIds.btn1)
        val bgShape1 = btn1.background
        // Assumes each button's background currently resolves to a GradientDrawable; any other
        // drawable type makes this cast throw.
        val stateDraw1 = bgShape1.current as GradientDrawable
        stateDraw1.setColor(getResources().getColor(R.color.black_button))

        val btn2 = findViewById<HabitTextView>(ViewIds.btn2)
        val bgShape2 = btn2.background
        val stateDraw2 = bgShape2.current as GradientDrawable
        stateDraw2.setColor(getResources().getColor(R.color.black_button))

        val btn3 = findViewById<HabitTextView>(ViewIds.btn3)
        val bgShape3 = btn3.background
        val stateDraw3 = bgShape3.current as GradientDrawable
        val color = AppUtils.darkenColor(habitColor)
        stateDraw3.setColor(color)
    }

    /**
     * Takes the log at index 0 of the query result as the latest, so this depends on the order
     * getLogsForHabit returns.
     */
    private fun loadLatestValue() {

        var db = HMApplication.getInstance().dbManager
        habitLogs = db.getLogsForHabit(habit.uniqueId!!, selectedDate)

        // With no logs, 0 is shown, passed through lbsToKg for kg habits so the empty case uses
        // the same conversion path.
        if (habitLogs.size <=0) {
            currentValue = 0f
            val txtValue = findViewById<HabitTextView>(ViewIds.valueText)
            val sbCount = StringBuilder()
            if (habit.unitType!!.contains("kg"))
                sbCount.append(UnitConverter.lbsToKg(currentValue).toInt())
            else
                sbCount.append(currentValue.toInt())

            sbCount.append(UnitConverter.getUnitLabel(habit.unitType!!))
            txtValue.setText(sbCount.toString())
        } else if (habitLogs.size >0) {
            // Kept in the habit's unit (kg habits store pounds), as the buttons step it and saveValue converts it
            currentValue = if (habit.unitType!!.contains("kg")) Math.round(UnitConverter.lbsToKg(habitLogs[0].dataValue!!)).toFloat() else habitLogs[0].dataValue!!
            // Later saves reuse this goal, so a new log keeps the goal of the log it replaces on
            // screen.
            baseValue = habitLogs[0].goalValue!!

            val txtValue = findViewById<HabitTextView>(ViewIds.valueText)
            val sbCount = StringBuilder()
            sbCount.append(currentValue.toInt())

            sbCount.append(UnitConverter.getUnitLabel(habit.unitType!!))
            txtValue.setText(sbCount.toString())
        }
    }

    /**
     * value is in the display unit. Kg habits are converted to pounds before storing, which
     * mirrors the lbsToKg step in loadLatestValue.
     */
    private fun saveValue(value: Float) {

        var dbValue = 0f
        if (habit.unitType!!.contains("kg")) {
            dbValue = UnitConverter.kgToLbs(value)
        } else {
            dbValue = value
        }
        isRecording = true

        // Each save gets a new UUID, so recording twice adds two logs rather than updating one.
        logId = UUID.randomUUID().toString()
        var db = HMApplication.getInstance().dbManager
        db.recordHabitLog(HMApplication.getInstance(), logId, habit, selectedDate, false, dbValue, baseValue, "", "", habit.screenType!!, 1)

        onHabitLogged()

        // Runs off the main thread; any failure is only printed, and the log written above stays
        // saved.
        Thread {
            try {
                AppUtils.fetchCapabilities(this, AppUtils.getRemoteCapability())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()

        // Closes the screen right after saving, because onBackPressed is overridden to call
        // finish.
        onBackPressed()
    }

    override fun onBackPressed() {
        finish()
    }

    //endregion


    //region Override Methods
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tv_btn1 -> {
                // The down button stops at 0, so the buttons can never make the value negative.
                if (currentValue > 0) {
                    currentValue--
                }
            }
            R.id.tv_btn2 -> {
                currentValue++
            }
            // Saving closes the activity, so this returns early and skips the text redraw below.
            R.id.tv_btn3 -> {
                isRecording = true
                saveValue(currentValue)
                return
            }
            else -> return
        }

        // Shown as a truncated Int plus the unit label from UnitConverter, the same format
        // loadLatestValue uses.
        val txtValue = findViewById<HabitTextView>(ViewIds.valueText)
        val sbCount = StringBuilder()
        sbCount.append(currentValue.toInt())
        sbCount.append(UnitConverter.getUnitLabel(habit.unitType!!))
        txtValue.setText(sbCount.toString())
    }
    //endregion
}
