/*
 * Lets the user set a daily goal amount and its unit for a habit, then hands both back to the
 * screen that launched it. onCreate seeds the unit, value and accent color from the launching
 * intent's extras, falling back to string resources, and wires two tappable rows. One row opens a
 * numeric entry dialog that writes into tvGoal; the other opens BottomSheetUnits, whose choice
 * arrives through onMethodCallback. saveHabit reads the current label texts and returns them as
 * "unit" and "unitval" with RESULT_OK, while back returns RESULT_CANCELED with no data.
 */
package com.ralvotia.habitminder.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.bottomsheet.BottomSheetUnits
import com.ralvotia.habitminder.bottomsheet.PickerCallback
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.Utility

class ChooseGoalActivity : BaseActivity(), PickerCallback {

    private var dialogUnits: BottomSheetUnits? = null

    /**
     * The current unit text, which the unit labels and the entry dialog display; it starts from
     * R.string.str_count and can be replaced by the "unit" extra or the bottom sheet.
     */
    private var defaultUnit: String = ""
    private var defaultValue: String = ""

    var tvGoal: AppCompatTextView? = null
    var tvUnit: AppCompatTextView? = null
    var tvGoalUnit: AppCompatTextView? = null
    var tvValUnit: AppCompatTextView? = null

    var inputgoalValue: String = ""
    /**
     * Hex color without the leading '#', taken from the "color" extra; '#' is prepended before
     * Color.parseColor tints the save buttons and the bottom sheet.
     */
    private var color: String? = null

    private var hm_back: HMTextView? = null
    private var hm_forward: HMTextView? = null

    var b: AlertDialog? = null
        private set

    /**
     * Only the string "0" maps to the count unit; any other value, including null, maps to
     * minutes. The three labels are rewritten in the same format onCreate uses, so if str_min held
     * "min" and str_day held "day" they would read "min", "min/day" and "(min)".
     */
    override fun onMethodCallback(name: String?) {
        defaultUnit = if (name == "0") {
            resources.getString(R.string.str_count)
        } else {
            resources.getString(R.string.str_min)
        }
        tvUnit!!.text = defaultUnit
        tvGoalUnit!!.text = "$defaultUnit/" + resources.getString(R.string.str_day)
        tvValUnit!!.text = "($defaultUnit)"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_goal)

        if (!Utility.isTablet(this@ChooseGoalActivity)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
// If not tablet, set portrait orientation activity
        }

        defaultUnit = resources.getString(R.string.str_count)
        defaultValue = resources.getString(R.string.str_digit_one)

        // Each extra overrides its resource default only when it is present, so a caller may pass
        // none, some or all of them.
        if (intent.hasExtra("color")) {
            color = intent.getStringExtra("color") as String
        }

        if (intent.hasExtra("unit")) {
            defaultUnit = intent.getStringExtra("unit") as String
        }

        if (intent.hasExtra("unitval")) {
            defaultValue = intent.getStringExtra("unitval") as String
        }

        hm_back = findViewById<HMTextView>(R.id.hm_back) as HMTextView
        hm_forward = findViewById<HMTextView>(R.id.hm_forward) as HMTextView
        hm_back!!.text = appdata!!.stringIconValue(getString(R.string.icon_back))
        hm_forward!!.text = appdata!!.stringIconValue(getString(R.string.icon_forward))

        // Unit type

        tvUnit = findViewById<AppCompatTextView>(R.id.tv_unit_type) as AppCompatTextView
        tvGoal = findViewById<AppCompatTextView>(R.id.tv_goal) as AppCompatTextView
        tvGoalUnit = findViewById<AppCompatTextView>(R.id.tv_goal_unit) as AppCompatTextView
        tvValUnit = findViewById<AppCompatTextView>(R.id.tv_value_type) as AppCompatTextView

        tvUnit!!.text = defaultUnit
        tvGoal!!.text = defaultValue
        tvGoalUnit!!.text = "$defaultUnit/" + resources.getString(R.string.str_day)
        tvValUnit!!.text = "($defaultUnit)"

        val saveBtn = findViewById<AppCompatButton>(R.id.btn_save) as AppCompatButton
        saveBtn.typeface = Utility.typeface(this, 2)
        val saveBtnbackground = saveBtn.getBackground()
        (saveBtnbackground.getCurrent() as GradientDrawable).setColor(Color.parseColor("#" + color!!))

        val goalValueLayout = findViewById<LinearLayout>(R.id.ll_goal) as LinearLayout
        goalValueLayout.setOnClickListener {
            showNewNameDialog()
        }

