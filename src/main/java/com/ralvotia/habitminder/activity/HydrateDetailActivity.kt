/*
 * Shows one hydration habit's progress for a chosen date and records drinks from quick-add buttons
 * or a number picker. onCreate reads the habit and the date from the launching intent, labels and
 * tints the buttons by unit, and then computes the summary from the logs stored for that habit and
 * date. Each tap converts a preset amount for the habit's unit and saves a new log through
 * saveIntake, which also starts a background capability fetch. A custom amount comes back through
 * onActivityResult and takes the same path, and a local "refresh_wear" broadcast recomputes the
 * summary while the screen exists.
 */
package com.ralvotia.habitminder.activity

import android.annotation.SuppressLint
import android.app.Activity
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
import app.util.UnitConverter.companion as UnitConverter
import java.util.UUID

class HydrateDetailActivity : HabitActivityBase(), View.OnClickListener {

    lateinit var tv_back: TextView
    private var scrollView: ScrollView? = null
    private var habit: Habit2? = null
    private var isSaving = false
    private var entryId: String? = null
    /**
     * Holds the logs loaded for the habit and selectedDate; it is reloaded in full on every
     * refreshSummary call.
     */
    private var entries: ArrayList<HabitLog2>? = ArrayList()
    private var selectedDate: String? = null
    /**
     * Set by refreshSummary to the mean goal of the loaded logs, or to the habit's goal when there
     * are none. saveIntake stores it as the goal of each new log, so refreshSummary must run
     * before any save.
     */
    private var totalProgress = 0f
    /**
     * Parsed habit colour that is shared by the button text and the darkened button backgrounds.
     */
    private var tintColor: Int = 0
    private var app: HMApplication? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hydrate_detail)
        scrollView = findViewById(R.id.scrollView)
        // Both extras are effectively required, because habit and selectedDate are later
        // dereferenced with !! and a missing one ends in a NullPointerException.
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as Habit2
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }

        scrollView!!.requestFocus()
        findViewById<HabitTextView>(ViewIds.VIEW_BTN_1)!!.let {
            it.setOnClickListener(this)
        }
        findViewById<HabitTextView>(ViewIds.VIEW_BTN_2)!!.let {
            it.setOnClickListener(this)
        }
        findViewById<HabitTextView>(ViewIds.VIEW_BTN_3)!!.let {
            it.setOnClickListener(this)
        }
        findViewById<HabitTextView>(ViewIds.VIEW_BTN_4)!!.let {
            it.setOnClickListener(this)
        }
        // app must be assigned before setupViews runs, because that method reads app!! for the
        // back icon.
        app = applicationContext as HMApplication
        findViewById<HabitTextView>(ViewIds.TITLE)!!.let {
            it.text = app!!.translateHabitName(habit!!.habitId.toString(), habit!!.habitName.toString())
        }

        setupViews()
        refreshSummary()
        val filter = IntentFilter("refresh_wear")
        // The receiver is a property whose initializer runs at construction, so it already exists
        // here. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter)
    }

    private fun setupViews() {

        habit!!.habitColor.let {
            // habitColor is expected as hex digits without a leading '#'. Color.parseColor throws
            // IllegalArgumentException on any other form.
            tintColor = Color.parseColor("#$it")
        }

        tv_back = findViewById(R.id.tv_back)
        tv_back.text = app!!.getIconCharacter(getString(R.string.icon_back))
        val unitCategory = habit!!.unitType!!
        AppUtils.let { appUtil ->
            UnitConverter.let { unitConverter ->
                if(unitCategory.contains("oz")){
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_1)!!.let {
                        it.text = appUtil.stripUnitWords("8" + unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_2)!!.let {
                        it.text = appUtil.stripUnitWords("17"+ unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_3)!!.let {
                        it.text =  appUtil.stripUnitWords("20"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }else if(unitCategory.contains("ml") || unitCategory.contains("L")){
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_1)!!.let {
                        it.text =  appUtil.stripUnitWords("250"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_2)!!.let {
                        it.text =  appUtil.stripUnitWords("350"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_3)!!.let {
                        it.text = appUtil.stripUnitWords("500"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }else{
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_1)!!.let {
                        it.text =  appUtil.stripUnitWords("5"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_2)!!.let {
                        it.text =  appUtil.stripUnitWords("10"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                    findViewById<HabitTextView>(ViewIds.VIEW_BTN_3)!!.let {
                        it.text =  appUtil.stripUnitWords("15"+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }
            }
            // Each button background's current drawable must be a GradientDrawable, or this cast
            // throws ClassCastException.
            val drawable1 = findViewById<HabitTextView>(ViewIds.VIEW_BTN_1)!!.background.current as GradientDrawable
            drawable1.setColor(appUtil.darkenColor(tintColor))
            findViewById<HabitTextView>(ViewIds.VIEW_BTN_1)!!.setTextColor(tintColor)

            val drawable2 = findViewById<HabitTextView>(ViewIds.VIEW_BTN_2)!!.background.current as GradientDrawable
            drawable2.setColor(appUtil.darkenColor(tintColor))
            findViewById<HabitTextView>(ViewIds.VIEW_BTN_2)!!.setTextColor(tintColor)

            val drawable3 = findViewById<HabitTextView>(ViewIds.VIEW_BTN_3)!!.background.current as GradientDrawable
            drawable3.setColor(appUtil.darkenColor(tintColor))
            findViewById<HabitTextView>(ViewIds.VIEW_BTN_3)!!.setTextColor(tintColor)

            // The fourth button, which opens the picker, gets only the darkened background here;
            // its text colour is left as the layout sets it.
            val drawable4 = findViewById<HabitTextView>(ViewIds.VIEW_BTN_4)!!.background.current as GradientDrawable
            drawable4.setColor(appUtil.darkenColor(tintColor))
        }



    }

    @SuppressLint("SetTextI18n")
    private fun refreshSummary() {
        entries = HMApplication.instance.dbManager.getLogsForHabit(habit!!.uniqueId!!, selectedDate!!)
        var totalProgressAchieved = 0f
        if(entries!!.size > 0){
            totalProgress = 0f
            // Sums the achieved and goal values of all logs for the day. For example, logs of 250
            // and 500 with goals of 2000 each give 750 achieved and a mean goal of 4000 / 2 =
            // 2000.
            for (index in 0..<entries!!.size) {
                totalProgressAchieved += entries!![index].dataValue!!
                totalProgress += entries!![index].goalValue!!
            }
            totalProgress /= entries!!.size.toFloat()

            // Continuing the example, 100 × 750 / 2000 = 37.5, which toInt truncates to 37, so the
            // view shows "37%".
            val progressPer = (100.0f * totalProgressAchieved / totalProgress).toInt()
            findViewById<HabitTextView>(ViewIds.TV_PROGRESS_VALUE)!!.let {
                it.text = "$progressPer%"
            }
        }else{
            // With no logs the goal falls back to the habit's own goal, so the next saveIntake
            // still records a goal.
            totalProgress = habit!!.habitGoal!!

            findViewById<HabitTextView>(ViewIds.TV_PROGRESS_VALUE)!!.let {
                it.text = "0%"
            }


        }

        val unitCategory = habit!!.unitType!!
        UnitConverter.let { unitConverter ->
            AppUtils.let { appUtil ->
                if(unitCategory.contains("oz")){
                    val unitValue = unitConverter.roundTo(unitConverter.convertToBaseUnit(totalProgressAchieved.toDouble(), habit!!.unitType!!),0)
                    findViewById<HabitTextView>(ViewIds.TV_ACHIEVED_VALUE)!!.let {
                        it.text = appUtil.stripUnitWords(unitValue.toInt().toString()+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }else if(unitCategory.contains("ml")){
                    val unitValue = Math.round(unitConverter.convertToBaseUnit(totalProgressAchieved.toDouble(), habit!!.unitType!!))
                    findViewById<HabitTextView>(ViewIds.TV_ACHIEVED_VALUE)!!.let {
                        it.text = appUtil.stripUnitWords(unitValue.toInt().toString()+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }else if(unitCategory.contains("L")){
                    val unitValue = unitConverter.convertToBaseUnit(totalProgressAchieved.toDouble(), habit!!.unitType!!)
                    val roundValue = unitConverter.roundTo(unitValue,2)
                    findViewById<HabitTextView>(ViewIds.TV_ACHIEVED_VALUE)!!.let {
                        it.text = appUtil.stripUnitWords(roundValue.toString()+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }else{
                    findViewById<HabitTextView>(ViewIds.TV_ACHIEVED_VALUE)!!.let {
                        it.text = appUtil.stripUnitWords(totalProgressAchieved.toInt().toString()+unitConverter.getUnitLabel(habit!!.unitType!!))
                    }
                }
            }
        }
    }

    private fun saveIntake(value: Float) {
        isSaving = true
        // A fresh random id per call makes every tap a separate log instead of overwriting an
        // earlier one.
        entryId = UUID.randomUUID().toString()
        HMApplication.instance.dbManager.recordHabitLog(
            HMApplication.instance,
            entryId!!,
            habit!!,
            selectedDate!!,
            false,
            value,
            totalProgress, "", "", habit!!.screenType!!, 1
        )

        // onHabitLogged comes from HabitActivityBase and runs right after the database write, on
        // the UI thread.
        onHabitLogged()
        val activity = this

        // fetchCapabilities runs off the main thread. Any exception is only printed, so a failure
        // there does not undo the log just saved.
        Thread {
            try {
                AppUtils.fetchCapabilities(activity, AppUtils.remoteCapability)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataIntent)
        // Only an OK result from request 1001, the number picker started by the fourth button,
        // records an intake. Cancelled results are ignored.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                1001->{
                    // The picker returns a whole number. A missing extra reads as 0, and that 0 is
                    // still saved as a log.
                    val passvalue = dataIntent!!.getIntExtra("datavalue",0)
                    var returnvalue = passvalue.toFloat()
                    if(habit!!.unitType!!.contains("oz")){
                        val unitValue = UnitConverter.getUnitFactor(passvalue.toDouble(), UnitConverter.getUnitLabel(habit!!.unitType!!))
                        returnvalue =  UnitConverter.roundTo(unitValue, 0).toFloat()
                    }else if(habit!!.unitType!!.contains("ml")){
                        val unitValue = UnitConverter.getUnitFactor(passvalue.toDouble(), UnitConverter.getUnitLabel("ml"))
                        returnvalue =  UnitConverter.roundTo(unitValue, 2).toFloat()
                    }else if(habit!!.unitType!!.contains("L")){
                        val unitValue = UnitConverter.getUnitFactor(passvalue.toDouble(), UnitConverter.getUnitLabel("ml"))
                        returnvalue =  UnitConverter.roundTo(unitValue, 2).toFloat()
                    }

                    saveIntake(returnvalue)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops the broadcast from calling refreshSummary on
        // a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Rebuilds the summary from the database so that logs written elsewhere are shown.
            refreshSummary()
        }
    }

    override fun onClick(view: View?) {
        // The presets match the labels set in setupViews. Amounts of 8, 17 and 20 for "oz" are
        // rounded with 0 digits, 250, 350 and 500 for "ml" or "L" are converted as "ml" with 2
        // digits, and other units save 5, 10 or 15 directly.
        when (view?.id) {
            R.id.tv_btn1 -> {
                var returnvalue = 5f
                if(habit!!.unitType!!.contains("oz")){
                    val unitValue = UnitConverter.getUnitFactor(8.0, habit!!.unitType!!)
                    returnvalue =  UnitConverter.roundTo(unitValue, 0).toFloat()
                }else if(habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")){
                    val unitValue = UnitConverter.getUnitFactor(250.0, "ml")
                    returnvalue =  UnitConverter.roundTo(unitValue, 2).toFloat()
                }
                saveIntake(returnvalue)
            }
            R.id.tv_btn2 -> {
                var returnvalue = 10f
                if(habit!!.unitType!!.contains("oz")){
                    val unitValue = UnitConverter.getUnitFactor(17.0, habit!!.unitType!!)
                    returnvalue =  UnitConverter.roundTo(unitValue, 0).toFloat()
                }else if(habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")){
                    val unitValue = UnitConverter.getUnitFactor(350.0, "ml")
                    returnvalue =  UnitConverter.roundTo(unitValue, 2).toFloat()
                }
                saveIntake(returnvalue)
            }
            R.id.tv_btn3 -> {
                var returnvalue = 15f
                if(habit!!.unitType!!.contains("oz")){
                    // Unlike the other two oz presets, this one passes the unit label rather than
                    // the raw unit type to getUnitFactor.
                    val unitValue = UnitConverter.getUnitFactor(20.0, UnitConverter.getUnitLabel(habit!!.unitType!!))
                    returnvalue =  UnitConverter.roundTo(unitValue, 0).toFloat()
                }else if(habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")){
                    val unitValue = UnitConverter.getUnitFactor(500.0, "ml")
                    returnvalue =  UnitConverter.roundTo(unitValue, 2).toFloat()
                }
                saveIntake(returnvalue)
            }
            R.id.tv_btn4 -> {
                val intent = Intent(this@HydrateDetailActivity, NumberPickerActivity::class.java)
                // The picker receives the unit type, and its answer arrives in onActivityResult
                // under request code 1001.
                intent.putExtra("unittype", habit!!.unitType.toString())
                startActivityForResult(intent, 1001)
            }
        }
    }

}
