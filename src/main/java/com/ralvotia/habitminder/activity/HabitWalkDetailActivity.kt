/*
 * Shows one habit's entries for a single selected day as 24 hourly bars, with the day's total and
 * a goal percentage, and lets the user add a value, write or remove a note, or open history and
 * habit settings. onCreate reads the habit model and date from the intent and then runs loadUI,
 * which sets the name and colours and configures the chart; updateUI, which reloads that day's
 * logs from the database and rebuilds the bars; and updateNote. Each write, whether a new log, a
 * note change or a RESULT_OK from a child screen, sets isUpdateRecords, calls startFireStoreSyncs
 * and redraws. onBackPressed then reports RESULT_OK to the caller. habit, selectedDate and mChart
 * are shared state that most methods dereference with !!, so they must be set before any handler
 * runs.
 */
package com.ralvotia.habitminder.activity

import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.BallonMarkerViewWalk
import com.ralvotia.habitminder.customui.view.HMTextView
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
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.NumberFormat
import java.util.Locale

/**
 * Acts as its own click listener for the add and more buttons and as the chart's selection
 * listener, although both selection callbacks do nothing.
 */
class HabitWalkDetailActivity : BaseFireStoreActivity(), View.OnClickListener, OnChartValueSelectedListener {

    private var tvAdd: AppCompatTextView? = null
    var b: AlertDialog? = null
        private set
    private var mChart: BarChart? = null
    /**
     * Replaced on every setData call with the selected day's logs for this habit, in reversed
     * order.
     */
    private var habitLog: ArrayList<HabitLog>? = ArrayList()
    private var selectedDate: String? = null
    private var tvDate: AppCompatTextView? = null
    private var hmtv_back: HMTextView? = null
    private var hmtv_more: HMTextView? = null
    private var tv_note: HMTextView? = null
    private var tvGoal: AppCompatTextView? = null
    private var tvNote: AppCompatTextView? = null
    private var tvGoalPercentage: AppCompatTextView? = null
    private var mv: BallonMarkerViewWalk? = null
    private var app: HMApplication? = null
    private var habit: HabitModel? = null
    /**
     * Set by any write made here or reported by a child screen, so that onBackPressed returns
     * RESULT_OK and the caller can refresh.
     */
    private var isUpdateRecords = false
    /**
     * Request code shared by the history screen and the history add screen, so onActivityResult
     * treats both results the same way.
     */
    private val RESULT_FROM_HISTORYACTIVITY = 1002
    private val RESULT_FROM_EDITHABITACTIVITY = 1003
    /**
     * Mirrors whether a note exists for this habit and date; it picks the bottom sheet's note
     * label and is refreshed only by updateNote.
     */
    private var isNoted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_walk)
        // Phones are locked to portrait, and onConfigurationChanged applies the lock again;
        // tablets may rotate.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        app = applicationContext as HMApplication
        hmtv_back = findViewById(R.id.hmtv_back)
        hmtv_more = findViewById(R.id.hmtv_more)
        tv_note = findViewById(R.id.tv_note)

        // stringIconValue turns the icon string resources into glyph text for the icon-font views.
        hmtv_back!!.text = app!!.stringIconValue(getString(R.string.icon_back))
        hmtv_more!!.text = app!!.stringIconValue(getString(R.string.icon_moreFilled))
        tv_note!!.text = app!!.stringIconValue(getString(R.string.icon_note))

        if (intent.hasExtra("habitmodel")){
            habit = (intent.getSerializableExtra("habitmodel") as HabitModel)
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }


        tvDate = findViewById(R.id.tv_date)
        tvNote = findViewById(R.id.tv_note)
        // The intent must carry "habitmodel" and "selectedDate", or the !! dereferences below
        // throw.
        tvNote!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialogNote()
            }
        })
        // Today and Yesterday get localized words, and any other date is shown in month-day form.
        if (DateConvertHelper.isToday(selectedDate!!)) {
            tvDate!!.text = resources.getString(R.string.Hm_Today)
        }else if (DateConvertHelper.isYesterday(selectedDate!!)) {
            tvDate!!.text = resources.getString(R.string.Hm_Yesterday)
        }else{
            tvDate!!.text = DateConvertHelper.getDateMMMDDFormat(selectedDate!!)
        }

        findViewById<HMTextView>(R.id.hmtv_more).setOnClickListener(this)

        tvAdd = findViewById(R.id.tv_add)
        tvAdd!!.setOnClickListener(this)
        tvGoal = findViewById(R.id.tv_goal)
        tvGoalPercentage = findViewById(R.id.tv_goal_percentage)

        // The order matters: loadUI creates and configures mChart, which setData inside updateUI
        // then fills.
        loadUI()

        updateUI()

        updateNote()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun loadUI(){
        // The displayed name is resolved through the habit id, so built-in habits can show a
        // translated name instead of the stored one.
        findViewById<AppCompatTextView>(R.id.tv_habit_name).text = app!!.multiLanguageHabitName(habit!!.habitId.toString(),habit!!.habitName.toString())
        // Converts the habit's unit type to its short label for display next to the total.
        findViewById<AppCompatTextView>(R.id.tv_goal_unit).text = ""+WaterUtility.unitShortFormForWater(habit!!.unitType.toString())
        // The habit colour is stored without '#'.
        tvNote!!.setTextColor(Color.parseColor("#"+habit!!.habitColor))

        (tvAdd!!.background.current as GradientDrawable).setColor(Color.parseColor("#"+habit!!.habitColor))

        // the manual add button is hidden for the walk habit
        if (!habit!!.habitId.equals(resources.getString(R.string.str_habit_id_walk), ignoreCase = false)){
            tvAdd!!.visibility = View.VISIBLE
        }

        // Must be looked up after habit is known, because initChart builds the marker from the
        // habit colour and unit.
        mChart = findViewById(R.id.chart)
        mChart!!.setNoDataText(resources.getString(R.string.no_habit_msg3))
        mChart!!.setNoDataTextColor(resources.getColor(R.color.text_subheading_color))
        initChart()
    }

    /**
     * The bottom sheet is inflated afresh on each press of more, so its labels and visibility
     * always reflect the current isNoted and purchase state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_add -> {
                showNewNameDialog()
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }
            R.id.hmtv_more -> {
                val dialog = BottomSheetDialog(this,R.style.BaseBottomSheetDialog)
                val view = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)

                // When a note already exists, the entry offers to view it; otherwise it offers to
                // add one.
                if (isNoted){
                    (view.findViewById(R.id.tv_note) as AppCompatTextView).text = getString(R.string.Habit_More_Note_View)
                }else{
                    (view.findViewById(R.id.tv_note) as AppCompatTextView).text = getString(R.string.Habit_More_Note)
                }

                // Without a purchase, the note and habit settings entries are hidden.
                if (!PrefrenceHelper.getIsAppPurchase(app!!)) {
                    (view.findViewById(R.id.tv_note) as AppCompatTextView).visibility = View.GONE
                    (view.findViewById(R.id.ll_habit_settings) as LinearLayout).visibility = View.GONE
                }

                // The walk habit has no history entry in the sheet, matching its hidden manual add
                // button.
                if (habit!!.habitId.equals(resources.getString(R.string.str_habit_id_walk), ignoreCase = false)){
                    (view.findViewById(R.id.tv_history) as AppCompatTextView).visibility = View.GONE
                    (view.findViewById(R.id.ll_history) as LinearLayout).visibility = View.GONE
                }


                (view.findViewById(R.id.tv_history) as AppCompatTextView).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(this@HabitWalkDetailActivity,HistoryActivity::class.java)
                        intent.putExtra("habit",habit!!)
                        // Uses RESULT_FROM_HISTORYACTIVITY, so an OK result reloads the chart and
                        // starts a sync.
                        startActivityForResult(intent,RESULT_FROM_HISTORYACTIVITY)
                        dialog.dismiss()
                        overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
                    }
                })

                (view.findViewById(R.id.tv_add) as AppCompatTextView).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(this@HabitWalkDetailActivity,HistoryAddActivity::class.java)
                        intent.putExtra("habit",habit!!)
                        // Uses the same request code as the history screen, so a value added there
                        // is handled by the same refresh path.
                        startActivityForResult(intent,RESULT_FROM_HISTORYACTIVITY)
                        dialog.dismiss()
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }
                })

                (view.findViewById(R.id.tv_note) as AppCompatTextView).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialogNote()
                        dialog.dismiss()
                    }
                })

                (view.findViewById(R.id.tv_habit_settings) as AppCompatTextView).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(this@HabitWalkDetailActivity,CustomHabitActivity::class.java)
                        // Passes the habit to CustomHabitActivity for editing; the edited model
                        // comes back through RESULT_FROM_EDITHABITACTIVITY.
                        intent.putExtra("newhabit", 1)
                        intent.putExtra("habitmodel", habit)
                        startActivityForResult(intent,RESULT_FROM_EDITHABITACTIVITY)
                        dialog.dismiss()
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }
                })

                dialog.setContentView(view)
                dialog.show()
            }
        }
    }

    /**
     * Stores one log entry for selectedDate with the given value and the habit's current goal and
     * screen type, then refreshes everything that depends on it.
     */
    fun addHabitLogRecords(progress: Float){
        isUpdateRecords = true
        AddRecords.addHabitLogRecords(
            app!!,
            habit!!,
            selectedDate!!,
            false,
            progress,
            habit!!.habitGoal!!,
            "",
            "",
            habit!!.screenType!!
        )
        // Marks the cached summary as stale so that other screens recompute it after this new log.
        Utility.setSummaryLoaded(false)
        startFireStoreSyncs()
        // Runs after the write, so the reloaded chart and totals already include the new entry.
        updateUI()
        Utility.updateWidget(this)
    }

    /**
     * All chart and total refreshing goes through setData, which reads the database again each
     * time.
     */
    fun updateUI(){
        setData()
    }

    override fun onNothingSelected() {
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    fun exitActivity(sender: View) {
        onBackPressed()
    }

    /**
     * If dialog b is showing, the first press only closes it. Otherwise the activity finishes with
     * RESULT_OK when records changed, and with the default result when they did not.
     */
    override fun onBackPressed() {
        if (b != null && b!!.isShowing) {
            b!!.dismiss()
        } else {
            if (isUpdateRecords){
                setResult(Activity.RESULT_OK)
            }
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    private fun initChart(){
        val description = mChart!!.description
        description.isEnabled = false

        // 24 matches the one bar per hour that setData produces.
        mChart!!.setMaxVisibleValueCount(24)
        mChart!!.setPinchZoom(false)
        mChart!!.isScaleEnabled = false
        mChart!!.setDrawGridBackground(false)
        mChart!!.setDrawBarShadow(false)
        mChart!!.setDrawValueAboveBar(false)
        mChart!!.isHighlightFullBarEnabled = true
        mChart!!.setOnChartValueSelectedListener(this)
        mChart!!.setDrawBorders(false)

        // hide the y-axis line, grid and labels
        val leftAxis = mChart!!.axisLeft
        // A starting value only; setData overwrites both y-axis bounds from the data.
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)

        val rightAxis = mChart!!.axisRight
        rightAxis.isEnabled = false

        val xLabels = mChart!!.xAxis
        xLabels.setDrawGridLines(false)
        xLabels.setDrawAxisLine(false)
        xLabels.position = XAxis.XAxisPosition.BOTTOM

        val l = mChart!!.legend
        l.isEnabled = false

        // The tap marker is drawn in the habit colour and formatted with the habit's unit type.
        mv = BallonMarkerViewWalk(
            this,
            R.layout.custom_marker_view_walk,
            Color.parseColor("#"+habit!!.habitColor),
            Utility.typeface(this,2),
            resources.getColor(R.color.text_heading_color),
            habit!!.unitType!!
        )

        mv!!.setChartView(mChart)
        mChart!!.marker = mv
    }

    /**
     * Rebuilds the chart from the database: it buckets the day's logs into hours 0 to 23, then
     * sets the total, the goal percentage and the axis ranges. With no logs, it shows an empty
     * data set and zero totals instead.
     */
    private fun setData(){

        habitLog = app!!.dbManager.getHabitLogListFromId(habit!!.uniqueId!!,selectedDate!!)
        // The bucketing below only sums values, so this reversal does not change any bar or total.
        habitLog!!.reverse()

        // Both start at 0, so max15 never drops below 0 and min15 stays 0 unless some hour sums to
        // a negative value.
        var max15 = 0f
        var min15 = 0f

        val values1 = ArrayList<BarEntry>()

        if (habitLog != null && habitLog!!.size > 0){

            mChart!!.xAxis.axisMinimum = 0f
            // 23 labels over hours 0 to 23 with granularity 1 let the formatter below be asked
            // about whole-hour positions.
            mChart!!.xAxis.setLabelCount(23)
            mChart!!.xAxis.granularity = 1f
            mChart!!.xAxis.valueFormatter = object : IAxisValueFormatter{
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // Only three positions get text: 0 shows "12 am", 12 shows "12 pm" and 23
                    // shows "12 am" again as the end of the day. Every other hour is left blank.
                    if (value == 0f) {
                        return "12 "+resources.getString(R.string.str_am)
                    }else if(value == 12f){
                        return "12 "+resources.getString(R.string.str_pm)
                    }else if (value == 23f) {
                        return "12 "+resources.getString(R.string.str_am)
                    }else{
                        return ""
                    }
                }
            }

            var total = 0f
            var totalGoal = 0f

            // sum the logged values per hour of the selected day
            for (i in 0..23){

                var count = 0f

                for (j in 0 until habitLog!!.size) {

                    // A log counts for hour i when its timestamp is at or after i:00:00.000 and
                    // strictly before i:59:59.999 on the selected date, as built by getOneHour.
                    if (DateConvertHelper.getOneHour(selectedDate!!,i,0,0,0).compareTo(habitLog!![j].timestamp!!) <= 0 && DateConvertHelper.getOneHour(selectedDate!!,i,59,59,999).compareTo(habitLog!![j].timestamp!!) > 0){
                        count = (count + habitLog!![j].dataValue!!).toFloat()
                        // Sums goalValue only for logs that land in some hour window; the total is
                        // used for the percentage below.
                        totalGoal = (totalGoal + habitLog!![j].goalValue!!).toFloat()
                    }
                }
                // Tracks the tallest and lowest hourly sums for the y-axis range.
                if (count >= max15) {
                    max15 = count
                }
                if (count <= min15) {
                    min15 = count
                }
                total = total+count
                values1.add(BarEntry(i.toFloat(), count))

            }

            // Whole-number total in the device locale's grouping; for example, 12345.6 is
            // truncated to 12345 and shown as "12,345" in English.
            tvGoal!!.text = NumberFormat.getNumberInstance(Locale.getDefault()).format(total.toInt())
            // Without per-log goals, the habit's own goal is used. For example, a total of 4500
            // against habitGoal 10000 gives 45.
            if (totalGoal == 0f){
                tvGoalPercentage!!.text = (((100f * total.toFloat())  / habit!!.habitGoal!!).toInt()).toString()
            }else{
                // Averages the summed goals over every log of the day. For example, three logs
                // with goal 10000 give totalGoal 30000 and goal 10000, so a total of 4500 shows
                // 45.
                val goal = totalGoal / habitLog!!.size
                tvGoalPercentage!!.text = (((100f * total.toFloat())  / goal).toInt()).toString()
            }

            // Adds 15 units of headroom on both sides; for example, a peak of 800 with min15 at 0
            // gives a y range of -15 to 815.
            mChart!!.axisLeft.axisMaximum=(max15+15f)
            mChart!!.axisLeft.axisMinimum=(min15-15f)

            val set1: BarDataSet
            set1 = BarDataSet(values1, resources.getString(R.string.str_barDataset))
            set1.setDrawValues(false)
            set1.color = Color.parseColor("#"+habit!!.habitColor)


            val data = BarData(set1)
            data.barWidth=.8f // set custom bar width
            mChart!!.data = data
            mChart!!.setFitBars(true) // make the x-axis fit exactly all bars
            // With 24 entries, this forces all hours to be visible at once, so there is no
            // horizontal scrolling.
            mChart!!.setVisibleXRangeMinimum(values1.size.toFloat())
            // With a bar width of 0.8, the axis starts at -0.6 and leaves 0.4 after the last bar,
            // so the first and last bars are not clipped.
            mChart!!.xAxis.axisMinimum = (-(data.barWidth / 2f + 0.2f))
            mChart!!.xAxis.spaceMax = (data.barWidth / 2f)
            mChart!!.invalidate()
            // Returning here means the code after the if-else runs only in the no-log case.
            return

        }else{
            // With no logs, values1 is empty, so the chart gets an empty data set and no bars.
            mChart!!.invalidate()

            // create a dataset
            val set1: BarDataSet
            set1 = BarDataSet(values1, resources.getString(R.string.str_barDataset))
            set1.setDrawValues(false)
            set1.color = Color.parseColor("#"+habit!!.habitColor)

            val data = BarData(set1)
            data.barWidth=(.8f) // set custom bar width
            mChart!!.data = data
            mChart!!.setFitBars(true) // make the x-axis fit exactly all bars
            mChart!!.setVisibleXRangeMinimum(values1.size.toFloat())
            mChart!!.xAxis.axisMinimum = (-(data.barWidth / 2f + 0.2f))
            mChart!!.xAxis.spaceMax = (data.barWidth / 2f)
        }

        mChart!!.invalidate()

        // Zero total and zero percent are shown when the selected day has no logs.
        tvGoal!!.text = NumberFormat.getNumberInstance(Locale.getDefault()).format(0)
        tvGoalPercentage!!.text = (0).toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves this
        // screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_FROM_HISTORYACTIVITY) {
                isUpdateRecords = true
                updateUI()
                startFireStoreSyncs()
            }else if (requestCode == RESULT_FROM_EDITHABITACTIVITY){
                isUpdateRecords = true

                // An OK result with no data closes this screen, which still reports RESULT_OK
                // because isUpdateRecords was just set.
                if (data == null) {
                    onBackPressed()
                } else {
                    if (data.hasExtra("habitmodel")){
                        // Takes the edited habit model when it is returned and keeps the old one
                        // otherwise.
                        habit = (data.getSerializableExtra("habitmodel") as HabitModel)
                    }
                    // Runs loadUI again so that the name, unit, colours and marker pick up the
                    // edited habit before the chart is reloaded.
                    loadUI()
                    updateUI()
                    startFireStoreSyncs()
                }
            }
        }
    }

    private fun showNewNameDialog() {

        // Full-height dialog for entering one numeric value; saving it logs a new entry for
        // selectedDate.
        val builder = androidx.appcompat.app.AlertDialog.Builder(this@HabitWalkDetailActivity,R.style.FullHeightDialog)
        val view2 = layoutInflater.inflate(R.layout.enter_habit_value, null)
        builder.setView(view2)
        val dialog = builder.create()

        val tvDefaultUnit = (view2.findViewById(R.id.tvDefaultUnit) as AppCompatTextView)
        tvDefaultUnit.text = "(" + habit!!.unitType + ")"

        val edValue = (view2.findViewById(R.id.edValue) as EditText?)

        edValue!!.requestFocus()
        // Number-only input with a 12-key keypad; the field starts empty with the cursor at the
        // end.
        edValue.setInputType(InputType.TYPE_CLASS_NUMBER)
        edValue.setRawInputType(Configuration.KEYBOARD_12KEY)
        edValue.setText("")
        edValue.setSelection(edValue.text.toString().length)
        val btnSave = view2.findViewById(R.id.btnSave) as AppCompatButton
        edValue.setTypeface(
            Utility.typeface(
                this@HabitWalkDetailActivity,
                2
            )
        )
        btnSave.setTypeface(
            Utility.typeface(
                this@HabitWalkDetailActivity,
                2
            )
        )
        btnSave.setOnClickListener(View.OnClickListener { v ->


            val enteredValue = edValue.text.toString().toFloatOrNull()
            if (enteredValue != null) {
                addHabitLogRecords(enteredValue)
                // For the burn-calories habit, the same value is also passed to FitDataProvider
                // for the selected date after it is stored locally.
                if (habit!!.habitId.equals(resources.getString(R.string.str_habit_id_burnCalories), ignoreCase = false)) {
                    val fitDataProvider = FitDataProvider()
                    fitDataProvider.addCaloriesFitnessData(
                        this@HabitWalkDetailActivity,
                        edValue.text.toString().toFloat(),
                        selectedDate
                    )
                }

            }
            // The dialog closes whether or not a value was accepted.
            dialog.dismiss()
        })

        val HMclose = (view2.findViewById(R.id.HMclose) as HMTextView)
        HMclose.text = app!!.stringIconValue(applicationContext.getString(R.string.icon_delete))

        HMclose.setOnClickListener(View.OnClickListener { v -> dialog.dismiss() })

        (btnSave.background.current as GradientDrawable).setColor(
            Color.parseColor(
                "#" + habit!!.habitColor!!
            )
        )

        // The window fills the screen and is anchored to the bottom, and adjustResize shrinks it
        // when the soft keyboard opens.
        val lp = dialog.window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = lp
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.show()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Checks the database for a note for this habit on selectedDate and shows the note icon only
     * when one exists.
     */
    fun updateNote(){
        isNoted = IsExistRecords.isExistNoteDetails(app!!, selectedDate!!, habit!!.uniqueId!!)

        if (isNoted){
            tvNote!!.visibility = View.VISIBLE
        }else{
            tvNote!!.visibility = View.GONE
        }
    }

    /**
     * Full-height note editor for this habit and date. It edits the existing note when there is
     * one and creates a new one otherwise; it can also remove an existing note.
     */
    private fun dialogNote(){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this@HabitWalkDetailActivity,R.style.FullHeightDialog)
        val view2 = layoutInflater.inflate(R.layout.enter_note, null)
        builder.setView(view2)
        val dialog = builder.create()

        val edValue = (view2.findViewById(R.id.ed_value) as EditText?)!!

        edValue.requestFocus()

        // Looked up once when the dialog opens; the remove and save handlers both use this
        // captured value.
        val note = FetchRecords.getExistNoteDetails(
            app!!,
            selectedDate!!,
            habit!!.uniqueId!!
        )

        edValue.setSelection(edValue.text.toString().length)

        val hmtv_remove = (view2.findViewById(R.id.hmtv_remove) as HMTextView)
        val HMclose = (view2.findViewById(R.id.hmtv_close) as HMTextView)
        hmtv_remove.text = app!!.stringIconValue(applicationContext.getString(R.string.icon_trash))
        HMclose.text = app!!.stringIconValue(applicationContext.getString(R.string.icon_delete))

        hmtv_remove.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Removal applies only to an existing note; with no note, the trash button is
                // hidden and a tap would just close the dialog.
                if(note != null){
                    isUpdateRecords=true
                    UpdateRecords.updateRemoveNote(
                        app!!,
                        selectedDate!!,
                        note.uniqueId!!
                    )

                    updateNote()
                    startFireStoreSyncs()
                }

                dialog.dismiss()
            }
        })

        val btn_save = view2.findViewById(R.id.btn_save) as AppCompatButton
        // Prefills the editor with the stored text and shows the trash button only when a note
        // already exists.
        if (note != null) {
            edValue.setText(note.noteText)
            hmtv_remove.visibility = View.VISIBLE
        } else {
            hmtv_remove.visibility = View.GONE
        }

        edValue.setTypeface(Utility.typeface(this@HabitWalkDetailActivity, 2))
        btn_save.typeface = Utility.typeface(this@HabitWalkDetailActivity, 2)
        btn_save.setOnClickListener(View.OnClickListener { v ->

            if (note != null) {
                note.noteText = edValue.text.toString()
                note.lastUpdatedDate=DateConvertHelper.getCurrentDate()
                UpdateRecords.updateNote(app!!,note)

            } else {
                val noteModle = NoteModel()
                noteModle.habitUniqueId = habit!!.uniqueId
                noteModle.noteText = edValue.text.toString()
                noteModle.setDatesString(selectedDate)

                AddRecords.addNoteRecords(app!!,noteModle)
            }

            // Saving always counts as a change, even if the text is unchanged, so the caller
            // receives RESULT_OK on back.
            isUpdateRecords = true
            updateNote()
            startFireStoreSyncs()
            dialog.dismiss()

        })

        HMclose.setOnClickListener(View.OnClickListener { v -> dialog.dismiss() })

        (btn_save.background.current as GradientDrawable).setColor(
            Color.parseColor(
                "#" + habit!!.habitColor
            )
        )

        // Uses the same full-screen, bottom-anchored and keyboard-resizing window setup as the
        // value entry dialog.
        val lp = dialog.window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = lp
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.show()

    }
}
