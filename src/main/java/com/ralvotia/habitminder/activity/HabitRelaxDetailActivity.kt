/*
 * Runs a timed relaxation session for one habit on one date: a countdown of the habit's goal
 * drives a circular progress bar while looping ambient sounds are toggled on and off. The sound
 * players live in ForegroundService.mapplayer, a map shared with the service, and the screen
 * drives that service through start, play, pause and stop intents. Pausing cancels the
 * CountDownTimer and ValueAnimator, and resuming builds new ones from the remaining time, so
 * millis, timerStatus and animStartValue carry the session across pauses. Time is logged through
 * AddRecords either when the countdown ends or when the user agrees to save on leaving. A bottom
 * sheet opens history, record adding, the note dialog and habit editing, and their results refresh
 * the screen.
 */
package com.ralvotia.habitminder.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import at.grabner.circleprogress.CircleProgressView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.habit.CustomHabitActivity
import com.ralvotia.habitminder.activity.history.HistoryActivity
import com.ralvotia.habitminder.activity.history.HistoryAddActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords.Companion.isExistNoteDetails
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper.Companion.getCurrentDate
import com.ralvotia.habitminder.helper.utils.DateConvertHelper.Companion.getDateMMMDDFormat
import com.ralvotia.habitminder.helper.utils.DateConvertHelper.Companion.getTimerValueFromMin
import com.ralvotia.habitminder.helper.utils.DateConvertHelper.Companion.isToday
import com.ralvotia.habitminder.helper.utils.DateConvertHelper.Companion.isYesterday
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper.Companion.getIsAppPurchase
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.Utility.Companion.getResourceId
import com.ralvotia.habitminder.helper.utils.Utility.Companion.isTablet
import com.ralvotia.habitminder.helper.utils.Utility.Companion.setSummaryLoaded
import com.ralvotia.habitminder.helper.utils.Utility.Companion.updateWidget
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.relax.ForegroundService
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Handles its own clicks in onClick, which dispatches on view id to the play button, the more
 * button and the six sound toggles.
 */
class HabitRelaxDetailActivity : BaseFireStoreActivity(), View.OnClickListener {

    private lateinit var app: HMApplication
    private lateinit var hmtv_back: HMTextView
    private lateinit var hmtv_more: HMTextView
    private lateinit var tv_note: HMTextView
    private lateinit var hmPlay: HMTextView
    private lateinit var hmBird: HMTextView
    private lateinit var hmOcean: HMTextView
    private lateinit var hmMusic: HMTextView
    private lateinit var hmRain: HMTextView
    private lateinit var hmHeartRate: HMTextView
    private lateinit var hmFire: HMTextView
    private lateinit var tvUnitVal: AppCompatTextView

    private lateinit var habit: HabitModel
    /**
     * Goal read from the habit in loadUI and used on two scales: times 60 for the circle's maximum
     * and times 60000 for the countdown, e.g. 10 gives 600 and 600000.
     */
    private var habitGoal: Float = 0f

    private lateinit var tvDate : AppCompatTextView
    private lateinit var tvNote : AppCompatTextView
    /**
     * Date string used to label the screen, key notes and log records; every use unwraps it with
     * !!, so the screen needs the selectedDate extra.
     */
    var selectedDate: String? = null

    //Timer
    private var countDownTimer: CountDownTimer? = null
    private var animatorProgress: ValueAnimator? = null
    private lateinit var circleProgressView: CircleProgressView
    /**
     * Current progress value of the circle, kept between animator runs so a resumed session
     * continues from where the bar stopped.
     */
    private var animStartValue: Float = 0f

    /**
     * 0 when idle or paused, 1 while the countdown runs; stopTask sets 2, and every caller of
     * stopTask then sets it back to 0.
     */
    private var timerStatus: Int = 0
    /**
     * Becomes true on the first play and makes leaving ask whether to save the elapsed time; the
     * finished countdown and a null edit result clear it.
     */
    private var isSesionStarted: Boolean = false
    /**
     * Remaining session time in milliseconds: the full goal while idle, updated on each tick, 0
     * when the countdown finishes.
     */
    private var millis: Long = 0

    /**
     * Both the history screen and the add-record screen are started with this code, so
     * onActivityResult treats their results alike.
     */
    private val RESULT_FROM_HISTORYACTIVITY = 1002
    private val RESULT_FROM_EDITHABITACTIVITY = 1003


