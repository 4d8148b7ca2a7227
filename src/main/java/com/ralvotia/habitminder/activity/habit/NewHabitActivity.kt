/*
 * Drives the screen where a user sets up and saves a new habit from a Habit template passed in the
 * launching intent. onCreate reads the extras, wires the click handlers and calls populateFields,
 * which copies the template's color, icon, goal and default frequency into the views and into a
 * fresh HabitModel. Picker screens for color, sound, icon, frequency and goal unit are started
 * with startActivityForResult, and onActivityResult writes their answers back into the shared
 * fields and into habitModel. saveHabit checks the goal and then calls saveNewHabit, which stores
 * either a weight habit with its first log or any other habit. Before the activity finishes, a
 * health-data screen may be opened. The fields habit, habitModel, color, icon and goal are read by
 * nearly every step, so habit must be set from the intent before anything else touches it.
 */
package com.ralvotia.habitminder.activity.habit

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.FrequencyActivity
import com.ralvotia.habitminder.activity.GoogleFitActivity
import com.ralvotia.habitminder.activity.HealthConnectActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.selection.ChangeGoalUnitActivity
import com.ralvotia.habitminder.activity.selection.ChooseColorActivity
import com.ralvotia.habitminder.activity.selection.ChooseIconActivity
import com.ralvotia.habitminder.activity.selection.ChooseSoundActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.jsonmodel.Habit
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import constants.ExerciseType
import com.ralvotia.habitminder.helper.DateSelectDialog
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.WaterUtility
import java.util.Date

class NewHabitActivity : BaseFireStoreActivity() {
    /**
     * Record being built for storage: created empty in onCreate, seeded by populateFields, partly
     * replaced by the frequency result, and completed field by field in saveNewHabit.
     */
    private lateinit var habitModel: HabitModel
    private lateinit var btnSave: HabitTextView
    private lateinit var colorLayout: RelativeLayout
    private lateinit var iconLayout: RelativeLayout
    private lateinit var soundLayout: RelativeLayout
    private lateinit var frequencyTypeView: AppCompatTextView
    /**
     * Hex color kept without the leading '#'; every use prepends '#' before Color.parseColor.
     * populateFields replaces this initial value with the template's defaultColor.
     */
    private var color: String = "ff0035"
    /**
     * Nullable because the sound picker result is read with getStringExtra; saveNewHabit passes
     * sound.toString() on, so a null becomes the text null.
     */
    private var sound: String? = ""
    private lateinit var forwardView: HMTextView
    /**
     * Set to the custom category string in onCreate, then replaced by the habitCategory extra when
     * one is present.
     */
    private var category: String? = ""
    private var icon = ""
    /**
     * Stays main unless the from extra says otherwise; the value tutorial makes both finish paths
     * restart MainActivity instead of returning a result.
     */
    private var source = "main"
    /**
     * Begins as the template's default unit and is replaced by the unit chosen in
     * ChangeGoalUnitActivity; its kg prefix and membership in the hydrateunit array decide how the
     * goal is converted on save.
     */
    private var unitType = ""
    private lateinit var app: HMApplication
    private lateinit var habit: Habit
    /**
     * Request codes that route replies in onActivityResult; they must stay distinct.
     * healthRequestCode is shared by the Health Connect and Google Fit screens, so both lead into
     * the same finishing branch.
     */
    private val colorRequestCode: Int = 101
    private val soundRequestCode: Int = 102
    private val iconRequestCode: Int = 103
    private val frequencyRequestCode: Int = 104
    private val healthRequestCode: Int = 1002
    private val goalRequestCode: Int = 106
    /**
     * Chosen history date in the format of DateConvertHelper.convertHistoryAdded; set to today in
     * onCreate, replaced by DateSelectDialog picks, and turned into the creation date by
     * getCreationDateString.
     */
    private var dateString = ""
    private lateinit var iconView: AppCompatTextView
    private lateinit var soundView: AppCompatTextView
    private lateinit var habitIconView: AppCompatTextView
    private lateinit var dateView: HabitTextView
    private lateinit var goalView: AppCompatTextView
    private lateinit var weighGoalView: AppCompatTextView
    private lateinit var saveButton: HabitTextView
    /**
     * Goal text, filled by saveHabit or by the goal-unit result; saveNewHabit calls toFloat on it,
     * which throws NumberFormatException if the text is not numeric.
     */
    private var goal = ""
    private lateinit var saveButtonLayout: LinearLayout

