/*
 * Robolectric tests of the history screen and of adding entries for an earlier day. The first test
 * seeds three logs and two notes for a chart habit. It then checks the list's row order and
 * headers, editing a note on an earlier day, and that deleting a log updates the list, the stored
 * history and today's sum from HomeLogic. The other two run HistoryAddActivity and
 * HistoryAddYesNoActivity through the same shared steps: pick the day two days back, enter 7,
 * save. Both then expect a single stored log of 7 on that day.
 */
package com.ralvotia.habitminder.history

import android.app.DatePickerDialog
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.history.HistoryActivity
import com.ralvotia.habitminder.activity.history.HistoryAddActivity
import com.ralvotia.habitminder.activity.history.HistoryAddYesNoActivity
import com.ralvotia.habitminder.adapter.HistoryAdapter
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HabitHistoryTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    private val today get() = DateConvertHelper.getCurrentDateSqlFormat()
    /**
     * Keeps the first ten characters, the yyyy-MM-dd part, which is also split into year, month
     * and day further down.
     */
    private val twoDaysAgo get() = DateConvertHelper.addDay(DateConvertHelper.getCurrentDate(), -2).take(10)

    /**
     * screenType decides which entry screen and history layout the habit uses; the habit is
     * created today.
     */
    private fun habit(id: String, screenType: String) = storeHabit(id, screenType = screenType, created = DateConvertHelper.getCurrentDate())

    private fun storedLogs(habit: HabitModel) =
        app.dbManager.getHabitLogHistory(habit.uniqueId!!, DateConvertHelper.getCurrentDate(), 0).map { it.datesString to it.dataValue }

    @Test
    fun historyListsLogsNewestFirstUnderTheirDatesOpensTheDayNoteKeepsAnEditedNoteOnItsDayAndDeletesALog() {
        val habit = habit("Read", "chart")
        // The times 00:00:01 and 00:00:02 keep today's two logs distinct and in a fixed order,
        // whatever hour the test runs at.
        for ((date, value) in listOf("$twoDaysAgo 08:00:00" to 5f, "$today 00:00:01" to 6f, "$today 00:00:02" to 4f))
            AddRecords.addHabitLogRecords(app, habit, date, false, value, 0f, "", "", "chart")
        val note = NoteModel()
        note.habitUniqueId = habit.uniqueId
        note.datesString = "$today 00:00:00"
        note.noteText = "felt good"
        AddRecords.addNoteRecords(app, note)
        val earlierNote = NoteModel()
        earlierNote.habitUniqueId = habit.uniqueId
        earlierNote.datesString = "$twoDaysAgo 00:00:00"
        earlierNote.noteText = "slept well"
        AddRecords.addNoteRecords(app, earlierNote)

        val history = Robolectric.buildActivity(HistoryActivity::class.java,
            Intent(app, HistoryActivity::class.java).putExtra("habit", habit)).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as HistoryAdapter
        // Type 0 is a day header and type 1 a log row: today's header and its two logs newest
        // first, then the earlier day's header and log; each header carries its day's newest log.
        assertEquals(listOf(0, 1, 1, 0, 1), adapter.items.map { it.type() })
        assertEquals(listOf("$today 00:00:02", "$today 00:00:02", "$today 00:00:01", "$twoDaysAgo 08:00:00", "$twoDaysAgo 08:00:00"),
            adapter.items.map { it.habitLog.timestamp })
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(DateConvertHelper.getHistoryDate("$today 00:00:02"), header.findViewById<TextView>(R.id.tv_goal).text.toString())
        assertEquals(history.getString(R.string.str_completed), header.findViewById<TextView>(R.id.tv_time).text.toString())
        // The earlier day's header shows empty time text, unlike today's "completed".
        assertEquals("", list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.tv_time).text.toString())

        header.findViewById<TextView>(R.id.tv_note).performClick()
        // The header's note button opens that day's note text in the dialog.
        assertEquals("felt good", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ed_value).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        // Edited today, the earlier day's note stays on its day
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.tv_note).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ed_value).setText("slept badly")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_save).performClick()
        // The note is found by date alone, twoDaysAgo, and must now hold the edited text.
        assertEquals("slept badly", FetchRecords.getExistNoteDetails(app, twoDaysAgo, habit.uniqueId!!)!!.noteText)
        ShadowLooper.idleMainLooper()

        // Position 1 is today's newest log, value 4; deleting it leaves one log row under each
        // header.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_delete).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(0, 1, 0, 1), adapter.items.map { it.type() })
        assertEquals(listOf("$today 00:00:01" to 6f, "$twoDaysAgo 08:00:00" to 5f), storedLogs(habit))
        val listed = app.dbManager.getAllHabits(app, DateConvertHelper.getCurrentDate())
        // After the delete, today's sum is 6, from the 00:00:01 log only; the earlier day's 5 is
        // not counted.
        assertEquals(6f, HomeLogic.getHabitDataForIdentifiers(app, DateConvertHelper.getCurrentDate(), listed)!![habit.uniqueId]!!.sum!!, 0f)
    }

    private fun addEntryForTwoDaysAgo(screen: Class<*>, habit: HabitModel) {
        // The unchecked cast lets one helper build either add screen; both take the habit under
        // "habit" and share view ids.
        val add = Robolectric.buildActivity(screen as Class<android.app.Activity>,
            Intent(app, screen).putExtra("habit", habit)).setup().get()
        add.findViewById<TextView>(R.id.txt_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = twoDaysAgo.split("-").map { it.toInt() }
        // DatePickerDialog months are zero-based, so the month from the date string is reduced by
        // one.
        picker.updateDate(day[0], day[1] - 1, day[2])
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        add.findViewById<android.view.View>(R.id.ll_goal).performClick()
        val valueDialog = ShadowDialog.getLatestDialog()
        valueDialog.findViewById<EditText>(R.id.edValue).setText("7")
        valueDialog.findViewById<TextView>(R.id.btnSave).performClick()
        add.findViewById<android.view.View>(R.id.linear_saveButton).performClick()
        ShadowLooper.idleMainLooper()
        // RESULT_OK shows the screen saved and finished.
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(add).resultCode)
    }

    private fun assertOneEntryOfSevenTwoDaysAgo(habit: HabitModel) {
        val stored = storedLogs(habit)
        assertEquals(1, stored.size)
        // Only the date part is compared, not the stored time of day.
        assertEquals(twoDaysAgo, stored[0].first!!.take(10))
        assertEquals(7f, stored[0].second!!, 0f)
    }

    @Test
    fun anEntryWithAValueAddedForAnEarlierDateIsStoredForThatDate() {
        val habit = habit("Read", "chart")
        addEntryForTwoDaysAgo(HistoryAddActivity::class.java, habit)
        assertOneEntryOfSevenTwoDaysAgo(habit)
    }

    @Test
    fun aYesNoEntryAddedForAnEarlierDateIsStoredForThatDate() {
        val habit = habit("Stretch", "iDidit")
        // The yes/no screen goes through the same value dialog, and the 7 entered there is stored
        // as well.
        addEntryForTwoDaysAgo(HistoryAddYesNoActivity::class.java, habit)
        assertOneEntryOfSevenTwoDaysAgo(habit)
    }
}
