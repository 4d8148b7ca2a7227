/*
 * Lets the user add a past log entry for one habit. It takes that habit from the launching intent
 * and starts the date and time at the current moment. The user can then change the date, the time
 * and a numeric value. The date and time pickers and the value dialog write into shared state
 * (dateValue, timeValue and the goalView text), and saveHabit reads that state back. Saving builds
 * a key from the date and time, may update the habit's creation date, adjusts the value for one
 * habit id, writes a log record and finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED.
 */
package com.ralvotia.habitminder.activity.history

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.helper.CacheRepository
import com.ralvotia.habitminder.helper.DateSelectDialog
import com.ralvotia.habitminder.helper.TimeSelectDialog
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType
import java.util.Date

class HistoryAddYesNoActivity : BaseActivity() {

    private var hmApplication: HMApplication? = null
    private var habit: HabitModel? = null
    /**
     * Starts as the count-unit string resource, but onCreate overwrites it with the habit's own
     * unitType once the habit is read.
     */
    private var unitType: String = ""
    /**
     * Stays null until saveHabit calls buildUniqueKey, and every later step in saveHabit
     * force-unwraps it, so the key must be built first.
     */
    private var uniqueKey: String? = null
    private var saveButtonLayout: LinearLayout? = null
    private var dateView: HabitTextView? = null
    /**
     * Holds the date in the stored format, not the displayed one; the view text is converted from
     * it or supplied separately by the date dialog.
     */
    private var dateValue: String = ""
    /**
     * Stored as hours and minutes, because buildUniqueKey appends ":" and two seconds digits to
     * form a full time.
     */
    private var timeValue: String = ""
    private var timeView: HabitTextView? = null
    private var goalView: AppCompatTextView? = null
    private var valueTypeView: AppCompatTextView? = null
    /**
     * Hex colour without a leading '#', which is prefixed before each parseColor call; it is set
     * only when the intent carries the "habit" extra.
     */
    private var habitColor: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_add)

        // Phones are locked to portrait, while tablets keep free rotation; onConfigurationChanged
        // re-applies the same rule.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        unitType = resources.getString(R.string.UnitCount)
        hmApplication = application as HMApplication

        // The rest of onCreate and saveHabit read habit with !!, so this screen expects to be
        // launched with the "habit" extra.
        if (intent.hasExtra("habit")) {
            habit = intent.getSerializableExtra("habit") as HabitModel
            habitColor = habit?.habitColor
        }

        saveButtonLayout = findViewById(R.id.linear_saveButton)
        dateView = findViewById(R.id.txt_date)
        timeView = findViewById(R.id.txt_time)
        goalView = findViewById(R.id.tv_goal)
        valueTypeView = findViewById(R.id.tv_value_type)

        // The date and time default to now; both are kept in stored form and converted only for
        // the text the user sees.
        dateValue = DateConvertHelper.convertHistoryAdded(Date())
        timeValue = DateConvertHelper.convertDateToHHMM(Date())
        dateView!!.text = DateConvertHelper.getHistoryDatePicker(dateValue)
        timeView!!.text = formatTime(timeValue)

        unitType = habit!!.unitType

        val habitName = findViewById<AppCompatTextView>(R.id.tv_habit_name)
        habitName.text = hmApplication!!.resolveHabitName(habit!!.habitId.toString(), habit!!.habitName.toString())

        valueTypeView!!.text = "($unitType)"

        // The current background drawable of the save area is tinted with the habit colour.
        val saveButton = saveButtonLayout!!.background.current as GradientDrawable
        saveButton.setColor(Color.parseColor("#${habitColor!!}"))

        findViewById<LinearLayout>(R.id.ll_goal).setOnClickListener { view -> onGoalClicked(view) }
        timeView!!.setOnClickListener { view -> onTimeClicked(view) }
        dateView!!.setOnClickListener { view -> onDateClicked(view) }
    }

    // Builds the entry key from the selected date and time
    private fun buildUniqueKey() {
        // The key is the picked day and time plus the seconds of the current moment
        // ("yyyy-MM-dd HH:mm:ss"). Two saves with the same picked date and time get different keys
        // whenever those seconds differ.
        val key = "${DateConvertHelper.gettDateSqlFormat(dateValue)} $timeValue:${DateConvertHelper.getCurrentDate().takeLast(2)}"
        Log.d("habitMinder", key)
        uniqueKey = key
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    private fun onGoalClicked(sender: View) {
        hapticPerform(sender)
        showValueDialog()
    }

    private fun onTimeClicked(sender: View) {
        hapticPerform(sender)
        // The dialog opens at the stored time, and its callback goes through setTime, which keeps
        // the displayed text and the stored value separate.
        TimeSelectDialog({ timeDisplay, databaseTime -> setTime(timeDisplay, databaseTime) }, this).show(timeValue)
    }

    private fun onDateClicked(sender: View) {
        hapticPerform(sender)
        DateSelectDialog({ dateDisplay, databaseDate ->
            applyDate(dateDisplay, databaseDate)
        }, this).show(dateValue)
    }

    /**
     * The display string goes only to the view and the database string only to dateValue; both
     * arrive as Any and are turned into strings.
     */
    private fun applyDate(dateDisplay: Any, databaseDate: Any) {
        this.dateView!!.text = dateDisplay.toString()
        this.dateValue = databaseDate.toString()
    }

    private fun showValueDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val yourCustomView = inflater.inflate(R.layout.enter_habit_value, null)

        alertDialogBuilder.setView(yourCustomView)

        val alertDialog = alertDialogBuilder.create()

        val defaultUnits = yourCustomView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit)
        defaultUnits.text = "($unitType)"

        val edValue = yourCustomView.findViewById<View>(R.id.edValue) as EditText
        edValue.requestFocus()
        // TYPE_CLASS_NUMBER without decimal flags limits entry to digits, so saveHabit's toFloat
        // later sees whole numbers, for example "12" becomes 12.0.
        edValue.inputType = InputType.TYPE_CLASS_NUMBER
        edValue.setRawInputType(Configuration.KEYBOARD_12KEY)
        // The dialog is prefilled with the current goal text, and the cursor is placed after it so
        // typing continues from the end.
        edValue.setText(goalView!!.text.toString())
        edValue.setSelection(edValue.text.toString().length)

        val btnSave = yourCustomView.findViewById<HabitTextView>(R.id.btnSave)
        val valueSaveButton = yourCustomView.findViewById<LinearLayout>(R.id.linear_save)
        btnSave.setOnClickListener { view -> onValueSaveClicked(edValue, alertDialog, view) }

        edValue.typeface = Utility.typeface(this, 2)

        val close = yourCustomView.findViewById<HMTextView>(R.id.HMclose)
        close.text = hmApplication!!.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        close.setOnClickListener { view -> onValueCancelClicked(alertDialog, view) }

        // The dialog's save area gets the same habit colour as the screen's save button.
        val cancelButton = valueSaveButton.background.current as GradientDrawable
        val okColor = habitColor
        cancelButton.setColor(Color.parseColor("#$okColor"))

        // The dialog window is made full size and anchored at the bottom, and it resizes when the
        // keyboard opens.
        val alertDialogWindow = alertDialog.window
        val lp = alertDialogWindow!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        alertDialogWindow.attributes = lp
        alertDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        alertDialog.show()
    }

    private fun onValueSaveClicked(editText: EditText, alertDialog: AlertDialog, sender: View) {
        hapticPerform(sender)
        // An empty entry shows a toast and leaves the dialog open, so goalView is only ever
        // replaced with non-empty text from here.
        if (editText.text.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.empty_value), Toast.LENGTH_SHORT).show()
        } else {
            goalView!!.text = editText.text.toString()
            alertDialog.dismiss()
        }
    }

    private fun onValueCancelClicked(alertDialog: AlertDialog, sender: View) {
        hapticPerform(sender)
        alertDialog.dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!Utility.isTablet(this)) {
            requestedOrientation = Configuration.ORIENTATION_PORTRAIT
        }
    }

    fun setTime(timeDisplay: Any, databaseTime: Any) {
        timeView!!.text = timeDisplay.toString()
        timeValue = databaseTime.toString()
    }

    fun saveHabit(sender: View) {
        hapticPerform(sender)

        // The key is built before the checks below because both the existence check and the record
        // insert need it.
        buildUniqueKey()

        when {
            // An empty goal stops the save before anything is written to the database.
            goalView?.text?.isEmpty()!! -> {
                Toast.makeText(this, resources.getString(R.string.empty_value), Toast.LENGTH_SHORT).show()
                return
            }
            else -> {
                // updateHabitCreationDate is called with the new key only when
                // isPrevDateRecordExist reports no record for this key and habit.
                if (!hmApplication!!.dbManager.isPrevDateRecordExist(uniqueKey!!, habit?.uniqueId!!)) {
                    UpdateRecords.updateHabitCreationDate(
                        hmApplication!!,
                        uniqueKey!!,
                        habit?.uniqueId!!
                    )
                }
            }
        }

        // The text is parsed as a float, for example "5" becomes 5.0.
        var globolValue = goalView!!.text.toString().toFloat()

        // Only the habit whose id equals exerciseClassHabitId has its value passed through
        // CacheRepository.adjustValue with the same key; other habits store the value as entered.
        if (habit!!.habitId == ExerciseType.exerciseClassHabitId) {
            globolValue = CacheRepository.adjustValue(
                hmApplication!!,
                habit?.uniqueId!!,
                uniqueKey!!,
                globolValue
            )
        }

        // The record is written with the entered or adjusted value, the habit's goal and screen
        // type, a false flag and two empty strings.
        AddRecords.addHabitLogRecords(
            hmApplication!!,
            habit!!,
            uniqueKey!!,
            false,
            globolValue,
            habit?.habitGoal!!,
            "",
            "",
            habit?.screenType!!
        )

        // The summary is flagged as not loaded and the widget is refreshed only after the record
        // is written, and then the caller receives RESULT_OK.
        Utility.setSummaryLoaded(false)
        Utility.updateWidget(this)
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

}
