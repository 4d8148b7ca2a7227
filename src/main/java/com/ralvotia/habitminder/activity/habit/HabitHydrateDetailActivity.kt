/*
 * Shows one hydration habit's progress for a single day and lets the user log intake, undo the
 * latest entry, keep a day note and open history or habit settings. Every change writes through
 * the database helpers, then calls refreshProgress. That method re-reads the day's logs, totals
 * the ones with isArchived equal to 0, relabels the amount and percentage, and animates the
 * circular bar. The habit and date come from the launching intent. A local "refresh_wear"
 * broadcast triggers the same refresh. Leaving the screen returns RESULT_OK only if something was
 * changed, so the caller knows whether to reload.
 */
package com.ralvotia.habitminder.activity.habit

import android.animation.Animator
import android.animation.ValueAnimator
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
import android.view.View
import android.view.Gravity
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.grabner.circleprogress.CircleProgressView
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.history.HistoryActivity
import com.ralvotia.habitminder.activity.history.HistoryAddActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvotia.habitminder.fit.FitDataProvider
import com.ralvotia.habitminder.helper.AppStateManager
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility

class HabitHydrateDetailActivity : BaseFireStoreActivity(), View.OnClickListener {

    private lateinit var hmApp: HMApplication
    private lateinit var habit: HabitModel
    private lateinit var selectedDate: String
    /**
     * Log entries for the habit and selectedDate, as last loaded by refreshProgress; undoClicked
     * works on this cached list rather than querying again.
     */
    private var habitLogs: ArrayList<HabitLog> = ArrayList()
    /**
     * Total of active log values from the last refresh. The next refresh animates the bar starting
     * from this value, so it must not be reset between refreshes.
     */
    private var consumedValue = 0f
    /**
     * Daily goal taken from habit.habitGoal in bindHabitViews; refreshProgress divides by it for
     * the percentage and compares the total against it.
     */
    private var goalValue = 0f
    /**
     * Set only by refreshNoteIndicator; the bottom sheet reads it to label the note entry as view
     * or add.
     */
    private var hasNote = false
    /**
     * Turns true on any write or OK child result; onBackPressed maps it to RESULT_OK, otherwise
     * RESULT_CANCELED.
     */
    private var dataChanged = false

    /**
     * Request codes matched in onActivityResult: the history code only marks data changed, while
     * the settings code also reloads the habit.
     */
    private val historyRequestCode = 1002
    private val addRequestCode = 1003

    private lateinit var dateText: AppCompatTextView
    private lateinit var noteButton: AppCompatTextView
    private lateinit var unitValueText: AppCompatTextView
    private lateinit var percentText: AppCompatTextView
    private lateinit var progressView: CircleProgressView
    private lateinit var undoButton: HMTextView
    private lateinit var moreButton: HMTextView

    private lateinit var quickValue1View: AppCompatTextView
    private lateinit var quickValue2View: AppCompatTextView
    private lateinit var quickValue3View: AppCompatTextView
    private lateinit var quickValue4View: AppCompatTextView
    private lateinit var quickValue1Container: LinearLayout
    private lateinit var quickValue2Container: LinearLayout
    private lateinit var quickValue3Container: LinearLayout
    private lateinit var quickValue4Container: LinearLayout
    private lateinit var noteIconView: HMTextView
    private lateinit var undoIconView: HMTextView

    private var dialog: AlertDialog? = null

