/*
 * Reads habits, habit logs, notes and confetti rows from the app's SQLite database and turns
 * cursor rows into HabitModel, HabitLog and NoteModel objects, or into single values such as a
 * count, a date or a number. Each public method reaches the database through the application's
 * dbManager, runs one rawQuery, reads the cursor from moveToFirst through moveToNext, and closes
 * it before returning. An empty result gives 0, an empty list, null or a default value instead of
 * an error. Methods that take a formatted SQL list such as ('a','b') split it with toSqlInArgs and
 * build a matching (?,?) clause with toSqlInPlaceholders, so the values are bound as arguments and
 * not pasted into the SQL text. The sync methods choose rows by their isCloudKitSync and
 * isCloudKitUpdate flags, at most 100 per call. The Health Connect lookups share one row mapper,
 * getHealthConnectLogs.
 */
package com.ralvotia.habitminder.helper.dbhelper

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType
import healthconnect.SyncTypes

/**
 * Holds only companion functions, so callers use FetchRecords.name without creating an instance,
 * and no state is kept between calls; each call opens and closes its own cursor.
 */
class FetchRecords {
    companion object {
        // GET DATA FROM DATABASE **************************
        fun getDataValueiDigit(
            application: HMApplication,
            uniqueId: String,
            selectedDate: String
        ): Float {
            // Stays 0 when the habit has no log on the selected day, so a caller cannot tell a
            // missing log from a logged value of 0.
            var value = 0.0f
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            // date() on both sides compares only the calendar day, so a log written at any time of
            // the selected day matches, whatever time part either string carries.
            var query = """SELECT dataValue from HabitLog WHERE habitUniqueId= ? and date(timestamp) = date(?);"""
            val cur: Cursor? = db.rawQuery(query, arrayOf(uniqueId, selectedDate))
            if (cur != null && cur.count > 0) {
                // Only the first matching row is read; with no ORDER BY, which of several logs on
                // the same day comes first is left to SQLite.
                cur.moveToFirst()
                val strValue = cur.getString(cur.getColumnIndex("dataValue"))
                // dataValue is read as text and parsed, so a stored 2.5 gives 2.5f; text that is
                // not a number makes toFloat throw NumberFormatException.
                value = strValue.toString().toFloat()
            }
            cur?.close()
            return value
        }

        /**
         * Gives the next free sortOrder, one above the largest stored value, for placing a new
         * habit at the end of the custom order.
         */
        fun getHabitSortOrder(application: HMApplication): Int {
            var sortOrder:Int = 0
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            // The +0 makes SQLite compare sortOrder as a number, so stored text 2, 9, 10 sorts as
            // 10, 9, 2 rather than 9, 2, 10. Archived habits are included.
            var query = """SELECT sortOrder from Habit order by sortOrder+0 DESC"""
            val cur: Cursor? = db.rawQuery(query, null)
            if (cur != null && cur.count > 0) {
                // Only the first row is needed, since the query already puts the largest value
                // first; the other rows are never read.
                cur.moveToFirst()
                // sortOrder is read as text, so toInt throws when the stored text is not a whole
                // number, for example 2.5.
                val order = cur.getString(cur.getColumnIndex("sortOrder"))
                // The first row holds the largest sortOrder, so with 2, 9 and 10 stored this
                // returns 11. With no habits the result stays 0.
                sortOrder = order.toInt() + 1
            }
            cur?.close()
            return sortOrder
        }

        /**
         * Counts habits that are not archived; hidden habits still count, since only isArchived is
         * tested.
         */
        fun getHabitCount(application: HMApplication): Int {
            var count = 0
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            var query = """SELECT count(*) from Habit WHERE isArchived = 0"""
            val cur: Cursor? = db.rawQuery(query, null)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                // count(*) returns exactly one row even for an empty table, so the branch runs
                // whenever the cursor exists. Column 0 is read as a float and truncated, so a
                // count of 7 gives 7.
                count = cur.getFloat(0).toInt()
            }
            cur?.close()
            return count
        }