    /**
     * Callback for DateSelectDialog: date is shown as the label and dateval is kept as the stored
     * value; both arrive as Any and are used only through toString.
     */
    private fun onDateSelect(date: Any, dateval: Any) {
        Log.d("HabitMinder Selected", dateval.toString())
        dateView.text = date.toString()
        dateString = dateval.toString()
    }

    /**
     * Copies the template into the views and into habitModel. It must run after habit, app,
     * goalView, dateView, colorLayout and saveButtonLayout are assigned, which onCreate does just
     * before calling it.
     */
    private fun populateFields() {
        // Icon glyph text from getIconCharByName is shown in this asset font on every icon view
        // below.
        val font = Typeface.createFromAsset(assets, "fonts/hm.ttf")
        findViewById<AppCompatTextView>(R.id.tvHabitName).text =
            getHMApplication().resolveHabitName(habit.id.toString(), habit.name.toString())
        // The !! here and on icon means a template without defaultColor or icon throws before any
        // view is filled.
        color = habit.defaultColor!!
        val stringColor = "#$color"
        habitIconView = findViewById(R.id.tvHabitIcon)
        habitIconView.setTextColor(Color.parseColor(stringColor))
        icon = habit.icon!!
        habitIconView.text = getHMApplication().getIconCharByName(icon)
        habitIconView.typeface = font

        iconView = findViewById(R.id.tvIcon)
        iconView.text = getHMApplication().getIconCharByName(icon)
        iconView.setTextColor(Color.parseColor(stringColor))
        iconView.typeface = font

        soundView = findViewById(R.id.tvSound)
        soundView.text = app.getIconCharByName(getString(R.string.icon_musical))
        soundView.setTextColor(Color.parseColor(stringColor))
        soundView.typeface = font

        (colorLayout.background.mutate().current as GradientDrawable).setColor(Color.parseColor(stringColor))

        (saveButtonLayout.background.mutate().current as GradientDrawable).setColor(Color.parseColor(stringColor))

        // The displayed goal comes from the stored default goal. Water units are converted from US
        // fluid ounces into the template's unit, kilogram weight goals are converted from pounds,
        // and every other goal is shown as stored. Both conversions truncate with toInt, so a
        // converted 1.9 shows as 1.
        var goalNumber: String?
        if (resources.getStringArray(com.ralvotia.habitminder.R.array.hydrateunit)
                .toList()
                .contains(WaterUtility.unitShortFormForWater(habit.defaultUnit.toString()))
        ) {
            goalNumber =
                WaterUtility.usOZToWaterUnit(
                    habit.defaultGoal!!.toDouble(),
                    habit.defaultUnit!!
                ).toInt().toString()
        } else {
            // Weight habit with a kg unit: defaultGoal is read as pounds, and the converted value
            // is truncated, so a result of 68.9 shows as 68.
            if (habit.id.equals(resources.getString(R.string.str_habit_id_weight)) &&
                habit.defaultUnit!!.startsWith("kg")
            ) {
                goalNumber = WaterUtility.convertLBSToKG(habit.defaultGoal!!.toFloat())
                    .toInt().toString()
            } else
                goalNumber = habit.defaultGoal

        }
        goalView.text = goalNumber


        // Defaults for a new habit: frequencyType 0, which onActivityResult labels as daily, the
        // default frequency string and dayTime 0. FrequencyActivity can replace all of these.
        habitModel.habitColor = color
        habitModel.frequencyType = 0
        habitModel.frequency = resources.getString(R.string.str_defult_frequnacy)
        habitModel.dayTime = 0
        // Both reminder fields get the same text, built from the template's reminderTimes list.
        habitModel.allReminderTimes =

            buildReminderTimesString()
        habitModel.reminderTimes = buildReminderTimesString()
        // The date label starts at today, matching the dateString set in onCreate.
        dateView.text = DateConvertHelper.getHistoryDatePicker(DateConvertHelper.convertHistoryAdded(Date()))
    }

