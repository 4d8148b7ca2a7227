/*
 * Runs a per-day meditation countdown for one habit and records the minutes meditated in that
 * day's habit log. The goal is in minutes: the circle's maximum is goal×60 seconds, and millis
 * holds the milliseconds left. updateUI sums the day's logs to set the time left. The Start button
 * switches between running and paused, driving a CountDownTimer and a matching linear arc
 * animation. A session is logged when the countdown ends or when the user confirms saving on
 * leaving early, and isUpdateRecords makes the caller receive RESULT_OK. A bottom sheet opens
 * history, manual entry, notes and habit settings, and each result reloads the logs.
 */
package com.ralvotia.habitminder.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import at.grabner.circleprogress.CircleProgressView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.concurrent.TimeUnit

/**
 * The intent must carry "habitmodel" and "selectedDate", since onCreate and the helpers
 * dereference both with !!.
 */
class HabitMeditateDetailActivity : BaseFireStoreActivity(), View.OnClickListener {

    private lateinit var app : HMApplication
    private var selectedDate : String? = null
    private var hmtv_back: HMTextView? = null
    private var hmtv_more: HMTextView? = null
    private var tv_note: HMTextView? = null
    private var tvDate: AppCompatTextView? = null
    private var tvNote: AppCompatTextView? = null
    private var tvUnitVal: AppCompatTextView? = null
    private var tvStart: AppCompatTextView? = null
    private var tvReset: AppCompatTextView? = null
    private var habit: HabitModel? = null
    /**
     * The daily goal in minutes, copied from the habit in loadUI; timer values are goal×60 seconds
     * or goal×60000 ms.
     */
    private var habitGoal: Float = 0.toFloat()
    private var circleProgressView: CircleProgressView? = null
    /**
     * Set after any write to logs or notes; on leaving, it turns into RESULT_OK so the caller can
     * reload.
     */
    private var isUpdateRecords: Boolean = false

