/*
 * Lets the user log a value for one habit on a chosen date. onCreate requires the serializable
 * "habit" extra; if it is missing, the later habit!! calls throw. It also sets the shared state:
 * selectedDate starts at today, and the button colour comes from the habit's hex colour. Tapping
 * the goal row opens a numeric dialog that writes into tvGoal. Tapping the date row opens
 * BottomSheetDateTime, whose onMethodCallback replaces selectedDate. saveHabit then turns tvGoal
 * and selectedDate into a log record, returns RESULT_OK and closes the screen.
 */
package com.ralvotia.habitminder.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.bottomsheet.BottomSheetDateTime
import com.ralvotia.habitminder.bottomsheet.DateDialogCallback
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

import java.util.Date

class HistoryAddYesNoActivity : BaseActivity(),DateDialogCallback {


    private var app:HMApplication?=null
    private var dialogTimes: BottomSheetDateTime?=null

    private var habit: HabitModel?=null
    /**
     * Holds the date in storage form, from getCurrentDate or convertHistoryAdded. Every database
     * call in saveHabit receives this value.
     */
    private var selectedDate:String?=null
    /**
     * Starts as the UnitCount resource string, but onCreate replaces it with the habit's unitType
     * before any label uses it.
     */
    private var defaultUnit=""
    /**
     * Despite its name, this label shows the chosen date in picker form.
     */
    private var tvUnit: AppCompatTextView?=null
    private var tvValUnit: AppCompatTextView?=null
    private var tvGoal:AppCompatTextView?=null
    private var hm_back: HMTextView?=null
    private var hm_forward: HMTextView?=null
    /**
     * A hex colour stored without "#"; each parseColor call adds the prefix.
     */
    private var color:String?=null


    /**
     * Called by BottomSheetDateTime after a date is picked; pos is not used. One date is converted
     * twice: once for storage in selectedDate and once for display.
     */
    override fun onMethodCallback(date: Date?, pos: Int) {

           selectedDate= DateConvertHelper.convertHistoryAdded(date!!)
            tvUnit!!.text = DateConvertHelper.convertDateToHistoryPicker(date)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_add)

        // Phones are locked to portrait while tablets can rotate. onConfigurationChanged applies
        // the same rule again.
        if(!Utility.isTablet(this))
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        defaultUnit =resources.getString(R.string.UnitCount)

        app = this.getApplication() as HMApplication

        if (getIntent().hasExtra("habit")) {
            habit = getIntent()
                .getSerializableExtra("habit") as HabitModel
            color=habit!!.habitColor
        }
        hm_back=findViewById(R.id.hm_back)
        hm_forward=findViewById(R.id.hm_forward)

        hm_back!!.text=app!!.stringIconValue(getString(R.string.icon_back))
        hm_forward!!.text=app!!.stringIconValue(getString(R.string.icon_forward))
        defaultUnit=habit!!.unitType

        (findViewById(R.id.tv_habit_name) as AppCompatTextView).text = app!!.multiLanguageHabitName(habit!!.habitId.toString(),habit!!.habitName.toString())

        tvUnit =findViewById(R.id.tv_unit_type) as AppCompatTextView
        tvGoal =findViewById(R.id.tv_goal) as AppCompatTextView
        tvValUnit =findViewById(R.id.tv_value_type) as AppCompatTextView

        // The label and selectedDate (set at the end of onCreate) both start at today, so saving
        // without opening the picker logs today.
        tvUnit!!.text = DateConvertHelper.getCurrentDatePicker()

        tvValUnit!!.text = "(" + defaultUnit + ")"

        val btnAdd=findViewById(R.id.btn_add) as AppCompatButton

        btnAdd.typeface=Utility.typeface(this, 2)

        // Recolours the button's current background drawable in place. This cast throws if the
        // background is not a GradientDrawable.
        val buttonAddColor = btnAdd.background
        val gradientDrawableAdd = buttonAddColor.current as GradientDrawable
        gradientDrawableAdd.setColor(Color.parseColor("#" + color!!))

        (findViewById(R.id.ll_goal) as LinearLayout)
            .setOnClickListener(View.OnClickListener { v: View? ->
                showNewNameDialog()
            })

        (findViewById(R.id.ll_unit) as LinearLayout)
            .setOnClickListener(View.OnClickListener { view: View? ->
                openTimeDialog()
            })

