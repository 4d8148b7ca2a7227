/*
 * Builds the screen for creating a new custom habit or editing an existing one, and saves the
 * result to the habit and habit-log records. onCreate chooses edit or create mode by whether a
 * "habitmodel" extra is present, binds the views, and then calls populateViews to fill the views
 * and fields from the model or from defaults. Taps open picker activities (color, sound, icon,
 * frequency, goal, goal unit) or dialogs (name, value, date), and onActivityResult writes each
 * returned value into the fields, the views and habitModel. saveHabit then checks the name and
 * goal, and calls updateExistingHabit or createNewHabit. Both read the shared fields rather than
 * the views, except for the name and weight texts. Deleting goes through a confirm dialog that
 * stamps a delete date on the habit and refreshes the app-wide caches.
 */
package com.ralvotia.habitminder.activity.habit

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.FrequencyActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.selection.ChangeGoalUnitActivity
import com.ralvotia.habitminder.activity.selection.ChooseColorActivity
import com.ralvotia.habitminder.activity.selection.ChooseGoalActivity
import com.ralvotia.habitminder.activity.selection.ChooseIconActivity
import com.ralvotia.habitminder.activity.selection.ChooseSoundActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.DateSelectDialog
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import java.util.Arrays
import java.util.Date
import java.util.LinkedHashMap

/**
 * Holds the habit being edited in habitModel and the pending choices in separate fields. Nothing
 * reaches storage until saveHabit runs, so backing out with onBackPressed drops every change and
 * reports RESULT_CANCELED.
 */
class CustomHabitActivity : BaseFireStoreActivity() {
    private lateinit var habitModel: HabitModel
    private lateinit var saveButtonLayout: LinearLayout
    private lateinit var goalView: AppCompatTextView
    private lateinit var goalTitleView: AppCompatTextView
    private lateinit var goalUnitView: AppCompatTextView
    private lateinit var habitIconView: AppCompatTextView
    private lateinit var habitNameView: AppCompatTextView
    private lateinit var previewIconView: AppCompatTextView
    private lateinit var soundView: AppCompatTextView
    private lateinit var frequencyView: AppCompatTextView
    private lateinit var iconLayout: RelativeLayout
    private lateinit var colorLayout: RelativeLayout
    private lateinit var soundLayout: RelativeLayout
    private lateinit var saveButton: HabitTextView
    private lateinit var dateView: HabitTextView
    private lateinit var removeButton: HMTextView
    private lateinit var forwardButton: HMTextView
    private lateinit var app: HMApplication
    /**
     * Set once in onCreate: true only when the launching intent carried a "habitmodel" extra. It
     * then selects the update path over the create path in onGoalClick and saveHabit.
     */
    private var isEditMode: Boolean = false
    /**
     * The request codes 101 to 106 only need to differ from one another, so onActivityResult can
     * tell which picker returned.
     */
    private val colorCode: Int = 101
    private val soundCode: Int = 102
    private val iconCode: Int = 103
    private val frequencyCode: Int = 104
    private val goalCode: Int = 105
    private val changegoalCode: Int = 106
    /**
     * A hex color without the leading '#'. Each use prepends '#' before Color.parseColor, so a
     * value that already has '#' or is not valid hex would fail to parse.
     */
    private var color: String = "ff0035"
    private var icon: String = "icons8-clock-filled"
    /**
     * The goal text as shown in goalView, in the display unit. It is distinct from goalvalue
     * below, which holds the digits-only string that saveHabit takes from goalView.
     */
    private var goalValue: String = ""
    private var sound: String? = ""
    private var pvalue: String = ""
    private var category: String? = ""
    /**
     * unit is the unit label as displayed and passed to pickers, while utype is the
     * default-language unit type that is stored in habitModel.unitType and compared with
     * startsWith.
     */
    private var unit: String = ""
    /**
     * "main" unless the intent carries a "from" extra; saveHabit treats the value "tutorial"
     * specially.
     */
    private var source: String = "main"
    private var utype: String = ""
    private var goalvalue: String = ""
    /**
     * The raw date string from the date picker or convertHistoryAdded. getCreationDateOrNow parses
     * it back when saving.
     */
    private var createdDate: String = ""
    /**
     * The habit's goal from before the first goal-unit change in this session. updateExistingHabit
     * compares against it so that a later overwrite of habitModel.habitGoal does not hide a real
     * change.
     */
    private var storedGoal: Float? = null

    /**
     * Supplies a one-entry reminder list for new habits, used for both allReminderTimes and
     * reminderTimes in populateViews.
     */
    private fun reminderDefaultForParity(): String {
        return "[  \"8:00\" ]"
    }

