/*
 * Shows one weigh-in habit for one date: a line chart of its logged weights with a dashed goal
 * line, the latest weight, how far it is from the goal, and how much it changed across the plotted
 * logs. It also offers dialogs to log a weight and to edit that date's note. onCreate reads the
 * habit and date from the intent, binds the views, builds the header and chart through
 * setupHeader, and draws the data through refreshData, which only calls refreshChart. Weights are
 * kept in pounds, and in kg mode each number is converted for display. A saved weight, a note edit
 * or an OK result from another screen sets dataChanged, which onBackPressed turns into RESULT_OK
 * for the caller, and a local "refresh_wear" broadcast redraws the chart while the screen exists.
 */
package com.ralvotia.habitminder.activity.habit

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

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
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections

import kotlin.math.abs

import com.ralvotia.habitminder.customui.view.BallonMarkerView
import com.ralvotia.habitminder.fit.FitDataProvider
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility

/**
 * Handles its own clicks for the add and more buttons and receives chart selection events; habit
 * and selectedDate are lateinit and are filled only from intent extras in onCreate.
 */
class HabitWeighInDetailActivity : BaseFireStoreActivity(), View.OnClickListener, OnChartValueSelectedListener {
    /**
     * Application object, used here for the database manager, icon glyph lookup and habit name
     * resolution.
     */
    private lateinit var app: HMApplication
    private lateinit var habit: HabitModel
    /**
     * Assigned in setupChart and dereferenced with !! everywhere else, so setupHeader must run
     * before refreshChart.
     */
    private var chart: LineChart? = null

    private var addButton: AppCompatTextView? = null
    private var goalText: AppCompatTextView? = null
    private var goalUnitText: AppCompatTextView? = null
    private var aboveGoalText : AppCompatTextView? = null
    private var gainedText : AppCompatTextView? = null
    private var resetCounterLayout : LinearLayout? = null

    /**
     * Tooltip for a selected point; refreshChart hands it the per-point differences, and
     * setupChart replaces it each time it runs.
     */
    private var markerView: BallonMarkerView? = null
    /**
     * Cached by updateNoteIndicator; the more sheet reads it to label the note row as viewing an
     * existing note or adding one.
     */
    private var hasNote = false
    /**
     * Set by a saved weight, a note save or removal, or an OK result, and never cleared;
     * onBackPressed reports it as RESULT_OK.
     */
    private var dataChanged = false

    private var moreButton: HMTextView? = null
    private var noteIcon: HMTextView? = null

    /**
     * Date string from the intent; the log query, note lookup, saved entries and Google Fit writes
     * all use it.
     */
    private lateinit var selectedDate: String
    private var dateText: AppCompatTextView? = null
    private var noteView: AppCompatTextView? = null

    /**
     * Both the history list and the add-history screen use this code, so an OK from either only
     * marks the data as changed before a redraw.
     */
    private val REQUEST_HISTORY = 1002
    /**
     * Result of the habit settings screen, which may send back a replacement habit model under the
     * same extra key used to launch it.
     */
    private val REQUEST_CUSTOM_HABIT = 1003

    /**
     * Replaced on each refreshChart and then reversed in place; after that, its last item is the
     * value shown as current.
     */
    private var habitLogs = ArrayList<HabitLog>()
    /**
     * Registered in onCreate for the local "refresh_wear" action and unregistered in onDestroy;
     * each broadcast redraws the chart from the database.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshData()
        }
    }

    // Only the first and the last x label are shown
    private fun formatXLabel(
        xdata: ArrayList<String>,
        f: Float,
        axis: Any?
    ): String =
        if (f.toInt() == 0 || f.toInt() == xdata.size - 1) xdata[f.toInt()] else ""


    private fun getChartYMax(entries: Any?, metadata: Any?): Float {
        val yMax = chart!!.getAxisLeft().getAxisMinimum()
        return yMax
    }



    /**
     * Opens a full-screen, bottom-anchored dialog with a decimal field labelled with the habit's
     * unit. Save stores something only when the text parses as a Float; with empty text or "7..5",
     * for example, the dialog just closes. A parsed value goes both to the local log through
     * saveHabitValue and to Google Fit, with the unit handling shown below. habitColor must be
     * non-null, because it tints the save button.
     */
    private fun showValueEntryDialog() {
        val alertDialogBoxBuilder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_habit_value, null)
        alertDialogBoxBuilder.setView(dialogView)
        val alertDialogBox = alertDialogBoxBuilder.create()

