/*
 * Shows one habit's logged values for a single day as 24 hourly bars, with a day total and a
 * percentage of goal, and lets the user add a value, keep a note, open history or open the habit's
 * settings. onCreate reads the habit and the date from the intent, finds the views, then runs
 * populateHeader (which also configures the chart), reloadData and updateNoteVisibility in that
 * order. Each save, note change or OK result from the history and settings screens sets
 * dataChanged and mostly also starts startGoogleSync and a refresh. onBackPressed turns
 * dataChanged into RESULT_OK for the caller.
 */
package com.ralvotia.habitminder.activity.habit

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.history.HistoryActivity
import com.ralvotia.habitminder.activity.history.HistoryAddActivity
import com.ralvotia.habitminder.customui.view.BallonMarkerViewWalk
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvotia.habitminder.fit.FitDataProvider
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import java.text.NumberFormat
import java.util.Locale

class HabitWalkDetailActivity : BaseFireStoreActivity(),View.OnClickListener,OnChartValueSelectedListener {
    private var app11: HMApplication? = null
    /**
     * Comes from the "habitmodel" intent extra and may be replaced by the settings screen's
     * result; almost every method dereferences it with !!, so the activity needs that extra to
     * start.
     */
    private var habitModel: HabitModel? = null
    private var chart: BarChart? = null
    private var markerView: BallonMarkerViewWalk? = null
    private var habitColorView: AppCompatTextView? = null
    private var totalText: AppCompatTextView? = null
    private var percentageText: AppCompatTextView? = null
    /**
     * Day string handed unchanged to DateConvertHelper and the database helpers; it must be
     * present in the intent, since onCreate and the loaders use it with !!.
     */
    private var selectedDate: String? = null
    private var dateText: AppCompatTextView? = null
    private var noteView: AppCompatTextView? = null
    /**
     * Set only by updateNoteVisibility; the bottom sheet reads it to choose between the view-note
     * and add-note labels.
     */
    private var hasNote = false
    /**
     * Set by every successful write in this screen and by OK results from child screens;
     * onBackPressed reports it as RESULT_OK.
     */
    private var dataChanged = false
    private var moreButton: HMTextView? = null
    private var noteIcon: HMTextView? = null
    /**
     * Checked by onBackPressed so an open dialog is closed before the screen itself.
     */
    private var dialog: AlertDialog? = null
    /**
     * Shared by the history list and the history-add screens, so onActivityResult treats both
     * results the same way.
     */
    private val HISTORY_REQUEST_CODE = 1002
    private val EDIT_REQUEST_CODE = 1003
    /**
     * Replaced with a fresh list from the database on each loadChartData call.
     */
    private var habitLogs: ArrayList<HabitLog>? = ArrayList()
    /**
     * Locks phones back to portrait after any configuration change; tablets may rotate freely.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_walk)

        if (!Utility.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        app11 = applicationContext as HMApplication

        moreButton = findViewById(R.id.hmtv_more)
        noteIcon = findViewById(R.id.tv_note)
        // HMTextView shows an icon glyph, so the text is the character that app11 maps to the icon
        // name rather than readable words.
        moreButton!!.setText(app11!!.getIconCharByName(getString(R.string.icon_moreFilled)))
        noteIcon!!.setText(app11!!.getIconCharByName(getString(R.string.icon_note)))

        if (getIntent().hasExtra("habitmodel")) {
            this.habitModel = getIntent().getSerializableExtra("habitmodel") as HabitModel
        }

        if (getIntent().hasExtra("selectedDate")) {
            this.selectedDate = intent.getStringExtra("selectedDate")
        }

        dateText = findViewById(R.id.tv_date)
        // Same view id as noteIcon above, so both fields point to one view: the note icon that is
        // shown only when the day already has a note.
        noteView = findViewById(R.id.tv_note)
        noteView!!.setOnClickListener({v ->
            hapticPerform(v)
            showNoteDialog()
        })

        // This local copy hides the field of the same name within the block below.
        var dateText: AppCompatTextView? = this.dateText
        // The header reads Today, Yesterday or a month-day date; isToday is checked first, so a
        // date that matches both cases gets Today.
        this.selectedDate!!.let {
            if (DateConvertHelper.isToday(it)) {
                dateText!!.text = resources.getString(R.string.Hm_Today)
            } else if (DateConvertHelper.isYesterday(it)) {
                dateText!!.text = resources.getString(R.string.Hm_Yesterday)
            } else {
                dateText!!.text = DateConvertHelper.getDateMMMDDFormat(it)
            }
        }

        // Same view as moreButton; a tap goes to onClick and opens the bottom sheet.
        var hmtv_more = findViewById<HMTextView>(R.id.hmtv_more)
        hmtv_more.setOnClickListener(this)


        habitColorView = findViewById<AppCompatTextView>(R.id.tv_add)
        habitColorView!!.setOnClickListener(this)

        totalText = findViewById<AppCompatTextView>(R.id.tv_goal)
        percentageText = findViewById<AppCompatTextView>(R.id.tv_goal_percentage)
        // populateHeader reads noteView and habitColorView, so those views must be found before
        // this call; reloadData then needs the chart that populateHeader creates.
        populateHeader()
        reloadData()
        updateNoteVisibility()

    }

    fun exitActivity(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Also called again after the settings screen returns, so it rereads habitModel each time and
     * rebuilds the chart setup and marker for the new colour and unit.
     */
    private fun populateHeader() {
        findViewById<AppCompatTextView>(R.id.tv_habit_name).text =
            app11!!.resolveHabitName(habitModel!!.habitId.toString(), habitModel!!.habitName.toString())
        findViewById<AppCompatTextView>(R.id.tv_goal_unit).text = "" + WaterUtility.unitShortFormForWater(habitModel!!.unitType.toString())
        // habitColor is stored without the leading '#'; Color.parseColor throws
        // IllegalArgumentException if the combined string is not a valid colour.
        noteView!!.setTextColor(Color.parseColor("#" + habitModel!!.habitColor))
        // The tv_add background must be a GradientDrawable (a shape), or this cast throws; tinting
        // it gives the add button the habit's colour.
        val bg = habitColorView!!.background.current as GradientDrawable
        bg.setColor(Color.parseColor("#" + habitModel!!.habitColor))
        // Made visible here only when the habit id does not contain the walk id; for walk habits
        // the add button keeps the visibility from the layout.
        if (!habitModel!!.habitId!!.contains(resources.getString(R.string.str_habit_id_walk))) {
            habitColorView!!.visibility = View.VISIBLE
        }


        // Initialize chart
        chart = findViewById<BarChart>(R.id.chart)
    // Text the chart shows while it has no data.
    chart!!.setNoDataText(resources.getString(R.string.no_habit_msg3))
    chart!!.setNoDataTextColor(resources.getColor(R.color.text_subheading_color))
        setupChart()
    }

