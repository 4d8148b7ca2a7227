/*
 * Lets the user change a habit's goal and its unit, then returns both to the caller as an activity
 * result. onCreate inflates the layout, and initViews reads the HabitModel from the intent,
 * converts its stored goal into the display unit and fills the goal and unit views. Tapping the
 * goal opens an input dialog that writes straight into goalView. Tapping the unit opens a
 * single-choice list, and changeUnit converts the shown goal from previousUnit into the chosen
 * unit. saveHabit checks the views, turns the shown goal back into the stored unit with
 * computeGoalValue and finishes with RESULT_OK, so the views carry the working state between these
 * steps.
 */
package com.ralvotia.habitminder.activity.selection

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility

class ChangeGoalUnitActivity : BaseActivity() {

    private lateinit var goalView: HabitTextView
    private lateinit var unitTypeView: HabitTextView
    private lateinit var saveButtonLayout: LinearLayout
    private lateinit var goalLayout: LinearLayout
    private lateinit var unitLayout: LinearLayout
    private var hmApplication: HMApplication? = null
    private lateinit var habitModel: HabitModel
    private lateinit var valueTypeView: HabitTextView
    /**
     * Goal in the stored unit. updateGoalDisplay sets it from the habit, and computeGoalValue
     * recomputes it from the views just before saveHabit sends it as "databaseGoal".
     */
    private var goalValue = 0f

    /**
     * Short unit label shown in unitTypeView; computeGoalValue checks it against the hydrateunit
     * array to pick the hydrate conversion.
     */
    private var unit = ""
    /**
     * Goal text as displayed; saveHabit returns it as "unitval".
     */
    private var unitValue = ""
    private var unitType = ""
    /**
     * Unit that was displayed before the current unit change; showUnitDialog captures it so
     * changeUnit can convert the goal from it.
     */
    private var previousUnit = ""

    private fun showValueDialog() {

        // Reset from the habit on each open. The unit label below follows the unit currently
        // shown.
        this.unitType = this.habitModel.unitType.toString()
        val builder = androidx.appcompat.app.AlertDialog.Builder(
            this, R.style.FullHeightDialog
        )
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_habit_value, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()


        // Labels the input with the unit currently shown, so the entered number is read in that
        // unit.
        dialogView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit).text =
            "(" + unitTypeView.text.toString() + ")"
        val edValueReminderSetting = dialogView.findViewById<EditText>(R.id.edValue)
        edValueReminderSetting.requestFocus()

        // Weight goals get the decimal flag; every other habit gets plain numeric input.
        if (habitModel.habitId.equals(
                resources.getString(R.string.str_habit_id_weight), false
            )
        ) edValueReminderSetting.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else edValueReminderSetting.inputType =
            InputType.TYPE_CLASS_NUMBER



        edValueReminderSetting.setRawInputType(Configuration.KEYBOARD_12KEY)
        // Prefills the current goal and moves the cursor to its end, so typing appends to it.
        edValueReminderSetting.setText(goalView.text.toString())
        edValueReminderSetting.setSelection(edValueReminderSetting.text.toString().length)

        val txtView_SaveReminderSetting =
            dialogView.findViewById<HabitTextView>(R.id.btnSave)

        val linear_Save_Reminder_Setting =
            dialogView.findViewById<LinearLayout>(R.id.linear_save)


        edValueReminderSetting.typeface = Utility.typeface(
            this,
            2
        )

        // Save only writes the text into goalView. Unit conversion and the stored value are left
        // to computeGoalValue when the screen is saved.
        txtView_SaveReminderSetting.setOnClickListener { v -> saveValue(edValueReminderSetting, alertDialog, v) }
        val hmClose =
            dialogView.findViewById<HMTextView>(R.id.HMclose)


        val iconDelete = applicationContext.getString(R.string.icon_delete)
        hmClose.text = hmApplication!!.getIconCharByName(iconDelete)
        hmClose.setOnClickListener { v -> closeValueDialog(alertDialog, v) }

