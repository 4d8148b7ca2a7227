/*
 * Collects a daily goal, a unit (count or minutes) and a numeric value, and returns them as "unit"
 * and "unitval" extras. onCreate seeds both from string resources, lets "unit" and "unitval"
 * intent extras override them, and tints the save area with the "color" extra. The unit dialog and
 * the goal dialog write their results into the on-screen text views. saveHabit later reads those
 * views back, so the views, not the fields, hold the values that are returned. Back returns
 * RESULT_CANCELED and drops any edits.
 */
package com.ralvotia.habitminder.activity.selection

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView

import com.ralvotia.habitminder.helper.utils.Utility

class ChooseGoalActivity : BaseActivity() {
    private var selectedColor: String? = null
    private var unit = ""
    private var unitValue = ""
    /**
     * Filled only in saveHabit, from the goal text view.
     */
    private var goalValue = ""
    private var forwardButton: HMTextView? = null
    private var unitTextView: AppCompatTextView? = null
    private var goalTextView: AppCompatTextView? = null
    private var goalUnitTextView: AppCompatTextView? = null
    private var unitValueTypeTextView: AppCompatTextView? = null
    private var saveButtonLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_choose_goal)

        if(!Utility.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        unit = resources.getString(R.string.str_count)
        unitValue = resources.getString(R.string.str_digit_one)

        if (intent.hasExtra("color")) {

            selectedColor = intent.getStringExtra("color") as String
        }
        if (intent.hasExtra("unit")) {
            unit = intent.getStringExtra("unit") as String
        }
        if (intent.hasExtra("unitval")) {
            unitValue = intent.getStringExtra("unitval") as String
        }
        forwardButton = findViewById<HMTextView>(R.id.hm_forward)
        unitTextView = findViewById(R.id.tv_unit_type) as AppCompatTextView
        goalTextView = findViewById(R.id.tv_goal) as AppCompatTextView
        goalUnitTextView = findViewById(R.id.tv_goal_unit) as AppCompatTextView
        unitValueTypeTextView = findViewById(R.id.tv_value_type) as AppCompatTextView
        saveButtonLayout = findViewById(R.id.linear_saveButton) as LinearLayout

        val forwardIcon: String

        forwardIcon = getHMApplication().getIconCharByName(getString(R.string.icon_forward))

        forwardButton!!.text = forwardIcon

        unitTextView!!.text = unit
        goalTextView!!.text = unitValue
        // With unit text U and day text D, this reads "U/D"; setUnit rebuilds the same text.
        goalUnitTextView!!.text = unit + "/" + resources.getString(R.string.str_day)
        unitValueTypeTextView!!.text = "(" + unit + ")"

        // mutate() gives this view its own copy of the drawable, so the tint does not leak to
        // other views sharing it; the background's current drawable must be a GradientDrawable or
        // the cast throws.
        val saveColor = saveButtonLayout!!.background.mutate().current as GradientDrawable
        // The extra is expected as hex digits without '#', e.g. "FF5722" becomes "#FF5722";
        // parseColor throws on anything it cannot read.
        saveColor.setColor(Color.parseColor("#" + selectedColor!!))

        val activity: ChooseGoalActivity = this

        findViewById<LinearLayout>(R.id.ll_goal).setOnClickListener { view ->
            activity.onGoalClicked(view)
        }

        findViewById<LinearLayout>(R.id.ll_unit).setOnClickListener { view ->
            activity.onUnitClicked(view)
        }
    }

    private fun onGoalClicked(view: View) {
        hapticPerform(view)
        showGoalDialog()
    }

    private fun onUnitClicked(view: View) {
        hapticPerform(view)
        showUnitDialog()
    }

    private fun showUnitDialog() {
        val units: Array<String> = resources.getStringArray(R.array.goal_unit)

        var selectedIndex: Int
        // The preselected row is inferred from the label: anything other than the count string
        // selects row 1. This matches setUnit, which maps 0 to count and every other position to
        // minutes, so goal_unit must list them in that order.
        selectedIndex =  if (unitTextView!!.text.toString() != resources.getString(R.string.str_count)) {
            1
        } else {
            0
        }
        val activity = this

        AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(resources.getString(R.string.Select_Unit))
                .setSingleChoiceItems(units, selectedIndex, null)
                .setNegativeButton(getString(R.string.Cancle),
                    DialogInterface.OnClickListener { dialog, _ ->
                        onUnitDialogCancel(dialog)
                    })
                .setPositiveButton(R.string.Done,
                    DialogInterface.OnClickListener { dialog, _ ->
                        activity.onUnitDialogConfirm(dialog)
                    }).show()

    }

    private fun onUnitDialogCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun onUnitDialogConfirm(dialog: DialogInterface) {
        dialog.dismiss()
        val d = dialog as AlertDialog
        // The dialog always opens with row 0 or 1 checked, so a position is always available here.
        setUnit(d.listView.checkedItemPosition)
    }

    private fun setUnit(position: Int) {
        unit = if (position == 0) {
            resources.getString(R.string.str_count)
        } else {
            resources.getString(R.string.str_min)
        }
        unitTextView!!.text = unit
        goalUnitTextView!!.text = unit + "/" + resources.getString(R.string.str_day)
        unitValueTypeTextView!!.text = "(" + unit + ")"
    }

    private fun showGoalDialog() {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_habit_value, null)
        builder.setView(dialogView)
        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()

        val tvUnit = dialogView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit)
        // The dialog repeats the current unit label, which setUnit may have changed since
        // onCreate.
        tvUnit.text = "(" + unit + ")"

        val edValue = dialogView.findViewById<EditText>(R.id.edValue)
        edValue.requestFocus()
        // The number class accepts digits only, so the goal text carries no sign or decimal point.
        edValue.inputType = InputType.TYPE_CLASS_NUMBER
        edValue.setRawInputType(Configuration.KEYBOARD_12KEY)
        // Prefilled with the current goal, with the cursor placed at the end of the text.
        edValue.setText("" + goalTextView!!.text)
        edValue.setSelection(edValue.text.toString().length)

        val btnSave = dialogView.findViewById<HabitTextView>(R.id.btnSave)
        val linearSave = dialogView.findViewById<LinearLayout>(R.id.linear_save)

        val activity: ChooseGoalActivity = this
        btnSave!!.setOnClickListener { view ->
            activity.onGoalSaveClicked(edValue, alertDialog, view)
        }

        edValue.typeface = Utility.typeface(this, 2)

        val close = dialogView.findViewById<HMTextView>(R.id.HMclose)
        val hmA = getHMApplication()
        val closeIcon = hmA.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        close.text = closeIcon
        close.setOnClickListener { view ->
            activity.onGoalCloseClicked(alertDialog, view)
        }

        val colorSelect = linearSave.background.current as GradientDrawable
        // Uses the same color as the save area on the main screen.
        colorSelect.setColor(Color.parseColor("#" + selectedColor))

        val window = alertDialog.window
        val wlp = window!!.attributes

        // The dialog fills the window and is anchored to the bottom.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM

        val window1 = alertDialog.window
        window1!!.attributes = wlp

        val window2 = alertDialog.window
        // ADJUST_RESIZE shrinks the dialog when the soft keyboard opens, so the input and save
        // button stay visible.
        window2!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.show()

    }

    private fun onGoalSaveClicked(edValue: EditText, alertDialog: androidx.appcompat.app.AlertDialog, view: View) {
        this.hapticPerform(view)
        // The text is copied as typed, even when it is empty; emptiness is only checked later, in
        // saveHabit.
        this.goalTextView!!.text = edValue.text
        alertDialog.dismiss()
    }

    private fun onGoalCloseClicked(alertDialog: androidx.appcompat.app.AlertDialog, view: View) {
        this.hapticPerform(view)
        alertDialog.dismiss()
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    override fun onBackPressed() {
        // The caller receives no extras, so any unit or goal edits made here are lost.
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(!Utility.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    /**
     * Reads the unit and goal back from the text views. If either is empty it shows an error toast
     * and the activity stays open. Otherwise both are returned as strings, e.g. a goal of "30" is
     * sent as unitval "30" together with the unit label.
     */
    fun saveHabit(sender: View) {
        hapticPerform(sender)

        goalValue = goalTextView!!.text.toString()
        if (goalValue.length == 0) {
            val empty_message = resources.getString(R.string.toast_goal_empty)
            Utility.ToastError(this, empty_message)
            return
        }
        if (unitTextView!!.text.length == 0) {
            val unit_message = resources.getString(R.string.toast_unit_empty)
            Utility.ToastError(this, unit_message)
            return
        }
        unit = unitTextView!!.text.toString()
        unitValue = goalValue
        val intent = Intent()
        intent.putExtra("unit", unit)
        intent.putExtra("unitval", unitValue)

        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)

    }

}
