/*
 * Runs a timed breathing session for one habit on one date, counts it down on screen and writes
 * the minutes spent to the habit's log. onCreate reads the habit and date from the intent, then
 * loadUI and updateUI fill in the name, colours and full goal time. The start button drives a
 * three-state machine in timerStatus that creates a CustomCountDownTimer; that timer ticks on a
 * main-thread Handler and keeps millis as the time left. millis, timerStatus and isSesionStarted
 * are shared by the tick loop, reset, back handling and the save dialog, which records either the
 * full goal on completion or the elapsed part on early exit. isUpdateRecords collects every data
 * change so leaving can report RESULT_OK.
 */
package com.ralvotia.habitminder.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.habit.CustomHabitActivity
import com.ralvotia.habitminder.activity.history.HistoryActivity
import com.ralvotia.habitminder.activity.history.HistoryAddActivity
import com.ralvotia.habitminder.customui.view.CircleBreatheBar
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HabitBreatheDetailActivity : BaseFireStoreActivity(), View.OnClickListener {

    /**
     * Set in onCreate from the application context; the later `!!` uses rely on the application
     * class being HMApplication.
     */
    internal var app: HMApplication? = null
    /**
     * Required: read from the "habitmodel" extra, and nearly every method dereferences it with
     * `!!`, so a launch without it fails at the first use in onCreate.
     */
    internal var habit: HabitModel? = null
    /**
     * Date string for the session and for notes; also required, because onCreate and the record
     * writers dereference it with `!!`.
     */
    internal var selectedDate: String? = null
    private var tvDate: AppCompatTextView? = null
    private var tvNote: AppCompatTextView? = null
    private var hmtv_back: HMTextView? = null
    internal var tvUnitVal: AppCompatTextView? = null
    internal var tvStart: AppCompatTextView? = null
    internal var tvReset: AppCompatTextView? = null
    private var hmtv_more: HMTextView? = null
    private var tv_note: HMTextView? = null
    /**
     * Set whenever this screen or a child screen changes stored data; when true, leaving reports
     * RESULT_OK to the caller.
     */
    internal var isUpdateRecords = false
    private var mycounter: CustomCountDownTimer? = null
    /**
     * Time left in milliseconds, not time elapsed: a full session starts at habitGoal * 60000,
     * each tick lowers it, and pausing keeps the last shown value so resume continues from there.
     */
    internal var millis: Long = 0
    /**
     * Pause (2) keeps millis, while stop (0) makes the next start reload the full goal.
     */
    internal var timerStatus = 0 //0 - stop, 1- running , 2 - pause
    /**
     * Goal in minutes, as every use multiplies it by 60000 to get milliseconds or by 60 to get
     * seconds; e.g. 10f gives 600000 ms.
     */
    internal var habitGoal: Float = 0f
    internal var circleBreatheBar: CircleBreatheBar? = null
    private var isNoted = false
    /**
     * The same request code is used for both the history list and the add-history screen, so
     * onActivityResult treats them alike.
     */
    private val RESULT_FROM_HISTORYACTIVITY = 1002
    private val RESULT_FROM_EDITHABITACTIVITY = 1003
    /**
     * True from the first start until reset or completion; with millis above zero it makes back
     * show the save dialog instead of leaving.
     */
    internal var isSesionStarted = false
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_breathe)
        // Non-tablets are locked to portrait; onConfigurationChanged applies the same lock again.
        if (!Utility.isTablet(this)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        app = applicationContext as HMApplication

        if (intent.hasExtra("habitmodel"))
            habit = intent.getSerializableExtra("habitmodel") as HabitModel

        if (intent.hasExtra("selectedDate"))
            selectedDate = intent.getStringExtra("selectedDate")

        hmtv_back = findViewById(R.id.hmtv_back)
        hmtv_more = findViewById(R.id.hmtv_more)
        tv_note = findViewById(R.id.tv_note)
        hmtv_back!!.text = app!!.getIconCharByName(getString(R.string.icon_back))
        hmtv_more!!.text = app!!.getIconCharByName(getString(R.string.icon_moreFilled))
        tv_note!!.text = app!!.getIconCharByName(getString(R.string.icon_note))

        tvDate = findViewById(R.id.tv_date)
        tvNote = findViewById(R.id.tv_note)
        // habitColor is stored without the leading '#', so it is prefixed before parsing; a value
        // that is not a valid hex colour would throw here.
        tvNote!!.setTextColor(Color.parseColor("#" + habit!!.habitColor))
        tvNote!!.setOnClickListener {
            dialogNote()
        }

        // The header shows "Today" or "Yesterday" when they apply and otherwise a month-day form
        // of selectedDate.
        if (DateConvertHelper.isToday(selectedDate!!)) {
            tvDate!!.text = resources.getString(R.string.Hm_Today)
        } else if (DateConvertHelper.isYesterday(selectedDate!!)) {
            tvDate!!.text = resources.getString(R.string.Hm_Yesterday)
        } else {
            tvDate!!.text = DateConvertHelper.getDateMMMDDFormat(selectedDate!!)
        }

        tvUnitVal = findViewById(R.id.tv_unit_val)
        tvStart = findViewById(R.id.tv_start)
        tvStart!!.setOnClickListener(this)
        tvReset = findViewById(R.id.tv_reset)
        tvReset!!.setOnClickListener(this)
        // Reset stays hidden until a session completes; the tick loop shows it again at zero.
        tvReset!!.visibility = View.INVISIBLE

        findViewById<HMTextView>(R.id.hmtv_more).setOnClickListener(this)

        circleBreatheBar = findViewById(R.id.circle_breathe_bar)
        // Order matters: loadUI sets habitGoal, which updateUI needs to compute the starting
        // millis.
        loadUI()
        updateUI()
        updateNote()

        // After a 1.5 second delay, a launch with the "active" extra set to 0 starts the session
        // as if the start button were tapped; any other value, or no extra (default 1), leaves the
        // timer idle. onBackPressed cancels this job so a quick exit does not start a session.
        job = GlobalScope.launch {
            delay(1500)

            withContext(Dispatchers.Main)
            {
                // Start the session automatically when launched with "active" = 0
                val date: Int = this@HabitBreatheDetailActivity.intent.getIntExtra(
                    "active",
                    1
                )
                if (date == 0) {
                    isSesionStarted = true
                    // start
                    if (timerStatus == 0) {
                        // Fresh start from stop: reload the full goal, e.g. habitGoal 5f gives
                        // 300000 ms.
                        millis = (habitGoal * 60000).toLong()
                        circleBreatheBar!!.reset()
                    }
                    if (timerStatus == 0 || timerStatus == 2) {
                        tvReset!!.visibility = View.INVISIBLE
                        if (timerStatus == 0) {
                            // true starts the breathing animation from the beginning; false
                            // continues it after a pause.
                            circleBreatheBar!!.startBreathing(true)
                        } else {
                            circleBreatheBar!!.startBreathing(false)
                        }
                        doTimerTask(millis)
                        timerStatus = 1
                        tvStart!!.text = getString(R.string.Hd_Meditate_Pause)
                    } else if (timerStatus == 1) {
                        // Stop timer here
                        circleBreatheBar!!.cancelAnimation()
                        stopTask()
                        timerStatus = 2
                        tvStart!!.text = getString(R.string.Hd_Meditate_Resume)
                    }
                }
            }
        }

        // Refresh the timer display on "refresh_wear" broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))
    }

    /**
     * On a "refresh_wear" local broadcast the display is reset to the full goal; a running counter
     * keeps its own remainingTime, so its next tick writes millis and the text again.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateUI()
        }
    }

    override fun onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        // Cancelling removes pending ticks so the runnable does not touch views after the activity
        // is gone.
        mycounter?.cancel()
        super.onDestroy()
    }

    private fun loadUI() {
        findViewById<AppCompatTextView>(R.id.tv_habit_name).text =
            getHMApplication().resolveHabitName(
                habit!!.habitId.toString(),
                habit!!.habitName.toString()
            )
        (tvStart!!.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit!!.habitColor))
        circleBreatheBar!!.setProgressColor(Color.parseColor("#" + habit!!.habitColor))
        // habitGoal is copied out of the habit here, so a habit replaced in onActivityResult only
        // takes effect after loadUI runs again.
        habitGoal = habit!!.habitGoal!!
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            // Start button cycles: stop (0) -> running (1) -> pause (2) -> running (1); from 0 the
            // time reloads to the full goal, from 2 it resumes from millis.
            R.id.tv_start -> {
                isSesionStarted = true

                // start
                if (timerStatus == 0) {
                    millis = (habitGoal * 60000).toLong()
                    circleBreatheBar!!.reset()
                }
                if (timerStatus == 0 || timerStatus == 2) {
                    tvReset!!.visibility = View.INVISIBLE
                    if (timerStatus == 0) {
                        circleBreatheBar!!.startBreathing(true)
                    } else {
                        circleBreatheBar!!.startBreathing(false)
                    }
                    doTimerTask(millis)
                    timerStatus = 1
                    tvStart!!.text = getString(R.string.Hd_Meditate_Pause)
                } else if (timerStatus == 1) {
                    // Stop timer here
                    stopTask()
                    timerStatus = 2
                    tvStart!!.text = getString(R.string.Hd_Meditate_Resume)
                }

                // The tap animation runs for every state change of the start button.
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }

            // Reset discards the session: the counter is cancelled, millis returns to the full
            // goal, and isSesionStarted is cleared so back leaves without the save dialog.
            R.id.tv_reset -> {
                stopTask()
                isSesionStarted = false
                millis = (habitGoal * 60000).toLong()
                tvUnitVal!!.text = "" + DateConvertHelper.getTimerValueFromMin(millis)
                tvReset!!.visibility = View.INVISIBLE
                timerStatus = 0
                tvStart!!.text = "" + getString(R.string.Hd_Meditate_Start)
                circleBreatheBar!!.reset()
            }

            R.id.hmtv_more -> {
                // Opening the menu pauses a running timer (stopTask sets status 2), so the user
                // must tap resume afterwards.
                stopTask()
                val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
                val view =
                    layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)
                if (isNoted) {
                    view.findViewById<AppCompatTextView>(R.id.tv_note).text =
                        resources.getString(R.string.Habit_More_Note_View)
                } else {
                    view.findViewById<AppCompatTextView>(R.id.tv_note).text =
                        resources.getString(R.string.Habit_More_Note)
                }
                // Without a purchase flag the note entry and the habit settings row are hidden,
                // leaving only history and add.
                if (!PrefrenceHelper.getIsAppPurchase(app!!)) {
                    view.findViewById<AppCompatTextView>(R.id.tv_note).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_habit_settings).visibility =
                        View.GONE
                }
                view.findViewById<AppCompatTextView>(R.id.tv_history)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(
                                this@HabitBreatheDetailActivity,
                                HistoryActivity::class.java
                            )
                            intent.putExtra("habit", habit!! as Serializable)
                            startActivityForResult(intent, RESULT_FROM_HISTORYACTIVITY)
                            dialog.dismiss()
                            overridePendingTransition(
                                R.anim.slide_left_right,
                                R.anim.stay
                            )
                        }
                    })

                view.findViewById<AppCompatTextView>(R.id.tv_add)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(
                                this@HabitBreatheDetailActivity,
                                HistoryAddActivity::class.java
                            )
                            intent.putExtra("habit", habit!! as Serializable)
                            startActivityForResult(intent, RESULT_FROM_HISTORYACTIVITY)
                            dialog.dismiss()
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                        }
                    })

                view.findViewById<AppCompatTextView>(R.id.tv_note)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            dialogNote()
                            dialog.dismiss()
                        }
                    })

                view.findViewById<AppCompatTextView>(R.id.tv_habit_settings)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(
                                this@HabitBreatheDetailActivity,
                                CustomHabitActivity::class.java
                            )
                            // The edit screen is opened with "newhabit" = 1 and the current habit;
                            // its result is handled under RESULT_FROM_EDITHABITACTIVITY.
                            intent.putExtra("newhabit", 1)
                            intent.putExtra("habitmodel", habit as Serializable?)
                            startActivityForResult(intent, RESULT_FROM_EDITHABITACTIVITY)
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
     * Shows the full goal time and resets the ring; callers only run it when no session is in
     * progress, except the refresh broadcast.
     */
    fun updateUI() {
        millis = (habitGoal * 60000).toLong()
        tvUnitVal!!.text = DateConvertHelper.getTimerValueFromMin(millis)
        circleBreatheBar!!.reset()
    }

    fun exitActivity(sender: View) {
        onBackPressed()
    }

    private var job: Job? = null;

    override fun onBackPressed() {
        job?.cancel()
        // An unfinished session with time left asks whether to save its elapsed part; after
        // completion or reset, back leaves at once.
        if (isSesionStarted && millis > 0) {
            stopTask()
            openAlertDialog()
        } else {
            if (isUpdateRecords)
                this@HabitBreatheDetailActivity.setResult(RESULT_OK)
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    internal fun doTimerTask(millisec: Long) {
        // Each start or resume builds a new counter from the given time; stopTask cancels and
        // drops the old one before this runs again.
        mycounter = CustomCountDownTimer(millisec, 1000)
        mycounter!!.start()

        // The screen is kept on while the counter runs; stopTask and completion clear the flag.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Countdown driven by a Handler on the thread that creates it (the main thread here, from
     * onClick or the main-dispatcher block), so each tick can update views directly.
     */
    inner class CustomCountDownTimer(
        // times in milliseconds
        millisInFuture: Long,//  In milliseconds
        private val countDownInterval: Long//  In milliseconds
    )
    {
        private var remainingTime: Long
        /**
         * Handler() binds to the creating thread's Looper, which is why the counter must be built
         * on the main thread.
         */
        val mHandler = Handler()
        private var isCanceled: Boolean = false

        fun getRemainingTime(): Long {
            return remainingTime
        }

        init {
            this.remainingTime = millisInFuture
        }


        /**
         * Setting isCanceled also stops a tick that is already running from reposting itself,
         * besides the removal of queued callbacks.
         */
        @Synchronized
        fun cancel() {
            isCanceled = true
            mHandler.removeCallbacksAndMessages(null)
        }

        /**
         * The first tick is posted at once, so the starting value shows immediately; e.g. 3000 ms
         * at a 1000 ms interval shows 3000, 2000, 1000, then the fourth tick sees 0 and completes,
         * about three seconds after start.
         */
        fun start() {
            val runnable = object : Runnable {
                override fun run() {
                    if (!isCanceled) {
                        // Completion: stop the ring, clear keep-screen-on, return the controls to
                        // the restart state and trigger a sync.
                        if (remainingTime <= 0) {
                            circleBreatheBar!!.cancelAndReset()
                            this@HabitBreatheDetailActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            mycounter = null
                            millis = 0
                            timerStatus = 0
                            tvUnitVal!!.text =
                                DateConvertHelper.getTimerValueFromMin(millis)
                            tvStart!!.text = getString(R.string.Hd_Meditate_Restart)
                            tvReset!!.visibility = View.VISIBLE
                            //play sound
                            app!!.syncManager!!
                                .sync(this@HabitBreatheDetailActivity)

                            // Only habits whose unitType equals "min" exactly (equals with
                            // ignoreCase false) get a log record on completion.
                            if (habit!!.unitType.equals("min", false)) {
                                // elapsed time in minutes
                                val second = TimeUnit.MILLISECONDS.toSeconds(millis).toInt()
                                val diffMin = (habitGoal * 60 - second) / 60.toFloat()
                                AddRecords.addHabitLogRecords(
                                    app!!, habit!!,
                                    selectedDate!!, false, diffMin, habitGoal, "", "",
                                    habit!!.screenType!!
                                )

                                isUpdateRecords = true
                                Utility.setSummaryLoaded(false)
                                Utility.updateWidget(this@HabitBreatheDetailActivity)
                                startGoogleSync()
                            }
                            // when timer completed reset to original goal value
                            millis = (habitGoal * 60000).toLong()
                            // The session is over, so leaving no longer asks to save it
                            isSesionStarted = false
                        } else {
                            // Publish the time left before counting it down, so pausing keeps the
                            // value the user sees.
                            millis = remainingTime
                            tvUnitVal!!.text =
                                DateConvertHelper.getTimerValueFromMin(millis)
                            remainingTime -= countDownInterval
                            mHandler.postDelayed(this, countDownInterval);
                        }
                    }
                }
            }
            mHandler.post(runnable);
        }
    }
    /**
     * Pauses a running counter; when none exists it only clears the keep-screen-on flag and leaves
     * timerStatus and the button text alone.
     */
    private fun stopTask() {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (mycounter == null)
            return;
        mycounter!!.cancel()
        mycounter = null
        timerStatus = 2
        tvStart!!.text = getString(R.string.Hd_Meditate_Resume)
        circleBreatheBar!!.cancelAnimation()
    }

    /**
     * Save prompt for an unfinished session. Yes records the elapsed part and closes the screen
     * with RESULT_OK; No only closes the dialog and leaves the timer paused.
     */
    private fun openAlertDialog() {
        stopTask()
        var alertDialog: AlertDialog? = null
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val viewInflated =
            layoutInflater.inflate(R.layout.dialog_meditate_session, null)
        viewInflated.findViewById<AppCompatTextView>(R.id.tv_yes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // millis holds the time left, so subtracting it from the goal gives the
                    // elapsed time: goal 10f (600 s) with 240000 ms left gives 600 - 240 = 360 s,
                    // i.e. 6.0 minutes.
                    val currentSec = habitGoal * 60
                    val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(millis).toInt()
                    val secRemains = currentSec - elapsedSeconds
                    val diffMin = secRemains / 60.toFloat()
                    // Unlike completion, this path writes the record without checking unitType.
                    AddRecords.addHabitLogRecords(
                        app!!, habit!!,
                        selectedDate!!, false, diffMin, habitGoal, "", "",
                        habit!!.screenType!!

                    )

                    isUpdateRecords = true
                    Utility.setSummaryLoaded(false)
                    alertDialog!!.dismiss()
                    Utility.updateWidget(this@HabitBreatheDetailActivity)
                    this@HabitBreatheDetailActivity.setResult(RESULT_OK)
                    this@HabitBreatheDetailActivity.finish()
                    overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
                }
            })

        viewInflated.findViewById<AppCompatTextView>(R.id.tv_no)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    alertDialog!!.dismiss()
                }
            })

        builder.setView(viewInflated)
        // alertDialog is assigned before any button can be tapped, so the `!!` in both click
        // handlers finds it set.
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // A history or add screen returned changes: mark them, refresh the goal display only
            // while stopped so an active or paused session is not reset, then sync.
            if (requestCode == RESULT_FROM_HISTORYACTIVITY) {
                isUpdateRecords = true
                if (timerStatus == 0)
                    this@HabitBreatheDetailActivity.updateUI()
                startGoogleSync()
            } else if (requestCode == RESULT_FROM_EDITHABITACTIVITY) {
                isUpdateRecords = true
                // An edit result with no data clears the session state so onBackPressed skips the
                // save dialog and closes the screen, returning RESULT_OK because isUpdateRecords
                // is set.
                if (data == null) {
                    isSesionStarted = false
                    millis = 0
                    onBackPressed()
                    return
                }
                if (data.hasExtra("habitmodel"))
                    habit = data.getSerializableExtra("habitmodel") as HabitModel
                // The edited habit may change colour or goal, so both loadUI (which rereads
                // habitGoal) and updateUI run, and updateUI resets the timer to the new goal.
                this@HabitBreatheDetailActivity.loadUI()
                this@HabitBreatheDetailActivity.updateUI()
                startGoogleSync()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this))
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The note icon is visible only when a note exists for this habit on selectedDate; call this
     * after any note is added, updated or removed.
     */
    public fun updateNote() {
        isNoted =
            IsExistRecords.isExistNoteDetails(
                app!!,
                selectedDate!!,
                habit!!.uniqueId!!
            )
        if (isNoted)
            tvNote!!.visibility = View.VISIBLE
        else
            tvNote!!.visibility = View.GONE
    }

    /**
     * Single dialog for adding, editing and removing the note for this habit and date. An existing
     * note is loaded into the field and enables remove; save updates that note or adds a new one.
     */
    private fun dialogNote() {

        val builder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val viewInflated: View = layoutInflater.inflate(R.layout.enter_note, null)
        builder.setView(viewInflated)
        val b = builder.create()
        val ed_value = viewInflated.findViewById<EditText>(R.id.ed_value);
        ed_value.requestFocus();
        // noteModel is fetched once when the dialog opens; the save and remove handlers act on
        // this captured value.
        val noteModel = FetchRecords.getExistNoteDetails(
            this@HabitBreatheDetailActivity.app!!,
            selectedDate!!, habit!!.uniqueId!!
        )
        ed_value.setSelection(ed_value.text.toString().length)


        val hmtv_remove = viewInflated.findViewById<HMTextView>(R.id.hmtv_remove)
        val hmtv_close = viewInflated.findViewById<HMTextView>(R.id.hmtv_close)
        hmtv_remove.text =
            app!!.getIconCharByName(applicationContext.getString(R.string.icon_trash))
        hmtv_close.text =
            app!!.getIconCharByName(applicationContext.getString(R.string.icon_delete))

        hmtv_remove.setOnClickListener {
            // Remove does nothing to stored data when no note existed, but it still closes the
            // dialog.
            if (noteModel != null) {
                isUpdateRecords = true
                UpdateRecords.updateRemoveNote(
                    app!!, selectedDate!!, noteModel.uniqueId!!
                )
                updateNote()
                startGoogleSync()
            }
            b.dismiss()
        }

        if (noteModel != null) {
            ed_value.setText(noteModel.noteText)
            hmtv_remove.visibility = View.VISIBLE
        } else {
            hmtv_remove.visibility = View.GONE
        }

        val btn_save = viewInflated.findViewById<AppCompatTextView>(R.id.btn_save)
        ed_value.typeface = Utility.typeface(this@HabitBreatheDetailActivity, 2)
        btn_save.typeface = Utility.typeface(this@HabitBreatheDetailActivity, 2)
        btn_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (noteModel != null) {
                    noteModel.noteText = ed_value.text.toString()
                    // Only the update path stamps lastUpdatedDate; a new note is saved without
                    // setting it here.
                    noteModel.lastUpdatedDate = com.ralvotia.habitminder.helper.utils.DateConvertHelper.getCurrentDate()
                    isUpdateRecords = true
                    UpdateRecords.updateNote(app!!, noteModel)
                } else {
                    // A new note is tied to the habit by uniqueId and to the day by datesString.
                    val noteModel = NoteModel()
                    noteModel.habitUniqueId = habit!!.uniqueId
                    noteModel.noteText = ed_value.text.toString()
                    noteModel.datesString = selectedDate
                    isUpdateRecords = true
                    AddRecords.addNoteRecords(app!!, noteModel)
                }
                updateNote()
                startGoogleSync()
                b.dismiss()
            }
        })
        hmtv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                b.dismiss()
            }
        })
        (btn_save.background.current as GradientDrawable).setColor(
            Color.parseColor("#" + habit!!.habitColor)
        )

        // The window is sized to fill the screen, anchored to the bottom, and resizes for the soft
        // keyboard so the save button stays reachable.
        val window: Window = b.window!!
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        wlp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        b.window!!.attributes = wlp
        b.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        b.show()

    }


}
