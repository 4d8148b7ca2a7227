/*
 * Shows one habit's log history as a paged list grouped by date under sticky headers, and lets the
 * user add logs, delete them, and edit or remove per-date notes. Every full reload follows the
 * same steps: clear the adapter items, reset currentDate to the str_date string, zero pageOffset,
 * then call loadHistory, which queries the database and appends headers and items. That reset runs
 * in onCreate, after a successful add, after a delete, and when a "refresh_wear" local broadcast
 * arrives. Changes are written through UpdateRecords and followed by startGoogleSync, and
 * hasChanged decides the result returned on exit.
 */
package com.ralvotia.habitminder.activity.history

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.adapter.HistoryAdapter
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.EndlessScrollListener
import com.ralvotia.habitminder.helper.viewhelper.SpacingItemDecoration
import com.ralvotia.habitminder.helper.viewhelper.StickyHeaderDecoration
import com.ralvotia.habitminder.helper.viewhelper.SwipeOpenItemTouchHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.model.sticky.Section
import com.ralvotia.habitminder.model.sticky.SectionHeader
import com.ralvotia.habitminder.model.sticky.SectionItem
import com.ralvotia.habitminder.util.HMApplication

import constants.ExerciseType

import java.util.ArrayList

class HistoryActivity : BaseFireStoreActivity(), StickyHeaderDecoration.StickyHeaderCallback {
    private var app: HMApplication? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var historyAdapter: HistoryAdapter
    private var habitUniqueId: String? = null
    private var habitColor: String? = null
    private var habit: HabitModel? = null

    private var scrollListener: EndlessScrollListener? = null

    /**
     * True once a fetch returns no rows. The scroll listener also sets it after each load-more, so
     * it blocks further paging until loadHistory next finds rows.
     */
    private var noData = false

    private var moreButton: HMTextView? = null

    /**
     * Offset passed to the history query. It is 0 for a fresh load and set to 10 after any fetch
     * that returns rows.
     */
    private var pageOffset = 0
    /**
     * Set by a successful add or a deleted log; onBackPressed turns it into RESULT_OK so the
     * caller can tell that data changed.
     */
    private var hasChanged = false
    /**
     * Ties the add screen's result back to onActivityResult.
     */
    private val addRequestCode = 1001
    /**
     * Date of the last header emitted. It is kept across pages, so a page that continues the same
     * day adds items without a new header.
     */
    private var currentDate = ""
    private var noteIcon: String? = null

