/*
 * Writes changes to the Habit, HabitLog and AddNote tables through static companion methods. Most
 * build a ContentValues set and match rows by a uniqueId column, and one runs a raw UPDATE
 * instead. Edits made in the app set isCloudKitUpdate to 1, while the updateSync* methods and
 * saveUpdates copy the sync flags from the model they receive. No method here deletes rows;
 * removal sets isArchived to 1. Several methods call an HMApplication hook (onHabitSorted,
 * onHabitLogsChanged, onHabitsChanged) only after their update has run.
 */
package com.ralvotia.habitminder.helper.dbhelper

import android.content.ContentValues
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.model.healthConnect.HealthConnectUpdateModel
import com.ralvotia.habitminder.util.HMApplication

class UpdateRecords {

    companion object {

        fun updateHabitSkippedStatus(application: HMApplication, uniqueId: String, selectedDate: String, skippedStatus: Int) {
            val db = application.dbManager.DB

            // Only rows on that calendar day whose skippedStatus is currently 1 change. For
            // example, passing 0 turns a skipped log for that day back to 0, while rows with any
            // other status are left alone. date() drops any time part before the days are
            // compared.
            val query = "UPDATE HabitLog SET skippedStatus = " + skippedStatus + ", isCloudKitUpdate = 1  WHERE date(dateString) = date(?) AND habitUniqueId = ? AND skippedStatus = 1"
            try {
                val cursor = db?.rawQuery(query, arrayOf(selectedDate, uniqueId))
                // rawQuery runs the UPDATE only when the cursor is stepped, so moveToFirst is the
                // call that performs the write. Any exception from it is swallowed by the empty
                // catch.
                cursor!!.moveToFirst()
                cursor.close()

            } catch (e: Exception) {
            }
            db!!.close()
        }

        /**
         * Sets the habit's creationDate to the given string, matched by the habit's own uniqueId.
         */
        fun updateHabitCreationDate(application: HMApplication, selectedDate: String, uniqueId: String) {
            val db = application.dbManager.DB
            val values = ContentValues()
            values.put("creationDate", selectedDate)
            values.put("isCloudKitUpdate", 1)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(uniqueId)
            db!!.update("Habit", values, where, whereArgs)
        }

        /**
         * Stores the new sortOrder for one habit, then passes the same id and order to
         * HMApplication.
         */
        fun updateHabitSortingOrder(application: HMApplication, sortOrder: String, uniqueId: String) {
            val db = application.dbManager.DB
            val values = ContentValues()
            values.put("sortOrder", sortOrder)
            values.put("isCloudKitUpdate", 1)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(uniqueId)
            db!!.update("Habit", values, where, whereArgs)

            HMApplication.getInstance().onHabitSorted(uniqueId, sortOrder)
        }

        /**
         * Archives the habit and stamps deleteDate, then archives its logs in a second, separate
         * update.
         */
        fun updateHabitDeletedDate(application: HMApplication, deletedDate: String, uniqueId: String) {
            val db = application.dbManager.DB
            val values = ContentValues()
            values.put("deleteDate", deletedDate)
            values.put("isArchived", 1)
            values.put("isCloudKitUpdate", 1)

            var where = "uniqueId = ?"
            var whereArgs = arrayOf(uniqueId)
            db!!.update("Habit", values, where, whereArgs)

            //HabitLog Table Update
            val values1 = ContentValues()
            values1.put("isArchived", 1)
            values1.put("isCloudKitUpdate", 1)

            where = "habitUniqueId = ?"
            // Logs are matched by habitUniqueId, not their own uniqueId, so every log of the habit
            // is archived, whatever its date.
            whereArgs = arrayOf(uniqueId)
            db.update("HabitLog", values1, where, whereArgs)
        }

        /**
         * Overwrites the note's text and lastUpdatedDate from the model, matched by the note's
         * uniqueId.
         */
        fun updateNote(application: HMApplication, noteModel: NoteModel) {
            val db = application.dbManager.DB
            val values = ContentValues()
            values.put("noteText", noteModel.noteText)
            values.put("isCloudKitUpdate", 1)
            values.put("lastUpdatedDate", noteModel.lastUpdatedDate)
            // dateString keeps the note's own day, so an edit made later leaves it on that day.
            values.put("dateString", noteModel.datesString)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(noteModel.uniqueId)
            db!!.update("AddNote", values, where, whereArgs)
        }

        /**
         * Archives one note and stamps its deletion date. The AddNote column is deletedDate, while
         * the Habit table uses deleteDate.
         */
        fun updateRemoveNote(application: HMApplication, deletedDate: String, uniqueId: String) {
            val db = application.dbManager.DB
            val values = ContentValues()
            values.put("deletedDate", deletedDate)
            values.put("isCloudKitUpdate", 1)
            values.put("isArchived", 1)

            db!!.update("AddNote", values, "uniqueId = ?", arrayOf(uniqueId))
        }

        /**
         * Archives a single log matched by its own uniqueId, unlike updateHabitDeletedDate, which
         * archives all logs of a habit.
         */
        fun updateRemoveHistoryLog(application: HMApplication, uniqueId: String) {
            val db = application.dbManager.DB
            val values1 = ContentValues()
            values1.put("isCloudKitUpdate", 1)
            values1.put("isArchived", 1)

            db!!.update("HabitLog", values1, "uniqueId = ?", arrayOf(uniqueId))
        }

        /**
         * Writes the log's goalValue and lastUpdateDate (HabitLog spells it lastUpdateDate, Habit
         * uses lastUpdatedDate). It then hands the same log to onHabitLogsChanged as a one-item
         * list.
         */
        fun updateHabitGoalValue(habitLog: HabitLog) {
            val db = HMApplication.getInstance().dbManager.DB
            val values = ContentValues()
            values.put("goalValue", habitLog.goalValue)
            values.put("lastUpdateDate", habitLog.lastUpdateDate)
            values.put("isCloudKitUpdate", 1)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(habitLog.uniqueId)
            db!!.update("HabitLog", values, where, whereArgs)

            HMApplication.getInstance().onHabitLogsChanged(arrayListOf(habitLog))
        }

        /**
         * Sets skippedStatus on one log found by its uniqueId. Unlike the overload above, it
         * checks neither the date nor the current status.
         */
        fun updateHabitSkippedStatus(uniqueId: String, skippedStatus: Int) {
            val db = HMApplication.getInstance().dbManager.DB
            val values1 = ContentValues()
            values1.put("skippedStatus", skippedStatus)
            values1.put("isCloudKitUpdate", 1)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(uniqueId)
            db!!.update("HabitLog", values1, where, whereArgs)
        }

        /**
         * Undoing a skip archives the log row itself; its skippedStatus column is not touched.
         */
        fun updateHabitUndoSkippedStatus(uniqueId: String) {
            val db = HMApplication.getInstance().dbManager.DB
            val values1 = ContentValues()
            values1.put("isArchived", 1)
            values1.put("isCloudKitUpdate", 1)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(uniqueId)
            db!!.update("HabitLog", values1, where, whereArgs)
        }

        /**
         * Rewrites every listed Habit column from the model, matched by uniqueId, which is itself
         * never changed. The habit is then passed on as a one-item list.
         */
        fun updateHabitData(habit: HabitModel) {
            val db = HMApplication.getInstance().dbManager.DB
            val values = ContentValues()
            values.put("allReminderTimes", habit.allReminderTimes)
            values.put("creationDate", habit.creationDate)
            values.put("currentWeight", habit.currentWeight)
            values.put("dayTime", habit.dayTime)
            values.put("frequency", habit.frequency)
            values.put("frequencyType", habit.frequencyType)
            values.put("habitCategory", habit.habitCategory)
            values.put("habitColor", habit.habitColor)
            values.put("habitGoal", habit.habitGoal)
            values.put("habitIcon", habit.habitIcon)
            values.put("habitId", habit.habitId)
            values.put("habitName", habit.habitName)
            values.put("isArchived", habit.isArchived)
            values.put("isCloudKitUpdate", 1)
            values.put("isHidden", habit.isHidden)
            values.put("lastUpdatedDate", habit.lastUpdatedDate)
            values.put("reminderTimes", habit.reminderTimes)
            values.put("screenType", habit.screenType)
            // sortOrder keeps the model's value, so an edit leaves the habit in its place.
            values.put("sortOrder", habit.sortOrder)
            values.put("sound", habit.habitSound)
            values.put("unitType", habit.unitType)
            values.put("weightGoal", habit.weightGoal)

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(habit.uniqueId)
            db!!.update("Habit", values, where, whereArgs)

            //send update data on watch
            var habitData:ArrayList<HabitModel> = ArrayList()
            habitData.add(habit)
            HMApplication.getInstance().onHabitsChanged(habitData, 1)
        }

        /**
         * Sets only the icon and stamps lastUpdatedDate with DateConvertHelper.getCurrentDate(). A
         * null iconName is written as NULL.
         */
        fun updateHabitIcon(habit: HabitModel, iconName: String?) {
            val db = HMApplication.getInstance().dbManager.DB
            val values = ContentValues()
            values.put("habitIcon", iconName)
            values.put("isCloudKitUpdate", 1)
            values.put("lastUpdatedDate", DateConvertHelper.getCurrentDate())

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(habit.uniqueId)
            db!!.update("Habit", values, where, whereArgs)
        }

        /**
         * Copies isArchived and both sync flags from the model as they are. serverTimeStamp is
         * written as its toString() only when present, so a null leaves the stored value
         * unchanged.
         */
        fun updateSyncHabit(habit: HabitModel) {
            val db = HMApplication.getInstance().dbManager.DB
            val values = ContentValues()
            values.put("isArchived", habit.isArchived)
            values.put("isCloudKitSync", habit.isCloudKitSync)
            values.put("isCloudKitUpdate", habit.isCloudKitUpdate)
            if (habit.serverTimeStamp != null) {
                values.put("serverTimeStamp", habit.serverTimeStamp.toString())
            }

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(habit.uniqueId)
            db!!.update("Habit", values, where, whereArgs)
        }

        /**
         * Same as updateSyncHabit, but for one HabitLog row.
         */
        fun updateSyncHabitLog(habitLog: HabitLog) {
            val db = HMApplication.getInstance().dbManager.DB
            val values = ContentValues()
            values.put("isArchived", habitLog.isArchived)
            values.put("isCloudKitSync", habitLog.isCloudKitSync)
            values.put("isCloudKitUpdate", habitLog.isCloudKitUpdate)
            if (habitLog.serverTimeStamp != null) {
                values.put("serverTimeStamp", habitLog.serverTimeStamp.toString())
            }

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(habitLog.uniqueId)
            db!!.update("HabitLog", values, where, whereArgs)
        }


        /**
         * Same as updateSyncHabit, but for one AddNote row.
         */
        fun updateSyncNote(noteModel: NoteModel) {
            val db = HMApplication.getInstance().dbManager.DB
            val values = ContentValues()
            values.put("isArchived", noteModel.isArchived)
            values.put("isCloudKitSync", noteModel.isCloudKitSync)
            values.put("isCloudKitUpdate", noteModel.isCloudKitUpdate)
            if (noteModel.serverTimeStamp != null) {
                values.put("serverTimeStamp", noteModel.serverTimeStamp.toString())
            }

            val where = "uniqueId = ?"
            val whereArgs = arrayOf(noteModel.uniqueId)
            db!!.update("AddNote", values, where, whereArgs)
        }


        // Archives the logs whose Health Connect id (kept in healthKitUUId) was deleted there
        fun deleteLogs(healthConnectIds: ArrayList<String>) {
            val db = HMApplication.instance.dbManager.getDB()
            for (healthConnectId in healthConnectIds) {
                val values = ContentValues()
                values.put("isCloudKitUpdate", 1)
                values.put("isArchived", 1)
                // One update runs per id, so an empty list writes nothing, and an id that no log
                // holds changes no row.
                db.update("HabitLog", values, "healthKitUUId = ?", arrayOf(healthConnectId))
            }
        }

        // Stores the Health Connect ids given to uploaded logs, found by the log's uniqueId
        fun saveUpdates(updates: ArrayList<HealthConnectUpdateModel>) {
            val db = HMApplication.instance.dbManager.getDB()
            for (update in updates) {
                val values = ContentValues()
                values.put("healthKitUUId", update.healthConnectUUID)
                values.put("healthKitSync", update.isHealthConnectSync)
                values.put("isCloudKitSync", update.isCloudKitSync)
                values.put("isCloudKitUpdate", update.isCloudKitUpdate)
                values.put("lastUpdateDate", update.lastUpdatedDate)
                // waterLogUniqueId carries the log's uniqueId. healthKitSync takes
                // isHealthConnectSync, and the sync flags are copied rather than forced to 1.
                db.update("HabitLog", values, "uniqueId = ?", arrayOf(update.waterLogUniqueId))
            }
        }

        // Stores the Health Connect id of one log, found by the log's uniqueId
        fun saveHealthConnectId(healthConnectId: String, uniqueId: String) {
            val db = HMApplication.instance.dbManager.getDB()
            val values = ContentValues()
            values.put("healthKitUUId", healthConnectId)
            values.put("isCloudKitUpdate", 1)
            // Only the id and isCloudKitUpdate change here; healthKitSync keeps whatever value the
            // row already had.
            db.update("HabitLog", values, "uniqueId = ?", arrayOf(uniqueId))
        }

    }
}