        val tv_default_unit = dialogView.findViewById<AppCompatTextView>(R.id.tvDefaultUnit)
        tv_default_unit.text = "(${habit.unitType})"
        val edittxt = dialogView.findViewById<EditText>(R.id.edValue)
        edittxt.requestFocus()

        edittxt.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL;
        edittxt.setRawInputType(Configuration.KEYBOARD_12KEY);
        edittxt.setText("")
        edittxt.setSelection(edittxt.text.toString().length)
        val btnTimerSave = dialogView.findViewById<HabitTextView>(R.id.btnSave)
        val linearSave = dialogView.findViewById<LinearLayout>(R.id.linear_save)
        edittxt.setTypeface(Utility.typeface(this, 2))
        btnTimerSave.setOnClickListener(View.OnClickListener { v ->
            if (edittxt.getText().toString().toFloatOrNull() != null) {
                // values are stored in lbs
                if (habit.unitType.equals("lbs")) {
                    // saveHabitValue runs first, so the local log, chart and widget are updated
                    // before the Google Fit call is made.
                    this.saveHabitValue(edittxt.getText().toString().toFloat())

                    // The local log is always written in lbs, while Google Fit receives kg
                    // rounded to 2 decimals. Entering 150 lbs writes 150 to the log and about
                    // 68.04 to Google Fit.
                    FitDataProvider().addWeightFitnessData(this, WaterUtility.roundUp(WaterUtility.convertLBSToKG(edittxt.getText().toString().toFloat()).toDouble(),2).toFloat(),
                            selectedDate)
                }
                else {
                    // In kg mode the entry is converted to lbs before it is logged, and the raw kg
                    // figure goes to Google Fit. Both targets get the same weight, each in
                    // its own unit.
                    this.saveHabitValue(WaterUtility.convertKGtoLBS(edittxt.getText().toString().toFloat()))

                    // Here Google Fit gets the kg number as typed, without the rounding the lbs
                    // branch applies after converting.
                    FitDataProvider().addWeightFitnessData(this, edittxt.getText().toString().toFloat(),selectedDate)
                }
            }
            // Runs for unparsable input too, so a bad entry is dropped without a message.
            alertDialogBox.dismiss()
        })
        val btnClose = dialogView.findViewById<HMTextView>(R.id.HMclose)
        btnClose.text = app.getIconCharByName(applicationContext.getString(R.string.icon_delete))
        btnClose.setOnClickListener(View.OnClickListener { alertDialogBox.dismiss() })

        // The cast needs the save row's current background to be a GradientDrawable; it is
        // recoloured to the habit colour each time the dialog opens.
        val backgroundImage3 = linearSave.getBackground().getCurrent() as GradientDrawable
        backgroundImage3.setColor(Color.parseColor("#" + habit.habitColor!!))

        // A match-parent window with bottom gravity and adjust-resize soft input lets the dialog
        // shrink when the keyboard opens.
        val window = alertDialogBox.getWindow()
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM

        alertDialogBox.getWindow()!!.attributes = layoutParams
        alertDialogBox.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialogBox.show()
    }

    /**
     * Rebuilds everything that depends on logged weights. It reads the logs for the habit and the
     * selected date from the database manager and reverses them in place. After the reversal, the
     * last item is treated as the current weight and the first item as the starting point for the
     * change figure. Values are shown in kg or lbs according to the habit's unit, with the goal
     * line and axis range in the same unit. With no logs, the chart is cleared and the value texts
     * are blanked.
     */
    private fun refreshChart() {
        habitLogs = this.app.dbManager.getHabitLogListFromId(this.habit.uniqueId!!,selectedDate)

        // With no logs the chart and the goal texts are cleared.
        if (habitLogs.size > 0) {
            // After this, index 0 is the leftmost chart point and size - 1 is the rightmost, whose
            // value is printed as the current weight.
            Collections.reverse(habitLogs)

            val entries = ArrayList<Entry>()
            val labels = ArrayList<String>()

            // In kg mode, the current weight is the stored lbs value converted and rounded to 2
            // decimals; in lbs mode it is truncated, so 150.7 lbs prints as 150.
            if (this.habit.unitType.equals("kg")) {
                goalText!!.text =
                    "" + habitLogs.get(habitLogs.size - 1).dataValue.let {
                        WaterUtility.roundUp(
                            WaterUtility.convertLBSToKG(it!!).toDouble(),2)
                    }
            }
            else {
                goalText!!.text =
                    "" + habitLogs.get(habitLogs.size - 1).dataValue!!.toInt()
            }

            val dataArrayList = ArrayList<Float>()
            for (i in 0 until habitLogs.size) {

                // A formatter is built for each log in the default locale, so each label is the
                // day and short month name, such as 05 Mar.
                val simpleDateFormat =
                    SimpleDateFormat("dd MMM")

                labels.add(simpleDateFormat.format(DateConvertHelper.getCurrentDateFromString(habitLogs.get(i).datesString.toString())))

                // dataArrayList holds values in the display unit, so the axis range, the
                // differences and the plotted points all match the habit's unit.
                if (this.habit.unitType.equals("kg")) {
                    dataArrayList.add(WaterUtility.roundUp(
                        WaterUtility.convertLBSToKG(habitLogs.get(i).dataValue!!).toDouble(),2).toFloat())
                }
                else {
                    dataArrayList.add(habitLogs.get(i).dataValue!!)
                }
            }
            // This branch has at least one log and one value per log, so both calls return a
            // value.
            val maxWeight = dataArrayList.maxOrNull()!!
            val minWeight = dataArrayList.minOrNull()!!

            val xAxis = chart!!.getXAxis()
            // Granularity 1 keeps labels on whole indexes, and formatXLabel leaves all but the
            // first and last of them empty.
            xAxis.setLabelCount(2)
            xAxis.setGranularity(1f)
            xAxis.setValueFormatter { f, axis -> formatXLabel(labels,f,axis) }

            // When the chart already holds a data set, it is cleared first so the new LineData
            // replaces it.
            if (chart!!.data != null) {
                if (chart!!.data.getDataSetCount() > 0) {
                    chart!!.clearValues()
                    chart!!.clear()
                }
            }
            val leftAxis = chart!!.getAxisLeft()

            // The axis pads 15 display units on each side of the data; for example, weights from
            // 68 to 72 kg give a range of 53 to 87. The goal value is not included when this range
            // is computed.
            leftAxis.setAxisMaximum(maxWeight+15f)
            leftAxis.setAxisMinimum(minWeight-15f)
            // Old limit lines are removed, so only the current goal is drawn after a redraw or a
            // goal change.
            leftAxis.removeAllLimitLines()
            leftAxis.setDrawZeroLine(false)

            // The goal is stored in lbs and drawn in the axis' unit
            val goalFloat = if (this.habit.unitType.equals("kg")) WaterUtility.convertLBSToKG(habit.weightGoal!!) else habit.weightGoal!!
            val limitLine = LimitLine(goalFloat,"")
            limitLine.lineWidth = (2.0).toFloat()
            limitLine.lineColor = Color.WHITE
            limitLine.enableDashedLine(20f,20f,0f)
            leftAxis.addLimitLine(limitLine)

            // Each point's x value is its index, which formatXLabel maps back to a date label; a
            // star drawable is attached to each point, but icons are turned off on the data set.
            var i = 0
            for (item in labels.indices) {
                val count = dataArrayList[item]
                val bitmapDrawable: Drawable = resources.getDrawable(R.drawable.star)
                entries.add(Entry(i.toFloat(), count, bitmapDrawable))
                i++
            }

            // change against the previous value, "null" for the first one
            var diffData = ArrayList<String>()
            // Differences are taken between consecutive plotted values in the display unit and
            // rounded to 2 decimals; values of 150 then 148.5 give about -1.5 for the second
            // point. The list lines up, index for index, with the entries the marker view shows.
            for (item in labels.indices) {
                if (item == 0) {
                    diffData.add("null")
                }
                else {
                    val value = dataArrayList[item]
                    val prevValue = dataArrayList[item-1]
                    val diffValue = value - prevValue
                    diffData.add(WaterUtility.roundUp(diffValue.toDouble(),2).toString())
                }
            }

            markerView!!.setDiffData(diffData)

            // The line takes the habit colour, each point gets a hole in the same colour, and the
            // area under the line is filled.
            val d = LineDataSet(entries, resources.getString(R.string.str_barLabel))
            d.setDrawIcons(false)

            d.enableDashedLine(10f,5f,0f)
            d.setLineWidth(2f)
            d.setHighlightLineWidth(0f)

            d.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            d.setCircleRadius(6f)
            d.setColor(Color. parseColor("#" + habit.habitColor))
            d.setCircleColor(Color. parseColor("#" + habit.habitColor))
            d.setCircleHoleColor(Color.parseColor("#" + habit.habitColor));
            d.setDrawCircleHole(true);
            d.setValueTextColor(Color.WHITE);
            d.setFormLineWidth(1f);
            d.disableDashedLine()
            d.setFormSize(15f)

            d.setValueTextSize(9f)
            d.enableDashedHighlightLine(10f, 5f, 0f)

            d.setDrawFilled(true)
            d.setFillFormatter { dataSet, dataProvider -> getChartYMax(dataSet, dataProvider) }
            // With a six-digit habit colour, the BB and 00 prefixes make alpha-plus-RGB strings,
            // so the fill fades from partly opaque at the top to transparent at the bottom; older
            // SDKs get a solid fill.
            if (Utils.getSDKInt() >= 18) {
                val startColor = Color.parseColor("#BB" + habit.habitColor)
                val midColor = Color.parseColor("#00" + habit.habitColor)
                d.setFillDrawable(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor,midColor)))
            }
            else {
                d.fillColor = Color.parseColor("#" + habit.habitColor)
            }
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(d) // add the data sets
            val lineData = LineData(dataSets)
            chart!!.data = lineData

            // Computed in stored lbs as goal minus current weight, so a negative result means the
            // current weight is above the goal.
            val difference = habit.weightGoal!! - habitLogs.get(habitLogs.size - 1).dataValue!!
            if (this.habit.unitType.equals("kg")) {
                aboveGoalText!!.text = "" + WaterUtility.roundUp(
                    WaterUtility.convertLBSToKG(abs(difference)).toDouble(),2)
            }
            else {
                goalText!!.text = "" + habitLogs.get(habitLogs.size - 1).dataValue!!.toInt()
            }

            var diffString = ""
            // Goal 160 with current 165 lbs gives -5 and the Hd_WeighIn_Msg1 text; goal 160 with
            // current 158 gives 2 and the Hd_WeighIn_Msg3 text, and zero also lands there. lbs
            // mode truncates toward zero, so -5.8 prints as 5, while kg mode converts the absolute
            // lbs gap and rounds it to 2 decimals.
            if (difference < 0) {
                if (!habit.unitType.equals("kg")) {
                    aboveGoalText!!.text = "${abs(difference.toInt())} ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg1)}" }
                else {
                    diffString =
                        WaterUtility.roundUp(
                            WaterUtility.convertLBSToKG(abs(difference)).toDouble(), 2
                        ).toString()
                    aboveGoalText!!.text = "$diffString ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg1)}"
                }
            } else {
                if (!habit.unitType.equals("kg")) {
                    aboveGoalText!!.text = "${difference.toInt()} ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg3)}" }
                else {
                    diffString =
                        WaterUtility.roundUp(
                            WaterUtility.convertLBSToKG(difference).toDouble(), 2
                        ).toString()
                    aboveGoalText!!.text = "$diffString ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg3)}"
                }
            }

            // Change from the first plotted log to the last, in stored lbs, computed as first
            // minus last. A negative result means the last weight is higher and uses
            // Hd_WeighIn_Msg2; zero or a positive result uses Hd_WeighIn_Msg4, so 170 then 165
            // gives 5. With a single log the text is hidden but keeps its space.
            var diff = 0f
            if (habitLogs.size > 1) {
                diff = habitLogs.get(0).dataValue!! - habitLogs.get(habitLogs.size - 1).dataValue!!
                gainedText!!.visibility = View.VISIBLE
                if (diff < 0) {
                    if (!habit.unitType.equals("kg")) {
                        gainedText!!.text = "${abs(diff.toInt())} ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg2)}"

                    } else {
                        diffString =
                            WaterUtility.roundUp(
                                WaterUtility.convertLBSToKG(abs(diff)).toDouble(), 2
                            ).toString()
                        gainedText!!.text = "$diffString ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg2)}"
                    }
                } else {
                    if (!habit.unitType.equals("kg")) {
                        gainedText!!.text = "${diff.toInt()} ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg4)}" }
                    else {
                        diffString =
                            WaterUtility.roundUp(
                                WaterUtility.convertLBSToKG(diff).toDouble(), 2
                            ).toString()
                        gainedText!!.text = "$diffString ${habit.unitType} ${getString(R.string.Hd_WeighIn_Msg4)}"
                    }
                }
            } else {
                gainedText!!.visibility = View.INVISIBLE
            }
        } else {
            // Only the value-dependent views are reset; the unit label and the note indicator stay
            // as they are.
            chart!!.clear()
            goalText!!.text = ""
            aboveGoalText!!.text = ""
            gainedText!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Writes one log for the selected date with the given weight, which the only caller passes in
     * lbs, along with the habit's goal and screen type, both of which must be non-null. The add
     * must come before refreshData so the redraw reads the new log. The summary flag reset, Google
     * sync and widget update follow it.
     */
    private fun saveHabitValue(value: Float) {

        this.dataChanged = true
        AddRecords.addHabitLogRecords(
                app,
                habit,
                selectedDate,
                false,
                value,
                habit.habitGoal!!,
                "",
                "",
                habit.screenType!!
            )

        Utility.setSummaryLoaded(false)
        refreshData()
        startGoogleSync()
        Utility.updateWidget(this)
    }

    /**
     * Opens the note editor for the selected date. An existing note is prefilled and can be
     * removed with the trash button; otherwise the trash button is hidden and saving creates a new
     * note. Saving stores whatever text is in the field, including empty text. Save and remove
     * both set dataChanged, refresh the note indicator and start a Google sync, but neither
     * redraws the chart.
     */
    private fun showNoteDialog() {

        val alertDialogBoxBuilder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_note, null)

        alertDialogBoxBuilder.setView(dialogView)
        val alertDialogBox = alertDialogBoxBuilder.create()

        var ed_value = dialogView.findViewById<EditText>(R.id.ed_value)
        ed_value.requestFocus()
        // Looked up once when the dialog opens, so the remove and save handlers both act on this
        // snapshot.
        val habitNoteModel = FetchRecords.getExistNoteDetails(app, selectedDate, habit.uniqueId!!)
        ed_value.setSelection(ed_value.text.toString().length)
        var hmtv_remove = dialogView.findViewById<HMTextView>(R.id.hmtv_remove)
        val btnClose = dialogView.findViewById<HMTextView>(R.id.hmtv_close)

        hmtv_remove.text = app.getIconCharByName(applicationContext.getString(R.string.icon_trash))
        btnClose.text = app.getIconCharByName(applicationContext.getString(R.string.icon_delete))

        hmtv_remove.setOnClickListener {
            this.hapticPerform(it)
            // Removal is by the note's unique id; with no note, a tap only closes the dialog.
            if (habitNoteModel != null) {

                dataChanged = true
                UpdateRecords.updateRemoveNote(app, selectedDate, habitNoteModel.uniqueId!!)

                updateNoteIndicator()
                startGoogleSync()
            }
            alertDialogBox.dismiss()
        }

        if (habitNoteModel != null) {
            ed_value.setText(habitNoteModel.noteText)
            hmtv_remove.visibility = View.VISIBLE
        } else {
            hmtv_remove.visibility = View.GONE
        }

        val btnTimerSave = dialogView.findViewById<HabitTextView>(R.id.btn_save)
        val linearSave = dialogView.findViewById<LinearLayout>(R.id.linear_save)
        ed_value.setTypeface(Utility.typeface(this, 2))
        btnTimerSave.setOnClickListener(View.OnClickListener { v ->
            this.hapticPerform(v)
            // An update keeps the note's identity and sets a fresh last-updated date; a new note
            // gets only the habit id, the text and the selected date here.
            if (habitNoteModel != null) {

                habitNoteModel.noteText =  ed_value.text.toString()
                habitNoteModel.lastUpdatedDate = DateConvertHelper.getCurrentDate()

                UpdateRecords.updateNote(app, habitNoteModel)
            }
            else {
                val notes = NoteModel()
                notes.habitUniqueId = habit.uniqueId
                notes.noteText = ed_value.text.toString()
                notes.datesString = selectedDate

                AddRecords.addNoteRecords(app, notes)
            }
            dataChanged = true
            updateNoteIndicator()
            startGoogleSync()

            alertDialogBox.dismiss()
        })
        btnClose.setOnClickListener(View.OnClickListener {
            this.hapticPerform(it)
            alertDialogBox.dismiss()
        })

        val backgroundImage3 = linearSave!!.getBackground().getCurrent() as GradientDrawable
        backgroundImage3.setColor(Color.parseColor("#" + habit.habitColor))

        val window = alertDialogBox.getWindow()
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM

        alertDialogBox.getWindow()!!.attributes = layoutParams
        alertDialogBox.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialogBox.show()
    }

    /**
     * Sets the fixed chart options: no description, legend, grid or right axis, no dragging or
     * zooming, and tap selection routed to this activity. It also creates a new marker view in the
     * habit's colour and unit, so it must run after habit is set, and it runs again whenever
     * setupHeader does.
     */
    private fun setupChart() {
        chart = findViewById(R.id.chart)

        // no description text
        chart!!.getDescription().setEnabled(false)

        chart!!.setDragEnabled(false)
        chart!!.setScaleEnabled(false)
        chart!!.setPinchZoom(false)

        val yAxis = chart!!.getAxisLeft()

        yAxis.removeAllLimitLines()
        yAxis.isEnabled = true
        yAxis.setGridLineWidth(0f)

        chart!!.setDrawBorders(false)
        chart!!.setOnChartValueSelectedListener(this)
        chart!!.setDrawGridBackground(false)

        // hide the legend
        val l = chart!!.getLegend()
        l.isEnabled = false

        // X-Axis Style
        val xAxis = chart!!.getXAxis()
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setTextColor(resources.getColor(R.color.text_subtitle_color))
        xAxis.typeface = Utility.typeface(this, 4)

        yAxis.setDrawGridLines(false)
        yAxis.setDrawAxisLine(false)
        val rightAxis = chart!!.getAxisRight()
        rightAxis.isEnabled = false

        yAxis.setTextColor(resources.getColor(R.color.text_subtitle_color))
        yAxis.typeface = Utility.typeface(this, 4)

        yAxis.setYOffset(20f)

        // Large and xlarge screens get axis text sized from the _3ssp dimension; other sizes keep
        // the library's default size.
        if (Utility.getSizeName(this) == "xlarge" ||
                Utility.getSizeName(this) == "large") {
            xAxis.setTextSize(resources.getDimension(R.dimen._3ssp))
            yAxis.setTextSize(resources.getDimension(R.dimen._3ssp))
        }

        markerView = BallonMarkerView(this, R.layout.custom_marker_view,
            Color.parseColor("#" + habit.habitColor),Utility.typeface(this, 2),
            Color.WHITE,habit.unitType)
        // set the marker to the chart
        markerView!!.setChartView(chart)
        chart!!.setMarker(markerView)

    }

    /**
     * Fills the parts that depend only on the habit: its display name, the tinted reset-counter
     * background, the unit label, and then the chart setup. onCreate calls it once, and
     * onActivityResult calls it again after the settings screen may have replaced habit.
     */
    private fun setupHeader() {

        findViewById<AppCompatTextView>(R.id.tv_habit_name)!!.text =
                app.resolveHabitName(
                        habit.habitId.toString(),
                        habit.habitName.toString()
                )

        val backgroundImage = resetCounterLayout!!.getBackground()
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour with the habit
        // colour.
        backgroundImage.setColorFilter(Color.parseColor("#" + habit.habitColor), PorterDuff.Mode.SRC_IN)

        goalUnitText!!.text = habit.unitType

        setupChart()
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        e!!.getY()
    }

    override fun onNothingSelected() {}

    /**
     * Reads from the database whether a note exists for this habit and date and caches the answer
     * in hasNote for the more sheet. It then shows or removes the note view, and GONE also frees
     * that view's space.
     */
    fun updateNoteIndicator() {
        hasNote = IsExistRecords.isExistNoteDetails(app, this.selectedDate, habit.uniqueId!!)
        if (hasNote) {
            noteView!!.visibility = View.VISIBLE
        } else {
            noteView!!.visibility = View.GONE
        }
    }

    /**
     * Goes through onBackPressed, so the result code and exit animation are applied.
     */
    fun exitActivity(sender: View) {
        this.hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Only RESULT_OK results do anything, and any other request code returns before the redraw.
     * Both history screens just mark the data as changed. The settings screen closes this activity
     * when it returns no intent; otherwise it may swap in an updated habit and rebuild the header
     * and chart. Recognised codes end with a redraw and a Google sync.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode ==  Activity.RESULT_OK) {

            if (requestCode == REQUEST_HISTORY) {
                dataChanged = true

            } else if (requestCode == REQUEST_CUSTOM_HABIT) {

                // Result of the habit settings screen
                dataChanged = true
                if(data == null) {
                    onBackPressed()
                    return
                }
                if (data.hasExtra("habitmodel")) {
                    var habitModel: HabitModel? = (data.getSerializableExtra("habitmodel") as HabitModel)
                    this.habit = habitModel!!
                }

                setupHeader()

            }
            else {
                return
            }
            refreshData()
            startGoogleSync()
        }
    }

    /**
     * Reports RESULT_OK only if dataChanged is set, so the caller can decide whether to reload;
     * the exit animation is applied after the default back handling.
     */
    override fun onBackPressed() {

        if (this.dataChanged)
            this.setResult(Activity.RESULT_OK)

        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * The add button opens the weight dialog and plays a tap animation; the more button builds a
     * new bottom sheet on every tap.
     */
    override fun onClick(v: View?) {
        this.hapticPerform(v!!)
        val viewId = v.id
        if (viewId == R.id.tv_add) {
            showValueEntryDialog()
            AnimatorHelper.buttonTap(v,1.0f,1.1f,100,0)
        } else if (viewId == R.id.hmtv_more) {
            val mBottomSheetDialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
            val sheetView = this.layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)

            // The note row label depends on hasNote, so it is current as of the last
            // updateNoteIndicator call.
            if (hasNote)
                sheetView.findViewById<AppCompatTextView>(R.id.tv_note).text = this.resources.getString(R.string.Habit_More_Note_View)
            else
                sheetView.findViewById<AppCompatTextView>(R.id.tv_note).text = this.resources.getString(R.string.Habit_More_Note)

            // Without a purchase, the note row and the ll_habit_settings layout are hidden, while
            // history and add-history stay available.
            if (!PrefrenceHelper.getIsAppPurchase(this.app)) {
                sheetView.findViewById<AppCompatTextView>(R.id.tv_note).visibility = View.GONE
                var ll_subscribe_main = sheetView.findViewById<LinearLayout>(R.id.ll_habit_settings)
                ll_subscribe_main.visibility = View.GONE
            }
            sheetView.findViewById<AppCompatTextView>(R.id.tv_history)!!.setOnClickListener { view ->
                val intent: Intent = Intent(this, HistoryActivity::class.java).apply {
                    putExtra("habit", habit)
                }
                this.startActivityForResult(intent, REQUEST_HISTORY)
                mBottomSheetDialog.dismiss()
                this.overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
            }

            // This tv_add belongs to the sheet and has its own listener, so it never reaches the
            // tv_add check above; like history, it uses REQUEST_HISTORY.
            sheetView.findViewById<AppCompatTextView>(R.id.tv_add)!!.setOnClickListener { view ->
                val intent: Intent = Intent(this, HistoryAddActivity::class.java).apply {
                    putExtra("habit", habit)
                }
                this.startActivityForResult(intent, REQUEST_HISTORY)
                mBottomSheetDialog.dismiss()
                this.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }

            sheetView.findViewById<AppCompatTextView>(R.id.tv_note)!!.setOnClickListener { view ->

                this.showNoteDialog()
                mBottomSheetDialog.dismiss()
            }

            sheetView.findViewById<AppCompatTextView>(R.id.tv_habit_settings)!!.setOnClickListener { view ->

                val intent: Intent = Intent(this, CustomHabitActivity::class.java).apply {
                    // The settings screen gets the current habit and a newhabit value of 1; its OK
                    // result is handled under REQUEST_CUSTOM_HABIT.
                    putExtra("newhabit", 1)
                    putExtra("habitmodel", habit)
                }
                this.startActivityForResult(intent, REQUEST_CUSTOM_HABIT)
                mBottomSheetDialog.dismiss()
                this.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }

            mBottomSheetDialog.setContentView(sheetView)
            mBottomSheetDialog.show()
        }
    }

    /**
     * Re-applies the portrait lock on phones after a configuration change, while tablets are left
     * free to rotate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The setup order matters. habit and selectedDate must be read from the extras before any line
     * uses them, and all views must be bound before setupHeader and refreshData, which dereference
     * them with !!. Both extras are required in practice, because a missing one leaves a lateinit
     * property that throws on its next read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_weighin)

        if (!Utility.isTablet(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        app = this.applicationContext as HMApplication

        if (intent.hasExtra("habitmodel")) {
            val data = intent.getSerializableExtra("habitmodel")
            habit = data as HabitModel
        }

        if (intent.hasExtra("selectedDate")) {
            val selDate = intent.getStringExtra("selectedDate")
            selectedDate = selDate!!
        }

        moreButton  = findViewById<HMTextView>(R.id.hmtv_more)
        resetCounterLayout = findViewById(R.id.ll_reset_counter)
        // noteIcon and noteView are looked up by the same id, so both fields hold one view that
        // gets the note glyph, the habit colour and the note click handler.
        noteIcon = findViewById<HMTextView>(R.id.tv_note)
        moreButton!!.text = app.getIconCharByName(this.getString(R.string.icon_moreFilled))
        noteIcon!!.text = app.getIconCharByName(this.getString(R.string.icon_note))

        dateText = findViewById(R.id.tv_date)
        noteView = findViewById<AppCompatTextView>(R.id.tv_note)
        noteView!!.setTextColor(Color.parseColor("#" + habit.habitColor))
        noteView!!.setOnClickListener { this.onNoteIconClick(it) }

        // The date label reads Today or Yesterday when selectedDate matches one of them, and a
        // month-day format otherwise.
        if(DateConvertHelper.isToday(this.selectedDate)) {
            dateText!!.text = this.resources.getString(R.string.Hm_Today)
        }
        else if(DateConvertHelper.isYesterday(this.selectedDate)) {
            dateText!!.text = this.resources.getString(R.string.Hm_Yesterday)
        }
        else {
            dateText!!.text = DateConvertHelper.getDateMMMDDFormat(this.selectedDate)
        }

        findViewById<HMTextView>(R.id.hmtv_more).setOnClickListener(this)
        addButton = findViewById(R.id.tv_add)
        addButton!!.setOnClickListener(this)

        goalText = findViewById(R.id.tv_goal)
        goalUnitText = findViewById(R.id.tv_goal_unit)
        aboveGoalText = findViewById(R.id.tv_above_goal)
        gainedText = findViewById(R.id.tv_gained)

        setupHeader()

        this.refreshData()

        this.updateNoteIndicator()

        // Listens for the local "refresh_wear" broadcast for as long as the activity exists;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(this.refreshReceiver, IntentFilter("refresh_wear"))
    }

    private fun onNoteIconClick(v : View) {
        this.hapticPerform(v)
        showNoteDialog()
    }

    /**
     * Unregisters the receiver that onCreate registered, so later broadcasts no longer reach
     * refreshChart.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(this.refreshReceiver)
        super.onDestroy()
    }

    /**
     * Redraws only the chart and its texts; the note indicator is refreshed separately by
     * updateNoteIndicator.
     */
    private fun refreshData() {

        this.refreshChart()
    }
}