    /**
     * Completes habitModel and stores it. Weight habits go to saveWeightLog, which passes the
     * model together with a first log to AddRecords.populateHabitWeigh. Every other habit is added
     * with AddRecords.addHabitData and then passes through handlePermissions, which decides how
     * the activity ends.
     */
    private fun saveNewHabit() {
        habitModel.habitCategory = category
        habitModel.habitId = habit.id
        habitModel.habitName = habit.name
        habitModel.habitIcon = icon
        habitModel.habitColor = color
        // The sound name is converted to its default-language form before storing.
        habitModel.habitSound = Utility.soundOthertoDefulLan(sound.toString())
        // Set here and then overwritten in both branches below; it fails early if goal is not
        // numeric.
        habitModel.habitGoal = goal.toFloat()
        habitModel.unitType = unitType
        habitModel.screenType = habit.screenType
        // The sort order is taken from FetchRecords.getHabitSortOrder and stored as text.
        val catPosition = FetchRecords.getHabitSortOrder(app)
        habitModel.sortOrder = catPosition.toString()
        habitModel.archived = 0
        // A new record starts with cloudKitSync 0 and cloudKitUpdate 1, and is not hidden or
        // archived; deleteDate is stored as the string -1.
        habitModel.cloudKitSync = 0
        habitModel.cloudKitUpdate = 1
        habitModel.hidden = 0
        // The creation date comes from the date the user picked, not from the moment of saving.
        habitModel.creationDate = getCreationDateString().toString()
        habitModel.deleteDate = "-1"
        habitModel.lastUpdatedDate = DateConvertHelper.getCurrentDate().toString()

        // Weight values are stored in pounds. With a kg unit, both the current weight typed into
        // weighGoalView and the goal are converted from kilograms; otherwise they are stored as
        // typed. habitGoal then mirrors weightGoal.
        if (habit.id.equals(resources.getString(R.string.str_habit_id_weight))) {
            if (habitModel.unitType!!.startsWith("kg")) {
                // weighGoalView is bound in onCreate only for the weight habit, which is the only
                // case that reaches this line.
                habitModel.currentWeight = WaterUtility.convertKGtoLBS(weighGoalView.text.toString().toFloat())
                habitModel.weightGoal = WaterUtility.convertKGtoLBS(goal.toFloat())
            } else {
                habitModel.currentWeight = weighGoalView.text.toString().toFloat()
                habitModel.weightGoal = goal.toFloat()
            }
            habitModel.habitGoal = habitModel.weightGoal
            saveWeightLog()
        } else {
            val aveHabitGoalForWater: Float
            // Goals in a hydrateunit unit are converted back to US fluid ounces and passed through
            // roundUp with 2 places, the reverse of the display conversion in populateFields.
            // Other units are stored as entered.
            if (resources.getStringArray(com.ralvotia.habitminder.R.array.hydrateunit)
                    .toList()
                    .contains(habitModel.unitType)
            ) {
                var litreToCustom = WaterUtility.currentValueToUSOZDouble(goal.toDouble(), habitModel.unitType!!)
                aveHabitGoalForWater = WaterUtility.roundUp(litreToCustom, 2).toFloat()
            } else {
                aveHabitGoalForWater = goal.toFloat()
            }
            habitModel.habitGoal = aveHabitGoalForWater
            // Non-weight habits store zero for both weight fields.
            habitModel.currentWeight = 0.toFloat()
            habitModel.weightGoal = 0.toFloat()
            AddRecords.addHabitData(habitModel)
            // After the insert, the app is notified of the current date, the summary is marked not
            // loaded, the widget is updated and habit sorting is flagged.
            app.onDateChanged(DateConvertHelper.getCurrentDate())
            Utility.setSummaryLoaded(false)
            Utility.updateWidget(this)
            Utility.setSortingHabit(true)
            // handlePermissions either finishes now or opens a health screen whose result reaches
            // the healthRequestCode branch, which then finishes.
            handlePermissions(habit)
        }

    }

