/*
 * Runs a meditation countdown for one habit on one selected date, showing the time left as text
 * and the elapsed seconds on a circular progress bar. The start button drives a small state
 * machine (idle, running, paused) that starts or cancels a CountDownTimer and a ValueAnimator
 * together. Both share remainingMillis and totalLogged with refreshLogs, which fills them from the
 * database. When the countdown finishes, or the user leaves mid-session and confirms, the minutes
 * not yet logged are saved as a habit log. A bottom sheet opens history, manual entry, notes and
 * habit settings, and their results mark the screen changed so the caller gets RESULT_OK.
 */
package com.ralvotia.habitminder.activity.habit

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.grabner.circleprogress.CircleProgressView
import com.ralvotia.habitminder.helper.animator.AnimatorHelper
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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import java.util.concurrent.TimeUnit

/**
 * Acts as its own click listener for the start, reset and more buttons, and onClick dispatches on
 * the view id.
 */
class HabitMeditateDetailActivity : BaseFireStoreActivity(), View.OnClickListener {

    /**
     * Read from the "selectedDate" extra; every database call and the date label use it with !!,
     * so the extra must be present.
     */
    private var selectedDate: String? = null
    private lateinit var app: HMApplication
    /**
     * Loaded from the "habitmodel" extra and replaced when habit settings return a new model;
     * onCreate reads its color right away, so it must be set before the views are styled.
     */
    private lateinit var habitModel: HabitModel
    private lateinit var moreButton: HMTextView
    private lateinit var noteIcon: HMTextView
    private lateinit var counterLayout: LinearLayout
    private lateinit var resetCounterLayout: LinearLayout

    private lateinit var dateView: AppCompatTextView
    private lateinit var noteView: AppCompatTextView
    private lateinit var timerView: AppCompatTextView
    private lateinit var startButton: AppCompatTextView
    private lateinit var resetButton: AppCompatTextView
    /**
     * Cached by updateNoteView; the bottom sheet uses it to label the note entry as view or add.
     */
    private var hasNote = false

    // 0 = idle, 1 = running, 2 = paused
    private var state = 0


    /**
     * Holds only the latest timer; it stays null until the first start, so the cancel calls use ?.
     * to cover that case.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Minutes already logged for this date, summed by refreshLogs; they are subtracted from the
     * session's elapsed minutes so only the new part is logged.
     */
    private var totalLogged = 0f
    /**
     * Set by refreshLogs when the logs meet the goal, so the next start runs a full new session
     * instead of resuming a zero countdown.
     */
    private var goalReached = false
    /**
     * Goal in minutes; progressView.maxValue is this value times 60, so the bar counts seconds.
     */
    private var goalMinutes = 0f
    /**
     * Time left on the countdown, updated on every tick and recomputed by refreshLogs; resume, the
     * save amount and the back-press prompt all read it.
     */
    private var remainingMillis = 0L

    private lateinit var progressView: CircleProgressView
    private lateinit var progressAnimator: ValueAnimator
    /**
     * Last value drawn by the progress animator, kept so a resumed animation continues from where
     * the paused one stopped.
     */
    private var currentProgress = 0f

    /**
     * The two request codes let onActivityResult tell log edits apart from habit edits.
     */
    private val historyRequestCode = 1002
    private val habitRequestCode = 1003

    private var habitLogs: ArrayList<HabitLog>? = ArrayList()

    /**
     * With time still left, this flag makes onBackPressed ask about saving instead of leaving.
     */
    private var sessionStarted = false

    /**
     * When true, onBackPressed returns RESULT_OK so the caller knows data changed.
     */
    private var hasChanged = false