    /**
     * Reloads the list from the first page; registered in onCreate and unregistered in onDestroy.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            historyAdapter.items.clear()
            currentDate = resources.getString(R.string.str_date)
            pageOffset = 0
            loadHistory(1)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK from the add screen triggers a reload and sync; every result is still
        // passed to super.
        if (resultCode == RESULT_OK && requestCode == addRequestCode) {
            hasChanged = true
            historyAdapter.items.clear()
            currentDate = resources.getString(R.string.str_date)
            pageOffset = 0
            loadHistory(1)
            startGoogleSync()

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getHeaderItem(header: View?) {
        // No special handling for the sticky header view
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    override fun onBackPressed() {
        // RESULT_OK when hasChanged, otherwise RESULT_CANCELED. Note edits and removals do not set
        // hasChanged.
        setResult(if (hasChanged) RESULT_OK else RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_right_left)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the portrait lock on non-tablets whenever the configuration changes.
        if (!Utility.isTablet(this)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        if (!Utility.isTablet(this)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        currentDate = resources.getString(R.string.str_date)
        app = applicationContext as HMApplication
        // habit is read only when the extra exists, yet the title lookup below dereferences it
        // with !!, so launching without a "habit" extra throws.
        if (intent.hasExtra("habit")) {
            habit = intent.getSerializableExtra("habit") as HabitModel
            habitUniqueId = habit!!.uniqueId
            habitColor = habit!!.habitColor
        }

        moreButton = findViewById(R.id.hmtv_more)
        moreButton!!.setText(app!!.getIconCharByName(getString(R.string.icon_moreFilled)))
        noteIcon = app!!.getIconCharByName(getString(R.string.icon_note))
        recyclerView = findViewById(R.id.recyclerview)
        findViewById<AppCompatTextView>(R.id.tv_date).setText(
            app!!.resolveHabitName(
                habit!!.habitId.toString(),
                habit!!.habitName.toString()
            )
        )
        // Opens the add screen for this habit; its result comes back through onActivityResult with
        // addRequestCode.
        findViewById<HMTextView>(R.id.hmtv_more)!!.setOnClickListener { view ->
            hapticPerform(view)
            val intent = Intent(this, HistoryAddActivity::class.java)
            intent.putExtra("habit", habit!!)
            startActivityForResult(intent, addRequestCode)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
        historyAdapter = HistoryAdapter(
            this,
            habitColor,
            noteIcon
        )

        // A span count of 1 gives a single-column list.
        val layoutManager = GridLayoutManager(this, 1)
        recyclerView!!.setLayoutManager(layoutManager)
        recyclerView!!.setAdapter(historyAdapter)

        // Loads further pages as the user scrolls toward the end; see HistoryScrollListener.
        scrollListener = HistoryScrollListener(layoutManager)
        recyclerView!!.setOnScrollListener(scrollListener)

        // Sticky headers are drawn from the adapter's sections, with this activity as the header
        // callback.
        recyclerView!!.addItemDecoration(
            StickyHeaderDecoration(
                historyAdapter, this,
                Utility.getDensityDpi(this, 180)
            )
        )
        // The first load uses the same reset as every reload, so grouping starts over and the
        // first log opens a header.
        historyAdapter.items.clear()
        currentDate = resources.getString(R.string.str_date)
        pageOffset = 0
        loadHistory(1)

        // Item spacing depends on the screen size bucket: xlarge uses 92, large uses 100 and any
        // other uses 60, each passed through Utility.getDensityDpi.
        val spacingItemDecoration: RecyclerView.ItemDecoration?
        if (Utility.getSizeName(this).equals("xlarge")) {
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 92))
        } else if (Utility.getSizeName(this).equals("large")) {
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 100))
        } else {
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 60))
        }
        recyclerView!!.addItemDecoration(spacingItemDecoration)

        // Enables swipe-to-open rows and restores their open state from savedInstanceState when
        // the activity is recreated.
        var callback = SwipeOpenItemTouchHelper.SwipeCallback(16)
        var ith: SwipeOpenItemTouchHelper = SwipeOpenItemTouchHelper(callback)
        ith.attachToRecyclerView(recyclerView)
        ith.isSwipeEnabled = true
        if (savedInstanceState != null) {
            ith.restoreState(savedInstanceState)
        }

        // Register for refresh broadcasts
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(refreshReceiver, IntentFilter("refresh_wear"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onDestroy()
    }

    /**
     * Public entry that opens the note editor for the note at adapter position index.
     */
    fun openNoteDialog(noteModel: NoteModel, index: Int) {
        showNoteDialog(noteModel, index)
    }

    /**
     * Builds a full-screen dialog at the bottom for editing or deleting a note. Both actions write
     * through UpdateRecords, update the adapter row at index and call startGoogleSync before
     * dismissing.
     */
    private fun showNoteDialog(noteModel: NoteModel, index: Int) {
        val dialogBuilder = AlertDialog.Builder(this, R.style.FullHeightDialog)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.enter_note, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()


        val noteEditText = dialogView.findViewById<EditText>(R.id.ed_value)
        noteEditText.requestFocus()
        noteEditText.setSelection(noteEditText.getText().toString().length) // Cursor at end
        val textView_remove = dialogView.findViewById<HMTextView>(R.id.hmtv_remove)
        val textView_close = dialogView.findViewById<HMTextView>(R.id.hmtv_close)
        textView_remove.setText(app!!.getIconCharByName(applicationContext.getString(R.string.icon_trash)))
        textView_close.setText(app!!.getIconCharByName(applicationContext.getString(R.string.icon_delete)));
        textView_remove.setOnClickListener {
            hapticPerform(it)
            // Clears the note in the database by its date and id; passing null to updateItems
            // removes it from the row.
            UpdateRecords.updateRemoveNote(app!!, noteModel.datesString!!, noteModel.uniqueId!!)
            historyAdapter.updateItems(index, null)
            startGoogleSync()
            alertDialog.dismiss()
        }
        noteEditText.setText(noteModel.noteText)
        textView_remove.visibility = View.VISIBLE
        val saveButton = dialogView.findViewById<HabitTextView>(R.id.btn_save)
        val ll_save = dialogView.findViewById<LinearLayout>(R.id.linear_save)
        noteEditText.setTypeface(Utility.typeface(this, 2))
        saveButton.setOnClickListener {
            hapticPerform(it)
            // The model is changed in place, stamped with the current date and saved, then handed
            // back to the adapter at the same index.
            noteModel.noteText = noteEditText.text.toString()
            noteModel.lastUpdatedDate = DateConvertHelper.getCurrentDate()
            UpdateRecords.updateNote(app!!, noteModel)
            historyAdapter.updateItems(index, noteModel)
            startGoogleSync()
            alertDialog.dismiss()
        }
        textView_close.setOnClickListener {
            hapticPerform(it)
            alertDialog.dismiss()
        }
        // The save area's background must be a GradientDrawable. It is tinted with the habit color
        // after '#' is prefixed, and Color.parseColor throws on a malformed value.
        val bgShape = ll_save.background.current as GradientDrawable
        bgShape.setColor(Color.parseColor("#" + habit!!.habitColor))
        val lp = alertDialog.window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = android.view.Gravity.BOTTOM
        alertDialog.window!!.attributes = lp

        // Adjust-resize shrinks the dialog when the keyboard opens, so the note field and buttons
        // stay visible.
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        alertDialog.show()
    }


