/*
 * Shows and records one day's water intake for a single habit taken from the launching intent, and
 * offers undo, notes and a menu to its history and settings. onCreate reads the "habitmodel" and
 * "selectedDate" extras, which must both be present because they are dereferenced with !!, then
 * binds the views. It then calls loadUI to apply the habit's color and goal, and updateUI to sum
 * that date's active logs and draw the ring. Preset buttons and the custom-amount dialog both end
 * in addHabitLogRecords, which stores a log, sends water units to Google Fit, redraws and starts a
 * Firestore sync. Any change sets the shared isUpdateRecords flag, which onBackPressed turns into
 * RESULT_OK. A "refresh_wear" local broadcast redraws from the database.
 */
package com.ralvotia.habitminder.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.grabner.circleprogress.CircleProgressView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.fit.FitDataProvider
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.HMSoundManager
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable

/**
 * Implements View.OnClickListener so the four amount buttons and the more button all reach
 * onClick, which tells them apart by view id.
 */
class HabitHydrateDetailActivity : BaseFireStoreActivity(), View.OnClickListener {

    /**
     * Application instance cast in onCreate; it supplies icon-font strings, the sound manager and
     * the database manager used throughout.
     */
    private var app: HMApplication? = null
    /**
     * Read from the intent in onCreate and replaced in onActivityResult when the settings screen
     * returns an edited copy.
     */
    private var habit: HabitModel? = null
    private var hmtv_back: HMTextView? = null
    private var hmtv_more: HMTextView? = null
    private var tv_note: HMTextView? = null
    private var hmtv_undo: HMTextView? = null
    /**
     * Date string that keys every log query, note lookup, record insert and Google Fit write on
     * this screen.
     */
    private var selectedDate: String? = null
    private var tvDate: AppCompatTextView? = null
    private var tvVal1: AppCompatTextView? = null
    private var tvVal2: AppCompatTextView? = null
    private var tvVal3: AppCompatTextView? = null
    private var tvVal4: AppCompatTextView? = null
    private var tvNote: AppCompatTextView? = null
    /**
     * Set by updateNote; the more sheet uses it to label the note row as view or add.
     */
    private var isNoted: Boolean = false
    private var circleProgressView: CircleProgressView? = null

    private var tvUnitVal: AppCompatTextView? = null
    private var tvUnitPer: AppCompatTextView? = null
    /**
     * Last total drawn on the ring, kept between calls so the next updateUI can animate from the
     * old total to the new one.
     */
    private var progrss: Float = 0F
    /**
     * Copied from the habit in loadUI; it is both the ring's maximum and the divisor of the
     * percentage label.
     */
    private var habitGoal: Float = 0F
    /**
     * Bound to the same view id as hmtv_undo; updateUI shows it only while an active log exists.
     */
    private var undoButton: HMTextView? = null

    /**
     * Request code for both the history and history-add screens, so a RESULT_OK from either takes
     * the same refresh path in onActivityResult.
     */
    private val RESULT_FROM_HISTORYACTIVITY = 1002
    /**
     * Request code for the habit settings screen; its result may carry an edited habit.
     */
    private val RESULT_FROM_EDITHABITACTIVITY = 1003