    /**
     * Animates the bar to end over duration with a linear interpolator so it keeps pace with the
     * one-second countdown. From idle (state 0) it starts at start; from pause it continues from
     * currentProgress. Example: maxValue 600 and 240000 ms left give start 360, and the bar fills
     * 360→600 over 240 s.
     */
    private fun animateProgress(duration: Long,start: Float,  end: Float, state: Int) {
        if(state == 0){
            currentProgress = start
        }
        // Each call replaces the field, so cancelProgressAnimation only ever stops the newest
        // animator.
        progressAnimator = ValueAnimator.ofFloat(currentProgress, end).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Animation started
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {
                    // Animation was canceled
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // Animation repeated
                }
            })
            // Storing each frame's value is what lets a pause keep the bar's position for the next
            // resume.
            addUpdateListener { valueAnimator ->
                currentProgress = valueAnimator.animatedValue as Float
                progressView.setValue(currentProgress)
            }
            this.duration = duration
            this.interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Before the first start the lateinit field is unset, and reading it would throw, so it is
     * checked first.
     */
    private fun cancelProgressAnimation() {
        if (::progressAnimator.isInitialized && progressAnimator.isRunning) {
            progressAnimator.cancel()
        }
    }

    /**
     * Phones are pinned to portrait again after any configuration change, while tablets may
     * rotate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Shows a full-screen dialog to add, edit or remove the note for this habit on the selected
     * date. The existing note is fetched once when the dialog opens. Save updates that note or
     * creates a new NoteModel, and remove deletes it. Both set hasChanged, refresh the note icon
     * and start a sync.
     */
    private fun showNoteDialog(){
        val builder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val view: View = layoutInflater.inflate(R.layout.enter_note, null)
        builder.setView(view)
        val alertDialog: AlertDialog = builder.create()
        val valueEditText = view.findViewById<View>(R.id.ed_value) as EditText
        valueEditText.requestFocus()
        val noteModel =
            FetchRecords.getExistNoteDetails(
                app,
                selectedDate!!,
                habitModel.uniqueId!!
            )
        valueEditText.setSelection(valueEditText.text.toString().length)
        val hmTextViewRemove = view.findViewById<HMTextView>(R.id.hmtv_remove)
        val hmTextViewClose = view.findViewById<HMTextView>(R.id.hmtv_close)
        val deleteIcon: String = applicationContext.getString(R.string.icon_trash)
        hmTextViewRemove.setText(app.getIconCharByName(deleteIcon))
        val closeIcon: String = applicationContext.getString(R.string.icon_delete)
        hmTextViewClose.setText(app.getIconCharByName(closeIcon))

        hmTextViewRemove.setOnClickListener { v: View? ->
            hapticPerform(v!!)
            // The remove button is only visible when a note exists, so with no note this just
            // closes the dialog.
            if (noteModel != null) {
                hasChanged = true
                UpdateRecords.updateRemoveNote(
                    app,
                    selectedDate!!,
                    noteModel.uniqueId!!
                )
                updateNoteView()
                startGoogleSync()
            }
            alertDialog.dismiss()
        }

        if (noteModel != null) {
            valueEditText.setText(noteModel.noteText)
            hmTextViewRemove.visibility = View.VISIBLE
        } else {
            hmTextViewRemove.visibility = View.GONE
        }

        val buttonSave = view.findViewById<HabitTextView>(R.id.btn_save)
        val linearSave = view.findViewById<LinearLayout>(R.id.linear_save)
        valueEditText.typeface = Utility.typeface(this, 2)
        buttonSave.setOnClickListener { v: View? ->
            hapticPerform(v!!)
            // Edits the note fetched when the dialog opened and stamps it with the current date as
            // its last update.
            if (noteModel != null) {
                noteModel.noteText = valueEditText.text.toString()
                noteModel.lastUpdatedDate = DateConvertHelper.getCurrentDate()
                UpdateRecords.updateNote(app, noteModel)
            } else {
                // A new note is tied to the habit's uniqueId and to the selected date string.
                val noteModel = NoteModel()
                noteModel.habitUniqueId = habitModel.uniqueId
                noteModel.noteText = valueEditText.text.toString()
                noteModel.datesString = selectedDate
                AddRecords.addNoteRecords(app, noteModel)
            }
            hasChanged = true
            updateNoteView()
                startGoogleSync()
                alertDialog.dismiss()
            }

        hmTextViewClose.setOnClickListener { v: View? ->
            hapticPerform(v!!)
            alertDialog.dismiss()
        }
        // The habit color is stored without '#', so one is added; the layout background must be a
        // GradientDrawable or the cast throws.
        val back: Drawable = linearSave.background.current
        (back as GradientDrawable).setColor(Color.parseColor("#" + habitModel.habitColor))
        // The window attributes are set before show so the dialog fills the screen from the
        // bottom, and adjust-resize keeps the editor above the keyboard.
        val window = alertDialog.window
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.show()
    }

    /**
     * Starts a fresh timer for duration that ticks each second and stores the time left in
     * remainingMillis, so pause, resume and the exit dialog all use the latest value. A running
     * timer must be cancelled first; pauseSession does that.
     */
    private fun startCountDown(duration: Long){
        countDownTimer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                val formatted = DateConvertHelper.getTimerValueFromMin(remainingMillis)
                timerView.text = formatted
            }

            // On completion the screen returns to idle with the restart label and the reset row,
            // and the unlogged minutes are written as a habit log.
            override fun onFinish() {
                remainingMillis = 0
                state = 0
                timerView.text = DateConvertHelper.getTimerValueFromMin(remainingMillis)
                startButton.text = getString(R.string.Hd_Meditate_Restart)
                resetCounterLayout.visibility = View.VISIBLE
                val sync = app.syncManager!!
                sync.sync(this@HabitMeditateDetailActivity)
                // remainingMillis was just set to 0, so totalSeconds equals maxValue and the
                // logged amount is the goal minus the minutes already logged. Example: goal 20
                // gives maxValue 1200; with totalLogged 5, enteredValue is 15.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis).toInt()
                val totalSeconds = progressView.maxValue - seconds
                val totalMinutes = totalSeconds / 60f
                val enteredValue = totalMinutes - totalLogged
                val habitVal: String = ""
                AddRecords.addHabitLogRecords(
                    app,
                    habitModel,
                    selectedDate!!,
                    false,
                    enteredValue,
                    goalMinutes,
                    habitVal,
                    habitVal,
                    habitModel.screenType!!
                )
                hasChanged = true
                Utility.setSummaryLoaded(false)
                startGoogleSync()
                Utility.updateWidget(this@HabitMeditateDetailActivity)
                // After logging, the next restart runs the whole goal, and totalLogged is cleared
                // because the new session counts from zero.
                remainingMillis = (goalMinutes * 60000).toLong()
                totalLogged = 0f
                // The session is over and logged, so leaving no longer asks to save it
                sessionStarted = false
            }
        }.start()
    }

    /**
     * Shows the habit name and colors the counter and progress bar with the habit color. It sets
     * goalMinutes and maxValue in seconds, so it must run before refreshLogs, which reads both. It
     * runs again when habit settings return a changed model.
     */
    private fun populateHabitViews(){
        val view: View = findViewById(R.id.tv_habit_name)
        val textView = view as AppCompatTextView
        val application = getHMApplication()!!
        val habitId: String = habitModel.habitId.toString()
        textView.text =
            application.resolveHabitName(habitId, habitModel.habitName.toString())
        val back = counterLayout.background.current as GradientDrawable
        back.setColor(Color.parseColor("#" + habitModel.habitColor))
        // habitGoal must be non-null; for example, a 15-minute goal gives a maxValue of 900.
        goalMinutes = habitModel.habitGoal!!
        progressView.innerContourSize = 0f
        progressView.outerContourSize = 0f
        val size = goalMinutes * 60
        progressView.maxValue = size
        progressView.setBarColor(Color.parseColor("#" + habitModel.habitColor))
        // Seek mode is turned off so the user cannot drag the bar.
        progressView.setSeekModeEnabled(false)
    }

    /**
     * Reloads this habit's logs for the selected date and sums their dataValue minutes into
     * totalLogged. It sets remainingMillis to the goal minus the logged time, then animates the
     * bar to the elapsed seconds. Example: goal 10 with logs of 3 and 2 gives 300000 ms left and a
     * bar at 300 of 600. With no logs the full goal time shows and the bar is empty.
     */
    fun refreshLogs() {
        val databaseHelper = app.dbManager
        habitLogs = databaseHelper.getHabitLogListFromId(habitModel.uniqueId!!, selectedDate!!)
        val totalHabitLogs = habitLogs!!.size

        if (totalHabitLogs > 0){
            resetCounterLayout.visibility = View.VISIBLE
            var sum = 0f
            for (i in 0 until totalHabitLogs) {
                sum += habitLogs!![i].dataValue!!
            }

            totalLogged = sum

            // The logs can add up to more than the goal, which would make this negative, so it is
            // clamped at zero.
            remainingMillis = ((goalMinutes * 60000) - (totalLogged * 60000)).toLong()
            if(remainingMillis < 0){
                remainingMillis = 0
            }
            timerView.text = DateConvertHelper.getTimerValueFromMin(remainingMillis)

            // Once the goal is met the screen shows a finished session with the restart label, and
            // the next start resets the counters through goalReached.
            if(totalLogged >= goalMinutes){
                goalReached = true
                totalLogged = 0f
                remainingMillis = 0
                state = 0
                timerView.text = DateConvertHelper.getTimerValueFromMin(remainingMillis)
                startButton.text = getString(R.string.Hd_Meditate_Restart)
                resetCounterLayout.visibility = View.VISIBLE
            }


            // The end value is the elapsed seconds, maxValue minus the seconds left; it reaches
            // the full bar when remainingMillis is 0. The bar fills quickly over 250 ms.
            val va =
                ValueAnimator.ofFloat(
                    0f, (progressView.maxValue) - TimeUnit.MILLISECONDS.toSeconds(
                        remainingMillis
                    )
                )
            va.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

            va.addUpdateListener { animation -> progressView.setValue((animation.getAnimatedValue() as Float)) }
            va.duration = 250
            va.interpolator = AccelerateInterpolator()
            va.start()


        } else {
            remainingMillis = ((goalMinutes * 60000)).toLong()
            timerView.text = DateConvertHelper.getTimerValueFromMin(remainingMillis)
            progressView.setValue(0f)
        }
    }

    /**
     * Shows the note icon only when a note exists for this habit and date, and caches the result
     * in hasNote.
     */
    fun updateNoteView() {
        hasNote = IsExistRecords.isExistNoteDetails(app, selectedDate!!, habitModel.uniqueId!!)
        val noteVisibility = if (hasNote) View.VISIBLE else View.GONE
        noteView.visibility = noteVisibility
    }

    /**
     * Goes through onBackPressed, so a session still in progress still gets the save prompt.
     */
    fun exitActivity(sender: View){
        hapticPerform(sender)
        onBackPressed()
    }



    /**
     * Only RESULT_OK is handled. History and manual-add results mark the screen changed and reload
     * the logs. A habit-settings result with no data closes this screen, and one with data swaps
     * in the new model and rebuilds the views. Any other request code returns before the refresh
     * and sync.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == historyRequestCode) {
                hasChanged = true
            } else if (requestCode == habitRequestCode) {
                hasChanged = true
                // The session flags are cleared first so the onBackPressed below skips the save
                // dialog and exits at once.
                if(data == null){
                    sessionStarted = false
                    remainingMillis = 0L
                    onBackPressed()
                    return
                } else {
                    if (data.hasExtra("habitmodel")) {
                        habitModel =
                            data.getSerializableExtra("habitmodel") as HabitModel
                    }
                    populateHabitViews()
                }
            } else {
                return
            }
            refreshLogs()

            startGoogleSync()

        }
    }

    /**
     * During a session with time left, leaving opens the save dialog, which also pauses the timer.
     * Otherwise the screen closes with a slide-out, returning RESULT_OK if anything changed.
     */
    override fun onBackPressed() {

        if(sessionStarted && remainingMillis > 0) {
            showMeditateSessionDialog()
        } else {
            if (hasChanged) {
                setResult(RESULT_OK)
            }
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    /**
     * Handles the reset, start and more buttons. Only reset and start reach the tap animation at
     * the end, because the more button and any other id return early.
     */
    override fun onClick(view: View?) {
        view!!.let { anim ->
            hapticPerform(anim)
            when (anim.id) {
                // Pauses the session, then animates the bar from the elapsed seconds back to 0
                // over 250 ms. When the animation ends, the full goal time, idle state and Start
                // label are restored and the reset row is hidden.
                R.id.tv_reset -> {
                    sessionStarted = false
                    totalLogged = 0f
                    pauseSession()
                    val a = progressView.maxValue - TimeUnit.MILLISECONDS.toSeconds(
                        remainingMillis
                    )
                    val va =
                        ValueAnimator.ofFloat(a, 0f )
                    va.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            remainingMillis = ((goalMinutes * 60000)).toLong()
                            timerView.text = DateConvertHelper.getTimerValueFromMin(remainingMillis)
                            progressView.setValue(0f)
                            resetCounterLayout.visibility = View.INVISIBLE
                            state = 0
                            startButton.text = getString(R.string.Hd_Meditate_Start)
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })

                    va.addUpdateListener { animation -> progressView.setValue((animation.getAnimatedValue() as Float)) }
                    va.duration = 250
                    va.interpolator = AccelerateInterpolator()
                    va.start()
                }

                // Marks the session started; if the goal was already reached, a full new countdown
                // is loaded first. From idle or paused it starts the timer from remainingMillis
                // and animates the bar; while running it pauses. Example: paused with 90000 ms
                // left and maxValue 300, a 90 s timer starts and the bar moves toward 300.
                R.id.tv_start -> {
                    sessionStarted = true
                    if(goalReached){
                        goalReached = false
                        totalLogged = 0f
                        remainingMillis = (goalMinutes * 60000).toLong()
                    }
                    when (state) {
                        0, 2 -> {
                            resetCounterLayout.visibility = View.INVISIBLE
                            startCountDown(remainingMillis)
                            animateProgress(remainingMillis,progressView.maxValue - TimeUnit.MILLISECONDS.toSeconds(remainingMillis), progressView.maxValue, state)
                            state = 1
                            startButton.text = getString(R.string.Hd_Meditate_Pause)
                        }
                        1 -> {
                            pauseSession()
                            state = 2
                            startButton.text = getString(R.string.Hd_Meditate_Resume)
                        }
                    }
                }

                // A started session is paused before the sheet opens so the timer does not run
                // behind it.
                R.id.hmtv_more -> {
                    if(sessionStarted) pauseSession()

                    val bottomSheetDialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
                    val view: View = layoutInflater.inflate(R.layout.bottom_sheet_dialog, null)

                    if (hasNote) {
                        (view.findViewById<View>(R.id.tv_note) as AppCompatTextView).text = resources.getString(R.string.Habit_More_Note_View)
                    } else {
                        (view.findViewById<View>(R.id.tv_note) as AppCompatTextView).text =
                            resources.getString(R.string.Habit_More_Note)
                    }

                    // Without a purchase, the note and habit-settings entries are hidden from the
                    // sheet.
                    if (!PrefrenceHelper.getIsAppPurchase(app)) {
                        view.findViewById<View>(R.id.tv_note).visibility = View.GONE
                        view.findViewById<View>(R.id.ll_habit_settings).visibility = View.GONE
                    }
                    val history: TextView = view.findViewById(R.id.tv_history)
                    history.setOnClickListener { v ->
                        val historyIntent =
                            Intent(
                                this@HabitMeditateDetailActivity,
                                HistoryActivity::class.java
                            )
                        historyIntent.putExtra("habit", habitModel)
                        // History and manual add both use historyRequestCode, so either result
                        // marks the screen changed and reloads the logs.
                        startActivityForResult(historyIntent, historyRequestCode)
                        bottomSheetDialog.dismiss()
                        overridePendingTransition(R.anim.slide_left_right, R.anim.stay)
                    }
                    val btnAdd: TextView = view.findViewById(R.id.tv_add)
                    btnAdd.setOnClickListener { v ->
                        val addActivityIntent =
                            Intent(this@HabitMeditateDetailActivity, HistoryAddActivity::class.java)
                        addActivityIntent.putExtra("habit", habitModel)
                        startActivityForResult(addActivityIntent, historyRequestCode)
                        bottomSheetDialog.dismiss()
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }

                    val noteButton: TextView = view.findViewById(R.id.tv_note)
                    noteButton.setOnClickListener({
                        showNoteDialog()
                        bottomSheetDialog.dismiss()
                    })



                    val btnHabitSettings: TextView = view.findViewById(R.id.tv_habit_settings)
                    btnHabitSettings.setOnClickListener { v ->
                        val editHabitIntent =
                            Intent(
                                this@HabitMeditateDetailActivity,
                                CustomHabitActivity::class.java
                            )
                        // Opens the habit editor with the current model, and its result returns
                        // under habitRequestCode.
                        editHabitIntent.putExtra("newhabit", 1)
                        editHabitIntent.putExtra("habitmodel", habitModel)
                        startActivityForResult(editHabitIntent, habitRequestCode)
                        bottomSheetDialog.dismiss()
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    }
                    bottomSheetDialog.setContentView(view)
                    bottomSheetDialog.show()
                    // Returns here so the more button skips the tap animation below.
                    return
                }

                else -> return
            }

            // Plays the shared tap animation on the start or reset button that was pressed.
            AnimatorHelper.buttonTap(anim, 1.0f, 1.1f, 100, 0)
        }


    }

    /**
     * Setup order matters: first the layout, the app and the extras, then the views, then
     * populateHabitViews before refreshLogs, then the note state. After that comes an optional
     * auto-start, and last the broadcast receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_detail_meditate)

        if (!Utility.isTablet(this)) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        app = applicationContext as HMApplication

        // Without this extra habitModel stays uninitialized, and the color lookup below throws.
        if (intent.hasExtra("habitmodel")) {
            habitModel = intent.getSerializableExtra("habitmodel") as HabitModel
        }
        if (intent.hasExtra("selectedDate")) {
            selectedDate = intent.getStringExtra("selectedDate")
        }

        moreButton = findViewById<HMTextView>(R.id.hmtv_more)

        noteIcon = findViewById<HMTextView>(R.id.tv_note)

        counterLayout = findViewById<LinearLayout>(R.id.ll_counter)
        resetCounterLayout = findViewById<LinearLayout>(R.id.ll_reset_counter)

        val moreIcon: String = getString(R.string.icon_moreFilled)
        moreButton.text = app.getIconCharByName(moreIcon)

        val noteIconStr: String = getString(R.string.icon_note)
        noteIcon.text = app.getIconCharByName(noteIconStr)

        dateView = findViewById<AppCompatTextView>(R.id.tv_date)
        noteView = findViewById<AppCompatTextView>(R.id.tv_note)
        noteView.setTextColor(Color.parseColor("#" + habitModel.habitColor))
        noteView.setOnClickListener { view ->
            hapticPerform(view)
            showNoteDialog()

        }


        // The date label reads Today or Yesterday, and otherwise a month-day date.
        if (DateConvertHelper.isToday(selectedDate!!)) {
            dateView.text = resources.getString(R.string.Hm_Today)
        } else if (DateConvertHelper.isYesterday(selectedDate!!)) {
            dateView.text = resources.getString(R.string.Hm_Yesterday)
        } else {
            dateView.text = DateConvertHelper.getDateMMMDDFormat(selectedDate!!)
        }

        timerView = findViewById<AppCompatTextView>(R.id.tv_unit_val)
        startButton = findViewById<AppCompatTextView>(R.id.tv_start)
        startButton.setOnClickListener(this)
        resetButton = findViewById<AppCompatTextView>(R.id.tv_reset)
        resetButton.setOnClickListener(this)
        // The reset row stays hidden until refreshLogs finds logs or a session ends.
        resetCounterLayout.visibility = View.INVISIBLE


        moreButton.setOnClickListener(this)

        progressView = findViewById<CircleProgressView>(R.id.circle_progress)

        populateHabitViews()
        refreshLogs()

        updateNoteView()
        // An "active" extra of 0 starts the countdown at once with the same steps as the start
        // button. state is still 0 after refreshLogs, so the first branch runs.
        val active = intent.getIntExtra("active", 1)

        if (active == 0) {
            sessionStarted = true
            when (state) {
                0, 2 -> {
                    resetCounterLayout.visibility = View.INVISIBLE
                    startCountDown(remainingMillis)
                    animateProgress(
                        remainingMillis,
                        progressView.maxValue - TimeUnit.MILLISECONDS.toSeconds(remainingMillis),
                        progressView.maxValue,
                        state
                    )
                    state = 1
                    startButton.text = getString(R.string.Hd_Meditate_Pause)
                }

                1 -> {
                    pauseSession()
                    state = 2
                    startButton.text = getString(R.string.Hd_Meditate_Resume)
                }
            }
        }

        // Logs are reloaded on each "refresh_wear" broadcast while no countdown runs. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))


    }

    /**
     * The timer is cancelled so its callbacks cannot touch views or write logs after destruction,
     * and the receiver registered in onCreate is removed.
     */
    override  fun onDestroy(){
        countDownTimer?.cancel()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    /**
     * Stops the timer and the bar animation but keeps remainingMillis and currentProgress, so a
     * later start resumes from the same point.
     */
    private fun pauseSession(){
        countDownTimer?.cancel()
        state = 2
        startButton.text = getString(R.string.Hd_Meditate_Resume)
        cancelProgressAnimation()
    }

    /**
     * Pauses the session and asks whether to save it. Yes logs the elapsed minutes not yet logged,
     * returns RESULT_OK and finishes. No only closes the dialog, leaving the session paused.
     */
    private fun showMeditateSessionDialog(){
        // Declared before the click handlers and assigned after create, so both handlers can
        // dismiss it.
        var alertDialog: AlertDialog? = null
        pauseSession()

        val builder = AlertDialog.Builder(this)
        val view: View = layoutInflater.inflate(R.layout.dialog_meditate_session, null)
        val yes = view.findViewById<View>(R.id.tv_yes) as AppCompatTextView
        yes.setOnClickListener { view ->

            val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis).toInt()
            val totalSeconds = progressView.maxValue - seconds
            val totalMinutes = totalSeconds / 60f
            val enteredValue = totalMinutes - totalLogged
            val habitVal: String = ""
            AddRecords.addHabitLogRecords(
                app,
                habitModel,
                selectedDate!!,
                false,
                enteredValue,
                goalMinutes,
                habitVal,
                habitVal,
                habitModel.screenType!!
            )
            Utility.setSummaryLoaded(false)
            Utility.updateWidget(this)
            hasChanged = true
            setResult(RESULT_OK)
            alertDialog!!.dismiss()
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
        val no = view.findViewById<View>(R.id.tv_no) as AppCompatTextView
        no.setOnClickListener { view -> alertDialog!!.dismiss() }
        builder.setView(view)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Created with the activity and registered in onCreate for "refresh_wear" broadcasts.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Refresh the logs for this habit, but not under a running countdown: refreshLogs
            // would reset its time left and state while the timer goes on
            if (state != 1) this@HabitMeditateDetailActivity.refreshLogs()

        }
    }


}