        val unitValueLayout = findViewById<LinearLayout>(R.id.ll_unit) as LinearLayout
        unitValueLayout.setOnClickListener {
            openUnitDialog()
        }
    }


    /**
     * Its View parameter matches the signature Android expects for an XML onClick handler. The
     * goal is checked first, then the unit; either failure shows an error toast and keeps the
     * screen open.
     */
    fun saveHabit(sender: View) {
        inputgoalValue = tvGoal!!.text.toString()
        if (inputgoalValue.length == 0) {
            Utility.ToastError(this, resources.getString(R.string.toast_goal_empty))
            return
        }
        if (tvUnit!!.text.length == 0) {
            Utility.ToastError(this, resources.getString(R.string.toast_unit_empty))
            return
        }
        // Values are read back from the labels, so the result reflects the latest edit from the
        // dialog or the bottom sheet.
        defaultUnit = tvUnit!!.text.toString()
        defaultValue = inputgoalValue
        val intent = Intent()
        intent.putExtra("unit", defaultUnit)
        intent.putExtra("unitval", defaultValue)

        // return the chosen goal to the calling screen
        setResult(RESULT_OK, intent)
        finish()
        // This is called right after finish so the closing transition uses these animations
        // instead of the default ones.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    /**
     * No intent is attached, so the caller receives no unit or value and can keep its previous
     * goal.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onMethodCallbackTwo(name: String?) {

    }

    //Enter habit goal in dialog box
    private fun showNewNameDialog() {

        // A new dialog is built on every tap, so no state carries over except the text prefilled
        // from tvGoal.
        val dialogBuilder = AlertDialog.Builder(this@ChooseGoalActivity, R.style.FullHeightDialog)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_habit_value, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()

        val tv_unit_value = dialogView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit) as AppCompatTextView
        tv_unit_value.text = "($defaultUnit)"

        val edit_habit_value = dialogView.findViewById<EditText>(R.id.edValue) as EditText
         edit_habit_value.requestFocus()
         edit_habit_value.inputType = InputType.TYPE_CLASS_NUMBER
         edit_habit_value.setRawInputType(Configuration.KEYBOARD_12KEY)
         // Prefills the current goal, for example "1", and places the cursor after its last digit
         // so new typing appends.
         edit_habit_value.setText("" + tvGoal!!.text)
         edit_habit_value.setSelection(edit_habit_value.getText().toString().length)

        val btnsave = dialogView.findViewById<AppCompatButton>(R.id.btnSave) as AppCompatButton

        btnsave.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The entered text is copied as-is; an empty entry is accepted here and only
                    // rejected later by saveHabit.
                    tvGoal!!.setText(edit_habit_value.text)
                    alertDialog!!.dismiss()

                }
            }
        )

        edit_habit_value.setTypeface(Utility.typeface(this@ChooseGoalActivity, 2))

        btnsave.setTypeface(Utility.typeface(this@ChooseGoalActivity, 2))

        val exitdialog = dialogView.findViewById<HMTextView>(R.id.HMclose) as HMTextView

        exitdialog.text = appdata!!.stringIconValue(applicationContext!!.getString(R.string.icon_delete))

        // Closing discards the typed text and leaves tvGoal unchanged.
        exitdialog.setOnClickListener {
            alertDialog!!.dismiss()
        }

        val btnSavebackground = (btnsave.getBackground().getCurrent()) as GradientDrawable
        btnSavebackground.setColor(Color.parseColor("#" + color))

        // The window is made to fill the screen, anchored at the bottom, and set to resize when
        // the soft keyboard opens.
        val window = alertDialog!!.window
        val wlp = window!!.attributes

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        alertDialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.show()
    }

    private fun openUnitDialog() {
        // This holds the index to preselect and stays 0 when no entry matches the label.
        var pos = 0
        val data = resources.getStringArray(R.array.goal_unit)
        for (i in data.indices) {
            // Matching ignores case, so a label "Min" selects an array entry "min"; if several
            // entries match, the last one wins.
            if (tvUnit!!.text.toString().toLowerCase() == data[i].toLowerCase())
                pos = i
        }
        // The sheet receives the starting index and the parsed accent color; the user's selection
        // comes back through onMethodCallback.
        dialogUnits = BottomSheetUnits(this@ChooseGoalActivity, this@ChooseGoalActivity, pos, Color.parseColor("#" + color))
        dialogUnits!!.show()

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val dm = DisplayMetrics()
        @Suppress("DEPRECATION")
        display.getMetrics(dm)
        // The layout is set after show so the sheet's window fills the screen.
        dialogUnits!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-applies the portrait lock on non-tablets whenever a configuration change is delivered
        // to this activity.
        if (!Utility.isTablet(this@ChooseGoalActivity))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

}