        (linear_Save_Reminder_Setting.background.current as GradientDrawable).setColor(
            Color.parseColor("#" + this.habitModel.habitColor)
        )
        // MATCH_PARENT plus Gravity.BOTTOM fills the screen from the bottom, and
        // SOFT_INPUT_ADJUST_RESIZE resizes the dialog so the keyboard does not cover it.
        val window = alertDialog.window!!
        val wlp = window.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.show()
    }

    private fun saveValue(edValue: EditText, dialog: androidx.appcompat.app.AlertDialog, v: View) {
        hapticPerform(v)
        // An empty field keeps the dialog open and shows an error toast; any non-empty text is
        // accepted as it is.
        if (edValue.text.length != 0) {
            this.goalView.text = edValue.text
            dialog.dismiss()
        } else {

            val strMsg = getString(R.string.toast_value_empty)
            Utility.ToastError(
                this@ChangeGoalUnitActivity,
                strMsg
            )
        }
    }


    private fun closeValueDialog(alertDialog: androidx.appcompat.app.AlertDialog, v: View) {
        hapticPerform(v)
        alertDialog.dismiss()
    }


    private fun onUnitDialogCancel(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Reads the choice from the list's checked position rather than from which, because the items
     * have a null listener and which identifies the Done button. The cast needs a dialog built by
     * android.app.AlertDialog.Builder, as showUnitDialog does. dialogList must be the same array
     * given to setSingleChoiceItems so that the index matches.
     */
    private fun onUnitSelected(dialogList: Array<String>, dialog: DialogInterface, which: Int) {

        dialog.dismiss()
        val select =
            dialogList[(dialog as AlertDialog).listView.checkedItemPosition]
        changeUnit(select)
    }

    private fun initViews() {

        hmApplication = HMApplication.getInstance()
        this.goalView = findViewById<View>(R.id.tv_goal) as HabitTextView
        this.unitTypeView = findViewById<View>(R.id.tv_unit_type) as HabitTextView
        this.saveButtonLayout = findViewById<View>(R.id.linear_saveButton) as LinearLayout
        this.goalLayout = findViewById<View>(R.id.ll_goal) as LinearLayout

        this.unitLayout = findViewById<View>(R.id.ll_unit) as LinearLayout
        this.valueTypeView = findViewById<View>(R.id.tv_value_type) as HabitTextView

        // habitModel is assigned only when this extra is present; the click handlers and saveHabit
        // read it, so the activity has to be started with it.
        if (intent.hasExtra("habitModel")) {
            this.habitModel = intent.getSerializableExtra("habitModel") as HabitModel
            (this.saveButtonLayout.background.mutate().current as GradientDrawable).setColor(
                Color.parseColor(
                    "#" + this.habitModel.habitColor!!
                )
            )

            // unitType keeps the raw stored unit; unit is the short label derived from it for
            // display.
            unitType = this.habitModel.unitType!!

            unit = WaterUtility.unitShortFormForWater(unitType)

            // Needs habitModel, unitType and unit to be set first.
            updateGoalDisplay()

        }


        this.goalLayout.setOnClickListener { v -> onGoalClicked(v) }
        this.unitLayout.setOnClickListener { v -> onUnitClicked(v) }
    }

    private fun onGoalClicked(v: View) {
        hapticPerform(v)
        showValueDialog()
    }

    private fun onUnitClicked(v: View) {
        hapticPerform(v)
        showUnitDialog()
    }

    /**
     * Turns the stored goal into display text for each kind of habit and fills the three views,
     * while goalValue keeps the stored amount.
     */
    private fun updateGoalDisplay() {
        val habitId: String = habitModel.habitId ?: ""
        when (habitId) {
            resources.getString(R.string.str_habit_id_hydrate) -> {
                val hydrateGoal = habitModel.habitGoal!!.toDouble()
                goalValue = hydrateGoal.toFloat()
                // Units not starting with "L" show a whole number: a converted goal rounded to
                // 67.63 becomes "67". L units keep the rounded Double text, such as "2.0".
                unitValue = if (!unitType.startsWith("L")) {
                    val hydrateGoalToDisplay = WaterUtility.usOZToWaterUnit(hydrateGoal, unitType)
                    WaterUtility.roundUp(hydrateGoalToDisplay, 2)
                        .toInt().toString()
                } else {
                    val hydrateGoalToDisplay = WaterUtility.usOZToWaterUnit(hydrateGoal, unitType)
                    WaterUtility.roundUp(hydrateGoalToDisplay, 2)
                        .toString()
                }
            }

            resources.getString(R.string.str_habit_id_weight) -> {
                goalValue = habitModel.weightGoal!!
                // The stored weight goal is shown unchanged unless the unit starts with "kg". In
                // that case it passes through convertLBSToKG and is rounded to two places.
                unitValue = if (!unitType.startsWith("kg")) {
                    habitModel.weightGoal!!.toString()
                } else {
                    val hydrateGoalToDisplay =
                        WaterUtility.convertLBSToKG(habitModel.weightGoal!!)
                    WaterUtility.roundUp(hydrateGoalToDisplay.toDouble(), 2).toString()
                }
            }
            else -> {
                // Any other habit shows its goal with the fraction dropped, so 7.5 shows as "7".
                val weightGoal = habitModel.habitGoal!!.toDouble()
                goalValue = weightGoal.toFloat()
                unitValue = weightGoal.toInt().toString()
            }
        }
        this.unitTypeView.text = unit
        this.valueTypeView.text = "($unit)"
        this.goalView.text = unitValue
    }

    // Converts the entered goal back to the unit stored in the database.
    fun computeGoalValue() {
        // unitType is overwritten with the displayed label, so the branches below test the unit
        // chosen on this screen, not the habit's stored one. The first branch tests unit instead;
        // initViews and changeUnit normally keep unit equal to this label.
        unitType = unitTypeView.text.toString()
        goalValue = if (resources.getStringArray(R.array.hydrateunit).toList().contains(unit)) {
            WaterUtility.roundUp(
                WaterUtility.currentValueToUSOZDouble(
                    goalView.text.toString().toDouble(),
                    unitType
                ), 2
            ).toFloat()
        } else if (unitType.startsWith("lbs")) {
            // A goal in lbs is already in the stored weight unit, so it passes through as typed.
            goalView.text.toString().toFloat()
        } else if (unitType.startsWith("kg")) {
            // A goal in kg is converted to lbs and rounded to two places before it is stored.
            WaterUtility.roundUp(
                WaterUtility.convertKGtoLBS(goalView.text.toString().toFloat()).toDouble(),
                2
            ).toFloat()
        } else {
            // Any other unit is stored as typed, with no conversion.
            goalView.text.toString().toFloat()
        }
    }

    /**
     * Chooses the unit list and the preselected row from the habit and the displayed unit. Habits
     * other than weight, hydrate and run get the goal_unit list with row 0.
     */
    fun showUnitDialog() {
        var unitValues = resources.getStringArray(R.array.goal_unit)
        var default = 0
        // Captured before the dialog opens so that changeUnit converts from the unit shown now.
        previousUnit = unitTypeView.text.toString()
        val habitId: String = habitModel.habitId ?: ""
        when (habitId) {
            resources.getString(R.string.str_habit_id_weight) -> {
                unitValues = resources.getStringArray(R.array.weightunit)
                default =
                    if (unitTypeView.text.toString() == resources.getString(R.string.str_lbs)) 0 else 1
            }
            resources.getString(R.string.str_habit_id_hydrate) -> {
                unitValues = resources.getStringArray(R.array.hydrateunit)
                // The index follows the order of the hydrateunit array: US oz is 0, UK oz is 1, ml
                // is 2, and any other label falls to 3.
                default =
                    if (unitTypeView.text.toString() == resources.getString(R.string.str_hydrate_unit_usoz)) 0 else if (unitTypeView.text.toString() == resources.getString(
                            R.string.str_hydrate_unit_ukoz
                        )
                    ) 1 else if (unitTypeView.text.toString() == resources.getString(R.string.str_hydrate_unit_ml)) 2 else 3
            }
            resources.getString(R.string.str_habit_id_run) -> {
                unitValues = resources.getStringArray(R.array.rununit)
                default =
                    if (unitTypeView.text.toString() == resources.getString(R.string.str_run_unit_mile)) 0 else 1
            }
        }

        AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(resources.getString(R.string.Select_Unit))
            .setSingleChoiceItems(
                unitValues as Array<out CharSequence?>,
                default,
                null
            )
            .setNegativeButton(getString(R.string.Cancle), { dialog, which ->
                onUnitDialogCancel(
                    dialog,
                    which
                )
            })
            .setPositiveButton(
                R.string.Done,
                { dialog, which -> onUnitSelected(unitValues, dialog, which) })
            .show()
    }


    //back button click
    fun onBackClicked(view: View) {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        hapticPerform(view)
        this.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.setContentView(R.layout.activity_change_goal_unit)
        this.initViews()
    }

    /**
     * Converts the displayed goal from previousUnit into newUnit and relabels the views.
     */
    fun changeUnit(newUnit: String) {
        unit = newUnit
        // unit already holds newUnit when this returns early, while the views keep the old label.
        if (goalView.text.length == 0) {
            val msg = resources.getString(R.string.toast_value_empty)
            Utility.ToastError(
                this@ChangeGoalUnitActivity,
                msg
            )
            return
        }
        var goal = goalView.text.toString()

        if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_hydrate), false)){
            // Hydrate goals go through US oz: from previousUnit to US oz, then to newUnit. Results
            // in oz and ml are shown as whole numbers and others with two decimals, so a result
            // rounded to 33.81 shows as "33" in oz.
            goal = if(unit.startsWith("oz") || unit.startsWith("ml"))
                WaterUtility.roundUp(
                    WaterUtility.usOZToWaterUnit(
                        WaterUtility.currentValueToUSOZDouble(goal.toDouble(), previousUnit),
                        newUnit
                    ), 2
                ).toInt().toString()
            else WaterUtility.roundUp(
                WaterUtility.usOZToWaterUnit(
                    WaterUtility.currentValueToUSOZDouble(goal.toDouble(), previousUnit),
                    newUnit
                ), 2
            ).toString()
            goalView.text = goal
            previousUnit = newUnit
        }else if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_run), false)
            ) {
            // Run goals are not converted; only the label and previousUnit change.
            previousUnit = newUnit
        }else if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_weight), false)
            && newUnit != previousUnit) {
            // Weight converts only when the unit really changed, and it takes the old value to be
            // in the other unit. Switching to lbs treats the goal as kg and shows a whole number;
            // switching away from lbs treats it as lbs and keeps two decimals. The new label is
            // passed through unitOtherLanguageToDefultLanguage before it is compared with "lbs".
            goal = if (WaterUtility.unitOtherLanguageToDefultLanguage(newUnit) == "lbs")
                WaterUtility.roundUp(
                    WaterUtility.convertKGtoLBS(goal.toFloat()).toDouble(),
                    2
                ).toInt().toString()
            else WaterUtility.roundUp(
                WaterUtility.convertLBSToKG(goal.toFloat()).toDouble(),
                2
            ).toString()
            goalView.text = goal
            previousUnit = newUnit
        }


        // Reached for every habit, including those with no conversion branch above.
        unitTypeView.text = newUnit
        valueTypeView.text = "($unit)"
    }


    /**
     * Checks the goal first and then the unit, converts the goal to the stored unit and returns
     * the result.
     */
    fun saveHabit(view: View) {

        hapticPerform(view)

        if (goalView.text.length == 0) {
            val msg = resources.getString(R.string.toast_goal_empty)
            Utility.ToastError(
                this@ChangeGoalUnitActivity,
                msg
            )
            return
        }

        if (unitTypeView.text.length == 0) {
            val strMsg = resources.getString(R.string.toast_unit_empty)
            Utility.ToastError(
                this@ChangeGoalUnitActivity,
                strMsg
            )
            return
        }

        // Runs only after both checks, because it parses goalView and reads the unit label.
        computeGoalValue()
        unit = unitTypeView.text.toString()
        unitValue = goalView.text.toString()
        Log.d("HabitMinder", goalValue.toString())

        val resultIntent = Intent()
        // The extras are the displayed unit, the displayed goal text, and goalValue as a Float in
        // the stored unit.
        resultIntent.putExtra("unit", unit)
        resultIntent.putExtra("unitval", unitValue)
        resultIntent.putExtra("databaseGoal", goalValue)
        setResult(RESULT_OK, resultIntent)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)

    }
}