    /**
     * Fetches a page of this habit's logs from the database at pageOffset, converts them into
     * header and item sections appended to the adapter, and then toggles the empty-state message.
     */
    fun loadHistory(typeoOfAction: Int) {
        val dbManager = app!!.dbManager
        val logModels = dbManager.getHabitLogHistory(
            habitUniqueId!!,
            DateConvertHelper.getCurrentDate(),
            pageOffset
        )

        // An empty page sets noData to stop paging; otherwise pageOffset becomes 10 for the next
        // request.
        if (logModels.size <= 0) {
            noData = true
        } else {
            noData = false
            pageOffset = 10
        }

        // Logs are grouped under a header each time the date changes
        val sectionModels = ArrayList<Section>()
        // Indices continue from the current item count, so appended sections follow those already
        // shown.
        var index = historyAdapter.itemCount
        // A log whose timestamp starts with currentDate joins the open day; otherwise a header
        // comes first. For example, with an empty adapter and logs on days A, A, B, the sections
        // are header 0, item 1, item 2, header 3, item 4.
        for (logModel in logModels) {
            if (logModel.timestamp!!.startsWith(currentDate)) {
                sectionModels.add(SectionItem(index, logModel))
                index++
            } else {
                // currentDate is updated before the note lookup below, so that lookup queries the
                // new day.
                currentDate = DateConvertHelper.gettDateSqlFormat(logModel.timestamp!!)!!
                // The header carries the log's archived flag, the summed log total for that day
                // and any note stored for that date.
                sectionModels.add(
                    SectionHeader(
                        index,
                        logModel,
                        logModel.isArchived!!,
                        app!!.dbManager.getSumHabitLogHistoryByDate(logModel.habitUniqueId!!, logModel.timestamp!!),
                        FetchRecords.getExistNoteDetails(app!!, currentDate, habitUniqueId!!)
                    )
                )
                index++
                sectionModels.add(SectionItem(index, logModel))
                index++
            }
        }
        // An empty page adds nothing, so paging past the end leaves the list unchanged.
        if (sectionModels.isNotEmpty()) {
            historyAdapter.addItems(sectionModels)
        }

        // The empty message appears only when the adapter holds no items at all, not just when
        // this page was empty.
        if (historyAdapter.itemCount == 0) {
            findViewById<AppCompatTextView>(R.id.tv_error_msg).visibility = View.VISIBLE
            recyclerView!!.setVisibility(View.GONE)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_error_msg).visibility = View.GONE
            recyclerView!!.setVisibility(View.VISIBLE)
        }
    }


    fun onLogUpdated(habitLog: HabitLog) {
        hasChanged = true
        // A row's delete button lands here: the log is archived, then the list is reloaded without it.
        UpdateRecords.updateRemoveHistoryLog(app!!, habitLog.uniqueId!!)
        // Only a log dated today triggers app.onHabitUpdated, which receives the log's uniqueId.
        if (DateConvertHelper.isToday(habitLog.datesString!!)) app!!.onHabitUpdated(habitLog.uniqueId!!)
        historyAdapter.items.clear()
        currentDate = resources.getString(R.string.str_date)
        pageOffset = 0
        loadHistory(1)
        // After a delete, the steps habit goes to loadPurchaseFlow instead of startGoogleSync.
        if (habitLog.habitId == ExerciseType.stepsHabitId)
            loadPurchaseFlow()
        else
            startGoogleSync()
    }


    /**
     * An inner class, so it can read and set the activity's noData flag.
     */
    inner class HistoryScrollListener(r: GridLayoutManager) :
        EndlessScrollListener(r) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            // Setting noData after the load blocks further load-more calls until a full reload's
            // loadHistory finds rows and clears it.
            if (!noData) {
                loadHistory(page)
                noData = true
            }
        }

    }

}