        selectedDate= DateConvertHelper.getCurrentDate()
    }


    /**
     * The View parameter matches the signature Android uses for click handlers declared in XML
     * layouts.
     */
    fun saveHabit(sender: View){



        // An empty value only shows a toast; nothing is written and the screen stays open.
        if(tvGoal!!.text.isEmpty()){
            Toast.makeText(
                this, resources.getString(
                    R.string.empty_value
                ), Toast.LENGTH_SHORT
            ).show()
        }else
        {

           // When the database manager returns false for this date and this habit's uniqueId, the
           // habit's creation date is updated to selectedDate before the log is added.
           if(!app!!.getDbManager().isPrevDateRecordExist(selectedDate!!,habit!!.uniqueId!!)){
               UpdateRecords.updateHabitCreationDate(app!!, selectedDate!!,habit!!.uniqueId!!)
           }


            // The entered text and the habit goal are both passed as floats, so "3" becomes 3.0.
            // The false flag and the two empty strings are passed through unchanged.
            AddRecords.addHabitLogRecords(
                app!!,
                habit!!,
                selectedDate!!,
                false,
                tvGoal!!.text.toString()
                    .toFloat(),
                habit!!.habitGoal!!.toFloat(),
                "",
                "",
                habit!!.screenType!!
            )
            // Clears the summary-loaded flag and then refreshes the widget, so both reflect the
            // new entry.
            Utility.setSummaryLoaded(false)

            Utility.updateWidget(this)
            // RESULT_OK tells the caller an entry was saved.
            setResult(RESULT_OK);
            finish()
            // Overrides the exit animation: the screen slides out to the bottom while the one
            // below stays still.
            overridePendingTransition(
                R.anim.stay,
                R.anim.slide_out_bottom
            )
        }

    }

    //finish current activity
    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    /**
     * Back, including the on-screen back icon, sets RESULT_CANCELED so the caller can tell it
     * apart from a save.
     */
    override fun onBackPressed() {
        // Leaving by back saves nothing.
        setResult(RESULT_CANCELED);
        finish()
        overridePendingTransition(
            R.anim.stay,
            R.anim.slide_out_bottom
        )
    }



    /**
     * Opens the value-entry dialog. The edit field is prefilled with the current tvGoal text and
     * the cursor is placed at its end, so the user can extend or correct the existing value.
     */
    private fun showNewNameDialog() {
        val builder= AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater: LayoutInflater =layoutInflater
        val dialogLayout = inflater.inflate(R.layout.enter_habit_value, null)
        builder.setView(dialogLayout)

        val dialog7 = builder.create()

        (dialogLayout.findViewById(R.id.tvDefaultUnit) as AppCompatTextView).text = "(" + defaultUnit + ")"

        val editText= dialogLayout.findViewById(R.id.edValue) as EditText

        editText.requestFocus()

        // The number class is set first, and then the raw input type is switched to the 12-key
        // layout.
        editText.inputType =
            InputType.TYPE_CLASS_NUMBER
        editText.setRawInputType(Configuration.KEYBOARD_12KEY)
        editText.setText(tvGoal!!.text.toString())
        editText.setSelection(editText.text.toString().length)

        val btnSave: AppCompatButton= dialogLayout.findViewById(R.id.btnSave) as AppCompatButton

        btnSave.setOnClickListener( object :View.OnClickListener
        {
            override fun onClick(v: View?) {

                // An empty field shows a toast and leaves the dialog open; only a non-empty value
                // is copied to tvGoal.
                if(editText.text.isEmpty())
                {
                    Toast.makeText(
                        this@HistoryAddYesNoActivity,
                        resources.getString(
                            R.string.empty_value
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }else
                {
                    tvGoal!!.text =  editText.text.toString()
                    dialog7.dismiss()
                }
            }

        })

        editText.typeface =
            Utility.typeface(this, 2)
        btnSave.typeface =
            Utility.typeface(this, 2)

        // The close icon is given dialog7 through DialogGoalDismissListener.
        val ivClose = dialogLayout.findViewById(R.id.HMclose) as HMTextView
        ivClose.text = app!!.stringIconValue(applicationContext.getString(R.string.icon_delete))
        ivClose.setOnClickListener(
            DialogGoalDismissListener(
                dialog7
            )
        )

        val buttonColor = btnSave.background
        val gradientDrawable = buttonColor.current as GradientDrawable
        gradientDrawable.setColor(Color.parseColor("#$color"))

        // The window is sized full-screen with bottom gravity, and ADJUST_RESIZE shrinks it when
        // the keyboard appears so the field and Save button stay visible.
        val window = dialog7.window
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity= Gravity.BOTTOM
        dialog7.window!!.attributes=layoutParams
        dialog7.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)


        dialog7.show()
    }

    /**
     * This activity is passed both as context and as the DateDialogCallback, so the picked date
     * comes back through onMethodCallback. Each call builds a new sheet.
     */
    private fun openTimeDialog()
    {
        dialogTimes =
            BottomSheetDateTime(
                this,
                this,
                Color.parseColor("#$color")
            )
        dialogTimes!!.show()

        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // The layout is set after show() so that it applies to the window the sheet has created.
        dialogTimes!!.window!!.setLayout(
            width,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Runs on rotation and other configuration changes, so phones are forced back to portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(!Utility.isTablet(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }


}