    /**
     * When true, leaving the screen reports RESULT_OK so the caller can reload its data.
     */
    private var isUpdateRecords: Boolean = false
    /**
     * Whether a note exists for this habit and date; it picks the note label shown in the bottom
     * sheet.
     */
    private var isNoted: Boolean = false


    /**
     * Registered in onCreate for the local "refresh_wear" broadcast; each broadcast resets the
     * timer display through updateUI.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateUI()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_relax)

        // Phones are held in portrait; tablets may rotate.
        if (!isTablet(this@HabitRelaxDetailActivity)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        app = applicationContext as HMApplication

        // habit is lateinit and only set here, so without the habitmodel extra the first read of
        // it below throws.
        if (intent.hasExtra("habitmodel")) {
            habit = intent.getSerializableExtra("habitmodel") as HabitModel
        }

        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }


        hmtv_back = findViewById(R.id.hmtv_back)
        hmtv_more = findViewById(R.id.hmtv_more)
        tv_note = findViewById(R.id.tv_note)
        hmPlay = findViewById(R.id.hmtv_play)
        hmBird = findViewById(R.id.hmtv_birds)
        hmOcean = findViewById(R.id.hmtv_ocean)
        hmMusic = findViewById(R.id.hmtv_music)
        hmRain = findViewById(R.id.hmtv_rain)
        hmHeartRate = findViewById(R.id.hmtv_heartbeat)
        hmFire = findViewById(R.id.hmtv_fire)

        hmtv_back.text = app.getIconCharByName(getString(R.string.icon_back))
        hmtv_more.text = app.getIconCharByName(getString(R.string.icon_moreFilled))
        tv_note.text = app.getIconCharByName(getString(R.string.icon_note))
        hmPlay.text = app.getIconCharByName(getString(R.string.icon_play))
        hmBird.text = app.getIconCharByName(getString(R.string.icon_bird))
        hmOcean.text = app.getIconCharByName(getString(R.string.icon_beachOcean))
        hmMusic.text = app.getIconCharByName(getString(R.string.icon_musical))
        hmRain.text = app.getIconCharByName(getString(R.string.icon_rain))
        hmHeartRate.text = app.getIconCharByName(getString(R.string.icon_heartbeat))
        hmFire.text = app.getIconCharByName(getString(R.string.icon_campfire))


        tvDate  = findViewById(R.id.tv_date)
        tvNote  = findViewById(R.id.tv_note)
        // habitColor holds hex digits without the leading '#'; Color.parseColor throws
        // IllegalArgumentException if the result is not a valid color.
        tvNote.setTextColor(Color.parseColor("#" + habit.habitColor))
        tvNote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogNote()
            }
        })


        // Picks the date label: "Today" or "Yesterday" for those dates, otherwise the date
        // formatted by getDateMMMDDFormat.
        if (isToday(selectedDate!!)){
            tvDate.text = resources.getString(R.string.Hm_Today)
        }
        else if (isYesterday(selectedDate!!)){
            tvDate.text = resources.getString(R.string.Hm_Yesterday)
        }else{
            tvDate.text = getDateMMMDDFormat(selectedDate!!)
        }


        tvUnitVal   = findViewById(R.id.tv_unit_val)
        findViewById<HMTextView>(R.id.hmtv_more).setOnClickListener(this)
        circleProgressView = findViewById(R.id.circle_progress)

        hmPlay.setOnClickListener(this)
        hmBird.setOnClickListener(this)
        hmOcean.setOnClickListener(this)
        hmMusic.setOnClickListener(this)
        hmRain.setOnClickListener(this)
        hmHeartRate.setOnClickListener(this)
        hmFire.setOnClickListener(this)

        // loadUI must run first because it sets habitGoal, which updateUI turns into millis; in
        // the other order millis would come from a goal of 0.
        loadUI()
        updateUI()

        updateNote()


        // An "active" extra of 0 starts the session at once; when the extra is missing, the
        // default of 1 leaves the screen idle.
        if (intent.getIntExtra("active",1) == 0){

            isSesionStarted = true

            // Same start path as the play button, counting from the full goal that updateUI has
            // just placed in millis.
            if (timerStatus == 0) {
                doTimerTask(millis)

                // With a 10 goal the maximum is 600 and millis is 600000, so the bar animates from
                // 600 - 600 = 0 up to 600 over 600000 ms.
                animationStart(millis, circleProgressView.maxValue - TimeUnit.MILLISECONDS.toSeconds(millis), circleProgressView.maxValue, timerStatus)

                timerStatus = 1
                playMusic();
                hmPlay.text = app.getIconCharByName(getString(R.string.icon_pause))

            } else if (timerStatus == 1) {
                pauseMusic();
                stopTask()
                timerStatus = 0
                hmPlay.text = app.getIconCharByName(getString(R.string.icon_play))
            }

        }

        // Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh_wear"));


    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy()
    }

    private fun loadUI() {
        findViewById<AppCompatTextView>(R.id.tv_habit_name)
            .setText(getHMApplication().resolveHabitName(habit.habitId.toString(), habit.habitName.toString()))

        // Throws if the habit has no goal.
        habitGoal = habit.habitGoal!!

        circleProgressView.setInnerContourSize(0F)
        circleProgressView.setOuterContourSize(0F)
        // The circle's scale is seconds, matching TimeUnit.MILLISECONDS.toSeconds(millis) in the
        // progress and log calculations.
        circleProgressView.maxValue = habitGoal * 60
        circleProgressView.setBarColor(Color.parseColor("#" + habit.habitColor)) //single color
        circleProgressView.isSeekModeEnabled = false

        hmPlay.setTextColor(Color.parseColor("#" + habit.habitColor))

    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {

            R.id.hmtv_play -> {
                // Set on pause as well as on play, so once play is tapped, leaving always offers
                // to save while time remains.
                isSesionStarted = true
                if (timerStatus == 0) {
                    // Resuming after a pause builds a new countdown from the remaining millis,
                    // e.g. 240000 ms left of a 600-second goal.
                    doTimerTask(millis)

                    // In that case the bar restarts at 600 - 240 = 360 and reaches 600 over the
                    // same 240000 ms the countdown runs, so both end together.
                    animationStart(millis, circleProgressView.maxValue - TimeUnit.MILLISECONDS.toSeconds(millis), circleProgressView.maxValue, timerStatus)

                    timerStatus = 1
                    playMusic();
                    hmPlay.text = app.getIconCharByName(getString(R.string.icon_pause))


                } else if (timerStatus == 1) {
                    pauseMusic();
                    stopTask()
                    timerStatus = 0
                    hmPlay.text = app.getIconCharByName(getString(R.string.icon_play))

                }

                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)

            }

            R.id.hmtv_more -> {
                // Opening the sheet ends sound and timing: the service gets the stop action, the
                // toggles are drawn off, and the countdown is cancelled with millis kept.
                stopMusic()
                setMusicDisableEnable()
                stopTask()
                timerStatus = 0
                hmPlay.text = app.getIconCharByName(getString(R.string.icon_play))

                val dialog = BottomSheetDialog(this@HabitRelaxDetailActivity, R.style.BaseBottomSheetDialog)
                val view: View = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)

                if(isNoted){
                    view.findViewById<AppCompatTextView>(R.id.tv_note).text = resources.getString(R.string.Habit_More_Note_View)
                }
                else{
                    view.findViewById<AppCompatTextView>(R.id.tv_note).text = resources.getString(R.string.Habit_More_Note)
                }

                // Without a purchase, the note and habit settings entries are hidden and only
                // history and add remain.
                if (!getIsAppPurchase(app)){
                    view.findViewById<AppCompatTextView>(R.id.tv_note).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_habit_settings).visibility = View.GONE
                }

                view.findViewById<AppCompatTextView>(R.id.tv_history).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // The habit is passed whole; it must be Serializable for putExtra, as it
                        // is also read back with getSerializableExtra.
                        val intent = Intent(this@HabitRelaxDetailActivity, HistoryActivity::class.java)
                        intent.putExtra("habit", habit)
                        startActivityForResult(intent, RESULT_FROM_HISTORYACTIVITY)
                        dialog.dismiss()
                        overridePendingTransition(R.anim.slide_left_right, R.anim.stay)

                    }
                })

                view.findViewById<AppCompatTextView>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        val intent = Intent(this@HabitRelaxDetailActivity, HistoryAddActivity::class.java)
                        intent.putExtra("habit", habit)
                        startActivityForResult(intent, RESULT_FROM_HISTORYACTIVITY)
                        dialog.dismiss()
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }
                })

                view.findViewById<AppCompatTextView>(R.id.tv_note).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        dialogNote()
                        dialog.dismiss()


                    }
                })

                view.findViewById<AppCompatTextView>(R.id.tv_habit_settings).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // newhabit set to 1 together with the current habit model; the result
                        // comes back to onActivityResult under RESULT_FROM_EDITHABITACTIVITY.
                        val intent = Intent(this@HabitRelaxDetailActivity, CustomHabitActivity::class.java)
                        intent.putExtra("newhabit", 1)
                        intent.putExtra("habitmodel", habit)
                        startActivityForResult(intent, RESULT_FROM_EDITHABITACTIVITY)
                        dialog.dismiss()
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }
                })

                dialog.setContentView(view)
                dialog.show()
            }


            // Each sound toggle follows one pattern: a key already in the player map is removed
            // and drawn off in grey, otherwise it is added and drawn in the habit color with white
            // text; the key also names the raw sound resource.
            R.id.hmtv_birds -> {

                if(checkIfplay("birds")){
                    removeMusic("birds")
                    (hmBird.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
                    hmBird.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))

                }
                else{
                    addMusic("birds");
                    (hmBird.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))
                    hmBird.setTextColor(Color.WHITE)

                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }

            R.id.hmtv_ocean -> {
                if(checkIfplay("seaside")){
                    removeMusic("seaside")
                    (hmOcean.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
                    hmOcean.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))
                }
                else{
                    addMusic("seaside");
                    (hmOcean.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))
                    hmOcean.setTextColor(Color.WHITE)

                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }

            R.id.hmtv_music -> {
                if(checkIfplay("music")){
                    removeMusic("music")
                    (hmMusic.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
                    hmMusic.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))
                }
                else{
                    addMusic("music");
                    (hmMusic.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))
                    hmMusic.setTextColor(Color.WHITE)
                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }

            R.id.hmtv_rain -> {
                if(checkIfplay("rain")){
                    removeMusic("rain")
                    (hmRain.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
                    hmRain.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))
                }
                else{
                    addMusic("rain");
                    (hmRain.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))
                    hmRain.setTextColor(Color.WHITE)

                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)

            }

            R.id.hmtv_heartbeat -> {
                if(checkIfplay("heartbeats")){
                    removeMusic("heartbeats")
                    (hmHeartRate.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
                    hmHeartRate.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))
                }
                else{
                    addMusic("heartbeats");
                    (hmHeartRate.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))
                    hmHeartRate.setTextColor(Color.WHITE)
                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)
            }

            R.id.hmtv_fire -> {
                if(checkIfplay("fire")){
                    removeMusic("fire")
                    (hmFire.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
                    hmFire.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))
                }
                else{
                    addMusic("fire");
                    (hmFire.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))
                    hmFire.setTextColor(Color.WHITE)
                }
                AnimatorHelper.buttonTap(v, 1f, 1.1f, 100, 0)

            }

        }
    }

    fun updateUI(){

        // Resets the session to its full length, e.g. a 15 goal gives 900000 ms, and empties the
        // bar; the bar's maximum comes from loadUI.
        millis = (habitGoal * 60000).toLong()
        tvUnitVal.setText(getTimerValueFromMin(millis))
        circleProgressView.setValue(0f)

        // Only redraws the toggles as off; players still in ForegroundService.mapplayer are not
        // touched.
        setMusicDisableEnable()
    }

    private fun setMusicDisableEnable(){

            (hmBird.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
            hmBird.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))

            (hmOcean.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
            hmOcean.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))

            (hmMusic.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
            hmMusic.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))

            (hmRain.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
            hmRain.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))

            (hmHeartRate.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
            hmHeartRate.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))

            (hmFire.background.current as GradientDrawable).setColor(resources.getColor(R.color.relax_sound_off_bg))
            hmFire.setTextColor(resources.getColor(R.color.relax_sound_off_text_bg))
    }

    //Header
    fun exitActivity(sender: View) {
        // Goes through the same path as the back key, including the save prompt.
        onBackPressed()
    }

    override fun onBackPressed() {

        // A running session is paused before leaving so no ticks or sound continue behind the
        // dialog or the closing screen.
        if (timerStatus == 1) {
            pauseMusic();
            stopTask()
            timerStatus = 0
            hmPlay.text = app.getIconCharByName(getString(R.string.icon_play))
        }

        // After a pause, millis still holds the remaining time, so the save prompt appears; after
        // the countdown finishes, isSesionStarted is false and the screen closes directly.
        if (isSesionStarted && millis > 0) {
            openAlertDialog()
        } else {
            // Reports RESULT_OK only if records or notes changed here.
            if (isUpdateRecords) {
                setResult(Activity.RESULT_OK)
            }
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom);
        }
    }

    //Timer
    private fun doTimerTask(millisec: Long) {

        // Ticks every 1000 ms, so millis and the label change about once a second.
        countDownTimer = object : CountDownTimer(millisec, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                millis = millisUntilFinished
                tvUnitVal.setText(getTimerValueFromMin(millis))

            }

            // The order matters here: millis is set to 0 before the logged amount is computed, and
            // reset to the full goal only afterwards.
            override fun onFinish() {

                millis = 0

                timerStatus = 0
                stopMusic()
                setMusicDisableEnable()
                hmPlay.text = app.getIconCharByName(getString(R.string.icon_play))
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                tvUnitVal.setText(getTimerValueFromMin(millis))
                // syncManager is unwrapped with !!, so it must be set on the application before a
                // session can finish.
                app.syncManager!!.sync(this@HabitRelaxDetailActivity)

                // With millis at 0 this is the circle maximum divided by 60, i.e. the full goal: a
                // 600 maximum logs 10.0.
                val hours = (circleProgressView.getMaxValue() - TimeUnit.MILLISECONDS.toSeconds(millis).toInt()) / 60f

                isUpdateRecords = true
                AddRecords.addHabitLogRecords(app, habit, selectedDate!!, false, hours, habitGoal, "", "",habit.screenType!!)

                setSummaryLoaded(false)

                updateWidget(this@HabitRelaxDetailActivity)
                // Restores the full duration so the next play starts a fresh session.
                millis = (habitGoal * 60000).toLong()
                // The session is over and logged, so leaving no longer asks to save it
                isSesionStarted = false

                startGoogleSync();

            }
        }

        countDownTimer!!.start()

        // The screen stays on while counting; stopTask and onFinish clear the flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    /**
     * Cancels the countdown and the progress animation while keeping millis and animStartValue,
     * which is what lets a later play resume from the same point.
     */
    private fun stopTask() {

        if (countDownTimer != null) {
            countDownTimer!!.cancel()

        }
        timerStatus = 2
        animatorCancel()

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    private fun openAlertDialog(){

        var alertDialog: AlertDialog? = null
        // Stops the session and sets the status to 0, so choosing "no" leaves a paused session
        // that play resumes from millis.
        stopTask()
        timerStatus = 0
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@HabitRelaxDetailActivity)
        val view: View = layoutInflater.inflate(R.layout.dialog_meditate_session, null)
        view.findViewById<AppCompatTextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Logs only the elapsed part: with a 600 maximum and 240000 ms left, (600 - 240) /
                // 60 = 6.0.
                val hours = (circleProgressView.getMaxValue() - TimeUnit.MILLISECONDS.toSeconds(millis).toInt()) / 60f

                isUpdateRecords = true
                AddRecords.addHabitLogRecords(app, habit, selectedDate!!, false, hours, habitGoal, "", "",habit.screenType!!)
                setSummaryLoaded(false)
                alertDialog!!.dismiss()

                updateWidget(this@HabitRelaxDetailActivity)
                setResult(Activity.RESULT_OK)
                // Calls the superclass directly, because this class's onBackPressed would open the
                // save prompt again while isSesionStarted is still true.
                super@HabitRelaxDetailActivity.onBackPressed()
                overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom);
            }
        })

        view.findViewById<AppCompatTextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Declining only closes the dialog; the screen stays open with the session paused.
                alertDialog!!.dismiss()
            }
        })

        builder.setView(view)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    //Animation
    private fun animationStart(duration: Long, start: Float, end: Float, status: Int) {

        // Only a fresh start (status 0) takes the computed start value; otherwise the animation
        // continues from the last animated value.
        if (status == 0) {
            animStartValue = start
        }

        animatorProgress = ValueAnimator.ofFloat(animStartValue, end)
        animatorProgress!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        animatorProgress!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Saved on every frame, so a cancel leaves animStartValue at the bar's current
                // position.
                animStartValue = animation.getAnimatedValue() as Float
                circleProgressView.setValue(animStartValue)
            }
        })
        // The duration equals the remaining milliseconds, so a linear run reaches the maximum when
        // the countdown ends.
        animatorProgress!!.setDuration(duration)
        animatorProgress!!.interpolator = LinearInterpolator()
        animatorProgress!!.start()

    }

    private fun animatorCancel() {
        if (animatorProgress != null) {
            if (animatorProgress!!.isRunning()) {
                animatorProgress!!.cancel()
            }
        }
    }

    private fun addMusic(music: String) {
        try {

            // The raw resource is looked up by the sound key, e.g. "rain"; MediaPlayer.create
            // returns null if it cannot create a player, which would fail at the next line.
            val player: MediaPlayer = MediaPlayer.create(this@HabitRelaxDetailActivity,
                getResourceId(this@HabitRelaxDetailActivity, music, "raw", this@HabitRelaxDetailActivity.getPackageName()))
            player.isLooping = true
            // A new sound starts at once only while the timer runs; when paused it waits for the
            // next play action sent to the service.
            if(timerStatus == 1){
                player.start()
            }
            // Stored under its key in the map shared with ForegroundService, which replaces any
            // earlier player under the same key.
            ForegroundService.mapplayer[music] = player
            if(!ForegroundService.mapplayer.isEmpty()){
                startMusic()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun startMusic(){
        val startIntent = Intent(this@HabitRelaxDetailActivity, ForegroundService::class.java)
        // Asks the service to start in the foreground; the extras added below go with this
        // request.
        startIntent.action = ForegroundService.startForeground
        // The screen's habit and date, for the notification's tap to open it with (no session
        // started on opening)
        startIntent.putExtras(intent).removeExtra("active")
        startService(startIntent)
    }


    private fun checkIfplay(music:String):Boolean{

        // Counts a sound as on when a player exists under the key, even if that player is paused.
        val player = ForegroundService.mapplayer[music]
        return player != null
    }

    private fun removeMusic(music:String) {
        val player = ForegroundService.mapplayer[music]
        if(player!=null) {
            // The player is released and dropped from the map, so switching the sound on again
            // creates a new player.
            if (player.isPlaying) {
                player.pause()
            }
            player.release()
        }
        ForegroundService.mapplayer.remove(music)
        // Once the last sound is switched off, the service gets the stop action.
        if(ForegroundService.mapplayer.isEmpty()){
            stopMusic()
        }
    }

    private fun stopMusic(){
        val startIntent = Intent(this@HabitRelaxDetailActivity, ForegroundService::class.java)
        startIntent.action = ForegroundService.actionStop
        // Only sends the stop action; the buttons' look is reset separately by
        // setMusicDisableEnable where needed.
        startService(startIntent)
    }

    private fun playMusic(){
        val startIntent = Intent(this@HabitRelaxDetailActivity, ForegroundService::class.java)
        // Sent whenever the timer starts or resumes.
        startIntent.action = ForegroundService.actionPlay
        startService(startIntent)
    }

    private fun pauseMusic(){
        val startIntent = Intent(this@HabitRelaxDetailActivity, ForegroundService::class.java)
        // Sent whenever the timer is paused, including on leaving and when opening the save prompt
        // path.
        startIntent.action = ForegroundService.actionPause
        startService(startIntent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            // History and add-record results share this code; they mark data as changed and
            // trigger a sync.
            if (requestCode == RESULT_FROM_HISTORYACTIVITY) {
                isUpdateRecords = true
                // A running or paused session keeps its remaining time; the display is reset only
                // when no session has started.
                if (!isSesionStarted)
                    updateUI()
                startGoogleSync();

            } else if (requestCode == RESULT_FROM_EDITHABITACTIVITY) {
                isUpdateRecords = true

                // A successful edit without result data closes this screen: with the session
                // cleared and millis at 0, onBackPressed skips the save prompt and, as
                // isUpdateRecords is true, returns RESULT_OK.
                if (data == null) {
                    isSesionStarted = false
                    millis = 0
                    onBackPressed()
                    return
                }

                // Without a returned habit model the old one stays, and the screen is rebuilt from
                // it.
                if (data.hasExtra("habitmodel")) {
                    habit = data.getSerializableExtra("habitmodel") as HabitModel
                }

                // Rebuilds from the edited habit: the new color and goal set the circle's maximum,
                // then updateUI resets millis to the new goal.
                loadUI()
                updateUI()

                startGoogleSync();

            }

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the phone portrait lock after a configuration change, as in onCreate.
        if (!isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun updateNote(){

        // Looks up a note for this habit's uniqueId on selectedDate and shows the note icon only
        // if one exists.
        isNoted = isExistNoteDetails(app, selectedDate!!, habit.uniqueId!!)
        if (isNoted) {
            tvNote.visibility = View.VISIBLE
        }
        else {
            tvNote.visibility = View.GONE
        }

    }

    private fun dialogNote() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@HabitRelaxDetailActivity, R.style.FullHeightDialog)
        val view: View = layoutInflater.inflate(R.layout.enter_note, null)

        builder.setView(view)
        val b: AlertDialog = builder.create()

        val editText = view.findViewById<EditText>(R.id.ed_value)
        editText.requestFocus()

        // Fetched once when the dialog opens; it decides both the prefilled text and whether
        // saving updates or creates.
        val noteModel = FetchRecords.getExistNoteDetails(app, selectedDate!!, habit.uniqueId!!)

        editText.setSelection(editText.getText().toString().length)

        val hmRemove = view.findViewById<HMTextView>(R.id.hmtv_remove)
        val hmClose = view.findViewById<HMTextView>(R.id.hmtv_close)

        hmRemove.setText(app.getIconCharByName(getApplicationContext().getString(R.string.icon_trash)))
        hmClose.setText(app.getIconCharByName(getApplicationContext().getString(R.string.icon_delete)))

        hmRemove.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // With no stored note, the remove button only closes the dialog.
                if (noteModel != null) {
                    isUpdateRecords = true
                    UpdateRecords.updateRemoveNote(app, selectedDate!!, noteModel.uniqueId!!)

                    updateNote()
                    startGoogleSync();

                }
                b.dismiss()
            }
        })

        // An existing note fills the editor and shows the remove button; a new note starts empty
        // with that button hidden.
        if (noteModel != null) {
            editText.setText(noteModel.noteText.toString())
            hmRemove.visibility = View.VISIBLE
        } else {
            hmRemove.visibility = View.GONE
        }

        val btnSave = view.findViewById<AppCompatTextView>(R.id.btn_save)

        editText.setTypeface(Utility.typeface(this@HabitRelaxDetailActivity, 2));
        btnSave.setTypeface(Utility.typeface(this@HabitRelaxDetailActivity, 2));

        btnSave.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // An existing note is updated in place and gets a new lastUpdatedDate; otherwise a
                // new NoteModel is built for this habit and date.
                if (noteModel != null) {
                    isUpdateRecords = true
                    noteModel.setNoteText(editText.getText().toString())
                    noteModel.lastUpdatedDate = getCurrentDate()
                    UpdateRecords.updateNote(app, noteModel)

                } else {
                    isUpdateRecords = true
                    val noteModel : NoteModel = NoteModel()
                    noteModel.setHabitUniqueId(habit.uniqueId)
                    noteModel.setNoteText(editText.getText().toString())
                    noteModel.setDatesString(selectedDate)
                    AddRecords.addNoteRecords(app, noteModel)
                }

                // Re-reads note existence so the note icon and the sheet label match what was just
                // saved.
                updateNote()
                startGoogleSync();
                b.dismiss()
            }
        })

        hmClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                b.dismiss()
            }
        })

        (btnSave.background.current as GradientDrawable).setColor(Color.parseColor("#" + habit.habitColor))

        val window: Window? = b.getWindow()
        // Stretches the dialog to the full window and anchors it at the bottom.
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        b.getWindow()!!.setAttributes(layoutParams)

        // Makes the window resize when the keyboard opens, so the editor and save button stay
        // visible.
        b.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        b.show()
    }



}
