/*
 * Lets the user log one value for a habit at a chosen date and time. onCreate takes the habit from
 * the "habit" intent extra, starts the date and time pickers at the current moment and connects
 * them to onDateSelect and onTimeSelect, which overwrite dateValue and timeValue. The value dialog
 * writes the entered number into goalText. saveHabit then reads all of this: it builds
 * datesString, converts the value by unit, fills a HabitLog, may move the habit's creation date,
 * sends walk steps to Google Fit, stores the log and finishes with RESULT_OK. Going back finishes
 * with RESULT_CANCELED instead.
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
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.fit.FitDataProvider
import com.ralvotia.habitminder.helper.DateSelectDialog
import com.ralvotia.habitminder.helper.TimeSelectDialog
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import java.util.Date

/**
 * onCreate dereferences habit with !! right after the extra check, so the activity must be started
 * with a "habit" extra holding a HabitModel.
 */
class HistoryAddActivity : BaseActivity() {

    private var dateView: HabitTextView? = null
    private var timeView: HabitTextView? = null
    /**
     * Stays null until saveHabit calls updateDatesString. It then feeds the creation-date check,
     * the creation-date update and the log's datesString, timestamp and lastUpdateDate.
     */
    private var datesString: String? = null
    /**
     * Holds the time in the form the pickers hand back as the database value. It starts from
     * convertDateToHHMM(Date()).
     */
    private var timeValue: String = ""
    /**
     * Holds the day in the picker's database form. updateDatesString passes it through
     * gettDateSqlFormat before use.
     */
    private var dateValue: String = ""
    private var goalText: AppCompatTextView? = null
    private var habit: HabitModel? = null
    private var application: HMApplication? = null
    private var habitColor: String? = null
    private var saveButtonLayout: LinearLayout? = null

    /**
     * The "count" default is replaced in onCreate by the habit's own unitType. That value picks
     * the conversion branch in saveHabit.
     */
    private var unitType: String? = "count"
    private var valueTypeText: AppCompatTextView? = null