    /**
     * Delegates to onBackPressed, which also sets RESULT_CANCELED and finishes the activity.
     */
    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Sends the whole habitModel to FrequencyActivity. Only the five scheduling fields are copied
     * back from its result in onActivityResult.
     */
    fun onClickFrequency(sender: View) {
        hapticPerform(sender)
        val intent = Intent(this@CustomHabitActivity, FrequencyActivity::class.java)
        intent.putExtra("habitmodel", habitModel)
        startActivityForResult(intent, frequencyCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * The delete confirmation and all its side effects live in handleDelete.
     */
    fun onRemoveClicked(sender: View) {
        hapticPerform(sender)
        handleDelete()
    }

    /**
     * Opens the name dialog. Saving there changes only the header text, and habitModel.habitName
     * is read from that text when the habit is saved.
     */
    private fun onNameClick(sender: View) {
        hapticPerform(sender)
        showNameDialog()
    }
    /**
     * Passes the current color so the picker can show it as selected; the choice comes back under
     * request code colorCode.
     */
    private fun onColorClick(sender: View) {
        hapticPerform(sender)
        val intent = Intent(this, ChooseColorActivity::class.java)
        intent.putExtra("color", color)
        startActivityForResult(intent, colorCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * Passes both sound and color; only the "sound" extra is read back in onActivityResult.
     */
    private fun onSoundClick(sender: View) {
        hapticPerform(sender)
        val intent = Intent(this, ChooseSoundActivity::class.java)
        intent.putExtra("sound", sound)
        intent.putExtra("color", color)
        startActivityForResult(intent, soundCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * The picker returns the chosen icon under "icon_name". onActivityResult maps it to a glyph
     * with getIconCharByName.
     */
    private fun onIconClick(sender: View) {
        hapticPerform(sender)
        val intent = Intent(this, ChooseIconActivity::class.java)
        intent.putExtra("color", color)
        intent.putExtra("icon", icon)

        startActivityForResult(intent, iconCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * In create mode this always opens ChooseGoalActivity. In edit mode the habit id decides
     * between a value dialog and ChangeGoalUnitActivity.
     */
    private fun onGoalClick(sender: View) {
        hapticPerform(sender)
        if(isEditMode){
            // habit_multi_unit lists the habit ids whose goal unit may be changed; the habit's id
            // is matched against it as a string.
            val list: MutableList<String> = Arrays.asList(*resources.getStringArray(R.array.habit_multi_unit)).toMutableList()

            // habits without several units get a plain value dialog
            if(!list.contains(habitModel.habitId.toString())){
                showValueDialog()
                return
            }
            // Results from here return under changegoalCode. That branch updates unit, utype and
            // the stored goal together and may set storedGoal.
            val intent = Intent(this, ChangeGoalUnitActivity::class.java)
            intent.putExtra("habitModel", habitModel)
            startActivityForResult(intent, changegoalCode)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            return
        }
        // New habits pick both unit and value here; the reply under goalCode sets goalValue, unit
        // and utype.
        val intent = Intent(this, ChooseGoalActivity::class.java)
        intent.putExtra("color", color)
        intent.putExtra("unit", unit)
        intent.putExtra("unitval", goalValue)
        startActivityForResult(intent, goalCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }
    /**
     * The picker opens at createdDate and reports back through onDateSelect.
     */
    private fun onDateClick(sender: View) {
        hapticPerform(sender)
        val javaDatePicker = DateSelectDialog(::onDateSelect, this)
        javaDatePicker.show(createdDate)
    }

    /**
     * Receives the display text and the raw date. Only the raw date is kept in createdDate, which
     * getCreationDateOrNow later parses for saving.
     */
    private fun onDateSelect(displayDate: Any, date: Any) {
        Log.d("HabitMinder Selected", date.toString())
        dateView.text = displayDate.toString()
        createdDate = date.toString()
    }

    /**
     * Must run after every lateinit view it touches has been bound and habitModel has been set, as
     * onCreate does. It also binds habitIconView, previewIconView and soundView, which
     * onActivityResult uses later.
     */
    private fun populateViews(isEditMode: Boolean) {
        val date: Date

        // Edit mode overwrites the defaults that onCreate placed in category, color, icon, sound,
        // unit and goalValue with the model's values. The !! calls require the model to carry
        // color, icon, sound, creation date and unit type.
        if (isEditMode) {
            habitNameView.text = app.resolveHabitName(
                habitModel.habitId.toString(),
                habitModel.habitName.toString()
            )
            category = habitModel.habitCategory
            color = habitModel.habitColor!!
            icon = habitModel.habitIcon!!
            sound = habitModel.habitSound!!
            date = DateConvertHelper.getCurrentDateFromString(habitModel.creationDate!!)
            createdDate = DateConvertHelper.convertHistoryAdded(date)

            unit = WaterUtility.unitShortFormForWater(habitModel.unitType!!)
            utype = habitModel.unitType!!

            // The hydrate goal is held in a base unit and shown in the chosen unit. When the startsWith
            // check on utype and "L" holds, the value keeps two decimals. Otherwise toInt
            // truncates, so a rounded 12.75 shows as 12.
            if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_hydrate))) {
                // Example: with utype "L…" and a converted, rounded goal of 1.25, goalValue is
                // "1.25". With any other utype, a rounded 12.75 becomes "12".
                goalValue = if (utype.startsWith("L")) WaterUtility.roundUp(WaterUtility.usOZToWaterUnit(habitModel.habitGoal!!.toDouble(), utype), 2).toString() else
                    WaterUtility.roundUp(
                        WaterUtility.usOZToWaterUnit(
                            habitModel.habitGoal!!.toDouble(),
                            utype
                        ), 2
                    ).toInt().toString()
            } else if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_weight))) {
                (findCachedView(R.id.ll_current_weight) as LinearLayout).visibility = View.VISIBLE
                (findCachedView(R.id.tv_goal_hint) as HabitTextView).visibility = View.GONE
                // For the weight habit, tapping the goal row opens the value dialog, which edits
                // the current-weight text rather than the goal.
                val findViewById: View =
                    this@CustomHabitActivity.findViewById(R.id.ll_weigh_goal) as LinearLayout
                findViewById.setOnClickListener {
                    showValueDialog()
                }

                (findCachedView(R.id.tv_weigh_goal_unit) as HabitTextView).text = unit
                (findCachedView(R.id.tv_weigh_goal_unit_title) as HabitTextView).text = "(" + unit + ")"
                // The stored weight goal and current weight are converted through convertLBSToKG
                // only for a "kg" unit. For any other unit they are shown exactly as stored.
                if (utype.startsWith("kg")) {
                    goalValue = WaterUtility.roundUp(
                        WaterUtility.convertLBSToKG(
                            habitModel.weightGoal!!
                        ).toDouble(), 2
                    ).toString()
                    (findCachedView(R.id.tv_weigh_goal) as HabitTextView).text = WaterUtility.roundUp(
                        WaterUtility.convertLBSToKG(
                            habitModel.currentWeight!!
                        ).toDouble(), 2
                    ).toString()
                } else {
                    // Only the goal goes into goalValue; the current weight is shown in
                    // tv_weigh_goal, and updateExistingHabit reads it back from that view.
                    goalValue = habitModel.weightGoal!!.toString()
                    (findCachedView(R.id.tv_weigh_goal) as HabitTextView).text = habitModel.currentWeight!!.toString()
                }
            } else {
                // Non-hydrate, non-weight goals are shown as whole numbers: a stored 3.0 shows as
                // "3", and 2.9 shows as "2".
                goalValue = habitModel.habitGoal!!.toInt().toString()
            }
            habitModel.frequencyType = habitModel.frequencyType
            habitModel.frequency = habitModel.frequency
            habitModel.dayTime = habitModel.dayTime
            habitModel.allReminderTimes = habitModel.allReminderTimes
            habitModel.reminderTimes = habitModel.reminderTimes
        } else {
            // Create mode seeds the model with the default schedule: frequencyType 0 (shown as
            // daily), the default frequency string, dayTime 0 and the one-entry reminder list. It
            // also sets utype to "count", which createNewHabit later maps to the ididit screen
            // type.
            habitModel.habitColor = color
            habitModel.frequencyType = 0
            habitModel.frequency = resources.getString(R.string.str_defult_frequnacy)
            habitModel.dayTime = 0
            habitModel.allReminderTimes = reminderDefaultForParity()
            habitModel.reminderTimes = reminderDefaultForParity()
            utype = "count"
            createdDate = DateConvertHelper.convertHistoryAdded(Date())
            date = Date()
        }
        // In edit mode date is the model's creation date; in create mode it is now. Either way it
        // is formatted for the date field.
        dateView.text = DateConvertHelper.getHistoryDatePicker(DateConvertHelper.convertHistoryAdded(date))
        // The icon font from assets is applied to the habit icon, preview icon and sound views,
        // because their text is an icon glyph rather than letters.
        val createFromAsset = Typeface.createFromAsset(assets, "fonts/hm.ttf")
        // frequencyType 0, 1 and 2 map to daily, weekly and monthly; any other value leaves the
        // label as it was in the layout.
        if (habitModel.frequencyType == 0) {
            frequencyView.text = resources.getString(R.string.daily)
        } else if (habitModel.frequencyType == 1) {
            frequencyView.text = resources.getString(R.string.weekly)
        } else if (habitModel.frequencyType == 2) {
            frequencyView.text = resources.getString(R.string.monthly)
        }
        goalTitleView.text = "(" + unit + ")"
        goalUnitView.text = unit
        // Both the habit icon and the preview show the same glyph in the habit color.
        val findViewById2: AppCompatTextView = findViewById(R.id.tv_habit_icon) as AppCompatTextView
        habitIconView = findViewById2
        findViewById2.setTextColor(Color.parseColor("#$color"))
        habitIconView.text = getHMApplication().getIconCharByName(icon)
        habitIconView.typeface = createFromAsset
        val findViewById3: AppCompatTextView = findViewById(R.id.tv_icon) as AppCompatTextView
        previewIconView = findViewById3
        findViewById3.text = getHMApplication().getIconCharByName(icon)
        previewIconView.setTextColor(Color.parseColor("#$color"))
        previewIconView.typeface = createFromAsset
        val findViewById4: AppCompatTextView = findViewById(R.id.tv_sound) as AppCompatTextView
        soundView = findViewById4
        findViewById4.text = app.getIconCharByName(getString(R.string.icon_musical))
        soundView.setTextColor(Color.parseColor("#$color"))
        soundView.typeface = createFromAsset
        // mutate() gives this view its own drawable state, so tinting it does not recolor other
        // views that share the same background resource.
        val layoutDrawable: GradientDrawable = colorLayout.background.mutate().current as GradientDrawable
        layoutDrawable.setColor(Color.parseColor("#$color"))
        val buttonDrawable: GradientDrawable = saveButtonLayout.background.mutate().current as GradientDrawable
        buttonDrawable.setColor(Color.parseColor("#$color"))
        goalView.text = goalValue
    }

    /**
     * Builds a bottom-anchored name dialog. Saving copies the typed text into habitNameView only;
     * the model is not touched until saveHabit.
     */
    private fun showNameDialog() {
        val dialog: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this, R.style.FullHeightDialog)
        val factory: LayoutInflater = this.layoutInflater
        val view: View = factory.inflate(R.layout.enter_habit_name, null)
        dialog.setView(view)

        val alert: androidx.appcompat.app.AlertDialog = dialog.create()
        val inputName: EditText = view.findViewById<View>(R.id.edValue) as EditText
        // Focus and cursor setup: the field is prefilled with the current name and the caret is
        // placed at its end.
        inputName.requestFocus()
        inputName.clearComposingText()
        inputName.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        inputName.setText(habitNameView.text.toString())
        inputName.setSelection(inputName.text.toString().length)

        val confirm: HabitTextView = view.findViewById<View>(R.id.btn_save) as HabitTextView
        val confirmLayout: LinearLayout = view.findViewById<View>(R.id.linear_save) as LinearLayout
        // The save listener captures alert, which is why the dialog is created before any listener
        // is attached.
        confirm.setOnClickListener {
            onNameSaveClick(this,inputName, alert,it)
        }

        inputName.setTypeface(Utility.typeface(this, 2))
        confirm.setTypeface(Utility.typeface(this, 2))

        val closeIcon: HMTextView = view.findViewById<View>(R.id.HMclose) as HMTextView
        closeIcon.text = app.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        closeIcon.setOnClickListener {
            onNameCancelClick(this,alert,it)
        }

        // The confirm button background is mutated before tinting, so only this dialog's button
        // takes the habit color.
        val drawable: GradientDrawable = confirmLayout.background.mutate().current as GradientDrawable
        drawable.setColor(Color.parseColor("#$color"))

        // The layout changes apply to the window of the created dialog, so this must come after
        // dialog.create().
        showFullScreenDialog(alert)
    }

    /**
     * Sets the window width, height, gravity and soft-input mode, and then shows the dialog. The
     * !! on window relies on create() having been called first.
     */
    private fun showFullScreenDialog(alert: androidx.appcompat.app.AlertDialog) {
        val wmlp: WindowManager.LayoutParams = alert.window!!.attributes
        wmlp.width = -1
        wmlp.height = -1
        wmlp.gravity = Gravity.BOTTOM
        alert.window!!.attributes = wmlp
        alert.window!!.setSoftInputMode(16)
        alert.show()
    }

    /**
     * Writes the trimmed-free raw text back to the header. An empty name is allowed here, and
     * saveHabit rejects it later.
     */
    private fun onNameSaveClick(customHabitActivity: CustomHabitActivity,inputName:EditText,alert:androidx.appcompat.app.AlertDialog,it: View) {
        hapticPerform(it)
        customHabitActivity.habitNameView.text = inputName.text.toString()
        alert.dismiss()
    }

    /**
     * Dismisses without touching the name view, so the previous name stays.
     */
    private fun onNameCancelClick(customHabitActivity: CustomHabitActivity,alert: androidx.appcompat.app.AlertDialog,it: View) {
        hapticPerform(it)
        alert.dismiss()
    }

    /**
     * Copies the pending fields into habitModel and persists them. It requires saveHabit to have
     * already put a parsable number in goalvalue.
     */
    private fun updateExistingHabit() {

        // Category and sound are stored in their default-language form, so records do not depend
        // on the UI language.
        habitModel.habitCategory = Utility.habitCategoryDefultLan(habitModel.habitCategory.toString())
        habitModel.habitId = habitModel.habitId
        habitModel.habitName = habitNameView.text.toString()
        habitModel.habitIcon = icon
        habitModel.habitColor = color
        habitModel.habitSound = Utility.soundOthertoDefulLan(sound.toString())
        habitModel.unitType = utype
        habitModel.screenType = habitModel.screenType
        habitModel.sortOrder = habitModel.sortOrder
        habitModel.isArchived = habitModel.isArchived
        habitModel.isCloudKitSync = habitModel.isCloudKitSync
        habitModel.isCloudKitUpdate = habitModel.isCloudKitUpdate
        habitModel.isHidden = habitModel.isHidden
        // The creation date comes from the date picker's value with the current time attached; see
        // getCreationDateOrNow.
        habitModel.creationDate = getCreationDateOrNow()
        habitModel.deleteDate = habitModel.deleteDate
        habitModel.lastUpdatedDate = "" + DateConvertHelper.getCurrentDate()
        // hydrateunit lists the display units whose goals are stored through
        // currentValueToUSOZDouble. Membership is tested with the display unit, not utype.
        val asList: MutableList<String> =
            Arrays.asList(*resources.getStringArray(R.array.hydrateunit)).toMutableList()
        // a changed goal is written into the existing logs as well
        if ((storedGoal ?: habitModel.habitGoal) != goalvalue.toFloat()) {
            // Each fetched log gets the new goal in the same storage form used for
            // habitModel.habitGoal below, is stamped with the update time and isCloudKitUpdate =
            // 1, and is then saved one at a time. Example: a pre-edit goal of 8.0 with goalvalue
            // "10" rewrites every fetched log to 10 for a count unit.
            val habitLogList = app.dbManager.getHabitLogListFromId(habitModel.uniqueId!!, DateConvertHelper.getCurrentDate())
            // An empty log list leaves the loop with nothing to do; the habit itself is still
            // updated below.
            for (index in 0 until habitLogList.size) {
                // The branch order matters: a hydrate display unit wins before the lbs and kg
                // prefixes are checked, and everything else stores the typed value unchanged.
                if (asList.contains(unit)) {
                    (habitLogList[index] as HabitLog).goalValue = WaterUtility.roundUp(
                        WaterUtility.currentValueToUSOZDouble(goalvalue.toDouble(), utype), 2
                    ).toFloat()
                } else if (utype.startsWith("lbs")) {
                    (habitLogList[index] as HabitLog).goalValue = goalvalue.toFloat()
                } else if (utype.startsWith("kg")) {
                    (habitLogList[index] as HabitLog).goalValue =
                        WaterUtility.roundUp(WaterUtility.convertKGtoLBS(goalvalue.toFloat()).toDouble(), 2)
                            .toFloat()
                } else {
                    (habitLogList[index] as HabitLog).goalValue = goalvalue.toFloat()
                }
                (habitLogList[index] as HabitLog).lastUpdateDate = "" + DateConvertHelper.getCurrentDate()
                (habitLogList[index] as HabitLog).isCloudKitUpdate = 1
                // Every log is saved individually inside the loop; there is no batch write.
                UpdateRecords.updateHabitGoalValue(habitLogList[index] as HabitLog)
            }
        }
        // The branch's last expression becomes habitGoal. For weight units it is the same value
        // just put in weightGoal, so habitGoal and weightGoal agree.
        habitModel.habitGoal = if (asList.contains(unit)) {
            WaterUtility.roundUp(WaterUtility.currentValueToUSOZDouble(goalvalue.toDouble(), utype), 2).toFloat()
        } else {
            // The lbs branch stores the goal and the current-weight text unchanged. toFloat
            // requires the tv_weigh_goal text to parse as a number.
            if (utype.startsWith("lbs")) {
                habitModel.weightGoal = goalvalue.toFloat()
                habitModel.currentWeight = (findCachedView(R.id.tv_weigh_goal) as HabitTextView).text.toString()
                    .toFloat()
                habitModel.weightGoal
            } else if (utype.startsWith("kg")) {
                // For kg, both the goal and the current weight go through convertKGtoLBS and
                // roundUp(…, 2) before storage, which mirrors the convertLBSToKG display in
                // populateViews.
                val habitGoal = WaterUtility.roundUp(WaterUtility.convertKGtoLBS(goalvalue.toFloat()).toDouble(), 2).toFloat()
                val currentWeight = WaterUtility.roundUp(
                    WaterUtility.convertKGtoLBS((findCachedView(R.id.tv_weigh_goal) as HabitTextView).text.toString().toFloat()).toDouble(), 2
                ).toFloat()
                habitModel.weightGoal = habitGoal
                habitModel.currentWeight = currentWeight
                habitModel.weightGoal
            } else {
                goalvalue.toFloat()
            }
        }
        if (habitModel.habitId.equals("")) {
            habitModel.weightGoal = habitModel.weightGoal
            habitModel.currentWeight = habitModel.currentWeight
        }
        // The row update, the separate creation-date update and the app notification all use
        // uniqueId, so the edited model must already carry it.
        UpdateRecords.updateHabitData(habitModel)
        UpdateRecords.updateHabitCreationDate(app, habitModel.creationDate!!, habitModel.uniqueId!!)
        app.onHabitUpdated(habitModel.uniqueId!!)
    }

    /**
     * Fills a fresh HabitModel from the pending fields and inserts it. The schedule fields were
     * already set by populateViews or by the frequency result.
     */
    private fun createNewHabit() {
        habitModel.habitCategory = Utility.habitCategoryDefultLan(category.toString())
        habitModel.habitId = resources.getString(R.string.str_habit_id_custome)
        habitModel.habitName = habitNameView.text.toString()
        habitModel.habitIcon = icon
        habitModel.habitColor = color
        habitModel.habitSound = Utility.soundOthertoDefulLan(sound.toString())
        habitModel.habitGoal = goalvalue.toFloat()
        habitModel.unitType = utype
        // A "count" unit makes the ididit screen type; any other utype, including a chosen hydrate
        // or weight unit, makes the session-track type.
        habitModel.screenType = if (utype == "count") {
            resources.getString(R.string.str_screenType_ididit)
        } else {
            resources.getString(R.string.str_screenType_sessiontrack)
        }
        // The sort order is read from storage at save time and stored as a string.
        habitModel.sortOrder = "" + FetchRecords.getHabitSortOrder(app)
        habitModel.isArchived = 0
        habitModel.isCloudKitSync = 0
        habitModel.isCloudKitUpdate = 1
        habitModel.isHidden = 0
        habitModel.creationDate = "" + getCreationDateOrNow()
        // A new habit starts unarchived, visible, marked for cloud update, with delete date "-1"
        // and zero weight fields.
        habitModel.deleteDate = "-1"
        habitModel.lastUpdatedDate = "" + DateConvertHelper.getCurrentDate()
        habitModel.currentWeight = 0.0f
        habitModel.weightGoal = 0.0f
        habitModel.habitGoal = goalvalue.toFloat()

        // This is the only write on the create path; no habit logs are created here.
        AddRecords.addHabitData(habitModel)
    }

    /**
     * Shows a numeric entry dialog. Its value goes to the current-weight view for the weight habit
     * and to goalView for every other habit.
     */
    private fun showValueDialog() {
        // This overwrites utype with the model's unit type, replacing any unit picked earlier in
        // this session that was not copied into the model.
        utype = habitModel.unitType.toString()
        val dialog: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this, R.style.FullHeightDialog)
        val factory: LayoutInflater = this.layoutInflater
        val view: View = factory.inflate(R.layout.enter_habit_value, null)
        dialog.setView(view)
        val alert: androidx.appcompat.app.AlertDialog = dialog.create()

        val heighlitedUnit: AppCompatTextView = view.findViewById(R.id.tvDefaultUnit)
        heighlitedUnit.text = "(" + WaterUtility.unitShortFormForWater(habitModel.unitType.toString()) + ")"

        val inputValue: EditText = view.findViewById<View>(R.id.edValue) as EditText
        inputValue.requestFocus()

        // The weight habit accepts decimals and is prefilled from tv_weigh_goal; the other habits
        // accept whole numbers only and are prefilled from goalView.
        if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_weight))) {
            inputValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            val habitTextView: HabitTextView = findCachedView(R.id.tv_weigh_goal) as HabitTextView
            inputValue.setText(habitTextView.getText().toString())
            inputValue.setSelection(inputValue.text.toString().length)
        } else {
            inputValue.inputType = InputType.TYPE_CLASS_NUMBER
            inputValue.setText(goalView.text.toString())
        }
        // The raw input type forces the numeric keypad layout, and the caret is placed at the end
        // of the prefilled value.
        inputValue.setRawInputType(Configuration.KEYBOARD_12KEY)
        inputValue.setSelection(inputValue.text.toString().length)
        val confirm: HabitTextView = view.findViewById<View>(R.id.btnSave) as HabitTextView
        val confirmLayout: LinearLayout = view.findViewById(R.id.linear_save)
        inputValue.setTypeface(Utility.typeface(this, 2))
        // Saving validates and writes the text; closing discards it. Both go through haptic
        // feedback first.
        confirm.setOnClickListener {
            onValueSaveClick(this,inputValue,alert,it)
        }
        val closeIcon: HMTextView = view.findViewById<View>(R.id.HMclose) as HMTextView
        closeIcon.text = app.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        closeIcon.setOnClickListener {
            onValueCancelClick(this,alert,it)
        }

        val drawable: GradientDrawable = confirmLayout.background.current as GradientDrawable
        drawable.setColor(Color.parseColor("#$color"))
        showFullScreenDialog(alert)
    }

    /**
     * Dismisses only; the target view keeps its earlier value.
     */
    private fun onValueCancelClick(customHabitActivity: CustomHabitActivity,alert: androidx.appcompat.app.AlertDialog,it: View) {
        hapticPerform(it)
        alert.dismiss()
    }

    /**
     * An empty entry shows an error toast and leaves the dialog open. Otherwise the text is copied
     * as typed and the dialog closes.
     */
    private fun onValueSaveClick(customHabitActivity: CustomHabitActivity,inputValue:EditText,alert:androidx.appcompat.app.AlertDialog,it: View) {
        hapticPerform(it)
        // Only emptiness is checked here; saveHabit later extracts digits from goalView through
        // checkIsOnlyDigit.
        if (inputValue.text.isEmpty()) {
            Utility.ToastError(this, getString(R.string.toast_value_empty))
            return
        }

        // The if expression picks which view receives the text; the weight habit edits the current
        // weight, not the goal.
        if (customHabitActivity.habitModel.habitId.equals(
                customHabitActivity.resources.getString(R.string.str_habit_id_weight)
            )
        ) {
            customHabitActivity.findCachedView(R.id.tv_weigh_goal) as HabitTextView
        } else {
            customHabitActivity.goalView
        }.text = inputValue.text
        alert.dismiss()
    }

    /**
     * Every branch except the frequency reply checks for RESULT_OK; cancelled pickers leave all
     * state unchanged. The !! on intent relies on each picker returning data with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A new color retints the three icon views and both backgrounds in place and is written
        // into habitModel right away.
        if (requestCode == colorCode) {
            if (resultCode == RESULT_OK) {
                // toString() turns a missing extra into the text "null", which would then reach
                // Color.parseColor.
                color = intent!!.getStringExtra("color").toString()
                previewIconView.setTextColor(Color.parseColor("#$color"))
                habitIconView.setTextColor(Color.parseColor("#$color"))
                soundView.setTextColor(Color.parseColor("#$color"))
                (colorLayout.background.current as GradientDrawable).setColor(Color.parseColor("#$color"))
                (saveButtonLayout.background.current as GradientDrawable).setColor(Color.parseColor("#$color"))
                habitModel.habitColor = color
            }
        } else if (requestCode == soundCode) {
            if (resultCode == RESULT_OK) {
                // Sound is stored as returned and may be null; saving normalizes it through
                // sound.toString().
                sound = intent!!.getStringExtra("sound")
            }
        } else if (requestCode == iconCode) {
            if (resultCode == RESULT_OK) {
                // Only the two glyph views change; the icon is copied into the model when the
                // habit is saved.
                icon = intent!!.getStringExtra("icon_name").toString()
                habitIconView.text = getHMApplication().getIconCharByName(icon)
                previewIconView.text = getHMApplication().getIconCharByName(icon)
            }
        } else if (requestCode == frequencyCode) {
            if (resultCode == RESULT_OK) {
                // A reply without the model extra is ignored even with RESULT_OK.
                if(!intent!!.hasExtra("habitmodel")){
                    return
                }
                // Only the scheduling fields are copied from the returned copy. The local name
                // shadows the field, hence the explicit this. on the targets.
                var habitModel = intent.getSerializableExtra("habitmodel") as HabitModel
                this.habitModel.frequencyType =  habitModel.frequencyType
                this.habitModel.frequency =  habitModel.frequency
                this.habitModel.dayTime = habitModel.dayTime
                this.habitModel.allReminderTimes = habitModel.allReminderTimes
                this.habitModel.reminderTimes = habitModel.reminderTimes

                // The label is refreshed with the same 0, 1, 2 mapping as populateViews.
                if (habitModel.frequencyType == 0) {
                    frequencyView.text = resources.getString(R.string.daily)
                } else if (habitModel.frequencyType == 1) {
                    frequencyView.text = resources.getString(R.string.weekly)
                } else if (habitModel.frequencyType == 2) {
                    frequencyView.text = resources.getString(R.string.monthly)
                }
            }
        } else if (requestCode == goalCode) {
            if (resultCode == RESULT_OK) {
                // goalValue and unit are taken as returned. utype is derived from unit through the
                // default-language mapping, so stored unit types do not depend on the UI language.
                goalValue = intent!!.getStringExtra("unitval").toString()
                unit = intent.getStringExtra("unit").toString()
                // habitModel is not updated on this path; createNewHabit reads goalvalue and utype
                // when saving.
                utype = WaterUtility.unitOtherLanguageToDefultLanguage(unit)

                goalTitleView.text = "(" + unit + ")"
                goalUnitView.text = unit

                goalView.text = goalValue
            }
        } else if (requestCode == changegoalCode) {
            // A cancelled unit change leaves unit, goal and storedGoal untouched.
            if (resultCode != RESULT_OK) {
                return
            }
            goalValue = intent!!.getStringExtra("unitval").toString()
            unit = intent.getStringExtra("unit").toString()
            // databaseGoal is the goal in storage form as reported by the picker; 0.0 is used if
            // the extra is missing.
            val databaseGoal = intent.getFloatExtra("databaseGoal", 0.0f)
            utype = WaterUtility.unitOtherLanguageToDefultLanguage(unit)
            goalTitleView.text = "(" + unit + ")"
            goalUnitView.text = unit
            goalView.text = goalValue
            // goalvalue is set here as well, although saveHabit re-derives it from goalView before
            // saving.
            goalvalue = goalValue
            this.habitModel.unitType = utype
            // Non-weight habits take the new stored goal and stop here. storedGoal is captured
            // only on the first change, so repeated unit changes still compare against the
            // original goal.
            if (this.habitModel.habitId != resources.getString(R.string.str_habit_id_weight)) {
                // Example: an original goal of 64 with two unit changes keeps storedGoal at 64,
                // while habitGoal ends as the second databaseGoal.
                if (storedGoal == null) storedGoal = this.habitModel.habitGoal
                this.habitModel.habitGoal = databaseGoal
                return
            }
            // Weight habits keep habitGoal as it was; only weightGoal is replaced, and storedGoal
            // stays null.
            this.habitModel.weightGoal = databaseGoal

            val findCachedView: HabitTextView = findCachedView(R.id.tv_weigh_goal_unit) as HabitTextView
            findCachedView.setText(unit)

            val findCachedView2: HabitTextView = findCachedView(R.id.tv_weigh_goal_unit_title) as HabitTextView
            findCachedView2.setText("(" + unit + ")")
            // The current weight is redisplayed in the new unit: converted through convertLBSToKG
            // for kg and shown as stored otherwise, matching populateViews.
            if (utype.startsWith("kg")) {
                (findCachedView(R.id.tv_weigh_goal) as HabitTextView).text = WaterUtility.roundUp(
                    WaterUtility.convertLBSToKG(
                        this.habitModel.currentWeight!!
                    ).toDouble(), 2
                ).toString()
            } else {
                (findCachedView(R.id.tv_weigh_goal) as HabitTextView).text = this.habitModel.currentWeight!!.toString()
            }
        }
    }

    /**
     * The result must be set before super finishes the activity, or the caller would not see
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Name and goal are validated first, with a toast and no write if either is empty. The record
     * is then written, followed by sync, a refresh of the app-wide caches and widgets, and a
     * finish with the matching result.
     */
    fun saveHabit(sender: View) {
        if (habitNameView.text.isEmpty()) {
            Utility.ToastError(this@CustomHabitActivity, resources.getString(R.string.toast_habitname_empty))
            return
        }

        // goalvalue is the digit-only form of the displayed goal, and the update and create paths
        // parse it with toFloat.
        goalvalue = Utility.checkIsOnlyDigit(goalView.text.toString())
        if (goalvalue.isEmpty()) {
            Utility.ToastError(this@CustomHabitActivity, resources.getString(R.string.toast_goal_empty))
            return
        }

        // isEditMode alone picks the path, so a model passed in the intent is always updated,
        // never inserted again.
        if (isEditMode) {
            updateExistingHabit()
        } else {
            createNewHabit()
        }

        // Sync starts after the local write, so it sees the saved habit.
        startGoogleSync()
        // Edit mode returns the updated model to the caller under "habitmodel" with RESULT_OK.
        if (isEditMode) {
            app.onDateChanged(DateConvertHelper.getCurrentDate())
            Utility.setSummaryLoaded(false)
            Utility.updateWidget(this)
            Utility.setSortingHabit(true)

            val intent = Intent()
            intent.putExtra("habitmodel", habitModel)
            setResult(RESULT_OK, intent)
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
            return
        }
        app.onDateChanged(DateConvertHelper.getCurrentDate())
        Utility.setSummaryLoaded(false)
        Utility.setSortingHabit(true)
        Utility.updateWidget(this)

        // Coming from the tutorial, MainActivity starts as a fresh task and no result is set.
        // Otherwise the caller receives a bare RESULT_OK.
        if (source == "tutorial") {
            val intent = Intent(this@CustomHabitActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            setResult(RESULT_OK)
        }
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Asks for confirmation with a dialog themed by the app's dark-mode setting. On "yes" it
     * stamps today's date as the habit's delete date, clears the stats position and cached
     * statistics, reloads habits, refreshes widgets and finishes with RESULT_OK.
     */
    private fun handleDelete() {
        val builder: AlertDialog.Builder
        val application = getHMApplication()

        // The framework dialog theme follows the app's own dark-mode flag, not the system setting.
        if (application.isDarkModeEnabled()) {
            builder = AlertDialog.Builder(
                this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK
            )
        } else {
            builder = AlertDialog.Builder(
                this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
            )
        }
        builder.setMessage(resources.getString(R.string.dialog_habit_remove_msg))
        builder.setNegativeButton(resources.getString(R.string.dialog_no)) { dialog, _ ->
            dialog.dismiss()
        }
        // alertDialog is assigned after builder.create(), but the positive listener reads it only
        // when tapped, which is after that assignment.
        lateinit var alertDialog: AlertDialog
        builder.setPositiveButton(resources.getString(R.string.dialog_yes)) { _, _ ->
            UpdateRecords.updateHabitDeletedDate(
                app,
                DateConvertHelper.getCurrentDate(),
                habitModel.uniqueId!!
            )
            // The stats screen position and cached statistics are reset so that no view keeps
            // pointing at the removed habit.
            Utility.setNavStatsPosition(0)
            StatsHelperLogic.position = 0
            StatsHelperLogic.statisticsModel = null
            Utility.setSortingHabit(true)
            Utility.setSummaryLoaded(false)
            // The habits are reloaded before the widgets and the date-change notification, so both
            // see the list without this habit.
            getHMApplication().loadHabitsJson()
            Utility.updateWidget(this)
            app.onDateChanged(DateConvertHelper.getCurrentDate())
            // The dialog is dismissed before finish(), so its window is closed together with the
            // activity.
            alertDialog.dismiss()
            setResult(RESULT_OK)
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
        // The delete is never applied without the user's tap on the positive button.
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }



    /**
     * Binds the views and fields in the order populateViews needs: app and the resource defaults
     * come first, then the views, then habitModel and isEditMode. The click listeners are attached
     * last, once all state exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_habit)
        // Phones are locked to portrait; tablets may rotate.
        if (!Utility.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Defaults for a new habit. In edit mode populateViews replaces createdDate, goalValue,
        // sound, category and unit from the model.
        createdDate = DateConvertHelper.convertHistoryAdded(Date())
        app = applicationContext as HMApplication
        // The initial goal for a new habit comes from the str_digit_one resource.
        goalValue = resources.getString(R.string.str_digit_one)
        sound = resources.getString(R.string.sound_defult)
        category = resources.getString(R.string.str_custome)
        unit = resources.getString(R.string.str_unit_count)
        habitNameView = findViewById(R.id.tv_habit_name) as AppCompatTextView
        habitNameView.setOnClickListener { view -> onNameClick(view) }

        // The remove button starts in the layout's visibility and is shown only when "newhabit"
        // equals 1.
        if (intent.getIntExtra("newhabit", 0) == 1) {
            (findViewById<View>(R.id.hmtv_remove) as HMTextView).visibility = View.VISIBLE
        }

        if (intent.hasExtra("from")) {
            source = intent.getStringExtra("from").toString()
        }

        goalView = findViewById<View>(R.id.tv_goal) as AppCompatTextView
        removeButton = findViewById<View>(R.id.hmtv_remove) as HMTextView
        forwardButton = findViewById<View>(R.id.hm_forward) as HMTextView
        removeButton.text = getHMApplication().getIconCharByName(getString(R.string.icon_trash))
        forwardButton.text = getHMApplication().getIconCharByName(getString(R.string.icon_forward))

        goalTitleView = findViewById<View>(R.id.tv_goal_title) as AppCompatTextView
        goalUnitView = findViewById<View>(R.id.tv_goal_unit) as AppCompatTextView
        frequencyView = findViewById<View>(R.id.tv_frequency_type) as AppCompatTextView
        iconLayout = findViewById<View>(R.id.rl_icon) as RelativeLayout
        colorLayout = findViewById<View>(R.id.rl_color) as RelativeLayout
        soundLayout = findViewById<View>(R.id.rl_sound) as RelativeLayout
        saveButton = findViewById<View>(R.id.btn_save) as HabitTextView
        dateView = findViewById<View>(R.id.txt_date) as HabitTextView
        saveButtonLayout = findViewById<View>(R.id.linear_saveButton) as LinearLayout

        // The presence of the "habitmodel" extra alone decides edit mode. The header shows the
        // habit's resolved name when editing, and the category when creating.
        if (intent.hasExtra("habitmodel")) {
            habitModel = intent.getSerializableExtra("habitmodel") as HabitModel
            isEditMode = true
            (findViewById<View>(R.id.tv_habit_header) as HabitTextView).text =
                app.resolveHabitName(habitModel.habitId.toString(), habitModel.habitName.toString())
        } else {
            habitModel = HabitModel()
            isEditMode = false
            (findViewById<View>(R.id.tv_habit_header) as HabitTextView).text = category
        }

        // This must run before the listeners below, because it binds views and sets the fields
        // they use.
        populateViews(isEditMode)

        // The name listener is attached earlier, right after habitNameView is bound.
        colorLayout.setOnClickListener { view -> onColorClick(view) }
        soundLayout.setOnClickListener { view -> onSoundClick(view) }
        iconLayout.setOnClickListener { view -> onIconClick(view) }
        (findViewById<View>(R.id.ll_goal) as LinearLayout).setOnClickListener { view -> onGoalClick(view) }
        dateView.setOnClickListener { view -> onDateClick(view) }
    }

    /**
     * Returns the picked creation date with the current time of day attached, formatted by
     * convertHistoryAdded. An empty createdDate falls back to the current date.
     */
    fun getCreationDateOrNow(): String {
        // createdDate is set in onCreate and again in populateViews, so the fallback applies only
        // if it was later emptied.
        return if (createdDate.length > 0) {
            DateConvertHelper.convertHistoryAdded(DateConvertHelper.withCurrentTime(DateConvertHelper.getCurrentDateFromString(createdDate)))
        } else {
            DateConvertHelper.getCurrentDate()
        }
    }

    /**
     * Reapplies the phone portrait lock after a configuration change, as onCreate does.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Returns the view for id i from viewCache, filling the cache on the first lookup. Callers
     * cast the result directly, so they rely on the id existing in the current layout.
     */
    fun findCachedView(i: Int): View? {
        var view: View? = viewCache.get(i)
        // A cache miss falls back to findViewById, so the first call costs a normal lookup and
        // later calls reuse the stored view.
        if (view == null) {
            view = findViewById(i)
            // Null results are not cached, so a missing id is looked up again on every call.
            if (view != null) {
                viewCache.put(i, view)
            }
        }
        return view
    }
}