    /**
     * animStartValue keeps the arc value from the last animation frame, so a paused arc resumes
     * from where it stopped instead of jumping.
     */
    private var animatorProgress: ValueAnimator? = null
    private var animStartValue:Float  = 0.toFloat()
    /**
     * Request codes for startActivityForResult. The history screen and the manual-add screen both
     * use the first one, so both trigger a reload on RESULT_OK.
     */
    private val RESULT_FROM_HISTORYACTIVITY = 1002
    private val RESULT_FROM_EDITHABITACTIVITY = 1003

    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds left in the current countdown. It is updated on each tick and reset to the full
     * goal after a finish or reset.
     */
    private var millis: Long = 0
    /**
     * Holds one of the companion's TIMER_ constants; the Start button's branch and the refresh
     * receiver both depend on it.
     */
    private var timerStatus: Int = 0
    /**
     * While true and time is left, going back asks whether to save the partial session instead of
     * closing.
     */
    private var isSesionStarted: Boolean = false
    private var habitLog : ArrayList<HabitLog> = ArrayList()
    /**
     * Minutes already logged for the selected date before this session. It is subtracted when
     * logging, so only the new part is added.
     */
    private var habitdataValue: Float = 0.toFloat()
    /**
     * Set when the day's logs already meet the goal, so the next Start begins a fresh full-length
     * session and logs it in full.
     */
    var isRestart: Boolean = false
    /**
     * Whether a note exists for this habit and date; it picks the bottom sheet's note label.
     */
    private var isNoted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_meditate)

        // Phones are kept in portrait; tablets may rotate. onConfigurationChanged applies the same
        // rule again.
        if(!Utility.isTablet(this))
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        app = applicationContext as HMApplication

        // The habit is read as a Serializable extra; loadUI and most other methods dereference it
        // with !!.
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as HabitModel
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }

        hmtv_back = findViewById(R.id.hmtv_back) as HMTextView
        hmtv_more = findViewById(R.id.hmtv_more) as HMTextView
        tv_note = findViewById(R.id.tv_note) as HMTextView

        hmtv_back!!.text = app.stringIconValue(getString(R.string.icon_back))
        hmtv_more!!.text = app.stringIconValue(getString(R.string.icon_moreFilled))
        tv_note!!.text = app.stringIconValue(getString(R.string.icon_note))

        tvDate = findViewById(R.id.tv_date) as AppCompatTextView
        tvNote = findViewById(R.id.tv_note) as AppCompatTextView
        // tvNote and tv_note are found by the same id, so this colours the same note icon view.
        // The colour string gets a "#" prefix and must be hex digits, otherwise parseColor throws.
        tvNote!!.setTextColor(Color.parseColor("#"+habit!!.habitColor))
        tvNote!!.setOnClickListener {
            dialogNote()
        }

        // The date label shows the localized Today or Yesterday when they match, else a month-day
        // format of selectedDate.
        if(DateConvertHelper.isToday(selectedDate!!))
        {
            tvDate!!.text = resources.getString(R.string.Hm_Today)
        }else if(DateConvertHelper.isYesterday(selectedDate!!))
        {
            tvDate!!.text = resources.getString(R.string.Hm_Yesterday)
        }
        else{
            tvDate!!.text = DateConvertHelper.getDateMMMDDFormat(selectedDate!!)
        }
        
        tvUnitVal = findViewById(R.id.tv_unit_val) as AppCompatTextView
        tvStart = findViewById(R.id.tv_start) as AppCompatTextView
        tvStart!!.setOnClickListener(this)

        tvReset = findViewById(R.id.tv_reset) as AppCompatTextView
        tvReset!!.setOnClickListener(this)
        tvReset!!.visibility = View.INVISIBLE

        val hmTv_more = findViewById(R.id.hmtv_more) as HMTextView
        hmTv_more.setOnClickListener(this)

        circleProgressView = findViewById(R.id.circle_progress) as CircleProgressView
        
        // Order matters: loadUI sets the circle maximum and habitGoal before updateUI uses them to
        // compute the time left.
        loadUI()
        updateUI()
        updateNote()

        // An "active" extra of 0 starts the countdown at once, as if Start had been tapped. The
        // default of 1 leaves it idle.
        val active = intent.getIntExtra("active", 1)
        if(active == 0)
        {
            isSesionStarted = true
            when (timerStatus) {
                TIMER_STOPPED, TIMER_RESUME -> {
                    tvReset!!.visibility = View.INVISIBLE
                    doTimerTask(millis)

                    // The arc start is the seconds already elapsed. Example: goal 10 gives a
                    // maximum of 600; with 360000 ms left, the start is 600 − 360 = 240.
                    val start = circleProgressView!!.maxValue - TimeUnit.MILLISECONDS.toSeconds(millis).toFloat()

                    animationStart(millis,start, circleProgressView!!.maxValue,timerStatus)

                    timerStatus = TIMER_RUNNING
                    tvStart!!.text = getString(R.string.Hd_Meditate_Pause)
                }

                TIMER_RUNNING -> {
                    stopTask()

                    timerStatus = TIMER_RESUME
                    tvStart!!.text = getString(R.string.Hd_Meditate_Resume)
                }
            }
        }

        // A broadcast on "refresh_wear" reloads the day's logs while no countdown runs. It is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        // Cancelling stops onTick and onFinish from touching views and writing logs after the
        // activity is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun loadUI()
    {
        val habitName = findViewById(R.id.tv_habit_name) as AppCompatTextView
        habitName.text = getAppdata()!!.multiLanguageHabitName(habit!!.habitId.toString(),habit!!.habitName.toString())
        // The Start button's background must currently be a GradientDrawable so it can be tinted
        // with the habit colour; any other drawable throws ClassCastException.
        val button = tvStart!!.background
        val colorBG = button.current as GradientDrawable

        colorBG.setColor(Color.parseColor("#"+habit!!.habitColor))
        habitGoal = habit!!.habitGoal!!

        circleProgressView!!.setInnerContourSize(0f)
        circleProgressView!!.setOuterContourSize(0f)
        // The progress unit is seconds, matching TimeUnit.MILLISECONDS.toSeconds(millis) used
        // elsewhere to place the arc.
        circleProgressView!!.setMaxValue(habitGoal*60)
        circleProgressView!!.setBarColor(Color.parseColor("#"+habit!!.habitColor))
        circleProgressView!!.setSeekModeEnabled(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_start -> {
                isSesionStarted = true

                // After the goal was met, Start begins a new full session: previously logged
                // minutes are ignored and millis is reset to goal×60000.
                if(isRestart) {
                    isRestart = false
                    habitdataValue = 0.toFloat()
                    millis = (habitGoal * 60000).toLong()
                }

                // Stopped or paused starts the timer for the remaining millis and animates the arc
                // to the maximum over that same time. Running pauses both.
                when (timerStatus) {
                    TIMER_STOPPED, TIMER_RESUME -> {
                        tvReset!!.visibility = View.INVISIBLE
                        doTimerTask(millis)

                        val start = circleProgressView!!.maxValue - TimeUnit.MILLISECONDS.toSeconds(millis).toFloat()
                        animationStart(millis,start, circleProgressView!!.maxValue,timerStatus)

                        timerStatus = TIMER_RUNNING
                        tvStart!!.text = getString(R.string.Hd_Meditate_Pause)
                    }

                    // Pausing saves the remaining millis, and animStartValue keeps the arc
                    // position for the next resume.
                    TIMER_RUNNING -> {
                        stopTask()

                        timerStatus = TIMER_RESUME
                        tvStart!!.text = getString(R.string.Hd_Meditate_Resume)
                    }
                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)

            }
            // Reset only rewinds the timer view and treats the logged minutes as zero for the next
            // session; it deletes no log records.
            R.id.tv_reset -> {
                isSesionStarted = false
                habitdataValue = 0.toFloat()
                stopTask()

                // The arc winds back from the elapsed seconds to 0 in 250 ms. The state switches
                // to stopped only when that animation ends.
                val arcdegree = ValueAnimator.ofFloat(circleProgressView!!.getMaxValue()  - TimeUnit.MILLISECONDS.toSeconds(millis).toFloat(), 0f)
                arcdegree.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    // The full goal is restored here, after the rewind, so that the start value
                    // above was read from the old millis.
                    override fun onAnimationEnd(animator: Animator) {
                        millis = (habitGoal * 60000).toLong()
                        tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)
                        circleProgressView!!.setValue(0f)
                        tvReset!!.visibility = View.INVISIBLE
                        timerStatus = TIMER_STOPPED
                        tvStart!!.text = getString(R.string.Hd_Meditate_Start)
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })

                arcdegree.addUpdateListener { animation -> circleProgressView!!.setValue(animation.getAnimatedValue() as Float) }
                arcdegree.duration = 250
                arcdegree.interpolator = AccelerateInterpolator()
                arcdegree.start()

                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }
            R.id.hmtv_more -> {
                // Opening the menu pauses a running countdown; it stays paused until the user
                // resumes it.
                stopTask()

                val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
                val view = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)

                if (isNoted) {
                    view!!.findViewById<AppCompatTextView>(R.id.tv_note).text = resources.getString(R.string.Habit_More_Note_View)
                } else {
                    view!!.findViewById<AppCompatTextView>(R.id.tv_note).text = resources.getString(R.string.Habit_More_Note)
                }

                // Without a purchase, the note entry and the habit settings row are hidden from
                // the sheet.
                if(!PrefrenceHelper.getIsAppPurchase(app)) {
                    view!!.findViewById<AppCompatTextView>(R.id.tv_note).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.ll_habit_settings).visibility = View.GONE
                }

                // History and add both use RESULT_FROM_HISTORYACTIVITY, so onActivityResult
                // reloads the day's logs after either one.
                view!!.findViewById<AppCompatTextView>(R.id.tv_history).setOnClickListener({ v ->
                    val iHistory = Intent(this, HistoryActivity::class.java)
                    iHistory.putExtra("habit", habit!!)
                    startActivityForResult(iHistory,RESULT_FROM_HISTORYACTIVITY)
                    dialog.dismiss()
                    overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
                })

                view!!.findViewById<AppCompatTextView>(R.id.tv_add).setOnClickListener({ v ->
                    val iAdd = Intent(this, HistoryAddActivity::class.java)
                    iAdd.putExtra("habit", habit!!)
                    startActivityForResult(iAdd,RESULT_FROM_HISTORYACTIVITY)
                    dialog.dismiss()
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                })

                view!!.findViewById<AppCompatTextView>(R.id.tv_note).setOnClickListener({ v ->
                    dialogNote()
                    dialog.dismiss()
                })

                // The edit screen gets the current habit and newhabit=1; its result may bring back
                // an updated habit model.
                view!!.findViewById<AppCompatTextView>(R.id.tv_habit_settings).setOnClickListener({ v ->
                    val iSetting = Intent(this, CustomHabitActivity::class.java)
                    iSetting.putExtra("newhabit", 1)
                    iSetting.putExtra("habitmodel", habit as HabitModel?)
                    startActivityForResult(iSetting, RESULT_FROM_EDITHABITACTIVITY)
                    dialog.dismiss()
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                })

                dialog!!.setContentView(view)
                dialog!!.show()
            }
        }
    }

    /**
     * Rebuilds the timer from the day's logs. It sums their dataValue in minutes, shows the
     * remaining time and animates the arc to the elapsed part. It overwrites millis and may set
     * timerStatus, so the receiver skips it while a countdown runs.
     */
    fun updateUI()
    {
        habitLog = app.dbManager.getHabitLogListFromId(habit!!.uniqueId!!,selectedDate!!) as ArrayList<HabitLog>
        var totalValue= 0.toFloat()
        if(habitLog.size > 0) {
            tvReset!!.visibility = View.VISIBLE
            for (i in 0 until habitLog.size) {
                totalValue += habitLog[i].dataValue!!
            }
            habitdataValue = totalValue
            // Remaining ms = (goal − logged) × 60000. Example: goal 10 and 4 logged gives 360000
            // ms, shown as 6 minutes. Logging past the goal gives a negative value, which is
            // clamped to 0.
            val dateValue = ((habitGoal * 60000) - totalValue*60000).toLong()
            var timerVal = dateValue
            if(dateValue < 0)
            {
                timerVal = 0
            }

            millis = timerVal

            tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)

            // When the goal is met, the screen shows a full circle, zero time left and Restart.
            // habitdataValue is cleared so a restarted session logs its whole length.
            if (totalValue >= habitGoal) {
                isRestart = true
                habitdataValue = 0.toFloat()
                millis = 0
                timerStatus = TIMER_STOPPED
                tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)
                tvStart!!.text = getString(R.string.Hd_Meditate_Restart)
                tvReset!!.visibility = View.VISIBLE
            }
            // With millis at 0, the arc fills to the maximum; otherwise it fills to the elapsed
            // seconds.
            val arcdegreeInit = ValueAnimator.ofFloat(0f, circleProgressView!!.getMaxValue()  - TimeUnit.MILLISECONDS.toSeconds(millis).toFloat() )
            arcdegreeInit.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })

            arcdegreeInit.addUpdateListener { animation -> circleProgressView!!.setValue(animation.getAnimatedValue() as Float) }
            arcdegreeInit.duration = 250
            arcdegreeInit.interpolator = AccelerateInterpolator()
            arcdegreeInit.start()
        }
        else
        {
            // With no logs for the date, the full goal is left and the arc is empty.
            millis = (habitGoal * 60000).toLong()
            tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)
            circleProgressView!!.setValue(0f)
        }
    }

    fun exitActivity(sender: View) {
        onBackPressed()
    }

    override fun onBackPressed() {

        // A started session with time left prompts to save. A finished or reset session leaves
        // directly and reports RESULT_OK if anything was written.
        if (isSesionStarted && millis > 0) {
            openAlertDialog()
        } else {
            if(isUpdateRecords) {
                setResult(RESULT_OK)
            }
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    private fun doTimerTask(millisec: Long) {

        // Ticks every 1000 ms; each tick stores the remaining time in millis, which the pause,
        // save and reset paths later read.
        countDownTimer = object : CountDownTimer(millisec, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                millis = millisUntilFinished
                tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)
            }

            override fun onFinish() {
                millis = 0
                timerStatus = TIMER_STOPPED
                tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)
                tvStart!!.text = getString(R.string.Hd_Meditate_Restart)
                tvReset!!.visibility = View.VISIBLE
                app.soundManager!!.playSessionDoneSound(this@HabitMeditateDetailActivity)
                // millis is 0 here, so this equals goal − habitdataValue. Example: goal 10 with 4
                // already logged records 6 minutes.
                var dataValue = (circleProgressView!!.getMaxValue()-TimeUnit.MILLISECONDS.toSeconds(millis).toInt())/60.0f - habitdataValue
                AddRecords.addHabitLogRecords(app,habit!!,selectedDate!!, false, dataValue, habitGoal,"","",habit!!.screenType!!)
                isUpdateRecords = true
                Utility.setSummaryLoaded(false)
                startFireStoreSyncs()

                Utility.updateWidget(this@HabitMeditateDetailActivity)
                // Reset after logging so the next Start runs a full-length session with nothing
                // subtracted.
                millis = (habitGoal * 60000).toLong()
                habitdataValue = 0.toFloat()
                // The session is over and logged, so leaving no longer asks to save it
                isSesionStarted = false
            }
        }.start()
    }

    /**
     * Also sets the paused state when no countdown was running. The reset path overrides this
     * state when its rewind ends.
     */
    private fun stopTask() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        timerStatus = TIMER_RESUME
        tvStart!!.text = getString(R.string.Hd_Meditate_Resume)
        animatorCancel()
    }

    /**
     * Pauses first so millis stays fixed while the user decides. Yes logs the partial session and
     * finishes; No keeps the session paused.
     */
    private fun openAlertDialog() {

        stopTask()

        val builder = AlertDialog.Builder(this@HabitMeditateDetailActivity)
        val view = layoutInflater.inflate(R.layout.dialog_meditate_session, null)

        builder.setView(view)
        val alertDialog = builder.create()

        view.findViewById<AppCompatTextView>(R.id.tv_yes).setOnClickListener {
            // Logs the minutes elapsed minus those logged before. Example: goal 10, 4 logged
            // earlier, paused with 180 s left gives (600 − 180)/60 − 4 = 3 minutes.
            var dataValue = (circleProgressView!!.getMaxValue()-TimeUnit.MILLISECONDS.toSeconds(millis).toInt())/60.0f - habitdataValue
            AddRecords.addHabitLogRecords(app,habit!!,selectedDate!!, false, dataValue, habitGoal,"","",habit!!.screenType!!)
            Utility.setSummaryLoaded(false)
            Utility.updateWidget(this)
            isUpdateRecords = true

            setResult(RESULT_OK)
            alertDialog!!.dismiss()
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }

        view.findViewById<AppCompatTextView>(R.id.tv_no).setOnClickListener {
            alertDialog!!.dismiss()
        }

        alertDialog!!.show()
    }

    /**
     * Animates the arc linearly to end over the same duration as the countdown, so both reach
     * their end together.
     */
    private fun animationStart(duration: Long, start: Float, end: Float ,status : Int) {

        // A fresh start begins at the given elapsed value. On resume, the saved animStartValue is
        // used and start is ignored.
        if(status == TIMER_STOPPED)
        {
            animStartValue = start
        }

        animatorProgress = ValueAnimator.ofFloat(animStartValue, end)
        animatorProgress!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Each frame stores its value, so cancelling on pause leaves animStartValue at the arc's
        // current position.
        animatorProgress!!.addUpdateListener { animation ->
            animStartValue = animation.getAnimatedValue() as Float
            circleProgressView!!.setValue(animStartValue)
        }

        animatorProgress!!.duration = duration
        animatorProgress!!.interpolator = LinearInterpolator()
        animatorProgress!!.start()
    }

    /**
     * Only a running animator is cancelled; a null or finished one is left alone.
     */
    private fun animatorCancel() {

        animatorProgress?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Both handled request codes mark records as changed
     * and start a Firestore sync after reloading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if(requestCode == RESULT_FROM_HISTORYACTIVITY)
            {
                isUpdateRecords = true
                updateUI()
                startFireStoreSyncs()
            }
            else if(requestCode == RESULT_FROM_EDITHABITACTIVITY) {

                isUpdateRecords = true

                // An OK result without data clears the session and millis so onBackPressed closes
                // at once without the save prompt.
                if (data == null) {
                    isSesionStarted = false
                    millis = 0
                    onBackPressed()
                    return
                }
                // A returned habit replaces the current one. loadUI then applies the new colour
                // and goal before updateUI recomputes time left against it.
                if (data!!.hasExtra("habitmodel")) {
                    habit = data.getSerializableExtra("habitmodel") as HabitModel        // updated model
                }
                loadUI()
                updateUI()
                startFireStoreSyncs()
            }

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Runs on rotation if the manifest routes configuration changes here, and keeps phones
        // locked to portrait.
        if(!Utility.isTablet(this))
        {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Not under a running countdown: updateUI would reset its time left and state
            if (timerStatus != TIMER_RUNNING) updateUI()
        }
    }

    /**
     * Checks whether a note exists for this habit and date, then shows or hides the note icon and
     * sets isNoted for the bottom sheet label.
     */
    fun updateNote()
    {
        isNoted = IsExistRecords.isExistNoteDetails(app, selectedDate!!, habit!!.uniqueId!!)

        if(isNoted)
        {
            tvNote!!.visibility = View.VISIBLE
        }
        else{
            tvNote!!.visibility = View.GONE
        }
    }

    /**
     * Full-screen note editor. It edits the existing note for the date if there is one, or creates
     * a new one on save. It can also remove the note.
     */
    private fun dialogNote()
    {
        var noteModel : NoteModel? = null

       val builder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val view = layoutInflater.inflate(R.layout.enter_note, null)

        builder.setView(view)
        val dialog = builder.create()

        val ed_value = view.findViewById(R.id.ed_value) as EditText
        ed_value.requestFocus()

        // A null result means no note exists yet; remove is then hidden and save adds a new
        // record.
        noteModel = FetchRecords.getExistNoteDetails(app,selectedDate!!,habit!!.uniqueId!!)
        ed_value.setSelection(ed_value.text.toString().length)

        val hmtv_remove = view.findViewById<HMTextView>(R.id.hmtv_remove) as HMTextView
        val hmtv_close = view.findViewById<HMTextView>(R.id.hmtv_close) as HMTextView

        hmtv_remove.text = app.stringIconValue(getApplicationContext().getString(R.string.icon_trash))
        hmtv_close.text  = app.stringIconValue(getApplicationContext().getString(R.string.icon_delete))

        hmtv_remove.setOnClickListener {

            // Removing needs an existing note; otherwise the tap only closes the dialog.
            if (noteModel != null) {
                isUpdateRecords = true
                UpdateRecords.updateRemoveNote(app, selectedDate!!, noteModel!!.uniqueId!!)
                updateNote()
                startFireStoreSyncs()
            }
            dialog.dismiss()
        }

        if(noteModel != null)
        {
            ed_value.setText(noteModel!!.noteText)
            hmtv_remove.visibility = View.VISIBLE
        }
        else{
            hmtv_remove.visibility = View.GONE
        }

        val btn_save = view.findViewById<AppCompatButton>(R.id.btn_save) as AppCompatButton

        ed_value.setTypeface(Utility.typeface(this,2))
        btn_save.setTypeface(Utility.typeface(this,2))

        btn_save.setOnClickListener {

            // An existing note keeps its id and gets new text and a last-updated date. A new note
            // is tied to the habit's uniqueId and the selected date string.
            if(noteModel != null)
            {
                noteModel!!.noteText = ed_value.text.toString()
                noteModel!!.lastUpdatedDate = DateConvertHelper.getCurrentDate()
                UpdateRecords.updateNote(app, noteModel!!)
                isUpdateRecords = true
            }
            else {
                var noteModel1 = NoteModel()
                noteModel1.habitUniqueId = habit!!.uniqueId
                noteModel1.noteText = ed_value.text.toString()
                noteModel1.datesString = selectedDate
                AddRecords.addNoteRecords(app, noteModel1)
                isUpdateRecords = true
            }
            updateNote()
            startFireStoreSyncs()
            dialog.dismiss()
        }

        hmtv_close.setOnClickListener{dialog.dismiss()}

        val button = btn_save.background
        val colorBG = button.current as GradientDrawable

        colorBG.setColor(Color.parseColor("#"+habit!!.habitColor))

        // The dialog fills the window and sits at the bottom. Adjust-resize makes the keyboard
        // shrink it so the save button stays visible.
        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = layoutParams

        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog.show()
    }

    companion object {
        // Timer states
        private const val TIMER_STOPPED = 0
        /**
         * The running state, while a countdown is active; the Start button then shows Pause.
         */
        private const val TIMER_RUNNING = 1
        /**
         * The paused state, set by stopTask; the next Start continues from the saved millis and
         * arc value.
         */
        private const val TIMER_RESUME = 2
    }
}