    /**
     * Opens a full-screen dialog anchored at the bottom to edit a number and writes the confirmed
     * text into the given view. The field starts with goalView's current text. Empty input is
     * refused with a toast; nothing else is checked here, and saveHabit later runs the goal text
     * through Utility.checkIsOnlyDigit.
     */
    private fun showValueDialog(view: AppCompatTextView) {
        // Create the alert dialog.
        val dialog = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val dialogview: View =
            layoutInflater.inflate(com.ralvotia.habitminder.R.layout.enter_habit_value, null)
        dialog.setView(dialogview)
        // initialize the alert dialog.
        val ad = dialog.create()

        // The unit label comes from habit.defaultUnit, which the goal-unit result updates.
        dialogview.findViewById<AppCompatTextView>(R.id.tvDefaultUnit).text =
            "(" + WaterUtility.unitShortFormForWater(habit.defaultUnit.toString()) + ")"
        val textInput: EditText = dialogview.findViewById(R.id.edValue)
        textInput.requestFocus()
        // The weight habit accepts decimals; all other habits accept whole numbers only.
        if (habit.id.equals(resources.getString(R.string.str_habit_id_weight))) {
            textInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            textInput.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // setRawInputType changes only the keyboard shown, leaving the input type set above.
        textInput.setRawInputType(Configuration.KEYBOARD_12KEY)

        // The cursor is placed after the prefilled text so that typing appends to it.
        textInput.setText(goalView.text.toString())
        textInput.setSelection(textInput.text.toString().length)

        val btnSave: HabitTextView = dialogview.findViewById(R.id.btnSave)
        val saveLayout: LinearLayout = dialogview.findViewById(R.id.linear_save)
        textInput.typeface = Utility.typeface(this, 2)
        btnSave.setOnClickListener {
            if (!textInput.text.toString().isEmpty()) {
                view.text = textInput.text.toString()
                ad.dismiss()
            } else {
                Utility.ToastError(this, resources.getString(R.string.toast_value_empty))
            }
        }

        val hmClose: HMTextView = dialogview.findViewById(R.id.HMclose)
        hmClose.text = app.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        hmClose.setOnClickListener {
            ad.dismiss()
        }
        // set up button background with habit color
        (saveLayout.background.current as GradientDrawable).setColor(Color.parseColor("#$color"))

        // window!! depends on create() having produced a window. The attributes are copied,
        // changed and assigned back so that the dialog fills the screen from the bottom, and
        // ADJUST_RESIZE keeps the field above the keyboard.
        val window: Window = ad.window!!
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        ad.show()
    }

    // builds reminderTimesString
    private fun buildReminderTimesString(): String {
        // Builds a bracketed, comma-separated text of quoted times. For 08:00 and 20:00, the
        // result is [  "08:00 ", "20:00 " ] with a space before each closing quote and after the
        // bracket. An empty list gives [  ] .
        var remindertimesString = "[ "
        // The !! means a template without reminderTimes throws here, and so does populateFields,
        // which calls this method.
        val reminderTimesSize = habit.reminderTimes!!.size
        for (i in 0 until reminderTimesSize) {
            remindertimesString = remindertimesString + " \"" + habit.reminderTimes!![i] + " \""
            if (i < habit.reminderTimes!!.size - 1) {
                remindertimesString += ","
            }
        }
        remindertimesString += " ] "

        return remindertimesString
    }

    /**
     * Decides whether a health-data screen is needed before leaving. When Health Connect can be
     * used, the habit id prefix picks one permission key, and only if its granted flag is false.
     * Otherwise, the Google Fit sync preferences are checked for walk, hydrate and calories
     * habits. When a screen is started, the method returns early and the healthRequestCode result
     * runs the same finishing steps later.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun handlePermissions(habit: Habit) {
        if (getHMApplication().canUseHealth()) {
            val habitData = getHMApplication().healthConnectModel!!
            // initialload runs before any permission flag is read.
            habitData.initialload()
            var toEnablePermission = ""

            // Prefixes are tested in order, so an id matching an earlier key never reaches a later
            // one. An id matching none gets the activity-session key only if getActivityIds lists
            // it and that permission is missing.
            toEnablePermission = if (habit.id!!.startsWith(ExerciseType.getHydrationKey())) {
                if (!habitData.hydrationPermissionsGranted.value) ExerciseType.getHydrationKey() else ""
            } else if (habit.id!!.startsWith(ExerciseType.getStepsKey())) {
                if (!habitData.stepPermissionsGranted.value) ExerciseType.getStepsKey() else ""

            } else if (habit.id!!.startsWith(ExerciseType.getCaloriesKey())) {
                if (!habitData.totalCalorieBurnedPermissionGranted.value) ExerciseType.getCaloriesKey() else ""

            } else if (habit.id!!.startsWith(ExerciseType.getFloorsKey())) {
                if (!habitData.floorsClimbedPermissionGranted.value) ExerciseType.getFloorsKey() else ""

            } else {
                if (ExerciseType.getActivityIds().contains(habit.id!!) && !habitData.activitySessionPermissionsGranted.value) ExerciseType.getActivitySessionKey() else ""
            }
            // An empty string means nothing needs to be requested.
            if (toEnablePermission.isNotEmpty()) {
                val intent = Intent(this, HealthConnectActivity::class.java)
                intent.putExtra("key", toEnablePermission)
                startActivityForResult(intent, healthRequestCode)
                return
            }
        } else {
            if (habit.id!!.startsWith(resources.getString(R.string.str_habit_id_walk))) {
                if (!PrefrenceHelper.getGoogleFitWalkSyncs(app)) {
                    val intent = Intent(this, GoogleFitActivity::class.java)
                    intent.putExtra("action", "walk")
                    startActivityForResult(intent, healthRequestCode)
                    return
                }
            } else if (habit.id!!.startsWith(resources.getString(R.string.str_habit_id_hydrate))) {
                if (!PrefrenceHelper.getGoogleFitHydrateSyncs(app)) {
                    val intent = Intent(this, GoogleFitActivity::class.java)
                    intent.putExtra("action", "hydrate")
                    startActivityForResult(intent, healthRequestCode)
                    return
                }
            } else if (habit.id!!.startsWith(resources.getString(R.string.str_habit_id_burnCalories))) {
                if (!PrefrenceHelper.getGoogleFitCaloriesSyncs(app)) {
                    val intent = Intent(this, GoogleFitActivity::class.java)
                    intent.putExtra("action", "calories")
                    startActivityForResult(intent, healthRequestCode)
                    return
                }
            }
        }
        // Finishing path, repeated in onActivityResult. From the tutorial, MainActivity becomes
        // the root of a fresh task through NEW_TASK with CLEAR_TASK; otherwise RESULT_OK goes back
        // to the caller.
        startGoogleSync()
        if (source == "tutorial") {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            setResult(RESULT_OK)
        }
        finish()
        // The transition is set right after finish so that the screen slides out downward.
        overridePendingTransition(com.ralvotia.habitminder.R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Acts like the system back action, so the caller receives RESULT_CANCELED.
     */
    fun closeAct(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Cache of view lookups keyed by id. Misses are not stored, so an id with no view is searched
     * again on every call.
     */
    val viewsById = mutableMapOf<Int, View?>()

    /**
     * Returns the cached view, or looks it up and caches it when found; it returns null when the
     * id is absent from the layout.
     */
    fun getViewById(id: Int): View? {
        var view = viewsById[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewsById[id] = view
            }
        }

        return view
    }

    /**
     * Dispatches on requestCode. Picker answers are applied only with RESULT_OK, while the health
     * reply finishes the activity whatever its resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == colorRequestCode) {
            if (resultCode == RESULT_OK) {
                // data!! requires every RESULT_OK reply to carry an intent. toString turns a
                // missing extra into the text null.
                color = data!!.getStringExtra("color").toString()

                iconView.setTextColor(Color.parseColor("#$color"))
                habitIconView.setTextColor(Color.parseColor("#$color"))
                soundView.setTextColor(Color.parseColor("#$color"))
                (colorLayout.background.current as GradientDrawable).setColor(
                    Color.parseColor(
                        "#$color"
                    )
                )
                (saveButtonLayout.background.current as GradientDrawable).setColor(
                    Color.parseColor(
                        "#$color"
                    )
                )
                // Keeps habitModel's color in step with the views so that the frequency screen
                // receives the current color.
                habitModel.habitColor = color
            }
        } else if (requestCode == soundRequestCode) {
            if (resultCode == RESULT_OK) {
                // Stored as returned and may be null; see the sound field.
                sound = data!!.getStringExtra("sound")
            }
        } else if (requestCode == iconRequestCode) {
            if (resultCode == RESULT_OK) {
                icon = data!!.getStringExtra("icon_name").toString()
                habitIconView.text = getHMApplication().getIconCharByName(icon)
                iconView.text = getHMApplication().getIconCharByName(icon)
            }
        } else if (requestCode == frequencyRequestCode) {
            if (resultCode == RESULT_OK) {
                // Frequency fields are copied only when the extra is present, but the label below
                // is refreshed from habitModel either way.
                if (data!!.hasExtra("habitmodel")) {
                    val hmodel = data.getSerializableExtra("habitmodel") as HabitModel
                    habitModel.frequencyType = hmodel.frequencyType
                    habitModel.frequency = hmodel.frequency
                    habitModel.dayTime = hmodel.dayTime
                    habitModel.allReminderTimes = hmodel.allReminderTimes
                    habitModel.reminderTimes = hmodel.reminderTimes
                }

                var text: String
                // Maps frequencyType 0, 1 and 2 to the daily, weekly and monthly labels. Any other
                // value returns before the label is set, so the old text stays.
                when (habitModel.frequencyType) {

                    //Daily
                    0 -> {
                        text = resources.getString(R.string.daily)
                    }
                    //Weekly
                    1 -> {
                        text = resources.getString(R.string.weekly)
                    }
                    //Monthly
                    2 -> {
                        text = resources.getString(R.string.monthly)
                    }
                    else -> {
                        return
                    }
                }
                frequencyTypeView.text = text
            }
        } else if (requestCode == healthRequestCode) {
            // Reached after either Health Connect or Google Fit returns, including when permission
            // was refused.
            startGoogleSync()
            if (source == "tutorial") {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            } else {
                setResult(RESULT_OK)
            }
            finish()
            overridePendingTransition(
                com.ralvotia.habitminder.R.anim.stay,
                R.anim.slide_out_bottom
            )
        } else if (requestCode == goalRequestCode) {
            if (resultCode == RESULT_OK) {
                // unitval is the goal in the chosen unit, used for display and saving. unit is the
                // label, converted to default-language form for unitType. databaseGoal, 0 when
                // absent, becomes the template's stored goal.
                var goalValue = data!!.getStringExtra("unitval").toString()
                val goalLabel = data.getStringExtra("unit").toString()
                val healthDatabaseGoal = data.getFloatExtra("databaseGoal", 0f)
                //save goal
                unitType = WaterUtility.unitOtherLanguageToDefultLanguage(goalLabel)
                (getViewById(R.id.tvDefaultUnit) as HabitTextView).text = "($goalLabel)"
                (getViewById(R.id.tvGoalUnit) as HabitTextView).text = goalLabel
                goalView.text = goalValue
                goal = goalValue
                // Writing the new unit and goal back into habit makes later showValueDialog
                // labels, and a reopened ChangeGoalUnitActivity, use them.
                habit.defaultUnit = unitType
                habit.defaultGoal = healthDatabaseGoal.toString()

                // For weight, a kg unit treats the stored goal as pounds and shows the converted
                // value passed through roundUp with 2 places; any other unit shows it as stored.
                if (habit.id == resources.getString(R.string.str_habit_id_weight)) {
                    (getViewById(R.id.tv_weigh_goal_unit) as HabitTextView).text = goalLabel
                    (getViewById(R.id.tv_weigh_goal_unit_title) as HabitTextView).text = "($goalLabel)"
                    (getViewById(R.id.tv_weigh_goal) as HabitTextView).text =
                        if (unitType.startsWith("kg"))
                            WaterUtility.roundUp(
                                WaterUtility.convertLBSToKG(habit.defaultGoal!!.toFloat()).toDouble(),
                                2
                            ).toString()
                        else
                            habit.defaultGoal
                }
            }
        }
    }

    /**
     * setResult comes before super.onBackPressed, which finishes the activity, so the caller
     * receives RESULT_CANCELED.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
        overridePendingTransition(com.ralvotia.habitminder.R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Sends the current habitModel as an extra; the reply is handled in the frequencyRequestCode
     * branch.
     */
    fun onClickFrequency(sender: View) {
        hapticPerform(sender)
        val intent = Intent(this, FrequencyActivity::class.java)
        intent.putExtra("habitmodel", habitModel)
        startActivityForResult(intent, frequencyRequestCode)
        overridePendingTransition(R.anim.slide_in_up, com.ralvotia.habitminder.R.anim.stay)
    }

    /**
     * Phones are held in portrait, the same rule onCreate applies; tablets may rotate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
    /**
     * Order matters: defaults first, then intent extras, then view lookups, then populateFields,
     * which needs habit and the views bound above it.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.ralvotia.habitminder.R.layout.activity_new_habit)
        app = applicationContext as HMApplication
        // Defaults for sound, category, icon and date, which later extras and picks can replace.
        sound = resources.getString(R.string.sound_defult)
        category = resources.getString(R.string.str_custome)
        icon = resources.getString(R.string.icon_clock_filled)
        dateString = DateConvertHelper.convertHistoryAdded(Date())
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val scrollView: ScrollView = findViewById(R.id.scrollview)
        scrollView.smoothScrollTo(0, 0)


        // Without a habit extra, habit stays uninitialised and the first access, habit.defaultUnit
        // below, throws.
        if (intent.hasExtra("habit")) {
            habit = intent.getSerializableExtra("habit") as Habit

        }
        if (intent.hasExtra("habitCategory")) {
            category = intent.getStringExtra("habitCategory")
        }
        if (intent.hasExtra("from")) {
            source = intent.getStringExtra("from").toString()
        }

        habitModel = HabitModel()
        frequencyTypeView = findViewById(R.id.tv_frequency_type)
        goalView = findViewById(R.id.tvGoal)
        dateView = findViewById(R.id.txt_date)
        forwardView = findViewById(R.id.hm_forward)
        saveButton = findViewById<HabitTextView>(R.id.btn_save)
        forwardView.text = getHMApplication().getIconCharByName(getString(R.string.icon_forward))
        // unitType starts as the template's unit, used unless the goal-unit screen returns
        // another.
        unitType = habit.defaultUnit.toString()
        findViewById<AppCompatTextView>(R.id.tvDefaultUnit).text =
            "(" + WaterUtility.unitShortFormForWater(habit.defaultUnit.toString()) + ")"

        findViewById<AppCompatTextView>(R.id.tvGoalUnit).text =
            "" + WaterUtility.unitShortFormForWater(habit.defaultUnit.toString())
        // Habits whose id is listed in habit_multi_unit open ChangeGoalUnitActivity to pick a unit
        // and goal; all others edit the number inline.
        findViewById<LinearLayout>(R.id.llGoal).setOnClickListener { view ->
            hapticPerform(view)
            if (resources.getStringArray(R.array.habit_multi_unit).toList()
                    .contains("" + habit.id)
            ) {
                // This local habitModel shadows the field: the screen receives a model converted
                // from the template, not the record being built.
                val habitModel = HabitModel.convertHabitToHabitModel(habit)
                val intent = Intent(this, ChangeGoalUnitActivity::class.java)
                intent.putExtra("habitModel", habitModel)
                startActivityForResult(intent, goalRequestCode)
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            } else {
                showValueDialog(goalView)
            }
        }

        iconLayout = findViewById(R.id.rlIcon)
        colorLayout = findViewById(R.id.rlColor)
        soundLayout = findViewById(R.id.rlSound)
        btnSave = findViewById(R.id.btnSave)
        saveButtonLayout = findViewById(R.id.linear_saveButton)
        // Called after colorLayout and saveButtonLayout are bound, because it tints both.
        populateFields()
        colorLayout.setOnClickListener { view ->
            hapticPerform(view)

            val pickcolorIntent = Intent(this, ChooseColorActivity::class.java)
            pickcolorIntent.putExtra("color", color)
            startActivityForResult(pickcolorIntent, colorRequestCode)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        soundLayout.setOnClickListener { it ->
            hapticPerform(it)
            val soundPickIntent = Intent(this, ChooseSoundActivity::class.java)
            soundPickIntent.putExtra("sound", sound)
            soundPickIntent.putExtra("color", color)
            startActivityForResult(soundPickIntent, soundRequestCode)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        iconLayout.setOnClickListener { view ->
            hapticPerform(view)
            val pickIconIntent = Intent(this, ChooseIconActivity::class.java)
            pickIconIntent.putExtra("color", color)
            pickIconIntent.putExtra("icon", icon)
            startActivityForResult(pickIconIntent, iconRequestCode)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        // Only the weight habit shows the current-weight row and binds weighGoalView; saveNewHabit
        // reads that view only for this habit.
        if (habit.id.equals(resources.getString(R.string.str_habit_id_weight))) {
            (getViewById(R.id.tv_goal_hint) as HabitTextView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_current_weight).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_weigh_goal_unit_title).text =
                "(" + WaterUtility.unitShortFormForWater(habit.defaultUnit.toString()) + ")"

            findViewById<AppCompatTextView>(R.id.tv_weigh_goal_unit).text =
                "" + WaterUtility.unitShortFormForWater(habit.defaultUnit.toString())
            weighGoalView = findViewById(R.id.tv_weigh_goal)
            // Same kg display rule as the goal in populateFields: the stored value is read as
            // pounds, then converted and truncated.
            weighGoalView.text = if (habit.defaultUnit!!.startsWith("kg"))
                WaterUtility.convertLBSToKG(habit.defaultGoal!!.toFloat())
                    .toInt().toString()
            else
                habit.defaultGoal

            findViewById<LinearLayout>(R.id.ll_weigh_goal).setOnClickListener { view ->
                hapticPerform(view)
                showValueDialog(weighGoalView)
            }
        }

        // The picker opens at the current dateString, so reopening it shows the last choice.
        dateView.setOnClickListener { view ->
            hapticPerform(view)
            DateSelectDialog({ date: Any, dateval: Any ->
                onDateSelect(date, dateval)
            }, this).show(
                dateString
            )
        }

    }

    /**
     * The goal text is passed through Utility.checkIsOnlyDigit; an empty result shows a toast and
     * nothing is saved.
     */
    fun saveHabit(sender: View) {
        hapticPerform(sender)
        goal = Utility.checkIsOnlyDigit(goalView.text.toString())
        if (!goal.isEmpty()) {
            saveNewHabit()
        } else {
            Utility.ToastError(this, resources.getString(R.string.toast_goal_empty))
        }
    }

    /**
     * Passes the picked day through withCurrentTime and back into the convertHistoryAdded format.
     * An empty dateString falls back to getCurrentDate.
     */
    fun getCreationDateString(): String {
        if (dateString.isNotEmpty()) {
            val date = DateConvertHelper.getCurrentDateFromString(dateString)
            val newDate = DateConvertHelper.withCurrentTime(date)
            return DateConvertHelper.convertHistoryAdded(newDate)
        } else {

            return DateConvertHelper.getCurrentDate().toString()
        }
    }

    /**
     * Builds the first weight log from the values saveNewHabit just put into habitModel, so it
     * must run after currentWeight and weightGoal are set. When weight sync is off, it opens
     * Google Fit, whose reply finishes through the healthRequestCode branch; otherwise it returns
     * RESULT_OK and finishes.
     */
    fun saveWeightLog() {
        val habitLog = HabitLog()

        habitLog.category = Utility.habitCategoryDefultLan(category.toString())
        habitLog.client = "Android Phone"
        habitLog.dataValue = habitModel.currentWeight

        habitLog.datesString = DateConvertHelper.getCurrentDate().toString()
        habitLog.endTime = "-1"
        habitLog.goalValue = habitModel.weightGoal
        habitLog.habitId = habit.id
        habitLog.habitName = habit.name
        habitLog.habitUniqueId = ""
        habitLog.healthDataType = 0
        habitLog.healthKitUUId = "null"
        habitLog.healthKitSync = 0
        habitLog.isHealthKit = 0
        habitLog.isSummary = 0
        habitLog.isArchived = 0
        habitLog.isCloudKitSync = 0
        habitLog.isCloudKitUpdate = 1
        habitLog.lastUpdateDate = DateConvertHelper.getCurrentDate().toString()
        habitLog.skippedStatus = 0
        habitLog.source = "HabitMinder"
        habitLog.startTime = "-1"
        habitLog.timestamp = DateConvertHelper.getCurrentDate().toString()
        habitLog.unitType = habit.defaultUnit
        // Holds the frequency text only for frequencyType 1, which is labelled weekly, and -1
        // otherwise.
        habitLog.weeklyTimes =
            if (habitModel.frequencyType != null && habitModel.frequencyType == 1) habitModel.frequency.toString() else "-1"
        AddRecords.populateHabitWeigh(habitModel, habitLog)

        app.onDateChanged(DateConvertHelper.getCurrentDate())


        Utility.setSummaryLoaded(false)
        Utility.updateWidget(this)
        Utility.setSortingHabit(true)
        if (!PrefrenceHelper.getGoogleFitWeightSyncs(app)) {
            val intent = Intent(this, GoogleFitActivity::class.java)
            intent.putExtra("action", "weight")
            startActivityForResult(intent, healthRequestCode)
        } else {
            // Here the transition is set before setResult and finish, unlike the other finishing
            // paths.
            overridePendingTransition(
                com.ralvotia.habitminder.R.anim.stay,
                R.anim.slide_out_bottom
            )
            setResult(RESULT_OK)
            finish()
        }
    }
}