    /**
     * One-time look of the chart: no zoom, no legend, no right axis, no grid, and a left axis
     * without labels, so only the bars and hour labels show.
     */
    private fun setupChart() {
        chart!!.getDescription().setEnabled(false)

        // Set up chart properties
        chart!!.setMaxVisibleValueCount(24)
        chart!!.setPinchZoom(false)
        chart!!.setScaleEnabled(false) // Disable zoom
        chart!!.setDrawGridBackground(false)
        chart!!.setDrawBarShadow(false)
        chart!!.setDrawValueAboveBar(false)
        chart!!.setHighlightFullBarEnabled(true)
        // The listener callbacks do nothing; tapping a bar only shows the marker that is set at
        // the end of this method.
        chart!!.setOnChartValueSelectedListener(this)
        chart!!.setDrawBorders(false)
        // Customize the Y-axis
        val leftAxis = chart!!.getAxisLeft()
        leftAxis.setAxisMinimum(0f)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)

        leftAxis.setDrawGridLines(false)

        val rightAxis = chart!!.getAxisRight()
        rightAxis.setEnabled(false)

        val xAxis = chart!!.getXAxis()
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)

        chart!!.getLegend().setEnabled(false)


        var habitColor = Color.parseColor("#" + habitModel!!.habitColor)
        var typeFace = Utility.typeface(this, 2)
        var textColor = resources.getColor(R.color.text_heading_color)
        var unitType = habitModel!!.unitType!!


        // The marker is the balloon drawn over a tapped bar, styled with the habit colour, the
        // heading text colour and the unit type.
        markerView = BallonMarkerViewWalk(this, R.layout.custom_marker_view_walk, habitColor, typeFace, textColor,
            unitType)

        markerView!!.setChartView(chart)

        chart!!.marker = markerView
    }




    /**
     * Rebuilds the chart, total and percentage for selectedDate from the database each time it
     * runs, so it can be called again after any write.
     */
    private fun loadChartData() {

        // The logs are fetched for this habit's uniqueId and the selected day only.
        habitLogs = app11!!.dbManager.getHabitLogListFromId(habitModel!!.uniqueId!!, selectedDate!!)
        habitLogs!!.reverse()
        val entries: ArrayList<BarEntry> = ArrayList<BarEntry>()

        var total: Float = 0f
        var totalGoal: Float = 0f
        var maxValue = 0f
        var minValue = 0f
        // habitLogs can't be null after the assignment above, so this test separates a day with
        // logs from an empty day.
        if (habitLogs != null && habitLogs!!.size > 0) {
            chart!!.xAxis.axisMinimum = 0f
            // With granularity 1, the axis can only place labels on whole hours, which matches the
            // 24 bar x positions 0 to 23.
            chart!!.xAxis.labelCount = 23
            chart!!.xAxis.granularity = 1f
            // Only midnight, noon and the last hour get a label
            chart!!.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
                when (value) {
                    0f -> {
                        "12" + " " + resources.getString(R.string.str_am)
                    }

                    12f -> {
                        "12" + " " + resources.getString(R.string.str_pm)
                    }

                    23f -> {
                        "12" + " " + resources.getString(R.string.str_am)
                    }

                    else -> {
                        ""
                    }
                }
            }
            // Sum the logged values falling into each hour of the selected day
            for (i in 0 until 24 ) {
                // Each hour check walks all the logs, so the work is 24 times the log count; a log
                // is counted in hour i when its timestamp lies between the two bounds that
                // getOneHour returns for that hour.
                var sum = 0f
                for (j in 0 until habitLogs!!.size) {
                    if (DateConvertHelper.getOneHour(selectedDate!!, i, 0, 0, 0) <= habitLogs!![j].timestamp!! &&
                        DateConvertHelper.getOneHour(selectedDate!!, i, 59, 59, 999) > habitLogs!![j].timestamp!!) {
                        sum += habitLogs!![j].dataValue!!
                        // goalValue is added for each log that lands in an hour, so totalGoal
                        // grows by one goal per matched log.
                        totalGoal += habitLogs!![j].goalValue!!
                    }
                }
                if (sum >= maxValue) {
                    maxValue = sum
                }
                // minValue starts at 0, so it can only fall below 0 if an hour's sum is negative.
                if (sum <= minValue) {
                    minValue = sum
                }

                total += sum
                // One entry is added for every hour, including empty ones, so the data set always
                // has 24 bars at x = 0 to 23.
                entries.add(BarEntry(i.toFloat(), sum))


            }
            // total.toInt() cuts off any fraction before the number is formatted for the device
            // locale, for example 6000.7 becomes "6,000" in an English locale.
            totalText!!.text =
                NumberFormat.getNumberInstance(Locale.getDefault()).format(total.toInt())
            // If no matched log has a goal, the habit's own goal is used. Otherwise the goal is
            // the average per log: three logs with goal 10000 and a total of 6000 give 30000 / 3 =
            // 10000 and 60 percent.
            var percentageValue = if (totalGoal == 0f) {
                (100 * total) / habitModel!!.habitGoal!!
            } else {
                val avgGoal = totalGoal / habitLogs!!.size
                (100 * total) / avgGoal
            }
            // toInt drops the fraction, so 59.9 percent shows as 59.
            percentageText!!.text = "" + percentageValue.toInt()



            // This replaces the minimum of 0 set in setupChart, leaving 15 units of room above the
            // tallest bar and below the lowest one; since minValue is at most 0, the lower bound
            // is at most -15.
            chart!!.getAxisLeft().setAxisMaximum(maxValue + 15f)
            chart!!.getAxisLeft().setAxisMinimum(minValue - 15f)

            val dataSet: BarDataSet = BarDataSet(entries, getResources().getString(R.string.str_barDataset))
            dataSet.setDrawValues(false)
            dataSet.color = Color.parseColor("#" + habitModel!!.habitColor)
            val barData: BarData = BarData(dataSet)
            barData.setBarWidth(0.8f)
            chart!!.setData(barData)
            chart!!.setFitBars(true)
            // Entries.size is 24 here, so all 24 bars stay in view at once.
            chart!!.setVisibleXRangeMinimum(entries.size.toFloat())
            // With a bar width of 0.8 the minimum is -(0.4 + 0.2) = -0.6 and the right padding is
            // 0.4, so the first bar (from -0.4 to 0.4) has a 0.2 gap on its left and the last bar
            // ends at the edge.
            chart!!.xAxis.axisMinimum = -(barData.barWidth / 2f + 0.2f)
            chart!!.xAxis.spaceMax = barData.barWidth / 2f
            chart!!.invalidate()
        } else {
            chart!!.invalidate()

            // On an empty day an empty data set is still set, so the bars from an earlier call are
            // cleared, and the total and percentage are reset to zero below.
            val dataSet: BarDataSet = BarDataSet(entries, getResources().getString(R.string.str_barDataset))
            dataSet.setDrawValues(false)
            dataSet.color = Color.parseColor("#" + habitModel!!.habitColor)
            val barData: BarData = BarData(dataSet)
            barData.setBarWidth(0.8f)
            chart!!.setData(barData)
            chart!!.setFitBars(true)
            chart!!.setVisibleXRangeMinimum(entries.size.toFloat())
            chart!!.xAxis.axisMinimum = -(barData.barWidth / 2f + 0.2f)
            chart!!.xAxis.spaceMax = barData.barWidth / 2f
            chart!!.invalidate()

            totalText!!.text = "" + NumberFormat.getNumberInstance(Locale.getDefault()).format(0)
            percentageText!!.text = "0"
        }
    }


    /**
     * Public refresh point used after a saved value and after child screens return; it only
     * redraws the chart and the numbers, not the header.
     */
    fun reloadData() {

        loadChartData()


    }

    /**
     * Opens a bottom-aligned full-screen dialog to type a value for selectedDate, tinted with the
     * habit colour; the dialog here is a local value, not the dialog field.
     */
    private fun showEnterValueDialog() {
        val builder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_habit_value, null)
        builder.setView(dialogView)

        val dialog = builder.create()


        var tv_default_unit = dialogView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit)
        // Unit label beside the input, shown as typed in the habit, in brackets.
        tv_default_unit.text = "(" + habitModel!!.unitType + ")"
        val edValue = dialogView.findViewById<View>(R.id.edValue) as EditText
        edValue.requestFocus()
        edValue.inputType = InputType.TYPE_CLASS_NUMBER
        edValue.setRawInputType(Configuration.KEYBOARD_12KEY)
        edValue.setText("")
        edValue.setSelection(edValue.text.toString().length)

        val btnSearch = dialogView.findViewById<View>(R.id.btnSave) as HabitTextView
        val addMin = dialogView.findViewById<View>(R.id.linear_save) as LinearLayout
        edValue.typeface = Utility.typeface(this, 2)




        btnSearch.setOnClickListener({v ->
            val enteredValue = edValue.text.toString().toFloatOrNull()
            if (enteredValue != null) {
                // Empty or unparsable input saves nothing, but the dialog closes either way. The
                // field accepts the number input class only.
                saveHabitValue(enteredValue)
                // For burn-calories habits, Google Fit receives the value just typed, not the
                // day's total.
                if (habitModel!!.habitId!!.contains(this.getResources().getString(R.string.str_habit_id_burnCalories))) {
                    // enteredValue is non-null here, so this second parse of the same text
                    // succeeds and gives the same number.
                    val goal = edValue.text.toString().toFloat()
                    FitDataProvider().addCaloriesFitnessData(this, goal, selectedDate)
                }
            }
            dialog.dismiss()
        })

        val closeText = dialogView.findViewById<HMTextView>(R.id.HMclose)
        closeText.text = app11!!.getIconCharByName(getApplicationContext().getString(R.string.icon_delete))
        closeText.setOnClickListener({v ->

            dialog.dismiss()
        })


        // The save button background must also be a GradientDrawable so it can take the habit
        // colour.
        val bgShape = addMin.background.current as GradientDrawable
        bgShape.setColor(Color.parseColor("#" + habitModel!!.habitColor!!))
        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = layoutParams
        // Adjust-resize lets the soft keyboard shrink the dialog instead of covering the bottom
        // save row.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialog.show()
    }

    /**
     * Order matters: the record is written first, so the reload and the widget update that follow
     * read the new value; setSummaryLoaded(false) marks the summary to be built again elsewhere.
     */
    fun saveHabitValue(value: Float) {
        dataChanged = true

        // Each call adds a new log for selectedDate with the habit's current goal, rather than
        // changing an existing log, so repeated saves add up in the hour they fall in.
        AddRecords.addHabitLogRecords(
            app11!!,
            habitModel!!,
            selectedDate!!, false, value, habitModel!!.habitGoal!!.toFloat(), "", "", habitModel!!.screenType!!
        )
        Utility.setSummaryLoaded(false)
        startGoogleSync()
        reloadData()
        Utility.updateWidget(this)
    }

    /**
     * Routes taps on the add button and on the more button; every tap gives haptic feedback first.
     */
    override fun onClick(v: View) {
        hapticPerform(v)
        when (v.id) {
            // The value dialog opens, and AnimatorHelper.buttonTap plays a tap animation on the
            // add button itself.
            R.id.tv_add -> {
                showEnterValueDialog()
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }

            R.id.hmtv_more -> {
                // A new bottom sheet is inflated on each tap, so its labels and visibility reflect
                // hasNote, the purchase flag and the habit type at that moment.
                val sheetDialog = BottomSheetDialog(this@HabitWalkDetailActivity, R.style.BaseBottomSheetDialog)
                val sheetView: View = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null)
                if (hasNote)
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_note)
                        .setText(getString(R.string.Habit_More_Note_View))
                else
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_note)
                        .setText(getString(R.string.Habit_More_Note))

                // Without the in-app purchase, the note entry and the habit settings row are
                // hidden from the sheet.
                if (!PrefrenceHelper.getIsAppPurchase(app11!!)) {
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_note).visibility =
                        View.GONE
                    sheetView.findViewById<LinearLayout>(R.id.ll_habit_settings).visibility =
                        View.GONE
                }

                // Walk habits get no history entry in the sheet.
                if (habitModel!!.habitId!!.contains(resources.getString(R.string.str_habit_id_walk))) {
                    sheetView.findViewById<AppCompatTextView>(R.id.tv_history).visibility =
                        View.GONE
                    sheetView.findViewById<LinearLayout>(R.id.ll_history).visibility =
                        View.GONE
                }


                // Listeners are attached even to hidden rows; a row set to GONE receives no taps.
                sheetView.findViewById<AppCompatTextView>(R.id.tv_history)
                    .setOnClickListener({v -> openHistory(this, sheetDialog, v) })


                // This tv_add belongs to the sheet's layout, not to the activity's add button with
                // the same id, so it opens the history-add screen.
                sheetView.findViewById<AppCompatTextView>(R.id.tv_add)
                    .setOnClickListener({v -> openHistoryAdd(this, sheetDialog, v) })
                sheetView.findViewById<AppCompatTextView>(R.id.tv_note)
                    .setOnClickListener({v -> onNoteMenuClicked(this, sheetDialog, v) })

                sheetView.findViewById<AppCompatTextView>(R.id.tv_habit_settings)
                    .setOnClickListener({v -> onHabitSettingsClicked(this, sheetDialog, v) })
                sheetDialog.setContentView(sheetView)
                sheetDialog.show()
            }
        }
    }

    /**
     * Each sheet handler takes the activity and the sheet, starts its screen for a result, and
     * then dismisses the sheet.
     */
    private fun openHistoryAdd(activity: HabitWalkDetailActivity, dialog: BottomSheetDialog, v: View) {
        val intent = Intent(activity, HistoryAddActivity::class.java)
        // HabitModel is passed as the serializable "habit" extra that the history screens read.
        intent.putExtra("habit", activity.habitModel!!)
        activity.startActivityForResult(intent, activity.HISTORY_REQUEST_CODE)
        dialog.dismiss()
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    private fun onHabitSettingsClicked(activity: HabitWalkDetailActivity, dialog: BottomSheetDialog, v: android.view.View) {
        val intent = Intent(activity, CustomHabitActivity::class.java)
        // Sent together with the current model; the result returns through EDIT_REQUEST_CODE and
        // may bring an edited "habitmodel".
        intent.putExtra("newhabit", 1)
        intent.putExtra("habitmodel", activity.habitModel)
        activity.startActivityForResult(intent, activity.EDIT_REQUEST_CODE)
        dialog.dismiss()
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * The note dialog opens before the sheet closes; the two are separate windows, so the note
     * dialog stays shown.
     */
    private fun onNoteMenuClicked(activity: HabitWalkDetailActivity, dialog: BottomSheetDialog, v: android.view.View) {
        activity.showNoteDialog()
        dialog.dismiss()
    }

    private fun openHistory(activity: HabitWalkDetailActivity, dialog: BottomSheetDialog, v: View) {
        val intent = Intent(activity, HistoryActivity::class.java)
        intent.putExtra("habit", activity.habitModel!!)
        activity.startActivityForResult(intent, activity.HISTORY_REQUEST_CODE)
        dialog.dismiss()
        activity.overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
    }

    /**
     * Asks the database whether this habit has a note on selectedDate, then shows the note icon
     * only if it does and keeps hasNote in step for the bottom sheet.
     */
    fun updateNoteVisibility() {
        hasNote = IsExistRecords.isExistNoteDetails(app11!!, selectedDate!!, habitModel!!.uniqueId!!)
        noteView!!.visibility = if (hasNote) View.VISIBLE else View.GONE
    }

    /**
     * Same full-screen bottom dialog layout as the value entry, used to add, edit or remove the
     * day's note.
     */
    private fun showNoteDialog() {

        var builder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_note, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        val edValue = dialogView.findViewById<View>(R.id.ed_value) as EditText
        edValue.requestFocus()
        // The note is read once, when the dialog opens; the save and remove handlers act on this
        // copy, and it is null when the day has no note.
        val currentNote: NoteModel? = FetchRecords.getExistNoteDetails(app11!!, selectedDate!!, habitModel!!.uniqueId!!)
        edValue.setSelection(edValue.text.toString().length)
        val hmtv_remove = dialogView.findViewById<HMTextView>(R.id.hmtv_remove)
        val hmtv_close = dialogView.findViewById<HMTextView>(R.id.hmtv_close)

        hmtv_remove.setText(app11!!.getIconCharByName(getApplicationContext().getString(R.string.icon_trash)))
        hmtv_close.setText(app11!!.getIconCharByName(getApplicationContext().getString(R.string.icon_delete)))

        hmtv_remove.setOnClickListener(View.OnClickListener({
            v -> onNoteRemoveClicked(this,currentNote,dialog!!,v)
          }))

        // An existing note fills the field and shows the remove icon; with no note, remove is
        // hidden, so only saving is possible.
        if(currentNote !=null){
            edValue.setText(currentNote!!.noteText)
            hmtv_remove.visibility=View.VISIBLE
        }else{
            hmtv_remove.visibility=View.GONE

        }


        val btnSearch = dialogView.findViewById<View>(R.id.btn_save) as HabitTextView
        val addMin = dialogView.findViewById<View>(R.id.linear_save) as LinearLayout
        edValue.typeface = Utility.typeface(this, 2)

        // The text is stored as typed, including when empty.
        btnSearch.setOnClickListener({v -> onNoteSaveClicked(this,currentNote,edValue,dialog!!,v)})

        hmtv_close.setOnClickListener({v->onNoteDialogCloseClicked(this,dialog,v)})


        val bgShape = addMin.background.current as GradientDrawable
        bgShape.setColor(Color.parseColor("#" + habitModel!!.habitColor))
        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = layoutParams
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialog.show()

    }

    /**
     * Only closes the dialog; nothing typed is saved.
     */
    private fun onNoteDialogCloseClicked(activity: HabitWalkDetailActivity, dialog: AlertDialog, v: android.view.View) {
        activity.hapticPerform(v)
        dialog?.dismiss()
    }

    /**
     * Removes the note by its uniqueId for selectedDate, then hides the note icon and starts a
     * sync; with no note, it only closes the dialog.
     */
    private fun onNoteRemoveClicked(activity: HabitWalkDetailActivity, currentNote: NoteModel?, dialog: AlertDialog, v: android.view.View) {
        activity.hapticPerform(v)
        if (currentNote != null) {
            activity.dataChanged = true
            UpdateRecords.updateRemoveNote(activity.app11!!, activity.selectedDate!!, currentNote.uniqueId!!)
            activity.updateNoteVisibility()
            activity.startGoogleSync()
        }
        dialog.dismiss()
    }

    /**
     * Updates the existing note in place, stamping lastUpdatedDate, or builds a new note tied to
     * this habit and day; both paths then refresh the note icon, start a sync and close the
     * dialog.
     */
    private fun onNoteSaveClicked(activity: HabitWalkDetailActivity, currentNote: NoteModel?, edValue: EditText, dialog: AlertDialog, v: android.view.View) {
        activity.hapticPerform(v)
        if (currentNote != null) {
            currentNote.noteText = edValue.text.toString()
            currentNote.lastUpdatedDate = DateConvertHelper.getCurrentDate()
            UpdateRecords.updateNote(activity.app11!!, currentNote)
        }else{
            val note = NoteModel()
            note.habitUniqueId = activity.habitModel!!.uniqueId
            note.noteText = edValue.text.toString()
            note.datesString = activity.selectedDate
            AddRecords.addNoteRecords(activity.app11!!, note)
        }
        activity.dataChanged = true
        activity.updateNoteVisibility()
        activity.startGoogleSync()
        dialog.dismiss()
    }

    /**
     * No action on bar selection; the chart still shows the marker by itself.
     */
    override fun onValueSelected(e: Entry?, h: com.github.mikephil.charting.highlight.Highlight?) {

    }


    override fun onNothingSelected() {

    }

    /**
     * Only RESULT_OK is handled; history results just mark data as changed, settings results may
     * also replace the habit, and any other request code returns before the reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                HISTORY_REQUEST_CODE -> {
                    dataChanged = true
                }

                EDIT_REQUEST_CODE -> {
                    dataChanged = true
                    // A settings result with no data makes this screen close, with dataChanged
                    // already set, so the caller still receives RESULT_OK.
                    if (data == null) {
                        onBackPressed()
                        return
                    }
                    if (data.hasExtra("habitmodel")) {
                        habitModel = data.getSerializableExtra("habitmodel") as HabitModel
                    }
                    // The header is rebuilt so the new name, unit and colour take effect before
                    // reloadData redraws the bars.
                    populateHeader()
                }

                else -> return
            }
            reloadData()

            startGoogleSync()
        }
    }



    /**
     * A first back press closes the dialog held in the dialog field if it is showing; otherwise
     * the screen reports RESULT_OK when anything changed and slides out toward the bottom.
     */
    override fun onBackPressed() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
            return
        }
        if (dataChanged)
            setResult(RESULT_OK)
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }



}