        /**
         * Lists habits that are not archived, ordered by name when isByName is true or else by
         * numeric sortOrder, with each row copied column by column into a new HabitModel.
         */
        fun getHabitListByOrder(application: HMApplication, isByName: Boolean):ArrayList<HabitModel> {
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            val list: ArrayList<HabitModel> = ArrayList()

            var que = ""
            if (isByName) {
                // order by habitName uses SQLite's default BINARY collation, so uppercase names
                // sort before lowercase ones, for example Zumba before apple.
                que = """SELECT * from Habit WHERE isArchived=0 order by habitName"""
            } else {
                // The +0 sorts sortOrder as a number in ascending order, so stored 2, 9 and 10
                // come out as 2, 9, 10.
                que = """SELECT * from Habit WHERE isArchived=0 order by sortOrder+0"""
            }

            val cur: Cursor? = db.rawQuery(que, null)
            if (cur != null && cur.count > 0) {
                // The count check above keeps the do block from running on an empty cursor;
                // moveToFirst then do-while visits every row exactly once.
                cur.moveToFirst()
                do {
                    val habitModel = HabitModel()
                    // getColumnIndex returns -1 for a column that is not in the result, and the
                    // get call then fails, so every name read here must be a column of Habit.
                    habitModel.allReminderTimes = cur.getString(cur.getColumnIndex("allReminderTimes"))
                    habitModel.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    habitModel.currentWeight = cur.getFloat(cur.getColumnIndex("currentWeight"))
                    habitModel.dayTime = cur.getInt(cur.getColumnIndex("dayTime"))
                    habitModel.deleteDate = cur.getString(cur.getColumnIndex("deleteDate"))
                    habitModel.frequency = cur.getString(cur.getColumnIndex("frequency"))
                    habitModel.frequencyType = cur.getInt(cur.getColumnIndex("frequencyType"))
                    habitModel.habitCategory = cur.getString(cur.getColumnIndex("habitCategory"))
                    habitModel.habitColor = cur.getString(cur.getColumnIndex("habitColor"))
                    habitModel.habitGoal = cur.getFloat(cur.getColumnIndex("habitGoal"))
                    habitModel.habitIcon = cur.getString(cur.getColumnIndex("habitIcon"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    // The column is isArchived while the field is archived; the isCloudKitSync,
                    // isCloudKitUpdate and isHidden columns below map to fields without the is
                    // prefix in the same way.
                    habitModel.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.hidden = cur.getInt(cur.getColumnIndex("isHidden"))
                    habitModel.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    habitModel.reminderTimes = cur.getString(cur.getColumnIndex("reminderTimes"))
                    habitModel.screenType = cur.getString(cur.getColumnIndex("screenType"))
                    habitModel.sortOrder = cur.getString(cur.getColumnIndex("sortOrder"))
                    // The column named sound fills the habitSound field.
                    habitModel.habitSound = cur.getString(cur.getColumnIndex("sound"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weightGoal = cur.getFloat(cur.getColumnIndex("weightGoal"))

                    list.add(habitModel)
                } while (cur.moveToNext())
            }
            cur?.close()
            return list
        }

        /**
         * Runs the same two queries with the same row mapping as getHabitListByOrder, so both
         * return equal lists for the same isByName, and a change to the column mapping has to be
         * made in both.
         */
        fun getAllActiveHabits(application: HMApplication, isByName : Boolean): ArrayList<HabitModel> {
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            val list: ArrayList<HabitModel> = ArrayList<HabitModel>()
            var que = ""
            if(isByName) {
                que =  """SELECT * from Habit WHERE isArchived=0 order by habitName"""
            } else {
                que =  """SELECT * from Habit WHERE isArchived=0 order by sortOrder+0"""
            }

            val cur: Cursor? = db.rawQuery(que, null)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitModel = HabitModel()
                    habitModel.allReminderTimes = cur.getString(cur.getColumnIndex("allReminderTimes"))
                    habitModel.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    habitModel.currentWeight = cur.getFloat(cur.getColumnIndex("currentWeight"))
                    habitModel.dayTime = cur.getInt(cur.getColumnIndex("dayTime"))
                    habitModel.deleteDate = cur.getString(cur.getColumnIndex("deleteDate"))
                    habitModel.frequency = cur.getString(cur.getColumnIndex("frequency"))
                    habitModel.frequencyType = cur.getInt(cur.getColumnIndex("frequencyType"))
                    habitModel.habitCategory = cur.getString(cur.getColumnIndex("habitCategory"))
                    habitModel.habitColor = cur.getString(cur.getColumnIndex("habitColor"))
                    habitModel.habitGoal = cur.getFloat(cur.getColumnIndex("habitGoal"))
                    habitModel.habitIcon = cur.getString(cur.getColumnIndex("habitIcon"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitModel.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.hidden = cur.getInt(cur.getColumnIndex("isHidden"))
                    habitModel.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    habitModel.reminderTimes = cur.getString(cur.getColumnIndex("reminderTimes"))
                    habitModel.screenType = cur.getString(cur.getColumnIndex("screenType"))
                    habitModel.sortOrder = cur.getString(cur.getColumnIndex("sortOrder"))
                    habitModel.habitSound = cur.getString(cur.getColumnIndex("sound"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weightGoal = cur.getFloat(cur.getColumnIndex("weightGoal"))

                    list.add(habitModel)
                } while (cur.moveToNext())
            }
            cur?.close()
            return list
        }

        /**
         * Gives the smallest creationDate, of one habit when uniqueId is given or of all habits,
         * archived ones included, when it is null.
         */
        fun getLastCreationDateForHabit(application: HMApplication, uniqueId: String?): String {
            // Default when no row matches, so an empty table or an unknown uniqueId returns the
            // value of DateConvertHelper.getCurrentDate().
            var creationDate = DateConvertHelper.getCurrentDate()
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            var query = ""
            // Stays null for the query without placeholders, since rawQuery takes null when there
            // is nothing to bind.
            var args: Array<String>? = null
            if(uniqueId==null) {
                // ASC with LIMIT 1 picks the smallest value compared as text, which is the
                // earliest date only when the stored format sorts by time, such as year first.
                query = """SELECT creationDate from Habit order by creationDate ASC LIMIT 1"""
            } else {
                query = """SELECT creationDate from Habit WHERE uniqueId= ? order by creationDate ASC LIMIT 1"""
                args = arrayOf(uniqueId)
            }
            val cur: Cursor? = db.rawQuery(query, args)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                creationDate = cur.getString(cur.getColumnIndex("creationDate"))
            }
            cur?.close()
            return creationDate
        }

        /**
         * Looks up the note for one habit on one calendar day, leaving archived notes out; returns
         * null when there is none.
         */
        fun getExistNoteDetails(application: HMApplication, dateString: String, habitUniqueId: String): NoteModel? {
            var noteModel: NoteModel? = null
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            // date() on both sides matches by day, so a dateString with a time part still finds a
            // note stored for that day.
            var query = """SELECT * from AddNote WHERE habitUniqueId= ? and isArchived = 0 and date(dateString) = date(?);"""
            val cur: Cursor? = db.rawQuery(query, arrayOf(habitUniqueId, dateString))
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                // Only uniqueId and noteText come from the row; habitUniqueId and datesString are
                // copied from the arguments, and the other NoteModel fields keep their defaults.
                noteModel = NoteModel()
                noteModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                noteModel.habitUniqueId = habitUniqueId
                noteModel.datesString = dateString
                noteModel.noteText = cur.getString(cur.getColumnIndex("noteText"))
        }
        cur?.close()
        return noteModel
    }

        // GET SPECIFEC HABIT
        fun getHabitWithUniqueId(app: HMApplication,habitId : String) : ArrayList<HabitModel> {
            // Filters on the habitId column, not uniqueId, and leaves archived habits out; the
            // whole list is matched in one query.
            val db: SQLiteDatabase = app.dbManager.getDB()!!
            val list: ArrayList<HabitModel> = ArrayList()
            // habitId is an already formatted SQL list, e.g. ('a','b'); its values are bound as arguments
            val args = toSqlInArgs(habitId)
            // toSqlInPlaceholders gives one ? per value, so ('a','b') becomes habitId in (?,?); an
            // empty list gives in (), which SQLite accepts and which matches no row.
            var que: String = """SELECT * FROM Habit  WHERE habitId in ${toSqlInPlaceholders(args)} and isArchived = 0"""
            val cur: Cursor? = db.rawQuery(que, args)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitModel: HabitModel = HabitModel()
                    habitModel.allReminderTimes = cur.getString(cur.getColumnIndex("allReminderTimes"))
                    habitModel.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    habitModel.currentWeight = cur.getFloat(cur.getColumnIndex("currentWeight"))
                    habitModel.dayTime = cur.getInt(cur.getColumnIndex("dayTime"))
                    habitModel.deleteDate = cur.getString(cur.getColumnIndex("deleteDate"))
                    habitModel.frequency = cur.getString(cur.getColumnIndex("frequency"))
                    habitModel.frequencyType = cur.getInt(cur.getColumnIndex("frequencyType"))
                    habitModel.habitCategory = cur.getString(cur.getColumnIndex("habitCategory"))
                    habitModel.habitColor = cur.getString(cur.getColumnIndex("habitColor"))
                    habitModel.habitGoal = cur.getFloat(cur.getColumnIndex("habitGoal"))
                    habitModel.habitIcon = cur.getString(cur.getColumnIndex("habitIcon"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitModel.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.hidden = cur.getInt(cur.getColumnIndex("isHidden"))
                    habitModel.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    habitModel.reminderTimes = cur.getString(cur.getColumnIndex("reminderTimes"))
                    habitModel.screenType = cur.getString(cur.getColumnIndex("screenType"))
                    habitModel.sortOrder = cur.getString(cur.getColumnIndex("sortOrder"))
                    habitModel.habitSound = cur.getString(cur.getColumnIndex("sound"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weightGoal = cur.getFloat(cur.getColumnIndex("weightGoal"))

                    list.add(habitModel)
                }  while(cur.moveToNext())
            }
            cur?.close()
            return list
        }


        /**
         * Returns the timestamp of the newest log for the habit that is not archived, or null when
         * it has none.
         */
        fun getHabitLogLastEntry(app: HMApplication, uniqueId: String): String? {
            val db: SQLiteDatabase = app.dbManager.getDB()!!
            // timestamp DESC with LIMIT 1 picks the largest value compared as text, so the stored
            // format decides what counts as newest.
            val query = """SELECT  *  from HabitLog WHERE habitUniqueId = ? and isArchived = 0 order by timestamp DESC limit 1 """
            val cur: Cursor? = db.rawQuery(query, arrayOf(uniqueId))
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                val timestamp = cur.getString(cur.getColumnIndex("timestamp"))
                // This branch returns early, so the cursor is closed here; the close below serves
                // the empty case.
                cur.close()
                return timestamp
            }
            cur?.close()
            return null
        }

        /**
         * Fetches habits whose uniqueId is in a formatted SQL list, archived ones included, taking
         * the database from the application singleton instead of a passed application.
         */
        fun getSyncsActiveHabits(uniqueId: String): ArrayList<HabitModel> {
            val db: SQLiteDatabase = HMApplication.getInstance().dbManager.getDB()!!
            val list: ArrayList<HabitModel> = java.util.ArrayList<HabitModel>()
            val args = toSqlInArgs(uniqueId)
            // Each value is bound to its own ?, so a quoted value written as 'it''s' in the list
            // reaches SQLite as it's.
            val query = """SELECT * from Habit WHERE uniqueId in ${toSqlInPlaceholders(args)}"""
            val cur: Cursor? = db.rawQuery(query, args)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitModel = HabitModel()
                    habitModel.allReminderTimes = cur.getString(cur.getColumnIndex("allReminderTimes"))
                    habitModel.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    habitModel.currentWeight = cur.getFloat(cur.getColumnIndex("currentWeight"))
                    habitModel.dayTime = cur.getInt(cur.getColumnIndex("dayTime"))
                    habitModel.deleteDate = cur.getString(cur.getColumnIndex("deleteDate"))
                    habitModel.frequency = cur.getString(cur.getColumnIndex("frequency"))
                    habitModel.frequencyType = cur.getInt(cur.getColumnIndex("frequencyType"))
                    habitModel.habitCategory = cur.getString(cur.getColumnIndex("habitCategory"))
                    habitModel.habitColor = cur.getString(cur.getColumnIndex("habitColor"))
                    habitModel.habitGoal = cur.getFloat(cur.getColumnIndex("habitGoal"))
                    habitModel.habitIcon = cur.getString(cur.getColumnIndex("habitIcon"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitModel.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.hidden = cur.getInt(cur.getColumnIndex("isHidden"))
                    habitModel.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    habitModel.reminderTimes = cur.getString(cur.getColumnIndex("reminderTimes"))
                    habitModel.screenType = cur.getString(cur.getColumnIndex("screenType"))
                    habitModel.sortOrder = cur.getString(cur.getColumnIndex("sortOrder"))
                    habitModel.habitSound = cur.getString(cur.getColumnIndex("sound"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weightGoal = cur.getFloat(cur.getColumnIndex("weightGoal"))

                    list.add(habitModel)
                } while (cur.moveToNext())
            }
            cur?.close()
            return list
        }

        /**
         * The same list lookup for HabitLog rows, matching each log's own uniqueId, not
         * habitUniqueId.
         */
        fun getSyncsActiveHabitsLog(uniqueId: String): ArrayList<HabitLog> {
            val db: SQLiteDatabase = HMApplication.getInstance().dbManager.getDB()!!
            val list: ArrayList<HabitLog> = java.util.ArrayList<HabitLog>()
            val args = toSqlInArgs(uniqueId)
            val query = """SELECT  *  from HabitLog WHERE uniqueId in ${toSqlInPlaceholders(args)}"""
            val cur: Cursor? = db.rawQuery(query, args)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitModel = HabitLog()
                    // habitModel holds a HabitLog here; each field takes the column of the same
                    // name, except that dateString fills datesString.
                    habitModel.category = cur.getString(cur.getColumnIndex("category"))
                    habitModel.client = cur.getString(cur.getColumnIndex("client"))
                    // dataValue is read with getFloat here, while getDataValueiDigit reads the
                    // same column as text and parses it.
                    habitModel.dataValue = cur.getFloat(cur.getColumnIndex("dataValue"))
                    habitModel.datesString = cur.getString(cur.getColumnIndex("dateString"))
                    habitModel.endTime = cur.getString(cur.getColumnIndex("endTime"))
                    habitModel.goalValue = cur.getFloat(cur.getColumnIndex("goalValue"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitModel.habitUniqueId = cur.getString(cur.getColumnIndex("habitUniqueId"))
                    habitModel.healthDataType = cur.getInt(cur.getColumnIndex("healthDataType"))
                    habitModel.healthKitSync = cur.getInt(cur.getColumnIndex("healthKitSync"))
                    habitModel.healthKitUUId = cur.getString(cur.getColumnIndex("healthKitUUId"))
                    habitModel.isArchived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.isCloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.isCloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.isHealthKit = cur.getInt(cur.getColumnIndex("isHealthKit"))
                    habitModel.isSummary = cur.getInt(cur.getColumnIndex("isSummary"))
                    habitModel.lastUpdateDate = cur.getString(cur.getColumnIndex("lastUpdateDate"))
                    habitModel.skippedStatus = cur.getInt(cur.getColumnIndex("skippedStatus"))
                    habitModel.source = cur.getString(cur.getColumnIndex("source"))
                    habitModel.startTime = cur.getString(cur.getColumnIndex("startTime"))
                    habitModel.timestamp = cur.getString(cur.getColumnIndex("timestamp"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weeklyTimes = cur.getString(cur.getColumnIndex("weeklyTimes"))
                    list.add(habitModel)
                } while (cur.moveToNext())
            }
            cur?.close()
            return list
        }

        /**
         * The same list lookup for AddNote rows; unlike getExistNoteDetails, every NoteModel field
         * is filled from the row.
         */
        fun getSyncsActiveNote(uniqueId: String): ArrayList<NoteModel> {
            val db: SQLiteDatabase = HMApplication.getInstance().dbManager.getDB()!!
            val list: ArrayList<NoteModel> = java.util.ArrayList<NoteModel>()
            val args = toSqlInArgs(uniqueId)
            val query = """SELECT  *  from AddNote WHERE uniqueId in ${toSqlInPlaceholders(args)}"""
            val cur: Cursor? = db.rawQuery(query, args)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val model = NoteModel()
                    model.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    model.noteText = cur.getString(cur.getColumnIndex("noteText"))
                    model.habitUniqueId = cur.getString(cur.getColumnIndex("habitUniqueId"))
                    model.datesString = cur.getString(cur.getColumnIndex("dateString"))
                    model.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    model.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    model.deletedDate = cur.getString(cur.getColumnIndex("deletedDate"))
                    model.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    model.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    model.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    list.add(model)
                } while (cur.moveToNext())
            }
            cur?.close()
            return list
        }

        /**
         * Picks habits not yet synced (isCloudKitSync=0) or marked as changed
         * (isCloudKitUpdate=1), oldest creationDate first, at most 100 per call, so rows past the
         * first 100 only appear once earlier rows stop matching.
         */
        fun getSyncsLocalActiveHabits(): ArrayList<HabitModel> {
            val list = ArrayList<HabitModel>()
            val db: SQLiteDatabase = HMApplication.getInstance().dbManager.getDB()!!
            val query = """SELECT * from Habit WHERE isCloudKitSync=0 OR isCloudKitUpdate=1 ORDER BY creationDate ASC LIMIT 100"""
            val cur: Cursor? = db.rawQuery(query, null)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitModel = HabitModel()
                    habitModel.allReminderTimes = cur.getString(cur.getColumnIndex("allReminderTimes"))
                    habitModel.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    habitModel.currentWeight = cur.getFloat(cur.getColumnIndex("currentWeight"))
                    habitModel.dayTime = cur.getInt(cur.getColumnIndex("dayTime"))
                    habitModel.deleteDate = cur.getString(cur.getColumnIndex("deleteDate"))
                    habitModel.frequency = cur.getString(cur.getColumnIndex("frequency"))
                    habitModel.frequencyType = cur.getInt(cur.getColumnIndex("frequencyType"))
                    habitModel.habitCategory = cur.getString(cur.getColumnIndex("habitCategory"))
                    habitModel.habitColor = cur.getString(cur.getColumnIndex("habitColor"))
                    habitModel.habitGoal = cur.getFloat(cur.getColumnIndex("habitGoal"))
                    habitModel.habitIcon = cur.getString(cur.getColumnIndex("habitIcon"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitModel.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.hidden = cur.getInt(cur.getColumnIndex("isHidden"))
                    habitModel.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    habitModel.reminderTimes = cur.getString(cur.getColumnIndex("reminderTimes"))
                    habitModel.screenType = cur.getString(cur.getColumnIndex("screenType"))
                    habitModel.sortOrder = cur.getString(cur.getColumnIndex("sortOrder"))
                    habitModel.habitSound = cur.getString(cur.getColumnIndex("sound"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weightGoal = cur.getFloat(cur.getColumnIndex("weightGoal"))

                    list.add(habitModel)
                }  while(cur.moveToNext())
            }
            cur?.close()
            return list
        }

        fun getSyncsLocalActiveHabitsLog(): ArrayList<HabitLog> {
            val db: SQLiteDatabase = HMApplication.getInstance().dbManager.getDB()!!
            val list: ArrayList<HabitLog> = java.util.ArrayList<HabitLog>()
            // The same selection as for habits, applied to logs and ordered by timestamp, at most
            // 100 per call.
            val query = """SELECT  *  from HabitLog WHERE  isCloudKitSync = 0 OR isCloudKitUpdate = 1 ORDER BY timestamp ASC LIMIT 100"""
            val cur: Cursor? = db.rawQuery(query, null)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitModel = HabitLog()
                    habitModel.category = cur.getString(cur.getColumnIndex("category"))
                    habitModel.client = cur.getString(cur.getColumnIndex("client"))
                    habitModel.dataValue = cur.getFloat(cur.getColumnIndex("dataValue"))
                    habitModel.datesString = cur.getString(cur.getColumnIndex("dateString"))
                    habitModel.endTime = cur.getString(cur.getColumnIndex("endTime"))
                    habitModel.goalValue = cur.getFloat(cur.getColumnIndex("goalValue"))
                    habitModel.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitModel.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitModel.habitUniqueId = cur.getString(cur.getColumnIndex("habitUniqueId"))
                    habitModel.healthDataType = cur.getInt(cur.getColumnIndex("healthDataType"))
                    habitModel.healthKitSync = cur.getInt(cur.getColumnIndex("healthKitSync"))
                    habitModel.healthKitUUId = cur.getString(cur.getColumnIndex("healthKitUUId"))
                    habitModel.isArchived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitModel.isCloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitModel.isCloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitModel.isHealthKit = cur.getInt(cur.getColumnIndex("isHealthKit"))
                    habitModel.isSummary = cur.getInt(cur.getColumnIndex("isSummary"))
                    habitModel.lastUpdateDate = cur.getString(cur.getColumnIndex("lastUpdateDate"))
                    habitModel.skippedStatus = cur.getInt(cur.getColumnIndex("skippedStatus"))
                    habitModel.source = cur.getString(cur.getColumnIndex("source"))
                    habitModel.startTime = cur.getString(cur.getColumnIndex("startTime"))
                    habitModel.timestamp = cur.getString(cur.getColumnIndex("timestamp"))
                    habitModel.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitModel.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitModel.weeklyTimes = cur.getString(cur.getColumnIndex("weeklyTimes"))

                    list.add(habitModel)
                }  while(cur.moveToNext())
            }

            cur?.close()
            return list
        }

        fun getSyncsLocalActiveNote(): ArrayList<NoteModel> {
            val db: SQLiteDatabase = HMApplication.getInstance().dbManager.getDB()!!
            val list: ArrayList<NoteModel> = java.util.ArrayList<NoteModel>()
            // The flags are joined with AND here, unlike the OR used for habits and logs, so a
            // note is picked only when it is both unsynced and marked for update; notes come
            // oldest dateString first, at most 100.
            val query = """SELECT  *  from AddNote WHERE  isCloudKitSync = 0 AND isCloudKitUpdate = 1 ORDER BY dateString ASC LIMIT 100"""
            val cur: Cursor? = db.rawQuery(query, null)
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val model = NoteModel()
                    model.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    model.noteText = cur.getString(cur.getColumnIndex("noteText"))
                    model.habitUniqueId = cur.getString(cur.getColumnIndex("habitUniqueId"))
                    model.datesString = cur.getString(cur.getColumnIndex("dateString"))
                    model.creationDate = cur.getString(cur.getColumnIndex("creationDate"))
                    model.lastUpdatedDate = cur.getString(cur.getColumnIndex("lastUpdatedDate"))
                    model.deletedDate = cur.getString(cur.getColumnIndex("deletedDate"))
                    model.archived = cur.getInt(cur.getColumnIndex("isArchived"))
                    model.cloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    model.cloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))

                    list.add(model)
                }  while(cur.moveToNext())

            }
            cur?.close()
            return list
        }

        /**
         * Returns how many Confetti rows fall on the given calendar day; callers can read any
         * result above 0 as yes.
         */
        fun isConfetti(application: HMApplication, dateString: String) : Int
        {
            val db: SQLiteDatabase = application.dbManager.getDB()!!
            val query = """SELECT count(*) from Confetti WHERE date(dateString) = date(?);"""
            val cur: Cursor? = db.rawQuery(query, arrayOf(dateString))
            var count = 0
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                // count(*) always yields one row; the value is read as a float and truncated to an
                // Int.
                count = cur.getFloat(0).toInt()
            }
            cur?.close()
            return count
        }

        // Splits a formatted SQL list such as ('a','b') into its individual values
        private fun toSqlInArgs(list: String): Array<String> {
            val args = ArrayList<String>()
            // Trims, then removes one leading ( and one trailing ); a string without them is
            // parsed as it stands, and () or an empty string gives no values.
            val body = list.trim().removePrefix("(").removeSuffix(")")
            var i = 0
            while (i < body.length) {
                val c = body[i]
                // A quoted value runs to the next single quote; two quotes in a row stand for one,
                // so 'it''s' yields it's.
                if (c == '\'') {
                    val sb = StringBuilder()
                    i++
                    while (i < body.length) {
                        if (body[i] == '\'') {
                            if (i + 1 < body.length && body[i + 1] == '\'') {
                                sb.append('\'')
                                i += 2
                                continue
                            }
                            // A lone quote ends the value; the i++ after the add then steps past
                            // it. A quote that is never closed takes the rest of the string as the
                            // value.
                            break
                        }
                        sb.append(body[i])
                        i++
                    }
                    args.add(sb.toString())
                    i++
                } else if (c == ',' || c.isWhitespace()) {
                    i++
                } else {
                    // An unquoted value runs to the next comma and is trimmed, so (12, 34) gives
                    // 12 and 34.
                    val start = i
                    while (i < body.length && body[i] != ',') i++
                    args.add(body.substring(start, i).trim())
                }
            }
            return args.toTypedArray()
        }

        private fun toSqlInPlaceholders(args: Array<String>): String {
            // One ? per value, joined by commas inside parentheses: three values give (?,?,?),
            // none give ().
            return args.joinToString(",", "(", ")") { "?" }
        }

        // The habit with this habitId, or null when there is none. Archived habits are left out.
        fun getHabitById(habitId: String): HabitModel? {
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside, the form
            // toSqlInArgs reads back, so the id reaches the query unchanged as one bound value.
            return getHabitWithUniqueId(HMApplication.instance, "(" + DatabaseUtils.sqlEscapeString(habitId) + ")").firstOrNull()
        }

        /**
         * Logs of the habit whose Health Connect id is in healthConnectIds, a formatted SQL list as
         * in getHabitWithUniqueId. The Health Connect id is kept in the healthKitUUId column.
         */
        fun getLocalRecords(healthConnectIds: String, habitId: String): ArrayList<HabitLog> {
            val db: SQLiteDatabase = HMApplication.instance.dbManager.getDB()
            val args = toSqlInArgs(healthConnectIds)
            val query = """SELECT  *  from HabitLog WHERE habitId = ? and healthKitUUId in ${toSqlInPlaceholders(args)}"""
            // habitId is bound first because its ? comes before the list in the SQL, and the list
            // values follow in order. Archived logs are not filtered out here.
            return getHealthConnectLogs(db.rawQuery(query, arrayOf(habitId) + args))
        }

        /**
         * Logs of the habits of the sync type that are not in Health Connect yet: no Health
         * Connect id is stored for them. Archived logs are left out.
         */
        fun getLocalLogs(syncProcessType: SyncTypes.SyncProcessType): ArrayList<HabitLog> {
            val db: SQLiteDatabase = HMApplication.instance.dbManager.getDB()
            // For the activity session type, logs of three habits are fetched together; any other
            // type maps to a single habitId through ExerciseType.getTypeName.
            val args = if (syncProcessType == SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE) {
                arrayOf(ExerciseType.yogaHabitId, ExerciseType.exerciseClassHabitId, ExerciseType.meditationHabitId)
            } else {
                arrayOf(ExerciseType.getTypeName(syncProcessType))
            }
            // A Health Connect id counts as missing when it is SQL null, an empty string or the
            // text null.
            val query = """SELECT  *  from HabitLog WHERE habitId in ${toSqlInPlaceholders(args)} and isArchived = 0 and (healthKitUUId is null or healthKitUUId = '' or healthKitUUId = 'null')"""
            return getHealthConnectLogs(db.rawQuery(query, args))
        }

        /**
         * Row mapper shared by the Health Connect queries; it closes the cursor it is given, so
         * callers must not use that cursor afterwards.
         */
        private fun getHealthConnectLogs(cur: Cursor?): ArrayList<HabitLog> {
            val list: ArrayList<HabitLog> = ArrayList()
            if (cur != null && cur.count > 0) {
                cur.moveToFirst()
                do {
                    val habitLog = HabitLog()
                    habitLog.category = cur.getString(cur.getColumnIndex("category"))
                    habitLog.client = cur.getString(cur.getColumnIndex("client"))
                    habitLog.dataValue = cur.getFloat(cur.getColumnIndex("dataValue"))
                    habitLog.datesString = cur.getString(cur.getColumnIndex("dateString"))
                    habitLog.endTime = cur.getString(cur.getColumnIndex("endTime"))
                    habitLog.goalValue = cur.getFloat(cur.getColumnIndex("goalValue"))
                    habitLog.habitId = cur.getString(cur.getColumnIndex("habitId"))
                    habitLog.habitName = cur.getString(cur.getColumnIndex("habitName"))
                    habitLog.habitUniqueId = cur.getString(cur.getColumnIndex("habitUniqueId"))
                    habitLog.healthDataType = cur.getInt(cur.getColumnIndex("healthDataType"))
                    habitLog.healthKitSync = cur.getInt(cur.getColumnIndex("healthKitSync"))
                    habitLog.healthKitUUId = cur.getString(cur.getColumnIndex("healthKitUUId"))
                    // healthConnectUUID copies healthKitUUId, with a null column turned into an
                    // empty string so the field is never null.
                    habitLog.healthConnectUUID = habitLog.healthKitUUId ?: ""
                    habitLog.isArchived = cur.getInt(cur.getColumnIndex("isArchived"))
                    habitLog.isCloudKitSync = cur.getInt(cur.getColumnIndex("isCloudKitSync"))
                    habitLog.isCloudKitUpdate = cur.getInt(cur.getColumnIndex("isCloudKitUpdate"))
                    habitLog.isHealthKit = cur.getInt(cur.getColumnIndex("isHealthKit"))
                    habitLog.isSummary = cur.getInt(cur.getColumnIndex("isSummary"))
                    habitLog.lastUpdateDate = cur.getString(cur.getColumnIndex("lastUpdateDate"))
                    habitLog.skippedStatus = cur.getInt(cur.getColumnIndex("skippedStatus"))
                    habitLog.source = cur.getString(cur.getColumnIndex("source"))
                    habitLog.startTime = cur.getString(cur.getColumnIndex("startTime"))
                    habitLog.timestamp = cur.getString(cur.getColumnIndex("timestamp"))
                    habitLog.uniqueId = cur.getString(cur.getColumnIndex("uniqueId"))
                    habitLog.unitType = cur.getString(cur.getColumnIndex("unitType"))
                    habitLog.weeklyTimes = cur.getString(cur.getColumnIndex("weeklyTimes"))
                    list.add(habitLog)
                } while (cur.moveToNext())
            }
            cur?.close()
            return list
        }

    }
}
