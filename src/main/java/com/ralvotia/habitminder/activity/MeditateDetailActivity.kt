/*
 * Runs a countdown meditation session for one habit on one date and records the minutes spent as
 * habit logs. onCreate reads the habit and date from the intent and styles the screen, then
 * refreshRemaining sums that date's existing logs to find how much of the goal is left. The
 * primary button starts or pauses a MeditateTimer, tracked by timerState: 1 while counting, 2 when
 * paused, and 0 at first or after a finish. The secondary button pauses and opens
 * SessionConfirmlActivity. A confirmed result or a natural finish writes a log of only the newly
 * elapsed minutes, then starts a wear update on a background thread.
 */
package com.ralvotia.habitminder.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.HabitActivityBase
import app.ui.styles.ViewIds
import app.util.AppUtils.companion as AppUtils
import app.util.DateHelper
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.view.HabitTextView
import model.Habit2
import model.HabitLog2
import java.util.UUID
import java.util.concurrent.TimeUnit

class MeditateDetailActivity : HabitActivityBase(), View.OnClickListener {

    lateinit var backView: TextView
    // Members
    private var habit: Habit2? = null
    private var selectedDate: String? = null
    private var habitColor: Int? = null
    /**
     * durationMinutes is the habit goal in minutes, and totalSeconds is the same goal in seconds;
     * both are set in initViews.
     */
    private var durationMinutes: Float = 0f
    private var totalSeconds = 0f
    /**
     * Minutes already logged for this date; they are subtracted when recording so that each new
     * log holds only the time added in this session.
     */
    private var completedMinutes = 0f
    private var sessions: ArrayList<HabitLog2>? = arrayListOf()
    /**
     * Time left on the countdown. Each tick updates it, and startTimer restarts from it after a
     * pause.
     */
    private var remainingMillis: Long = 0L
    private var timer: CountDownTimer? = null
    private var sessionId: String? = null
    /**
     * Holds 0, 1 or 2; onClick reads it to decide whether the primary button starts or pauses.
     */
    private var timerState = 0
    private var app: HMApplication? = null
    private var scrollView: ScrollView? = null

    /**
     * Set on every tick and cleared by onFinish and confirmSession, not by pauseTimer. While it is
     * true, back presses are ignored.
     */
    private var timerRunning = false

    /**
     * Ticks once per second and shows the remaining time; a resume creates a new instance rather
     * than restarting this one.
     */
    private inner class MeditateTimer(totalMillis: Long) : CountDownTimer(totalMillis, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            timerRunning = true
            remainingMillis = millisUntilFinished
            findViewById<HabitTextView>(ViewIds.timerText).text = AppUtils.formatDuration(TimeUnit.MILLISECONDS.toSeconds(remainingMillis))
        }

