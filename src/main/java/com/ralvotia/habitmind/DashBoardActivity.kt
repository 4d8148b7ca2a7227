/*
 * Shows a one-time summary of sync state: habit and habit-log counts split into synced and not
 * synced, plus whether a Google sign-in is recorded. Everything is read once in onCreate from the
 * application's dbManager and PrefrenceHelper, so the numbers stay as they were while the screen
 * is open.
 */
package com.ralvotia.habitmind

import android.os.Bundle
import android.util.Log
import android.view.View
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper

class DashBoardActivity  : BaseActivity()  {

    /**
     * Nullable so that a view missing from the layout leaves its field null, and the safe-call
     * assignments in onCreate then skip it instead of throwing.
     */
    private var totalHabitCountView: HabitTextView? = null
    private var syncedHabitCountView: HabitTextView? = null
    private var notSyncedHabitCountView: HabitTextView? = null
    private var totalLogCountView: HabitTextView? = null
    private var syncedLogCountView: HabitTextView? = null
    private var notSyncedLogCountView: HabitTextView? = null
    private var authenticationView: HabitTextView? = null

    private lateinit var app : HMApplication

    /**
     * Must run after setContentView, because findViewById only searches the layout already
     * inflated into this activity.
     */
    fun bindViews() {
        totalHabitCountView = findViewById(R.id.txt_habbit_total_count)
        syncedHabitCountView = findViewById(R.id.txt_habbit_sync_count)
        notSyncedHabitCountView = findViewById(R.id.txt_habbit_not_sync_count)

        totalLogCountView = findViewById(R.id.txt_log_habbit_total_count)
        syncedLogCountView = findViewById(R.id.txt_habbitlog_sync_count)
        notSyncedLogCountView = findViewById(R.id.txt_habbitlog_not_sync_count)

        authenticationView = findViewById(R.id.txt_authentication)
    }

    /**
     * Sends a tap through the same path as the system back button, after the haptic tick from the
     * base class.
     */
    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        this.onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The screen underneath stays in place while this one slides down out of view.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dash_board)

        app = applicationContext as HMApplication
        bindViews()

        val dbManager = app.dbManager

        // Habit and log counts
        val totalHabits = dbManager.habitRecordsCount
        val syncedHabits = dbManager.habitSyncRecordsCount
        val totalLogs = dbManager.habitLogRecordsCount
        val syncedLogs = dbManager.habitLogSyncRecordsCount
        // The not-synced counts are derived rather than queried: 10 habits with 7 synced shows 3.
        val notSyncedHabits = totalHabits - syncedHabits
        val notSyncedLogs = totalLogs - syncedLogs


        // Any exception while filling the views is printed and swallowed, so the screen stays up
        // with whatever was set before it.
        try {
            // Display
            totalHabitCountView?.text = "$totalHabits"
            syncedHabitCountView?.text = "$syncedHabits"
            notSyncedHabitCountView?.text = "$notSyncedHabits"

            totalLogCountView?.text = "$totalLogs"
            syncedLogCountView?.text = "$syncedLogs"
            notSyncedLogCountView?.text = "$notSyncedLogs"

            Log.d("DashBoard GoogleSignin", "" + PrefrenceHelper.getGoogleSignIn(app))
            // The stored sign-in flag picks the label: true shows the success string, false the
            // not-synced string.
            if(PrefrenceHelper.getGoogleSignIn(app)){
                authenticationView?.text = "${resources.getString(R.string.str_success)}"
            }else{
                authenticationView?.text = "${resources.getString(R.string.str_not_sync)}"
            }

        }catch (ex : java.lang.Exception)
        {
            ex.printStackTrace()
        }

    }
}