    /**
     * For example, timeValue "07:30" and a current date string ending in "42" give the SQL date, a
     * space and "07:30:42". This relies on the last two characters of getCurrentDate() being the
     * seconds.
     */
    private fun updateDatesString() {
        // The picked day and time are followed by the seconds of the current moment, so the stored
        // string carries seconds: "yyyy-MM-dd HH:mm:ss".
        val dateAndTime = DateConvertHelper.gettDateSqlFormat(dateValue) + " " + timeValue + ":" + DateConvertHelper.getCurrentDate().takeLast(2)
        datesString = dateAndTime
    }


    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        this.onBackPressed()
    }

    /**
     * The caller gets RESULT_CANCELED, and nothing is written. The screen slides out to the
     * bottom, the same exit transition a save uses.
     */
    override fun onBackPressed(){
        setResult(RESULT_CANCELED)

        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Phones are locked to portrait again after each configuration change, matching onCreate.
     * Tablets may rotate freely.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_add)
        if (!Utility.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        this.application = getApplication() as HMApplication

        // Both pickers open at the current moment unless the user changes them.
        dateValue = DateConvertHelper.convertHistoryAdded(Date())
        timeValue = DateConvertHelper.convertDateToHHMM(Date())

        if (intent.hasExtra("habit")) {
            habit = intent.getSerializableExtra("habit") as HabitModel
            this.habitColor = habit!!.habitColor
        }

        val habitName = findViewById<AppCompatTextView>(R.id.tv_habit_name)
        habitName.text = this.application!!.resolveHabitName(habit!!.habitId.toString(), habit!!.habitName.toString())


        dateView = findViewById<HabitTextView>(R.id.txt_date)
        timeView = findViewById<HabitTextView>(R.id.txt_time)

        saveButtonLayout = findViewById(R.id.linear_saveButton) as LinearLayout

        unitType = habit!!.unitType

        goalText = findViewById<AppCompatTextView>(R.id.tv_goal)

        valueTypeText = findViewById<AppCompatTextView>(R.id.tv_value_type)

        // The unit is shown in parentheses, e.g. "(count)". The value dialog uses the same format.
        valueTypeText!!.text = "(${unitType})"

        (saveButtonLayout!!.background.current as GradientDrawable).setColor(Color.parseColor("#" + this.habitColor!!))



        // Tapping the goal row is the only way to set goalText here.
        findViewById<LinearLayout>(R.id.ll_goal).setOnClickListener { view ->
            hapticPerform(view)
            showValueDialog()

        }

        dateView!!.text = DateConvertHelper.getHistoryDatePicker(dateValue)
        timeView!!.text = formatTime(timeValue)

        timeView!!.setOnClickListener { view ->
            hapticPerform(view)
            // The dialog opens at the stored timeValue, and its result comes back through
            // onTimeSelect.
            TimeSelectDialog(::onTimeSelect, this).show(timeValue)
        }
        dateView!!.setOnClickListener { view ->
            hapticPerform(view)
            DateSelectDialog(::onDateSelect, this).show(dateValue)

        }
    }


    /**
     * Builds a bottom-anchored, full-screen dialog prefilled with the current goal text. Save
     * copies the text back into goalText only when it parses as a Float. Close discards the edit.
     */
    private fun showValueDialog() {
        val dialog = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.enter_habit_value, null)
        dialog.setView(view)
        val alert: AlertDialog = dialog.create()




        val defaultUntiTextView = view.findViewById<AppCompatTextView>(R.id.tvDefaultUnit)
        defaultUntiTextView.text = "("+unitType+")"

        val editText = view.findViewById<View>(R.id.edValue) as EditText

        editText.requestFocus()

        // Only the weight habit, whose id matches the str_habit_id_weight resource, accepts
        // decimals. Every other habit gets whole-number input.
        if (habit!!.habitId.equals(
                resources.getString(R.string.str_habit_id_weight)
            )
        ) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }

        editText.setRawInputType(Configuration.KEYBOARD_12KEY)
        // Prefills the current goal and puts the cursor at its end, so typing appends.
        editText.setText(goalText!!.text.toString())


        editText.setSelection(editText.text.toString().length)


        val saveButton = view.findViewById<HabitTextView>(R.id.btnSave)
        val linearLayout = view.findViewById<LinearLayout>(R.id.linear_save)
        saveButton.setOnClickListener { v ->
            hapticPerform(v)
            // An empty entry, or one that is not a number such as a lone ".", shows a toast and
            // leaves the dialog open.
            if (editText.text.toString().toFloatOrNull() == null) {
                Toast.makeText(this, resources.getString(R.string.empty_value), Toast.LENGTH_SHORT)
                    .show()
            } else {
                // The text is copied unchanged; parsing and unit conversion happen only in
                // saveHabit.
                goalText!!.text = editText.text
                alert.dismiss()
            }
        }

        editText?.typeface = Utility.typeface(this, 2)

        val closeButton = view.findViewById<HMTextView>(R.id.HMclose)
        closeButton.text =
            application!!.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        closeButton.setOnClickListener { v ->
            hapticPerform(v)
            alert.dismiss()
        }

        (linearLayout?.background?.current as GradientDrawable).setColor(Color.parseColor("#" + this.habitColor))

        // Full width and height with bottom gravity, plus adjust-resize, keeps the save row above
        // the soft keyboard.
        alert.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        alert.window!!.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        val wlp = alert.window!!.attributes
        wlp.gravity = Gravity.BOTTOM
        alert.window!!.attributes = wlp
        alert.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        alert.show()
    }




    /**
     * The display text goes to the view and the database form to dateValue. Only dateValue is read
     * when saving.
     */
    private fun onDateSelect(dateForDisplay:Any, databaseDate:Any){
        val textView = dateView as TextView
        textView.text = dateForDisplay.toString()
        dateValue = databaseDate.toString()

    }

    fun onTimeSelect(timeDisplay:Any, databaseTime:Any){
        val textView = timeView as TextView
        textView.text = timeDisplay.toString()
        timeValue = databaseTime.toString()
    }



    /**
     * Rejects only an empty goal. Numeric validity comes from the value dialog, which copies only
     * text that parses as a Float.
     */
    fun saveHabit(sender: View) {
        hapticPerform(sender)
        updateDatesString()
        if (goalText!!.text.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.empty_value), Toast.LENGTH_SHORT)
                .show()
        } else {
            //Track newly added Date.
            if (!this.application!!.dbManager
                    .isPrevDateRecordExist(datesString!!, habit?.uniqueId!!)
            ) {
                // This runs when isPrevDateRecordExist returns false for this date and habit. The
                // habit's creation date is then updated to the new entry's datesString before the
                // log is written.
                UpdateRecords.updateHabitCreationDate(
                    this.application!!,
                    datesString!!,
                    habit?.uniqueId!!
                )
            }

            val logEntry = HabitLog()
            logEntry.category = habit?.habitCategory
            logEntry.client = "Android Phone"
            // The 0.0 start is overwritten by every branch below.
            var convertedValue:Float = 0.0F
            // Hydrate units are converted to US ounces and rounded to 2 decimals. Units starting
            // with lowercase "kg" are converted to pounds and rounded the same way. Any other unit
            // is stored as typed.
            if(arrayListOf(*resources.getStringArray(R.array.hydrateunit)).contains(unitType)){
                val convertedValueD = WaterUtility.currentValueToUSOZDouble(goalText!!.text.toString().toDouble(), unitType!!)
                convertedValue = WaterUtility.roundUp(convertedValueD, 2).toFloat()
            } else if (unitType!!.startsWith("kg", false)){
                val convertedValueD = WaterUtility.convertKGtoLBS(goalText!!.text.toString().toFloat())
                convertedValue = WaterUtility.roundUp(convertedValueD.toDouble(), 2).toFloat()
            } else{
                convertedValue = goalText!!.text.toString().toFloat()
            }
            // The converted value is stored, while unitType below is still the habit's own unit.
            // Both timestamps are datesString, start and end times are "-1", and every flag except
            // isCloudKitUpdate is 0.
            logEntry.dataValue = convertedValue
            logEntry.datesString = datesString
            logEntry.endTime = "-1"
            logEntry.goalValue = habit?.habitGoal
            logEntry.habitId = habit?.habitId
            logEntry.habitName = habit?.habitName
            logEntry.habitUniqueId = habit?.uniqueId
            logEntry.healthDataType = 0
            logEntry.healthKitUUId = "null"
            logEntry.healthKitSync = 0
            logEntry.isHealthKit = 0
            logEntry.isSummary = 0
            logEntry.isArchived = 0
            logEntry.isCloudKitSync = 0
            logEntry.isCloudKitUpdate = 1
            logEntry.lastUpdateDate = "" + datesString
            logEntry.skippedStatus = 0
            logEntry.source = "HabitMinder"
            logEntry.startTime = "-1"
            logEntry.timestamp = "" + datesString

            logEntry.unitType = habit?.unitType
            // Only habits with frequencyType 1 copy their frequency into weeklyTimes; all others
            // store an empty string.
            if (habit?.frequencyType != null && habit?.frequencyType == 1) {
                logEntry.weeklyTimes = habit?.frequency
            } else {
                logEntry.weeklyTimes = ""
            }


            // Only the habit with id "System_Walk" also sends its value to Google Fit.
            if (habit?.habitId == "System_Walk") {
                Log.d("HabitMinder", "walk")
                val widgetUpdater = FitDataProvider()
                // Google Fit gets the steps truncated to a whole number, so 1234.7 becomes 1234.
                widgetUpdater.addStepCountData(this, logEntry.dataValue!!.toInt(), datesString)
            }else {
                Log.d("HabitMinder", " " + habit?.habitId)
            }

            // The log is written only after the date is tracked and the steps are sent to Google Fit.
            AddRecords.populateHabitLog(logEntry)
            // Clears the summary-loaded flag and refreshes the widget after the new log exists.
            Utility.setSummaryLoaded(false)

             Utility.updateWidget(this)

            // RESULT_OK tells the caller a log was added.
            setResult(RESULT_OK)
            finish()

            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

}