    /**
     * While this dialog is showing, onBackPressed dismisses it instead of leaving the screen.
     */
    var b: AlertDialog? = null
        private set
    /**
     * Set by logging, undo, note changes and returned results; onBackPressed turns it into
     * RESULT_OK, otherwise RESULT_CANCELED.
     */
    private var isUpdateRecords: Boolean = false
    /**
     * Cache of the logs for this habit and date, refilled by each updateUI; undoClicked walks this
     * cached list, not a fresh query.
     */
    private var habitLog: ArrayList<HabitLog>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_hydrate)
        // Phones are locked to portrait while tablets may rotate; onConfigurationChanged applies
        // the same rule again.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        app = applicationContext as HMApplication

        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as HabitModel
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }
        hmtv_back = findViewById(R.id.hmtv_back)

        hmtv_more = findViewById(R.id.hmtv_more)

        tv_note = findViewById(R.id.tv_note)

        hmtv_undo = findViewById(R.id.hmtv_undo)

        // Icon-font glyphs come from stringIconValue, so these views show icons rather than plain
        // text.
        hmtv_back!!.text = app!!.stringIconValue(getString(R.string.icon_back))
        hmtv_more!!.text = app!!.stringIconValue(getString(R.string.icon_moreFilled))
        tv_note!!.text = app!!.stringIconValue(getString(R.string.icon_note))
        hmtv_undo!!.text = app!!.stringIconValue(getString(R.string.icon_undo))

        tvDate = findViewById(R.id.tv_date)
        tvNote = findViewById(R.id.tv_note)
        // The code prepends "#", so habitColor is expected as bare hex digits; the same prefixing
        // is used for every tint on this screen.
        tvNote!!.run { setTextColor(Color.parseColor("#" + habit!!.habitColor)) }
        tvNote!!.setOnClickListener {
            dialogNote()
        }

        // The date label reads Today, then Yesterday, and otherwise falls back to the MMM DD
        // format.
        if (DateConvertHelper.isToday(this.selectedDate!!)) {
            tvDate!!.text = "" + resources.getString(R.string.Hm_Today)
        } else {
            if (DateConvertHelper.isYesterday(this.selectedDate!!)) {
                tvDate!!.text = "" + resources.getString(R.string.Hm_Yesterday)
            } else {
                tvDate!!.text = "" + DateConvertHelper.getDateMMMDDFormat(this.selectedDate!!)
            }
        }

        undoButton = findViewById(R.id.hmtv_undo)

        tvVal1 = findViewById(R.id.tv_val1)
        tvVal1!!.setOnClickListener(this)

        tvVal2 = findViewById(R.id.tv_val2)
        tvVal2!!.setOnClickListener(this)

        tvVal3 = findViewById(R.id.tv_val3)
        tvVal3!!.setOnClickListener(this)

        tvVal4 = findViewById(R.id.tv_val4)
        tvVal4!!.setOnClickListener(this)

        // The preset labels must match the amounts in onClick: "oz" gives 8/17/20, "ml" or "L"
        // gives 250/350/500, and any other unit gives 5/10/15 with the raw unitType appended.
        if (habit!!.unitType!!.contains("oz")) {
            tvVal1!!.text = Utility.replaceUnitWithBlank("8" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            tvVal2!!.text = Utility.replaceUnitWithBlank("17" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            tvVal3!!.text = Utility.replaceUnitWithBlank("20" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
        } else {
            if (habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")) {
                tvVal1!!.text = Utility.replaceUnitWithBlank("250" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
                tvVal2!!.text = Utility.replaceUnitWithBlank("350" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
                tvVal3!!.text = Utility.replaceUnitWithBlank("500" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            } else {
                tvVal1!!.text = Utility.replaceUnitWithBlank("5" + habit!!.unitType!!)
                tvVal2!!.text = Utility.replaceUnitWithBlank("10" + habit!!.unitType!!)
                tvVal3!!.text = Utility.replaceUnitWithBlank("15" + habit!!.unitType!!)
            }
        }

        tvUnitVal = findViewById(R.id.tv_unit_val)
        tvUnitPer = findViewById(R.id.tv_unit_per)

        findViewById<HMTextView>(R.id.hmtv_more).setOnClickListener(this)

        circleProgressView = findViewById(R.id.circle_progress)

        // loadUI must run before updateUI, because updateUI divides by the habitGoal that loadUI
        // sets.
        loadUI()


        // false keeps the goal sound silent when the screen opens on a day whose goal is already
        // met.
        updateUI(false)
        updateNote()

        // Registered here and unregistered in onDestroy, so the receiver lives for exactly the
        // life of this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            refreshReceiver,
            IntentFilter("refresh_wear")
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    /**
     * Also called again after the settings screen returns, so the name, button tints and goal
     * follow the edited habit. Each button's current background is cast to GradientDrawable, so
     * the layout must supply that drawable type.
     */
    fun loadUI() {

        (findViewById<View>(R.id.tv_habit_name) as AppCompatTextView).text =
            "" + appdata!!.multiLanguageHabitName(
                habit!!.habitId.toString() + "", habit!!.habitName.toString()
            )
        ((tvVal1!!.background.current) as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor))
        ((tvVal2!!.background.current) as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor))
        ((tvVal3!!.background.current) as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor))
        ((tvVal4!!.background.current) as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor))

        // The goal must be non-null, and it becomes the ring's maximum, so a full ring means the
        // goal is met.
        habitGoal = habit!!.habitGoal!!
        // Hiding the contours and disabling seek mode leaves the ring display-only; its value
        // changes only through updateUI.
        circleProgressView!!.innerContourSize = 0F
        circleProgressView!!.outerContourSize = 0F
        circleProgressView!!.isSeekModeEnabled = false
        circleProgressView!!.maxValue = this.habitGoal
        circleProgressView!!.setBarColor(Color.parseColor("#" + habit!!.habitColor))

    }


    /**
     * Each amount button plays a tap sound and scales to 1.1 over 100 ms, then logs the amount
     * that matches its label. For example, tapping tv_val2 on an "oz" habit logs 17F, on an "ml"
     * habit 350F and on any other unit 10F.
     */
    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.tv_val1 -> {
                app!!.soundManager!!.playSound(app, HMSoundManager.GENERAL_TAP, this)
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0.toLong())
                // The unit checks run in this order, so a unit containing "oz" never reaches the
                // ml/L branch.
                if (habit!!.unitType!!.contains("oz")) {
                    addHabitLogRecords(8F)
                } else {
                    if (habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")) {
                        addHabitLogRecords(250F)
                    } else {
                        addHabitLogRecords(5F)
                    }
                }
            }

            R.id.tv_val2 -> {
                app!!.soundManager!!.playSound(app, HMSoundManager.GENERAL_TAP, this)
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0.toLong())
                if (habit!!.unitType!!.contains("oz")) {
                    addHabitLogRecords(17F)
                } else {
                    if (habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")) {
                        addHabitLogRecords(350F)
                    } else {
                        addHabitLogRecords(10F)
                    }
                }
            }
            R.id.tv_val3 -> {
                app!!.soundManager!!.playSound(app, HMSoundManager.GENERAL_TAP, this)
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0.toLong())
                if (habit!!.unitType!!.contains("oz")) {
                    addHabitLogRecords(20F)
                } else {
                    if (habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")) {
                        addHabitLogRecords(500F)
                    } else {
                        addHabitLogRecords(15F)
                    }
                }
            }
            // The fourth button has no fixed amount; it opens the custom-amount dialog.
            R.id.tv_val4 -> {
                app!!.soundManager!!.playSound(app, HMSoundManager.GENERAL_TAP, this)
                showNewNameDialog()
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0.toLong())
            }
            // The bottom sheet is inflated anew on every tap, so its note label always reflects
            // the current isNoted.
            R.id.hmtv_more -> {
                val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
                val view = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)
                if (isNoted) {
                    (view.findViewById<View>(R.id.tv_note) as AppCompatTextView).text =
                        "" + resources.getString(R.string.Habit_More_Note_View)
                } else {
                    (view.findViewById<View>(R.id.tv_note) as AppCompatTextView).text =
                        "" + resources.getString(R.string.Habit_More_Note)
                }

                // Unless the purchase flag is set, the note and habit-settings rows are hidden,
                // leaving only history and add.
                if (!PrefrenceHelper.getIsAppPurchase(app!!)) {
                    (view.findViewById<View>(R.id.tv_note) as AppCompatTextView).visibility =
                        View.GONE
                    (view.findViewById<View>(R.id.ll_habit_settings) as LinearLayout).visibility =
                        View.GONE
                }

                (view.findViewById<AppCompatTextView>(R.id.tv_history)).setOnClickListener {

                    // The habit goes in as a Serializable extra; the returned result is handled
                    // under RESULT_FROM_HISTORYACTIVITY.
                    val intent = Intent(this, HistoryActivity::class.java)
                    intent.putExtra("habit", habit!! as Serializable)
                    startActivityForResult(intent, RESULT_FROM_HISTORYACTIVITY)
                    dialog.dismiss()
                    overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
                }
                (view.findViewById<AppCompatTextView>(R.id.tv_add)).setOnClickListener {
                    // Adding a past entry uses the same request code as history, so a RESULT_OK
                    // here also reloads the logs.
                    val intent = Intent(this, HistoryAddActivity::class.java)
                    intent.putExtra("habit", habit!! as Serializable)
                    startActivityForResult(intent, RESULT_FROM_HISTORYACTIVITY)
                    dialog.dismiss()
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
                (view.findViewById<AppCompatTextView>(R.id.tv_note)).setOnClickListener {
                    dialogNote()
                    dialog.dismiss()
                }
                (view.findViewById<AppCompatTextView>(R.id.tv_habit_settings)).setOnClickListener {
                    // Opens the habit editor with newhabit set to 1 and the current habit
                    // attached; its result may replace this.habit.
                    val intent = Intent(this, CustomHabitActivity::class.java)
                    intent.putExtra("newhabit", 1)
                    intent.putExtra("habitmodel", habit as Serializable?)
                    startActivityForResult(intent, RESULT_FROM_EDITHABITACTIVITY)
                    dialog.dismiss()
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
                dialog.setContentView(view)
                dialog.show()
            }
        }
    }

    /**
     * Builds the custom-amount dialog, whose save button logs the typed number in the habit's own
     * unit.
     */
    private fun showNewNameDialog() {

        val dialogBuilder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val dialogView = layoutInflater.inflate(R.layout.enter_habit_value, null)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()

        val tv_unit = dialogView.findViewById<View>(R.id.tvDefaultUnit) as AppCompatTextView
        // Shows the habit's unit in parentheses next to the input so the amount is entered in that
        // unit.
        tv_unit.text = "" + "(" + habit!!.unitType.toString() + ")"

        val editText = dialogView.findViewById<View>(R.id.edValue) as EditText
        editText.requestFocus()
        editText.inputType = InputType.TYPE_CLASS_NUMBER


        editText.setRawInputType(0x00000003);
        editText.setText("")
        editText.setSelection(editText.text.toString().length)

        val alertTextView = dialogView.findViewById<AppCompatButton>(R.id.btnSave)


        editText.setTypeface(Utility.typeface(this, 2))
        alertTextView.setTypeface(Utility.typeface(this, 2))


        // Unlike the preset buttons, which fall back to the default "ml", this passes the habit's
        // unitType as unit. For example, typing 0.5 on an "L" habit calls addHabitLogRecords(0.5F,
        // "L").
        alertTextView.setOnClickListener {
            // Empty input and text that does not parse as a float are skipped.
            val enteredValue = editText.text.toString().toFloatOrNull()
            if (enteredValue != null) {
                addHabitLogRecords(
                    enteredValue, habit!!.unitType!!
                )
            }
            // The dialog closes on every save tap, including when nothing was logged.
            dialog.dismiss()
        }

        (dialogView.findViewById<View>(R.id.HMclose) as HMTextView).run {
            text = app!!.stringIconValue(applicationContext.getString(R.string.icon_delete))
            setOnClickListener {
                dialog.dismiss()
            }
        }

        (alertTextView.getBackground().current as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor!!))

        // The window stretches full width and height with bottom gravity, and adjustResize resizes
        // it so the save button stays above the soft keyboard.
        val window: Window = dialog.window!!
        val wlp: WindowManager.LayoutParams = window.attributes

        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.show()
    }

    /**
     * Log values are stored in the form currentValueToUSOZDouble returns, and updateUI turns them
     * back with usOZToWaterUnit, so both sides must change together. Oz amounts are rounded to
     * whole numbers and ml/L amounts to 2 decimals. Units that are neither are stored as entered
     * and never sent to Google Fit. An ml or L amount is stored as given in unit: ml from the
     * preset buttons, the habit's unit from the custom amount dialog.
     */
    fun addHabitLogRecords(progress: Float, unit: String = "ml") {

        // Set before storing, so leaving the screen reports RESULT_OK even for a single tap.
        isUpdateRecords = true
        var currentValue = progress
        // The oz path rounds the stored value to whole numbers with roundUp at 0 decimals; for
        // example, an input that converts to 8.4 is stored as 9 if roundUp rounds upward.
        if (habit!!.unitType!!.contains("oz")) {
            val tank =
                WaterUtility.roundUp(WaterUtility.currentValueToUSOZDouble(progress.toDouble(), habit!!.unitType!!), 0)
            currentValue = tank.toFloat()
            // Google Fit receives the entered amount converted to liters
            val tankInLiter =
                WaterUtility.roundUp(WaterUtility.currentValueToLiter(progress.toDouble(), habit!!.unitType!!), 2)
            // A new provider is made on each call, and selectedDate is passed so entries for past
            // days go to that date in Google Fit.
            val mFitDataProvider = FitDataProvider()
            mFitDataProvider.addHydrationFitnessData(this, tankInLiter.toFloat(), selectedDate)
        } else {
            // A unit containing neither "oz", "ml" nor "L" skips this block, so currentValue stays
            // equal to progress.
            if (habit!!.unitType!!.contains("ml") || habit!!.unitType!!.contains("L")) {
                val tank =
                    WaterUtility.roundUp(WaterUtility.currentValueToUSOZDouble(progress.toDouble(), unit), 2)
                currentValue = tank.toFloat()
                val tankInLiter = WaterUtility.roundUp(
                    WaterUtility.currentValueToLiter(progress.toDouble(), habit!!.unitType!!),
                    2
                )
                val mFitDataProvider = FitDataProvider()
                mFitDataProvider.addHydrationFitnessData(
                    this,
                    tankInLiter.toFloat(),
                    selectedDate
                )
            }
        }

        // The log is stored against selectedDate together with the current goal and the habit's
        // screenType; updateUI reads it back through dbManager.
        AddRecords.addHabitLogRecords(
            app!!,
            habit!!,
            selectedDate!!,
            false,
            currentValue,
            habitGoal,
            "",
            "",
            habit!!.screenType!!
        )

        // The summary is marked stale and the widget refreshed before redrawing; updateUI(true)
        // lets the goal sound play, and the Firestore sync runs last.
        Utility.setSummaryLoaded(false)
        Utility.updateWidget(this)
        updateUI(true)
        startFireStoreSyncs()
    }

    /**
     * Re-queries the logs and sums dataValue over entries whose isArchived is exactly 0, so null
     * or non-zero entries are left out. For example, active logs of 8 and 17 plus an archived 20
     * give a total of 25.
     */
    fun updateUI(isGoalSoundPlay: Boolean) {
        habitLog = app!!.dbManager.getHabitLogListFromId(habit!!.uniqueId!!, selectedDate!!)

        if (habitLog!!.size > 0) {
            var logHabitListTemp = 0F
            for (i in 0 until habitLog!!.size) {
                if (habitLog!![i].isArchived != null && habitLog!![i].isArchived == 0) {
                    logHabitListTemp += habitLog!![i].dataValue!!
                }
            }
            val previousProgress = this.progrss
            this.progrss = logHabitListTemp
            // The stored total is converted back to the habit's unit for the label: oz rounded to
            // 0 decimals, ml with Math.round, L rounded to 2 decimals, and any other unit
            // truncated by toInt. "ml" is checked before "L".
            if (this.habit!!.unitType!!.contains("oz")) {
                val tankInLiter = WaterUtility.roundUp(WaterUtility.usOZToWaterUnit(this.progrss.toDouble(), this.habit!!.unitType!!), 0)
                tvUnitVal!!.text = Utility.replaceUnitWithBlank(tankInLiter.toInt().toString() + "" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            } else if (this.habit!!.unitType!!.contains("ml")) {
                val tankInml = Math.round(WaterUtility.usOZToWaterUnit(this.progrss.toDouble(), this.habit!!.unitType!!))
                tvUnitVal!!.text = Utility.replaceUnitWithBlank(tankInml.toInt().toString() + "" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            } else if (this.habit!!.unitType!!.contains("L")) {
                val tankInL = WaterUtility.roundUp(WaterUtility.usOZToWaterUnit(this.progrss.toDouble(), this.habit!!.unitType!!), 2)
                tvUnitVal!!.text = Utility.replaceUnitWithBlank(tankInL.toString() + "" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            } else {
                tvUnitVal!!.text = Utility.replaceUnitWithBlank(this.progrss.toInt().toString() + "" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            }
            // The percentage compares the stored total directly with habitGoal and is truncated by
            // toInt; for example, a total of 25 against a goal of 64 gives 2500 / 64 = 39.06,
            // shown as "39%".
            tvUnitPer!!.text = ((this.progrss * 100 / this.habitGoal).toInt().toString() + "%")
            // The sound plays on every call with the flag set while the total is at or above the
            // goal, not only when the goal is first crossed.
            if (logHabitListTemp >= habitGoal) {
                if (isGoalSoundPlay) {
                    app!!.soundManager!!.playSound(app!!, HMSoundManager.GOAL_REACHED, this)
                }
            }
            // Animates the ring from the previous total to the new one over 400 ms with an
            // accelerating curve.
            val va: ValueAnimator = ValueAnimator.ofFloat(previousProgress, this.progrss)
            va.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    circleProgressView!!.setValue((animation.animatedValue as Float))
                }
            })
            va.duration = 400
            va.interpolator = AccelerateInterpolator()
            va.start()
        } else {
            // With no logs for the date the ring and labels are reset to 0 directly, without
            // animation.
            this.progrss = 0f
            tvUnitVal!!.text = Utility.replaceUnitWithBlank(this.progrss.toInt().toString() + "" + WaterUtility.unitShortFormForWater(habit!!.unitType!!))
            tvUnitPer!!.text = ((this.progrss * 100 / this.habitGoal).toInt().toString() + "%")
            circleProgressView!!.value = this.progrss
        }

        // Undo is shown only when at least one log with isArchived == 0 remains, which is the same
        // test used for the sum.
        var undoFlagFounded = false
        for (index in 0 until habitLog!!.size) {
            if (habitLog!![index].isArchived != null && habitLog!![index].isArchived == 0) {
                undoFlagFounded = true
                break
            }
        }

        if (undoFlagFounded) {
            undoButton!!.visibility = View.VISIBLE
        } else {
            undoButton!!.visibility = View.GONE
        }
    }

    /**
     * Archives only the first active entry in the cached habitLog on each tap, so the list order
     * from dbManager decides which entry is undone. Wear is notified only when the selected date
     * is today. updateUI then reloads the list, so the next tap reaches the next active entry.
     */
    fun undoClicked(sender: View) {
        AnimatorHelper.buttonTap(sender, 1.0f, 1.2f, 100, 0)
        isUpdateRecords = true
        for (i in 0 until habitLog!!.size) {
            if (habitLog!![i].isArchived != null && habitLog!![i].isArchived == 0) {
                UpdateRecords.updateHabitUndoSkippedStatus(habitLog!![i].uniqueId!!)
                if (DateConvertHelper.isToday(selectedDate!!)) {
                    HMApplication.getInstance().sendUpdateUndoSkippedToWear(habitLog!![i].uniqueId!!)
                }
                Utility.setSummaryLoaded(false)
                Utility.updateWidget(this)
                break
            }
        }
        updateUI(false)
        startFireStoreSyncs()
    }


    /**
     * Routes through onBackPressed so the RESULT_OK or RESULT_CANCELED rule and the exit animation
     * apply to this path too.
     */
    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    /**
     * A showing dialog b is dismissed first and the screen stays open; only a second back press
     * sets the result and finishes.
     */
    override fun onBackPressed() {
        if (b != null && b!!.isShowing) {
            b!!.dismiss()
        } else {
            if (isUpdateRecords) {
                setResult(Activity.RESULT_OK)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    /**
     * Only RESULT_OK is acted on; a cancelled child screen leaves this screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_FROM_HISTORYACTIVITY) {
                isUpdateRecords = true
                updateUI(false)
                startFireStoreSyncs()
            } else if (requestCode == RESULT_FROM_EDITHABITACTIVITY) {
                isUpdateRecords = true
                // With no data returned the screen closes through onBackPressed, which reports
                // RESULT_OK because isUpdateRecords was just set.
                if (data == null) {
                    onBackPressed()
                } else {
                    // The habit is replaced before loadUI and updateUI, so the new color, goal and
                    // unit are drawn with fresh logs.
                    if (data.hasExtra("habitmodel")) {
                        this@HabitHydrateDetailActivity.habit =
                            data.getSerializableExtra("habitmodel") as HabitModel
                    }
                    loadUI()
                    updateUI(false)
                    startFireStoreSyncs()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    /**
     * The note icon shows only when a note exists for this habit on selectedDate; isNoted also
     * drives the more-sheet label.
     */
    fun updateNote() {
        isNoted = IsExistRecords.isExistNoteDetails(app!!, this.selectedDate!!, this.habit!!.uniqueId!!)
        if (isNoted) {
            tvNote!!.visibility = View.VISIBLE
        } else {
            tvNote!!.visibility = View.GONE
        }
    }

    /**
     * Opens the note editor, prefilled from any existing note for this habit and date.
     */
    private fun dialogNote() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val dialogView = layoutInflater.inflate(R.layout.enter_note, null)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()

        val editText = dialogView.findViewById<View>(R.id.ed_value) as EditText
        editText.requestFocus()


        // A non-null result switches the dialog to edit mode: its text is prefilled, remove is
        // shown and save updates instead of inserting.
        val noteModel = FetchRecords.getExistNoteDetails(app!!, selectedDate!!, habit!!.uniqueId!!)


        editText.setSelection(editText.text.toString().length)

        val view_remove = dialogView.findViewById<View>(R.id.hmtv_remove) as HMTextView
        val view_close = dialogView.findViewById<View>(R.id.hmtv_close) as HMTextView

        view_remove.text = app!!.stringIconValue(applicationContext.getString(R.string.icon_trash))
        view_close.text = app!!.stringIconValue(applicationContext.getString(R.string.icon_delete))

        // Remove acts only on an existing note; the dialog closes either way.
        view_remove.setOnClickListener {
            if (noteModel != null) {
                isUpdateRecords = true
                UpdateRecords.updateRemoveNote(app!!, selectedDate!!, noteModel.uniqueId!!)
                updateNote()
                startFireStoreSyncs()
            }

            dialog.dismiss()
        }
        if (noteModel != null) {
            (editText as EditText).setText(noteModel.noteText)
            view_remove.visibility = View.VISIBLE
        } else {
            view_remove.visibility = View.GONE
        }

        val alertTextView = dialogView.findViewById<View>(R.id.btn_save) as AppCompatButton


        editText.setTypeface(Utility.typeface(this, 2))
        alertTextView.setTypeface(Utility.typeface(this, 2))

        // Saving updates the existing note and stamps lastUpdatedDate, or creates a new NoteModel
        // keyed by the habit's uniqueId and selectedDate. Both paths then refresh the note icon
        // and start a sync.
        alertTextView.setOnClickListener {

            if (noteModel != null) {
                isUpdateRecords = true
                noteModel.noteText = editText.text.toString()
                noteModel.lastUpdatedDate = DateConvertHelper.getCurrentDate()
                UpdateRecords.updateNote(app!!, noteModel)
            } else {
                val note =
                    NoteModel()
                note.habitUniqueId = habit!!.uniqueId
                note.noteText = editText.text.toString()
                note.datesString = selectedDate
                AddRecords.addNoteRecords(app!!, note)
                isUpdateRecords = true
            }
            updateNote()
            startFireStoreSyncs()
            dialog.dismiss()
        }

        view_close.setOnClickListener {
            dialog.dismiss()
        }

        (alertTextView.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor))

        val window: Window = dialog.window!!
        val wlp: WindowManager.LayoutParams = window.attributes

        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.show()
    }

    /**
     * Refreshes the progress when a "refresh_wear" broadcast arrives
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        // Passes false so a broadcast refresh never plays the goal sound.
        override fun onReceive(context: Context, intent: Intent) {
            updateUI(false)
        }
    }
}
