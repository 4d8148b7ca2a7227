/*
 * Shows one habit's logged values for a single day as a 24-bar chart, one bar per hour, with the
 * day's total printed as a whole number above it. onCreate reads the habit and date from the
 * launching Intent, styles the chart once in configureChart, then calls buildChart, which reads
 * the logs from the database and replaces the chart data. A local "refresh_wear" broadcast calls
 * buildChart again, so the chart is rebuilt from the database rather than patched in place.
 */
package com.ralvotia.habitminder.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.HabitActivityBase
import model.Habit2
import model.HabitLog2
import app.ui.styles.ViewIds
import app.util.DateHelper
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.view.HabitTextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.NumberFormat
import java.util.Collections
import java.util.Locale

class WalkDetailActivity : HabitActivityBase(), OnChartValueSelectedListener {

    private lateinit var app: HMApplication
    private lateinit var habit: Habit2
    /**
     * Reloaded from the database on every buildChart call and never edited in place.
     */
    private var habitLogs: ArrayList<HabitLog2> = ArrayList()
    /**
     * Date string passed unchanged to both the log query and DateHelper.buildDateTime, so both
     * must accept the same format.
     */
    private lateinit var selectedDate: String
    private lateinit var chart: BarChart

    /**
     * Registered in onCreate and unregistered in onDestroy, so a refresh can only arrive while
     * this activity exists.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            buildChart()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walk_detail)

        app = applicationContext as HMApplication
        // The fields are lateinit, so if either extra is missing, the first later read of habit or
        // selectedDate throws.
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as Habit2
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")!!
        }

        val txtHabitName = findViewById<HabitTextView>(ViewIds.habitName)
        txtHabitName.text = app.translateHabitName(habit.habitId.toString(), habit.habitName.toString())

        chart = findViewById<BarChart>(R.id.chart)
        configureChart()
        buildChart()

        val tvTitle = findViewById<HabitTextView>(ViewIds.habitTitle)
        tvTitle.setText(habit.unitType)

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    //region Private Methods
    private fun configureChart() {
        chart.description.isEnabled = false
        // Matches the 24 hourly bars built in buildChart.
        chart.maxVisibleValueCount = 24
        chart.setPinchZoom(false)
        chart.setScaleEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)
        chart.isHighlightFullBarEnabled = true

        chart.setOnChartValueSelectedListener(this)
        chart.setDrawBorders (false)

        val leftAxis = chart.axisLeft
        // Initial floor only: buildChart replaces both limits whenever there is data.
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawLabels(false)
        chart.axisRight.isEnabled = false

        val xLabels = chart.xAxis
        xLabels.setDrawGridLines(false)
        xLabels.setDrawAxisLine(false)
        xLabels.position = XAxis.XAxisPosition.BOTTOM

        chart.legend.isEnabled = false
    }

    /**
     * With no logs for the day, the chart keeps whatever data it last had, or shows none on first
     * load.
     */
    private fun buildChart() {

        val db = app.dbManager
        habitLogs = db.getLogsForHabit(habit.uniqueId!!, selectedDate)
        Collections.reverse(habitLogs)

        if(habitLogs.size > 0) {

            chart.xAxis.axisMinimum = 0f
            chart.xAxis.textColor = Color.WHITE
            chart.xAxis.labelCount = 23
            chart.xAxis.granularity = 1f
            // Only positions 0, 12 and 23 get text; every other hour is labelled with an empty
            // string.
            chart.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
                var xAxisLabel = ""
                if (value == 0f)
                    xAxisLabel = "12 " + resources.getString(R.string.str_am)
                else if (value == 12f)
                    xAxisLabel = "12 " + resources.getString(R.string.str_pm)
                else if (value == 23f)
                    xAxisLabel = "12 " + resources.getString(R.string.str_am)

                xAxisLabel
            }

            val yVals1 = ArrayList<BarEntry>()

            var totalSteps = 0f
            // Track the largest and smallest hourly sums. Both start at 0, so the axis range
            // always includes zero.
            var mypos = 0f
            var mineg = 0f

            // sum the logged values falling within each hour of the selected day
            for (index in 0..23) {
                var dayValue = 0f
                for (i in 0 until habitLogs.size) {
                    // A log counts toward hour `index` when its timestamp is at or after
                    // hh:00:00.000 and before hh:59:59.999. For example, logs of 300 at 09:15 and
                    // 200 at 09:40 give a bar of 500 at x = 9.
                    val lowerLimitTime = DateHelper.buildDateTime(this.selectedDate, index, 0, 0, 0)
                    if (lowerLimitTime <= habitLogs[i].timestamp!!) {
                        val upperLimitTime = DateHelper.buildDateTime(selectedDate, index, 59, 59, 999)
                        if (upperLimitTime > habitLogs[i].timestamp!!) {
                            dayValue = dayValue + habitLogs[i].dataValue!!
                            val dayVal2 = habitLogs[i].goalValue!!
                        }
                    }
                }
                if (dayValue >= mypos) {
                    mypos = dayValue
                }
                if (dayValue <= mineg) {
                    mineg = dayValue
                }
                totalSteps += dayValue
                yVals1.add(BarEntry(index.toFloat(), dayValue))
            }

            val txtValue = findViewById<HabitTextView>(ViewIds.valueText)
            val nf = NumberFormat.getNumberInstance(Locale.getDefault())
            // The total is truncated to an Int before locale formatting, so 1234.7 is shown as
            // "1,234" in an English locale.
            txtValue.setText(nf.format(totalSteps.toInt()).toString())

            // 15 units of headroom on each side; with a largest sum of 500 and no negatives, the
            // axis runs from -15 to 515.
            chart.axisLeft.axisMaximum = mypos + 15
            chart.axisLeft.axisMinimum = mineg - 15

            val set1: BarDataSet
            set1 = BarDataSet(yVals1, resources.getString(R.string.str_barDataset))
            set1.setDrawValues(false)
            set1.color = Color.parseColor("#" + habit.habitColor)

            val data = BarData(set1)
            data.barWidth = 0.8f
            chart.data = data
            chart.setFitBars(true)
            // Forces all 24 bars into view at once, since zooming and scaling are turned off.
            chart.setVisibleXRangeMinimum(yVals1.size.toFloat())
            // Replaces the 0 minimum set above: with a bar width of 0.8 this is -0.6, so the first
            // bar's left half is not clipped. spaceMax of 0.4 does the same for the last bar.
            chart.xAxis.axisMinimum = -(data.barWidth / 2f + 0.2f)
            chart.xAxis.spaceMax = data.barWidth / 2f
            chart.invalidate()
        }
    }
    //endregion

    //region Override Methods
    override fun onNothingSelected() {

    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }
    //endregion
}