    // Reloads the progress when a value is logged from the watch
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshProgress(false)
        }
    }

    /**
     * Labels the three preset buttons. The numbers must stay in step with the amounts onClick logs
     * for tv_val1 to tv_val3: 8/17/20 for oz, 250/350/500 for ml or L, and 5/10/15 otherwise. ml
     * and L habits both show the ml short form. The fourth button is not relabelled here.
     */
    private fun updateQuickAddLabels() {
        val unitType = habit.unitType!!
        if (unitType.contains("oz")) {
            quickValue1View.text = Utility.replaceUnitWithBlank(8.toString() + WaterUtility.unitShortFormForWater(unitType)
            )
            quickValue2View.text = Utility.replaceUnitWithBlank(17.toString() + WaterUtility.unitShortFormForWater(unitType)
            )
            quickValue3View.text = Utility.replaceUnitWithBlank(20.toString() + WaterUtility.unitShortFormForWater(unitType)
            )
        } else if (unitType.contains("ml") || unitType.contains("L")) {
            quickValue1View.text = Utility.replaceUnitWithBlank(250.toString() + WaterUtility.unitShortFormForWater("ml")
            )
            quickValue2View.text = Utility.replaceUnitWithBlank(350.toString() + WaterUtility.unitShortFormForWater("ml")
            )
            quickValue3View.text = Utility.replaceUnitWithBlank(500.toString() + WaterUtility.unitShortFormForWater("ml")
            )
        } else {
            quickValue1View.text = Utility.replaceUnitWithBlank(5.toString() + unitType)
            quickValue2View.text = Utility.replaceUnitWithBlank(10.toString() + unitType)
            quickValue3View.text = Utility.replaceUnitWithBlank(15.toString() + unitType)
        }
    }

    /**
     * Full-screen bottom dialog for typing an amount. A parsed number goes to addIntake with the
     * habit's own unit, so for a litre habit typing 1.5 is read as litres, not ml.
     */
    private fun showCustomValueDialog() {
        val alertBuilder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_habit_value, null)
        alertBuilder.setView(dialogView)
        val dialog = alertBuilder.create()

        val unitLabel = dialogView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit)
        unitLabel.text = "(" + habit.unitType + ")"

        val editValue: EditText = dialogView.findViewById<EditText>(R.id.edValue)
        editValue.requestFocus()
        // The field is numeric but the raw input type asks for a phone-style keypad. Any text that
        // fails toFloatOrNull is dropped by the save handler.
        editValue.inputType = InputType.TYPE_CLASS_NUMBER
        editValue.setRawInputType(InputType.TYPE_CLASS_PHONE)
        editValue.setText("")
        editValue.setSelection(editValue.getText().toString().length)
        val saveButton: HabitTextView = dialogView.findViewById<HabitTextView>(R.id.btnSave)
        val saveBackground: LinearLayout = dialogView.findViewById<LinearLayout>(R.id.linear_save)
        editValue.setTypeface(Utility.typeface(this, 2))
        saveButton.setOnClickListener {
            // An empty field or text that does not parse as a number just closes the dialog. The
            // number is taken in the habit's unit and converted in addIntake.
            val enteredValue = editValue.text.toString().toFloatOrNull()
            if (enteredValue != null) {
                addIntake(enteredValue, habit.unitType!!)
            }
            dialog.dismiss()
        }

        val closeButton = dialogView.findViewById<HMTextView>(R.id.HMclose)
        closeButton.text = hmApp.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        closeButton.setOnClickListener { dialog.dismiss() }

        // The save button's drawable is tinted with the habit colour. habitColor is stored without
        // a leading '#', so "3FA9F5" becomes "#3FA9F5"; a malformed value makes Color.parseColor
        // throw.
        val background = saveBackground.background.current as GradientDrawable
        background.setColor(Color.parseColor("#" + habit.habitColor!!))
        val params: WindowManager.LayoutParams = dialog.getWindow()!!.getAttributes()
        // The dialog fills the window from the bottom. ADJUST_RESIZE lets the keyboard shrink the
        // window instead of covering it.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        dialog.getWindow()!!.attributes = params
        dialog.getWindow()!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialog.show()
    }

    /**
     * Note dialog for selectedDate. The existing note is fetched once when the dialog opens, and
     * both the remove and save handlers work on that snapshot.
     */
    private fun showNoteDialog() {
        val alertBuilder =
            AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_note, null)
        alertBuilder.setView(dialogView)
        val dialog = alertBuilder.create()

        val noteText: EditText = dialogView.findViewById<EditText>(R.id.ed_value)
        noteText.requestFocus()
        val existingNote: NoteModel? =
            FetchRecords.getExistNoteDetails(
                hmApp,
                selectedDate,
                habit.uniqueId!!
            )
        noteText.setSelection(noteText.text.toString().length)
        val removeButton = dialogView.findViewById<HMTextView>(R.id.hmtv_remove)
        val closeButton = dialogView.findViewById<HMTextView>(R.id.hmtv_close)
        removeButton.text = hmApp.getIconCharByName(applicationContext.getString(R.string.icon_trash))
        closeButton.text = hmApp.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        // Remove does something only when a note existed at open time; with no note, the button is
        // hidden further down anyway. After deleting, the note indicator is refreshed and a sync
        // is started.
        removeButton.setOnClickListener {
            hapticPerform(it)
            if (existingNote != null) {
                dataChanged = true
                UpdateRecords.updateRemoveNote(hmApp, selectedDate, existingNote.uniqueId!!)
                refreshNoteIndicator()
                startGoogleSync()
            }
            dialog.dismiss()
        }
        if (existingNote != null) {
            noteText.setText(existingNote.noteText)
            removeButton.visibility = View.VISIBLE
        } else {
            removeButton.visibility = View.GONE
        }
        val saveButton = dialogView.findViewById<HabitTextView>(R.id.btn_save)
        val saveBackground = dialogView.findViewById<LinearLayout>(R.id.linear_save)
        noteText.setTypeface(Utility.typeface(this, 2))
        // Save updates the text and lastUpdatedDate of the fetched note, or creates a new
        // NoteModel tied to this habit and date. Either way, the indicator is refreshed before
        // syncing, so noteButton appears or disappears at once.
        saveButton.setOnClickListener {
            hapticPerform(it)
            if (existingNote != null) {
                dataChanged = true
                existingNote.noteText = noteText.text.toString()
                existingNote.lastUpdatedDate = DateConvertHelper.getCurrentDate()
                UpdateRecords.updateNote(hmApp, existingNote)
            } else {
                val newNote = NoteModel()
                newNote.habitUniqueId = habit.uniqueId
                newNote.noteText = noteText.text.toString()
                newNote.datesString = selectedDate
                AddRecords.addNoteRecords(hmApp, newNote)
                dataChanged = true
            }
            refreshNoteIndicator()
            startGoogleSync()
            dialog.dismiss()
        }
        closeButton.setOnClickListener {
            hapticPerform(it)
            dialog.dismiss()
        }
        val background = saveBackground.background.current as GradientDrawable
        background.setColor(Color.parseColor("#" + habit.habitColor))
        val window = dialog.getWindow()
        val params = window!!.getAttributes()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        window.attributes = params
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialog.show()
    }

    /**
     * Queries the database for a note on selectedDate and shows noteButton only when one exists;
     * hasNote keeps the answer for the More menu.
     */
    fun refreshNoteIndicator() {
        hasNote =
            IsExistRecords.isExistNoteDetails(hmApp, selectedDate, habit.uniqueId!!)
        noteButton.visibility = if (hasNote) View.VISIBLE else View.GONE
    }

    /**
     * Reloads logs from the database and redraws the amount, percentage, bar and undo button.
     * isGoalReached is true only when called from addIntake, so the goal-reached event is sent
     * after an add that brings or keeps the total at or above the goal, and never on plain
     * refreshes.
     */
    fun refreshProgress(isGoalReached: Boolean) {
        var totalUnitValue = 0f
        var valueNumber: String? = null
        val data = hmApp.dbManager
        habitLogs = data.getHabitLogListFromId(habit.uniqueId!!, selectedDate)
        // With no logs at all, everything is reset to zero without animation and undo is hidden.
        // For example, with a goal of 2000 the text reads "0%".
        if (habitLogs.size <= 0) {
            consumedValue = 0f
            unitValueText.text = Utility.replaceUnitWithBlank(
                consumedValue.toInt().toString() + WaterUtility.unitShortFormForWater(habit.unitType!!)
            )
            percentText.text = ((consumedValue * 100 / goalValue).toInt().toString() + "%")
            progressView.setValue(consumedValue)
            undoButton.visibility = View.GONE
            return
        }
        val habitLogSize = habitLogs.size
        // Only entries whose isArchived is exactly 0 count, and each of those must have a non-null
        // dataValue. For example, logs of 250 (isArchived 0) and 350 (isArchived 1) give a total
        // of 250.
        for (i in 0 until habitLogSize) {
            val isArchived = habitLogs[i].isArchived
            if (isArchived != null && isArchived == 0) {
                totalUnitValue += habitLogs[i].dataValue!!
            }
        }
        // Keeps the old total as the animation start; on the first load it is the initial 0, so
        // the bar grows from empty.
        val previousValue = consumedValue
        consumedValue = totalUnitValue
        val unitType = habit.unitType!!
        // The stored total is turned back into the habit's display unit with usOZToWaterUnit. oz
        // is rounded with roundUp to 0 places and ml with Math.round to a whole number, while L
        // keeps two decimals, such as "1.25".
        if (unitType.contains("oz")) {
            val ozValue = WaterUtility.usOZToWaterUnit(consumedValue.toDouble(), habit.unitType!!)
            valueNumber = WaterUtility.roundUp(ozValue, 0).toInt().toString()
        } else if (habit.unitType!!.contains("ml")) {
            val mlValue = WaterUtility.usOZToWaterUnit(consumedValue.toDouble(), habit.unitType!!)
            valueNumber = java.lang.Math.round(mlValue).toInt().toString()
        } else if (habit.unitType!!.contains("L")) {
            val litersValue = WaterUtility.usOZToWaterUnit(consumedValue.toDouble(), habit.unitType!!)
            valueNumber = java.lang.Double.toString(
                WaterUtility.roundUp(litersValue, 2)
            )
        } else {
            // Other units are shown as the raw total
            unitValueText.text = Utility.replaceUnitWithBlank(
                consumedValue.toInt().toString() + WaterUtility.unitShortFormForWater(habit.unitType!!)
            )
        }
        if (valueNumber != null) {
            val unitValueLabel = Utility.replaceUnitWithBlank(valueNumber + WaterUtility.unitShortFormForWater(habit.unitType!!))
            unitValueText.text = unitValueLabel
        }
        // The percentage is the truncated integer and can pass 100. For example, 750 of 2000 gives
        // 37.5, shown as "37%", and 2500 of 2000 shows "125%".
        percentText.text = ((consumedValue * 100 / goalValue).toInt().toString() + "%")
        // The goal event depends on the raw stored total, not the converted display number.
        if (totalUnitValue >= goalValue && isGoalReached) {
            hmApp.syncManager!!.notifyChange(hmApp, AppStateManager.EVENT_GOAL_REACHED, this)
        }
        // The update listener feeds each intermediate value to the bar over 400 ms; the attached
        // listener does nothing.
        val animator = ValueAnimator.ofFloat(previousValue, consumedValue)
        animator.addListener(EmptyAnimatorListener())
        animator.addUpdateListener { valueAnimator ->
            progressView.setValue(valueAnimator.animatedValue as Float)
        }
        animator.setDuration(400L)
        animator.setInterpolator(AccelerateInterpolator())
        animator.start()
        // Undo stays visible only while at least one active (isArchived 0) entry remains.
        var hasLogs = false
        for (i in habitLogs.indices) {
            val isArchived = habitLogs[i].isArchived
            if (isArchived != null && isArchived == 0) {
                hasLogs = true
                break
            }
        }
        if (hasLogs) {
            undoButton.visibility = View.VISIBLE
        } else {
            undoButton.visibility = View.GONE
        }
    }

    /**
     * value is in the habit's unit. Oz is converted to ml and rounded to a whole number. ml and L
     * habits convert value from unit (ml for the preset buttons, the habit's unit for a typed
     * amount) and round it to two decimals. Any other unit is logged unchanged
     * and nothing is written to Google Fit. Google Fit always gets the original value converted to
     * litres.
     */
    fun addIntake(value: Float, unit: String = "ml") {
        // value is kept unchanged for the Fit call, while amount becomes what is written to the
        // log.
        var amount = value
        dataChanged = true
        // Water amounts are stored in ml; other units are logged as entered
        if (habit.unitType!!.contains("oz")) {
            amount = WaterUtility.roundUp(
                WaterUtility.currentValueToUSOZDouble(amount.toDouble(), habit.unitType!!),
                0
            ).toFloat()
            FitDataProvider().addHydrationFitnessData(
                this,
                WaterUtility.roundUp(
                    WaterUtility.currentValueToLiter(value.toDouble(), habit.unitType!!), 2
                ).toFloat(), selectedDate
            )
        } else if (habit.unitType!!.contains("ml") || habit.unitType!!.contains("L")) {
            amount = WaterUtility.roundUp(
                WaterUtility.currentValueToUSOZDouble(amount.toDouble(), unit),
                2
            ).toFloat()
            FitDataProvider().addHydrationFitnessData(
                this,
                WaterUtility.roundUp(
                    WaterUtility.currentValueToLiter(value.toDouble(), habit.unitType!!), 2
                ).toFloat(), selectedDate
            )
        }
        // The log is written before refreshProgress, which re-reads from the database, so the new
        // entry is already in the total and in the undo list.
        AddRecords.addHabitLogRecords(
            hmApp,
            habit,
            selectedDate,
            false,
            amount,
            goalValue,
            "",
            "",
            habit.screenType!!
        )
        // The summary flag is cleared and the widget is updated so that other screens show the new
        // total.
        Utility.setSummaryLoaded(false)
        Utility.updateWidget(this)
        refreshProgress(true)
        startGoogleSync()
    }

    fun exitActivity(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Only RESULT_OK results do anything. History and history-add both return under
     * historyRequestCode and just mark the data changed. Settings may also swap in the edited
     * habit, after which colours, goal and labels are rebuilt before the refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == historyRequestCode) {
                dataChanged = true
            } else if (requestCode == addRequestCode) {
                dataChanged = true
                // An OK settings result without data closes this screen instead of refreshing it.
                if (data == null) {
                    onBackPressed()
                    return
                } else {
                    if (data.hasExtra("habitmodel")) {
                        habit = data.getSerializableExtra("habitmodel") as HabitModel
                    }
                    bindHabitViews()
                    updateQuickAddLabels()
                }
            } else {
                // Unknown request codes return here, skipping the refresh and sync below.
                return
            }
            refreshProgress(false)
            startGoogleSync()
        }
    }

    override fun onBackPressed() {
        val localDialog = dialog
        if (localDialog != null && localDialog.isShowing) {
            dialog!!.dismiss()
        } else {
            // The result code is set before finishing so the caller sees it, and the slide-out
            // animation runs after super has started finishing.
            setResult(if (dataChanged) RESULT_OK else RESULT_CANCELED)
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    override fun onClick(view: View) {
        hapticPerform(view)
        when (view.id) {
            // Builds the More bottom sheet. The note entry reads "view" when hasNote is true and
            // "add" otherwise. When getIsAppPurchase is false, the note and habit-settings rows
            // are hidden.
            R.id.hmtv_more -> {
                val bottomSheetDialog =
                    BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
                val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)
                if (hasNote) {
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_note).text =
                        resources.getString(R.string.Habit_More_Note_View)
                } else {
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_note).text =
                        resources.getString(R.string.Habit_More_Note)
                }
                if (!PrefrenceHelper.getIsAppPurchase(hmApp)) {
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_note).visibility = View.GONE
                    sheetView.findViewById<LinearLayout>(R.id.ll_habit_settings).visibility =
                        View.GONE
                }
                sheetView.findViewById<AppCompatTextView>(R.id.tv_history).setOnClickListener {
                    val intent = Intent(this, HistoryActivity::class.java)
                    intent.putExtra("habit", habit)
                    startActivityForResult(intent, historyRequestCode)
                    bottomSheetDialog.dismiss()
                    overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
                }
                // The add-history screen is started under historyRequestCode, so its OK result is
                // handled like the history screen's.
                sheetView.findViewById<AppCompatTextView>(R.id.tv_add).setOnClickListener {
                    val intent = Intent(this, HistoryAddActivity::class.java)
                    intent.putExtra("habit", habit)
                    startActivityForResult(intent, historyRequestCode)
                    bottomSheetDialog.dismiss()
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
                sheetView.findViewById<AppCompatTextView>(R.id.tv_note).setOnClickListener {
                    showNoteDialog()
                    bottomSheetDialog.dismiss()
                }
                // Opens habit settings with "newhabit" set to 1 and the current habit. An OK
                // result comes back under addRequestCode and may carry an updated "habitmodel".
                sheetView.findViewById<AppCompatTextView>(R.id.tv_habit_settings).setOnClickListener {
                    val intent = Intent(this, CustomHabitActivity::class.java)
                    intent.putExtra("newhabit", 1)
                    intent.putExtra("habitmodel", habit)
                    startActivityForResult(intent, addRequestCode)
                    bottomSheetDialog.dismiss()
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
                bottomSheetDialog.setContentView(sheetView)
                bottomSheetDialog.show()
            }
            // The value-added event is sent when the custom dialog opens, before the user enters
            // or saves anything.
            R.id.tv_val4 -> {
                hmApp.syncManager!!
                    .notifyChange(hmApp, AppStateManager.EVENT_VALUE_ADDED, this)
                showCustomValueDialog()
                AnimatorHelper.buttonTap(view, 1.0f, 1.1f, 100L, 0L)
            }
            R.id.tv_val1, R.id.tv_val2, R.id.tv_val3 -> {
                hmApp.syncManager!!
                    .notifyChange(hmApp, AppStateManager.EVENT_VALUE_ADDED, this)
                AnimatorHelper.buttonTap(view, 1.0f, 1.1f, 100L, 0L)
                val unitType = habit.unitType!!
                var amount = 0f
                // The preset amounts match the labels set in updateQuickAddLabels. For example,
                // tv_val2 on an oz habit logs 17, and on a litre habit logs 350.
                when (view.id) {
                    R.id.tv_val1 -> amount =
                        if (unitType.contains("oz")) 8f
                        else if (unitType.contains("ml")
                            || unitType.contains("L")
                        ) 250f
                        else 5f

                    R.id.tv_val2 -> amount =
                        if (unitType.contains("oz")) 17f
                        else if (unitType.contains("ml")
                            || unitType.contains("L")
                        ) 350f
                        else 10f

                    R.id.tv_val3 -> amount =
                        if (unitType.contains("oz")) 20f
                        else if (unitType.contains("ml")
                            || unitType.contains("L")
                        ) 500f
                        else 15f
                }
                // No unit is passed, so addIntake uses its default "ml" unit for ml and L habits;
                // oz habits ignore that argument.
                addIntake(amount)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Phones are kept in portrait after any configuration change; tablets may rotate.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_hydrate)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        hmApp = applicationContext as HMApplication
        // Both extras are read without a fallback; habit and selectedDate are lateinit, so they
        // must be present before the views below use them.
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as HabitModel
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")!!
        }
        moreButton = findViewById(R.id.hmtv_more)
        noteIconView = findViewById(R.id.tv_note)
        undoIconView = findViewById(R.id.hmtv_undo)
        moreButton.text = hmApp.getIconCharByName(getString(R.string.icon_moreFilled))
        noteIconView.text = hmApp.getIconCharByName(getString(R.string.icon_note))
        undoIconView.text = hmApp.getIconCharByName(getString(R.string.icon_undo))
        dateText = findViewById(R.id.tv_date)
        noteButton = findViewById(R.id.tv_note)
        noteButton.setTextColor(Color.parseColor("#" + habit.habitColor))
        noteButton.setOnClickListener { view: View ->
            hapticPerform(view)
            showNoteDialog()
        }
        val date = selectedDate
        if (DateConvertHelper.isToday(date)) {
            dateText.text = "" + resources.getString(R.string.Hm_Today)
        } else if (DateConvertHelper.isYesterday(selectedDate)) {
            dateText.text = "" + resources.getString(R.string.Hm_Yesterday)
        } else {
            dateText.text = "" + DateConvertHelper.getDateMMMDDFormat(selectedDate)
        }
        undoButton = findViewById(R.id.hmtv_undo)
        quickValue1View = findViewById(R.id.tv_val1)
        quickValue1Container = findViewById(R.id.linear_tv_val1)
        quickValue1View.setOnClickListener(this)
        quickValue2View = findViewById(R.id.tv_val2)
        quickValue2Container = findViewById(R.id.linear_tv_val2)
        quickValue2View.setOnClickListener(this)
        quickValue3View = findViewById(R.id.tv_val3)
        quickValue3Container = findViewById(R.id.linear_tv_val3)
        quickValue3View.setOnClickListener(this)
        quickValue4View = findViewById(R.id.tv_val4)
        quickValue4Container = findViewById(R.id.linear_tv_val4)
        quickValue4View.setOnClickListener(this)
        // Order matters here: the quick-value views and containers must be found before labelling
        // and tinting. bindHabitViews must set goalValue and the bar's maximum before
        // refreshProgress divides by the goal and sets the bar value.
        updateQuickAddLabels()
        unitValueText = findViewById(R.id.tv_unit_val)
        percentText = findViewById(R.id.tv_unit_per)
        findViewById<HMTextView>(R.id.hmtv_more).setOnClickListener(this)
        progressView = findViewById(R.id.circle_progress)
        bindHabitViews()
        refreshProgress(false)
        refreshNoteIndicator()
        // The receiver is registered last, after the views it refreshes exist, and onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            refreshReceiver, IntentFilter("refresh_wear")
        )
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Archives one entry per tap. It walks the cached habitLogs in list order, skips entries that
     * fail Utility.isValidLog and those not active, marks the first match through
     * updateHabitUndoSkippedStatus, and stops. If nothing matches, only the refresh and sync run.
     */
    fun undoClicked(sender: View) {
        hapticPerform(sender)
        AnimatorHelper.buttonTap(sender, 1.0f, 1.2f, 100L, 0L)
        dataChanged = true
        val habitLogSize = habitLogs.size
        for (i in 0 until habitLogSize) {
            if (!Utility.isValidLog(habitLogs[i])) {
                continue
            }
            val isArchived = habitLogs[i].isArchived
            if (isArchived == null || isArchived != 0) {
                continue
            }
            val entry = habitLogs[i]
            // Reminders are rebuilt only when the undone entry belongs to today.
            UpdateRecords.updateHabitUndoSkippedStatus(entry.uniqueId!!)
            if (DateConvertHelper.isToday(selectedDate)) {
                hmApp.refreshReminders()
            }
            Utility.setSummaryLoaded(false)
            Utility.updateWidget(this)
            break
        }
        // Re-reading here also refreshes habitLogs, so a second tap finds the next active entry.
        refreshProgress(false)
        startGoogleSync()
    }

    /**
     * Applies the habit's name, colour and goal to the views. It is called from onCreate and again
     * after settings return a new habit. Setting goalValue here is what refreshProgress relies on
     * for the percentage and the goal check.
     */
    fun bindHabitViews() {
        findViewById<AppCompatTextView>(R.id.tv_habit_name).setText(
            "" + getHMApplication()!!.resolveHabitName(
                habit.habitId.toString(), habit.habitName.toString()
            )
        )
        var background = quickValue1Container.background.current as GradientDrawable
        background.setColor(Color.parseColor("#" + habit.habitColor))
        background = quickValue2Container.background.current as GradientDrawable
        background.setColor(Color.parseColor("#" + habit.habitColor))
        background = quickValue3Container.background.current as GradientDrawable
        background.setColor(Color.parseColor("#" + habit.habitColor))
        background = quickValue4Container.background.current as GradientDrawable
        background.setColor(Color.parseColor("#" + habit.habitColor))
        // The bar's maximum equals the goal, so a total at the goal fills the circle; seek mode is
        // off, so the user cannot drag the bar.
        goalValue = habit.habitGoal!!
        progressView.setInnerContourSize(0f)
        progressView.setOuterContourSize(0f)
        progressView.setSeekModeEnabled(false)
        progressView.setMaxValue(goalValue)
        progressView.setBarColor(Color.parseColor("#" + habit.habitColor))
    }

    /**
     * A listener with no behaviour attached to the progress animation; all drawing happens in the
     * update listener.
     */
    private class EmptyAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}

        override fun onAnimationStart(animator: Animator) {}
    }
}