        override fun onFinish() {
            remainingMillis = 0
            timerState = 0
            timerRunning = false
            findViewById<HabitTextView>(ViewIds.timerText).text = AppUtils.formatDuration(TimeUnit.MILLISECONDS.toSeconds(remainingMillis))
            findViewById<HabitTextView>(ViewIds.primaryButton).text = getString(R.string.session_start)
            // Worked example: a 10-minute goal gives totalSeconds 600; at finish the remaining
            // time is 0, so elapsed is 10. If 4 minutes were logged earlier, the log stores 10 − 4
            // = 6.
            val elapsedMinutes = (totalSeconds - TimeUnit.MILLISECONDS.toSeconds(remainingMillis).toInt()) / 60f
            sessionId = UUID.randomUUID().toString()
            val app = HMApplication.getInstance()
            app.dbManager.recordHabitLog(
                app,
                sessionId!!,
                habit!!,
                selectedDate!!,
                false,
                elapsedMinutes - completedMinutes,
                durationMinutes,
                "",
                "",
                habit!!.uniqueId!!,
                1
            )
            // Resets to the full goal with nothing completed, so the next start runs the whole
            // goal again.
            remainingMillis = (durationMinutes * 60000f).toLong()
            completedMinutes = 0f
            // The wear capability lookup runs off the main thread.
            Thread{
                sendWearUpdate()
    }.start()
        }
    }

    /**
     * Each start, including a resume, builds a fresh timer from the given remaining milliseconds.
     */
    private fun startTimer(durationMillis: Long) {
        timer = MeditateTimer(durationMillis)
        timer?.start()

    }

    private fun initViews() {
        backView = findViewById(R.id.tv_back)
        backView.text = app!!.getIconCharacter(getString(R.string.icon_back))
        // The habit stores its colour as hex without the leading '#'.
        habitColor = Color.parseColor("#" + habit!!.habitColor)
        durationMinutes = habit!!.habitGoal!!
        totalSeconds = durationMinutes * 60

        // The cast throws if the button background's current drawable is not a GradientDrawable.
        val button1Background = findViewById<HabitTextView>(ViewIds.primaryButton).background.current as GradientDrawable
        button1Background.setColor(AppUtils.darkenColor(habitColor!!))
        findViewById<HabitTextView>(ViewIds.primaryButton).setTextColor(habitColor!!)
        val button2Background = findViewById<HabitTextView>(ViewIds.secondaryButton).background.current as GradientDrawable
        button2Background.setColor(resources.getColor(R.color.black_button))
        findViewById<HabitTextView>(ViewIds.secondaryButton).setTextColor(Color.WHITE)

    }
    /**
     * Any exception from the capability fetch is only printed, so a failed wear update never
     * reaches the caller.
     */
    private fun sendWearUpdate() {
        try {
            AppUtils.fetchCapabilities(this, AppUtils.getRemoteCapability())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }
    /**
     * Does nothing unless a tick has run since the last finish or confirm. Request code 1001 is
     * the one onActivityResult checks.
     */
    private fun confirmSession() {
        if (timerRunning) {
            timerRunning = false
            pauseTimer()
            val intent = Intent(this, SessionConfirmlActivity::class.java)
            this.startActivityForResult(intent, 1001)
        }
    }

    private fun pauseTimer() {
        timer?.cancel()
        timerState = 2
        findViewById<HabitTextView>(ViewIds.primaryButton).text = getString(R.string.session_start)
    }

    /**
     * Re-reads the day's logs and sets the countdown from them. Example: a 20-minute goal with
     * logs of 5 and 3 gives completedMinutes 8 and remainingMillis 720000. With no logs,
     * completedMinutes is left as it was.
     */
    fun refreshRemaining() {
        val db = HMApplication.getInstance().dbManager
        sessions = db.getLogsForHabit(habit!!.uniqueId!!, selectedDate!!)

        if (sessions!!.size <= 0) {
            remainingMillis  = (durationMinutes   * 60000f).toLong()
        } else {
            var totalDuration = 0f
            for (entry in sessions!!) {
                totalDuration += entry.dataValue!!
            }
            completedMinutes = totalDuration
            remainingMillis = ((durationMinutes   * 60000f) - (completedMinutes * 60000f))
                .toLong()

        }
        findViewById<HabitTextView>(ViewIds.timerText).text = AppUtils.formatDuration(TimeUnit.MILLISECONDS.toSeconds(remainingMillis))
    }

    /**
     * Worked example: a 10-minute goal paused at 7 minutes left (420000 ms) gives (600 − 420) / 60
     * = 3 elapsed minutes, minus completedMinutes. Only RESULT_OK logs the time and closes the
     * screen with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                val elapsedMinutes = (totalSeconds - TimeUnit.MILLISECONDS.toSeconds(remainingMillis).toInt()) / 60f
                sessionId = UUID.randomUUID().toString()
                val app = HMApplication.getInstance()
                app.dbManager.recordHabitLog(
                    app,
                    sessionId!!,
                    habit!!,
                    selectedDate!!,
                    false,
                    elapsedMinutes - completedMinutes,
                    durationMinutes,
                    "",
                    "",
                    habit!!.uniqueId!!,
                    1
                )
                onHabitLogged()
                Thread{
                    sendWearUpdate()
                }.start()
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * While timerRunning is true, back presses are swallowed.
     */
    override fun onBackPressed() {
        if (!timerRunning) {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.tv_btn1 -> {
                // 0 and 2 both resume from remainingMillis; after a finish that value has been
                // reset to the full goal.
                when (timerState) {
                    0, 2 -> {
                        findViewById<HabitTextView>(ViewIds.primaryButton).text = getString(R.string.session_pause)
                        startTimer(remainingMillis)
                        timerState = 1
                    }
                    1 -> {
                        pauseTimer()
                        timerState = 2
                        findViewById<HabitTextView>(ViewIds.primaryButton).text = getString(R.string.session_start)
                    }
                }
            }
            R.id.tv_btn2 -> confirmSession()
        }
    }

    /**
     * Recomputes the remaining time when a "refresh_wear" local broadcast arrives.
     */
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshRemaining();
        }
    }


    private val refreshReceiver = RefreshReceiver()



    /**
     * The order matters: the habit extra must be read before translateHabitName and initViews, and
     * initViews sets durationMinutes, which refreshRemaining needs.
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(R.layout.activity_meditate_detail)
        scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView!!.requestFocus()
        // Read intent parameters
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as Habit2
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }

        findViewById<HabitTextView>(ViewIds.primaryButton).setOnClickListener(this)
        findViewById<HabitTextView>(ViewIds.secondaryButton).setOnClickListener(this)

        app = this.applicationContext as HMApplication
        findViewById<HabitTextView>(ViewIds.habitName).text = app!!.translateHabitName(habit!!.habitId.toString(),habit!!.habitName.toString())
        initViews()
        refreshRemaining()
        // register to help refresh our display onscreen
        LocalBroadcastManager.getInstance(this).registerReceiver((refreshReceiver), IntentFilter("refresh_wear"))
    }

    override fun onDestroy() {
        // unregister the refresh receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        // Cancelling stops ticks and onFinish from touching the views or the database after the
        // screen is gone.
        timer?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
