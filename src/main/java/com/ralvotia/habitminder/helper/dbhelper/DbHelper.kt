/*
 * Stores the app's habits and habit logs in a local SQLite database and answers the questions the
 * screens ask about them. onCreate builds four tables when the file is first created. Every read
 * opens the writable database, runs a raw SQL query and copies cursor rows field by field into
 * HabitModel or HabitLog objects. getAllHabits is the main path: it selects the habits that exist
 * on a given day, then keeps or drops each one by its frequencyType, using isHabitSkipped, both
 * isHabitCompleted overloads and getLastCompletedHabitLog on the logs of that day, week or month.
 * Week and month bounds come from DateConvertHelper, and recordLimit is the only mutable state.
 */
package com.ralvotia.habitminder.helper.dbhelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One instance wraps one database file. SQLiteOpenHelper opens the file on the first
 * writableDatabase access and caches it, so every method here shares that connection.
 */
class DbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASENAME, null, DATABASEVERSION) {

    /**
     * Page size for getHabitLogHistory, concatenated into its LIMIT clause. With the default 10
     * and offset 20, a call returns the 21st to 30th newest logs.
     */
    var recordLimit = 10

    companion object {
        /**
         * File name and schema version passed to SQLiteOpenHelper. The framework compares this
         * version with the one stored in the file to decide whether to call onCreate or onUpgrade.
         */
        private const val DATABASENAME = "HabitMaster"
        private const val DATABASEVERSION = 1
    }

    /**
     * Runs when the database file does not exist yet. The tables declare no primary or foreign
     * keys; HabitLog.habitUniqueId and AddNote.habitUniqueId tie rows to Habit.uniqueId by text
     * value only. The `!!` throws if the framework ever passes null.
     */
    override fun onCreate(p0: SQLiteDatabase?) {
       // Flag columns such as isArchived and isHidden hold 0 or 1 and default to 0; most queries
       // below filter on isArchived = 0. DATETIME columns that default to CURRENT_TIMESTAMP get
       // SQLite's UTC 'YYYY-MM-DD HH:MM:SS' text when no value is inserted. frequency is TEXT, and
       // getAllHabits reads it either as a comma separated day list or as an integer, depending on
       // frequencyType.
       p0!!.execSQL("CREATE TABLE Habit (allReminderTimes TEXT, creationDate  DATETIME DEFAULT CURRENT_TIMESTAMP, currentWeight REAL, dayTime INTEGER, deleteDate  DATETIME DEFAULT NULL, frequency TEXT,frequencyType INTEGER, habitCategory TEXT, habitColor TEXT, habitGoal REAL, habitIcon TEXT, habitId Text, habitName TEXT, isArchived INTEGER DEFAULT 0,isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0,isHidden INTEGER DEFAULT 0, lastUpdatedDate  DATETIME DEFAULT CURRENT_TIMESTAMP, reminderTimes TEXT, screenType TEXT, sortOrder TEXT, sound TEXT, uniqueId TEXT, unitType TEXT, weightGoal REAL, serverTimeStamp  DATETIME)")

       // Each log has both dateString and timestamp. Some queries filter or group by one column
       // and some by the other, so a log whose two values fall on different days can count
       // differently in different methods. skippedStatus 1 marks a skip and 0 a real entry.
       p0.execSQL("CREATE TABLE HabitLog (category TEXT, client TEXT, dataValue REAL, dateString  DATETIME DEFAULT CURRENT_TIMESTAMP, endTime TEXT, goalValue REAL,habitId TEXT, habitName TEXT, habitUniqueId TEXT, healthDataType INTEGER, healthKitSync INTEGER DEFAULT 0, healthKitUUId Text, isArchived INTEGER DEFAULT 0,isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0,isHealthKit INTEGER DEFAULT 0, isSummary INTEGER DEFAULT 0, lastUpdateDate  DATETIME DEFAULT CURRENT_TIMESTAMP, skippedStatus INTEGER DEFAULT 0, source TEXT, startTime TEXT, timestamp  DATETIME DEFAULT CURRENT_TIMESTAMP, uniqueId TEXT, unitType TEXT, weeklyTimes INTEGER DEFAULT 0,serverTimeStamp  DATETIME)")

       p0.execSQL("CREATE TABLE AddNote (dateString  DATETIME DEFAULT CURRENT_TIMESTAMP, noteText TEXT, habitUniqueId TEXT, isArchived INTEGER DEFAULT 0, isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0, creationDate  DATETIME DEFAULT CURRENT_TIMESTAMP, lastUpdatedDate  DATETIME DEFAULT CURRENT_TIMESTAMP, deletedDate  DATETIME DEFAULT NULL, uniqueId TEXT,serverTimeStamp  DATETIME)")

       p0.execSQL("CREATE TABLE Confetti (dateString  DATETIME DEFAULT CURRENT_TIMESTAMP,isCompleted INTEGER DEFAULT 0)")
    }

    override fun onUpgrade(p0: SQLiteDatabase?, p1: Int, p2: Int) {
        onCreate(p0)
    }

    /**
     * Returns the helper's cached writable database, which is opened or created on first use.
     */
    fun getDB(): SQLiteDatabase = this.writableDatabase
    val DB: SQLiteDatabase @JvmName("db") get() = getDB()

    /**
     * Counts every Habit row, archived or not, by loading them all into a cursor and reading its
     * count. use closes the cursor, and a null cursor counts as 0.
     */
    val habitRecordsCount: Int
        get() {
            val db = this.writableDatabase

            val cursor = db.rawQuery("SELECT *  from Habit", null)
            return cursor?.use { it.count } ?: 0
        }

    /**
     * Uses the same counting pattern over HabitLog and includes archived and skipped logs.
     */
    val habitLogRecordsCount: Int
        get() {
            val db = this.writableDatabase

            val cursor = db.rawQuery("SELECT *  from HabitLog", null)
            return cursor?.use { it.count } ?: 0
        }

    /**
     * Counts the logs whose isCloudKitSync is 1. The difference from habitLogRecordsCount is the
     * number of rows still at the default 0.
     */
    val habitLogSyncRecordsCount: Int
        get() {
            val db = this.writableDatabase

            val cursor = db.rawQuery("SELECT *  from HabitLog Where isCloudKitSync = 1", null)
            return cursor?.use { it.count } ?: 0
        }

    /**
     * Counts the Habit rows whose isCloudKitSync is 1, archived ones included.
     */
    val habitSyncRecordsCount: Int
        get() {
            val db = this.writableDatabase

            val cursor = db.rawQuery("SELECT *  from Habit Where isCloudKitSync = 1", null)
            return cursor?.use { it.count } ?: 0
        }

    /**
     * Unlike habitRecordsCount, this counts only non-archived habits; creationDate and deleteDate
     * are not checked.
     */
    val habitCount: Int
        get() {
            val db = this.writableDatabase
            val cursor =
            db.rawQuery("SELECT *  from Habit Where isArchived = 0 ", null)
            return cursor?.use { it.count } ?: 0
        }

    /**
     * Matches habitName exactly with SQLite's default case-sensitive comparison, so 'Run' and
     * 'run' are different names. Archived habits are ignored, so an archived habit's name does not
     * block a new one.
     */
    fun checkHabitExist(habitName: String): Boolean {

        val query = "SELECT * FROM Habit  WHERE habitName = ? AND isArchived = 0 "
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, arrayOf<String>(habitName))
        // The null check runs before use, and use closes the cursor once the count is read.
        return if (cursor != null && cursor.use { it.count > 0 }) {
            true
        } else false
    }

    /**
     * Returns null when no row has this uniqueId. With several matching rows, limit 1 returns just
     * one of them in no defined order. The cursor is closed on both paths.
     */
    fun getHabitWithUniqueId(habitUniqueId: String): HabitModel? {
        val query = "SELECT * FROM Habit  WHERE uniqueId = ? limit 1"
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, arrayOf<String>(habitUniqueId))
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            val habitModel = HabitModel()

            // Columns are looked up by name, so reordering columns in CREATE TABLE does not affect
            // this code. Renaming a column means changing its string here and in each of the other
            // row-copying blocks below.
            habitModel.allReminderTimes = cursor.getString(cursor.getColumnIndex("allReminderTimes"))
            habitModel.creationDate = cursor.getString(cursor.getColumnIndex("creationDate"))
            habitModel.currentWeight = cursor.getFloat(cursor.getColumnIndex("currentWeight"))
            habitModel.dayTime = cursor.getInt(cursor.getColumnIndex("dayTime"))
            habitModel.deleteDate = cursor.getString(cursor.getColumnIndex("deleteDate"))
            habitModel.frequency = cursor.getString(cursor.getColumnIndex("frequency"))
            habitModel.frequencyType = cursor.getInt(cursor.getColumnIndex("frequencyType"))
            habitModel.habitCategory = cursor.getString(cursor.getColumnIndex("habitCategory"))
            habitModel.habitColor = cursor.getString(cursor.getColumnIndex("habitColor"))
            habitModel.habitGoal = cursor.getFloat(cursor.getColumnIndex("habitGoal"))
            habitModel.habitIcon = cursor.getString(cursor.getColumnIndex("habitIcon"))
            habitModel.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
            habitModel.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
            // Each isX column maps to a model field without the prefix (archived, cloudKitSync,
            // cloudKitUpdate, hidden), and the sound column maps to habitSound.
            habitModel.archived = cursor.getInt(cursor.getColumnIndex("isArchived"))
            habitModel.cloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
            habitModel.cloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
            habitModel.hidden = cursor.getInt(cursor.getColumnIndex("isHidden"))
            habitModel.lastUpdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdatedDate"))
            habitModel.reminderTimes = cursor.getString(cursor.getColumnIndex("reminderTimes"))
            habitModel.screenType = cursor.getString(cursor.getColumnIndex("screenType"))
            habitModel.sortOrder = cursor.getString(cursor.getColumnIndex("sortOrder"))
            habitModel.habitSound = cursor.getString(cursor.getColumnIndex("sound"))
            habitModel.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
            habitModel.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
            habitModel.weightGoal = cursor.getFloat(cursor.getColumnIndex("weightGoal"))

            cursor.close()
            return habitModel
        }
        cursor?.close()
        return null
    }

    /**
     * True when at least one non-skipped log of the habit falls on selectedDate's calendar day,
     * judged by timestamp. date() on both sides drops the time, so logs at 00:01 and 23:59 of the
     * same day both match. Archived logs are not excluded here.
     */
    fun checkHabitLogExistYesNo(habitUniqueId: String, selectedDate: String): Boolean {

        val query = "SELECT * FROM HabitLog  WHERE  date(timestamp) = date(?) AND  habitUniqueId = ? AND skippedStatus = 0"
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, arrayOf(selectedDate, habitUniqueId))
        return if (cursor != null && cursor.use { it.count > 0 }) {
            true
        } else false
    }

    /**
     * Returns one habit's non-skipped, non-archived logs for selectedDate's calendar day, judged
     * by timestamp. The query has no ORDER BY, so rows arrive in SQLite's scan order; the list is
     * then reversed, which puts the row read last first.
     */
    fun getHabitLogListFromId(uniqueId: String, selectedDate: String): ArrayList<HabitLog> {
        val db = this.writableDatabase
        val recordList = ArrayList<HabitLog>()

        val selectQuery = "SELECT * from HabitLog WHERE habitUniqueId= ? and date(timestamp) = date(?) and skippedStatus = 0 and isArchived = 0 ;"
        val cursor = db.rawQuery(selectQuery, arrayOf(uniqueId, selectedDate))

        // looping through all rows and adding to list
        if (cursor != null && cursor.count > 0) {
            // moveToFirst is needed because the do-while reads a row before advancing. The count >
            // 0 guard keeps the loop from reading an empty cursor.
            cursor.moveToFirst()
            do {
                val habitLog = HabitLog()
                habitLog.category = cursor.getString(cursor.getColumnIndex("category"))
                habitLog.client = cursor.getString(cursor.getColumnIndex("client"))
                habitLog.dataValue = cursor.getFloat(cursor.getColumnIndex("dataValue"))
                // The dateString column is stored in the model field datesString.
                habitLog.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
                habitLog.endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                habitLog.goalValue = cursor.getFloat(cursor.getColumnIndex("goalValue"))
                habitLog.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                habitLog.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                habitLog.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                habitLog.healthDataType = cursor.getInt(cursor.getColumnIndex("healthDataType"))
                habitLog.healthKitSync = cursor.getInt(cursor.getColumnIndex("healthKitSync"))
                habitLog.healthKitUUId = cursor.getString(cursor.getColumnIndex("healthKitUUId"))
                habitLog.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                habitLog.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                habitLog.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                habitLog.isHealthKit = cursor.getInt(cursor.getColumnIndex("isHealthKit"))
                habitLog.isSummary = cursor.getInt(cursor.getColumnIndex("isSummary"))
                habitLog.lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"))
                habitLog.skippedStatus = cursor.getInt(cursor.getColumnIndex("skippedStatus"))
                habitLog.source = cursor.getString(cursor.getColumnIndex("source"))
                habitLog.startTime = cursor.getString(cursor.getColumnIndex("startTime"))
                habitLog.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                habitLog.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                habitLog.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                // weeklyTimes is an INTEGER column read as a string, so SQLite returns the number
                // as text: 3 becomes '3'.
                habitLog.weeklyTimes = cursor.getString(cursor.getColumnIndex("weeklyTimes"))
                recordList.add(habitLog)

            } while (cursor.moveToNext())
        }
        cursor?.close()

        if (recordList.size >= 0) {
            recordList.reverse()
        }

        return recordList
    }

    /**
     * Pages through one habit's non-archived logs, newest first by timestamp, and includes skipped
     * logs. offset counts rows, not pages, so page n starts at n * recordLimit.
     */
    fun getHabitLogHistory(uniqueId: String, selectedDate: String, offset: Int): ArrayList<HabitLog> {
        val db = this.writableDatabase
        val recordList = ArrayList<HabitLog>()

        // ORDER BY compares the stored timestamp text. This gives chronological order as long as
        // every row uses the same 'YYYY-MM-DD HH:MM:SS' form.
        val query = "SELECT  *  from HabitLog WHERE habitUniqueId = ? and isArchived = 0 order by timestamp DESC limit " + recordLimit + " offset " + offset
        val cursor = db.rawQuery(query, arrayOf(uniqueId))

        // looping through all rows and adding to list
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val habitLog = HabitLog()
                habitLog.category = cursor.getString(cursor.getColumnIndex("category"))
                habitLog.client = cursor.getString(cursor.getColumnIndex("client"))
                habitLog.dataValue = cursor.getFloat(cursor.getColumnIndex("dataValue"))
                habitLog.datesString = cursor.getString(cursor.getColumnIndex("dateString"))
                habitLog.endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                habitLog.goalValue = cursor.getFloat(cursor.getColumnIndex("goalValue"))
                habitLog.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                habitLog.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                habitLog.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                habitLog.healthDataType = cursor.getInt(cursor.getColumnIndex("healthDataType"))
                habitLog.healthKitSync = cursor.getInt(cursor.getColumnIndex("healthKitSync"))
                habitLog.healthKitUUId = cursor.getString(cursor.getColumnIndex("healthKitUUId"))
                habitLog.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                habitLog.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                habitLog.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                habitLog.isHealthKit = cursor.getInt(cursor.getColumnIndex("isHealthKit"))
                habitLog.isSummary = cursor.getInt(cursor.getColumnIndex("isSummary"))
                habitLog.lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"))
                habitLog.skippedStatus = cursor.getInt(cursor.getColumnIndex("skippedStatus"))
                habitLog.source = cursor.getString(cursor.getColumnIndex("source"))
                habitLog.startTime = cursor.getString(cursor.getColumnIndex("startTime"))
                habitLog.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                habitLog.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                habitLog.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                habitLog.weeklyTimes = cursor.getString(cursor.getColumnIndex("weeklyTimes"))
                recordList.add(habitLog)

            } while (cursor.moveToNext())
        }
        cursor?.close()

        return recordList
    }

    /**
     * Adds up dataValue over one habit's non-archived logs on selectedDate's calendar day. Skipped
     * logs are not filtered out, so their values are included. Grouping by that single day leaves
     * at most one row, so the loop reads one value at most, and the result stays 0f when there are
     * no logs.
     */
    fun getSumHabitLogHistoryByDate(uniqueId: String, selectedDate: String): Float {
        val query = "SELECT sum(dataValue)  from HabitLog WHERE habitUniqueId= ? and isArchived = 0 and date(timestamp) = date(?) group by date(timestamp)"
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, arrayOf(uniqueId, selectedDate))
        var dataSum = 0.0f
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {

                dataSum = cursor.getFloat(0)


            } while (cursor.moveToNext())
        }
        cursor?.close()
        return dataSum
    }

    /**
     * Builds the list of habits to show for the day in date. The SQL keeps habits that exist on
     * that day; the loop then keeps or drops each one by frequencyType. A habit whose
     * frequencyType is null or not 0, 1 or 2 matches no branch and is dropped. date must not be
     * null, and the monthly branches parse it together with a time part.
     */
    fun getAllHabits(app: HMApplication, date: String?): ArrayList<HabitModel> {
        var recordList = ArrayList<HabitModel>()

        val db = this.writableDatabase

        // Both placeholders get this end-of-day value. A habit created at any time that day is
        // included, and a habit deleted later that same day still shows. A null deleteDate means
        // the habit was never deleted.
        val endDate = DateConvertHelper.endOfDay(date!!)
        // PrefrenceHelper picks alphabetical order or the stored sortOrder. sortOrder is TEXT, so
        // '+0' makes SQLite compare it as a number: '2' sorts before '10', which plain text order
        // would reverse.
        var query = if(PrefrenceHelper.getHabitOrderByName(app)){
            "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?)  and (deleteDate IS NULL OR datetime(deleteDate) >= datetime(?)) and isArchived = 0 order by habitName ASC"
        }else
        {
            "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?)  and (deleteDate IS NULL OR datetime(deleteDate) >= datetime(?)) and isArchived = 0 order by sortOrder+0 ASC"
        }


        val cursor = db.rawQuery(query, arrayOf(endDate, endDate))
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val habitModel = HabitModel()
                habitModel.allReminderTimes = cursor.getString(cursor.getColumnIndex("allReminderTimes"))
                habitModel.creationDate = cursor.getString(cursor.getColumnIndex("creationDate"))
                habitModel.currentWeight = cursor.getFloat(cursor.getColumnIndex("currentWeight"))
                habitModel.dayTime = cursor.getInt(cursor.getColumnIndex("dayTime"))
                habitModel.deleteDate = cursor.getString(cursor.getColumnIndex("deleteDate"))
                habitModel.frequency = cursor.getString(cursor.getColumnIndex("frequency"))
                habitModel.frequencyType = cursor.getInt(cursor.getColumnIndex("frequencyType"))
                habitModel.habitCategory = cursor.getString(cursor.getColumnIndex("habitCategory"))
                habitModel.habitColor = cursor.getString(cursor.getColumnIndex("habitColor"))
                habitModel.habitGoal = cursor.getFloat(cursor.getColumnIndex("habitGoal"))
                habitModel.habitIcon = cursor.getString(cursor.getColumnIndex("habitIcon"))
                habitModel.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                habitModel.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                habitModel.archived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                habitModel.cloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                habitModel.cloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                habitModel.hidden = cursor.getInt(cursor.getColumnIndex("isHidden"))
                habitModel.lastUpdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdatedDate"))
                habitModel.reminderTimes = cursor.getString(cursor.getColumnIndex("reminderTimes"))
                habitModel.screenType = cursor.getString(cursor.getColumnIndex("screenType"))
                habitModel.sortOrder = cursor.getString(cursor.getColumnIndex("sortOrder"))
                habitModel.habitSound = cursor.getString(cursor.getColumnIndex("sound"))
                habitModel.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                habitModel.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                habitModel.weightGoal = cursor.getFloat(cursor.getColumnIndex("weightGoal"))

                recordList.add(habitModel)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        if (recordList.size < 0)
            return recordList

        // Habits are appended in the order the query returned them, so the chosen sort order
        // carries through the filtering.
        val checkedArray = ArrayList<HabitModel>()
        for (habitModel in recordList)
        {
            when {
                habitModel.frequencyType == 0 -> {
                    // frequency holds the comma separated week days the habit is due on
                    val frequencyArray = habitModel.frequency?.split(",")!!
                    // The day name is upper-cased and must equal one split entry exactly. Stored
                    // entries therefore need that case and no spaces: splitting 'A, B' gives ' B'
                    // with a leading space, which never matches. A null frequency makes the `!!`
                    // throw.
                    val dayStr = DateConvertHelper.getDateSqlFormatDay(date)!!.uppercase()

                    if (frequencyArray.contains(dayStr)) {
                        checkedArray.add(habitModel)
                    }
                }

                habitModel.frequencyType == 1 -> {
                    // Here frequency holds the weekly target count as digits, and a non-numeric
                    // value makes toInt throw. For '3', the four-argument isHabitCompleted counts
                    // the days in date's week whose logged sum reached the goal and returns true
                    // once there are three.
                    val frequencyIntValue = habitModel.frequency!!.toInt()
                    // A habit skipped this week stays listed. Once the weekly target is met, it
                    // stays only if date itself met its goal. Otherwise it stays, since the
                    // target is still open.
                    val isSkip = isHabitSkipped(app, habitModel, date)
                    if (isSkip) {
                        checkedArray.add(habitModel)
                    } else if (isHabitCompleted(app, habitModel.uniqueId!!, date, frequencyIntValue, 1)) {
                        // The two-argument overload looks only at date itself and compares against
                        // the goalValue stored on that day's logs.
                        if (isHabitCompleted(habitModel.uniqueId!!, date)) {
                            checkedArray.add(habitModel)
                        }
                    } else {
                        checkedArray.add(habitModel)
                    }
                }

                // For monthly habits, frequency selects part 0, 1 or 2 of the month. If the month
                // already has a completed day, the habit shows only on the day
                // getLastCompletedHabitLog returns. Otherwise it shows only while date lies inside
                // the chosen part.
                habitModel.frequencyType == 2 -> {
                    val frequencyIntValue = habitModel.frequency!!.toInt()
                    val isSkip = isHabitSkipped(app, habitModel, date)
                    if (isSkip) {
                        when {
                            // Part 0 requires date to be strictly after the parsed
                            // DateConvertHelper bound for day 1 and strictly before its bound for
                            // day 10. compareTo > 0 and < 0 exclude equality, so a date exactly
                            // equal to either bound is left out.
                            frequencyIntValue == 0 -> {
                                // This pattern includes the time. If date or a helper string lacks
                                // 'HH:mm:ss', parse throws ParseException, and the exception
                                // leaves getAllHabits.
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
                                val oneDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateStart(date, 1))

                                //get 10 of same month
                                val tenDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateEnd(date, 10))

                                val currentDate = simpleDateFormat.parse(date)

                                if (currentDate.compareTo(oneDate) > 0 && currentDate.compareTo(tenDate) < 0)
                                    checkedArray.add(habitModel)
                            }
                            // Part 1 uses the bounds for days 11 and 20 with the same strict
                            // comparisons.
                            frequencyIntValue == 1 -> {
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                val eleventhDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateStart(date, 11))
                                val twengthDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateEnd(date, 20))
                                val currentDate = simpleDateFormat.parse(date)

                                if(currentDate.compareTo(eleventhDate) > 0 && currentDate.compareTo(twengthDate) < 0 )
                                {
                                    checkedArray.add(habitModel)
                                }
                            }
                            // Part 2 runs from the bound for day 21 to the value of endOfMonth.
                            // Any other frequency value matches no branch of this when, and the
                            // habit is not listed.
                            frequencyIntValue == 2 -> {
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                val twentyFirstDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateStart(date, 21))
                                val lastDate = simpleDateFormat.parse(DateConvertHelper.endOfMonth(date))
                                val currentDate = simpleDateFormat.parse(date)

                                if(currentDate.compareTo(twentyFirstDate) > 0 && currentDate.compareTo(lastDate) < 0 )
                                {
                                    checkedArray.add(habitModel)
                                }
                            }
                        }
                    } else if (isHabitCompleted(app,habitModel.uniqueId!!, date,1,2)) {
                        // Picks a log from the first qualifying day the query yields. That day is
                        // judged against the stored goalValue average without minute or hour
                        // scaling, so it can differ from the check above. A null result drops the
                        // habit.
                        val habitLog = getLastCompletedHabitLog(app,habitModel.uniqueId!!,date,2)

                        if (habitLog != null) {
                            // The 'yyyy-MM-dd' pattern parses only the leading date and ignores
                            // the rest of the text. Both values lose their time, so compareTo
                            // returns 0 exactly when they share a calendar day.
                            val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
                            // The day was chosen by dateString but this compares the log's
                            // timestamp, so a match needs both columns to agree on the day.
                            val lastLogDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(habitLog.timestamp)

                            val isValid = currentDate.compareTo(lastLogDate)

                            if (isValid == 0) {
                                checkedArray.add(habitModel)
                            }
                        }
                    } else {
                        // Neither skipped nor completed this month. The same windows as the
                        // skipped branch decide, so a skip does not change whether a monthly habit
                        // shows.
                        when {
                            frequencyIntValue == 0 -> {
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
                                val oneDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateStart(date, 1))

                                //get 10 of same month
                                val tenDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateEnd(date, 10))

                                val currentDate = simpleDateFormat.parse(date)

                                if (currentDate.compareTo(oneDate) > 0 && currentDate.compareTo(tenDate) < 0)
                                    checkedArray.add(habitModel)
                            }
                            frequencyIntValue == 1 -> {
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                val eleventhDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateStart(date, 11))
                                val twengthDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateEnd(date, 20))
                                val currentDate = simpleDateFormat.parse(date)

                                if(currentDate.compareTo(eleventhDate) > 0 && currentDate.compareTo(twengthDate) < 0 )
                                {
                                    checkedArray.add(habitModel)
                                }
                            }
                            frequencyIntValue == 2 -> {
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                val twentyFirstDate = simpleDateFormat.parse(DateConvertHelper.getSepcificDateStart(date, 21))
                                val lastDate = simpleDateFormat.parse(DateConvertHelper.endOfMonth(date))
                                val currentDate = simpleDateFormat.parse(date)

                                if(currentDate.compareTo(twentyFirstDate) > 0 && currentDate.compareTo(lastDate) < 0 )
                                {
                                    checkedArray.add(habitModel)
                                }
                            }
                        }
                    }
                }
            }
        }
        return checkedArray
    }

    /**
     * Returns every Habit row in SQLite's scan order, with no filter on archive state, deletion,
     * creation date or frequency.
     */
    fun getAllHabitsWithoutDate():ArrayList<HabitModel>{
        var recordList = ArrayList<HabitModel>()

        val db = this.writableDatabase

        var query = "SELECT * from Habit"

        val cursor = db.rawQuery(query, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val habitModel = HabitModel()
                habitModel.allReminderTimes = cursor.getString(cursor.getColumnIndex("allReminderTimes"))
                habitModel.creationDate = cursor.getString(cursor.getColumnIndex("creationDate"))
                habitModel.currentWeight = cursor.getFloat(cursor.getColumnIndex("currentWeight"))
                habitModel.dayTime = cursor.getInt(cursor.getColumnIndex("dayTime"))
                habitModel.deleteDate = cursor.getString(cursor.getColumnIndex("deleteDate"))
                habitModel.frequency = cursor.getString(cursor.getColumnIndex("frequency"))
                habitModel.frequencyType = cursor.getInt(cursor.getColumnIndex("frequencyType"))
                habitModel.habitCategory = cursor.getString(cursor.getColumnIndex("habitCategory"))
                habitModel.habitColor = cursor.getString(cursor.getColumnIndex("habitColor"))
                habitModel.habitGoal = cursor.getFloat(cursor.getColumnIndex("habitGoal"))
                habitModel.habitIcon = cursor.getString(cursor.getColumnIndex("habitIcon"))
                habitModel.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                habitModel.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                habitModel.archived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                habitModel.cloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                habitModel.cloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                habitModel.hidden = cursor.getInt(cursor.getColumnIndex("isHidden"))
                habitModel.lastUpdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdatedDate"))
                habitModel.reminderTimes = cursor.getString(cursor.getColumnIndex("reminderTimes"))
                habitModel.screenType = cursor.getString(cursor.getColumnIndex("screenType"))
                habitModel.sortOrder = cursor.getString(cursor.getColumnIndex("sortOrder"))
                habitModel.habitSound = cursor.getString(cursor.getColumnIndex("sound"))
                habitModel.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                habitModel.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                habitModel.weightGoal = cursor.getFloat(cursor.getColumnIndex("weightGoal"))

                recordList.add(habitModel)
            } while (cursor.moveToNext())
        }

        return recordList
    }

    /**
     * Looks for a log with skippedStatus 1 in the period set by frequencyType: the single day for
     * 0, the week from DateConvertHelper for 1, the month for 2. Type 0 matches by
     * date(dateString); the week and month forms match by date(timestamp). frequencyType and
     * uniqueId must be non-null or the `!!` throws.
     */
    fun isHabitSkipped(app: HMApplication, habitModel: HabitModel, selectedDate: String): Boolean {
        var query = ""
        var args: Array<String?>? = null
        val type = habitModel.frequencyType!!
        val uniqueId = habitModel.uniqueId!!

             when (type) {
                0 -> {
                    query = "Select * from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 "
                    args = arrayOf(selectedDate, uniqueId)
                }
                 1 -> {
                     query = "Select * from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 "
                     // The week bounds need app and the month bounds do not. Both pairs pass
                     // through date(), so their time parts are ignored.
                     args = arrayOf(DateConvertHelper.startOfWeekDate(app,selectedDate), DateConvertHelper.endOfWeekDate(app,selectedDate), uniqueId)
                 }
                 2 -> {
                     query = "Select * from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 1 "
                     args = arrayOf(DateConvertHelper.startOfMonth(selectedDate), DateConvertHelper.endOfMonth(selectedDate), uniqueId)
                 }
                 else -> query = ""
             }

        val db = this.writableDatabase
        val cursor = db.rawQuery(query, args)

        return if (cursor != null && cursor.use { it.count > 0 }) true else false
    }

    /**
     * Counts the days in selectedDate's week (type 2 selects the month instead) whose non-skipped,
     * non-archived logs sum to at least the habit's goal, and returns true when the count reaches
     * times. With times 0 the result is always true.
     */
    fun isHabitCompleted(app: HMApplication, habitUniqueId: String, selectedDate: String,times:Int,type:Int): Boolean {
        var query = ""
        var firstDate = DateConvertHelper.startOfWeekDate(app,selectedDate)
        var lastDate = DateConvertHelper.endOfWeekDate(app,selectedDate)

        if(type == 2){
            firstDate =  DateConvertHelper.startOfMonth(selectedDate)
            lastDate =  DateConvertHelper.endOfMonth(selectedDate)
        }

        // Rows are selected by date(timestamp) but grouped by date(dateString), so each group is
        // one dateString day. The decision below uses the Habit row's goal, not this average.
        query = "Select sum(dataValue), avg(goalValue) from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) order by date(timestamp)"
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, arrayOf(firstDate, lastDate, habitUniqueId))
        val recordList = ArrayList<HabitLog>()
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {

                val habitLog = HabitLog()

                habitLog.sum = cursor.getFloat(0)
                habitLog.avg = cursor.getFloat(1)

                recordList.add(habitLog)
            } while (cursor.moveToNext())
        }
        cursor?.close()


        var assignedGoal = 0f
        // The goal comes from the Habit row. If no row has this id, assignedGoal stays 0, so every
        // logged day whose sum is not negative qualifies.
        val habbit = getHabitWithUniqueId(habitUniqueId)

        if (habbit != null) {
            assignedGoal = habbit.habitGoal!!
            // durations are logged in seconds, goals in minutes or hours
            if (habbit.unitType.equals("min", ignoreCase = false) && !habbit.screenType.equals("iDidit", ignoreCase = false) && !habbit.habitId.equals("System_Stand", ignoreCase = false)) {
                // Example: habitGoal 30 with unitType 'min' becomes 1800, and 1.5 with 'hours'
                // becomes 5400. The comparisons are case-sensitive, and a null unitType matches
                // neither. screenType 'iDidit' or habitId 'System_Stand' leaves the goal unscaled.
                assignedGoal *=60
            } else if (habbit.unitType.equals("hours", ignoreCase = false) && !habbit.screenType.equals("iDidit", ignoreCase = false) && !habbit.habitId.equals("System_Stand", ignoreCase = false)) {
                assignedGoal *=3600
            }
        }


        // dataSum counts qualifying days, not values. With a goal of 1800 and day sums of 2000,
        // 1000 and 1900, two days qualify, so times 2 gives true and times 3 gives false.
        var dataSum = 0
        if (recordList.size > 0) {

            for (i in 0 until recordList.size) {

                // Every list entry had sum set from getFloat in the loop above, so this `!!` never
                // meets null.
                val updatedValue = recordList[i].sum!!

                if (updatedValue >= assignedGoal) {
                    ++dataSum
                }

            }
        }


        return if (dataSum >= times) {
            true
        } else {
            false
        }


    }


    /**
     * Looks only at the logs of selectedDate. It returns true when that day's sum reaches the
     * average goalValue stored on its logs. These goals are used as stored, without the minute or
     * hour scaling above. No rows gives false.
     */
    private fun isHabitCompleted(habitUniqueId: String, selectedDate: String): Boolean {
        // date(dateString) both filters and groups, so at most one row comes back, and only the
        // first row is read below.
        val query = "Select  sum(dataValue), avg(goalValue), dateString from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) order by date(timestamp)"
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, arrayOf(selectedDate, habitUniqueId))
        val recordList = ArrayList<HabitLog>()
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {

                val habitLog = HabitLog()

                habitLog.sum = cursor.getFloat(0)
                habitLog.avg = cursor.getFloat(1)
                habitLog.datesString = cursor.getString(2)


                recordList.add(habitLog)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return if (recordList.size > 0) {
            val sum = recordList[0].sum!!;
            val avg = recordList[0].avg!!;
            // Example: two logs of 10 and 15, each with goalValue 20, give sum 25 and avg 20, so
            // the day counts as completed.
            sum >= avg
        } else
            false
    }

    /**
     * Finds the days within selectedDate's day, week or month (type 0, 1 or 2) whose non-skipped
     * sum reached the average stored goalValue. It takes the first such day in ascending
     * date(timestamp) order and returns one non-archived, non-skipped log of that day. Goals are
     * compared unscaled, and the result is null when no day qualifies.
     */
    private fun getLastCompletedHabitLog(app: HMApplication,habitUniqueId: String, selectedDate: String,type:Int): HabitLog? {
        var query = ""
        var args: Array<String?>? = null

        if (type == 0) {
            // HAVING removes the groups below their goal before ordering, so the first row is
            // already a completed day.
            query = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0   group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)"
            args = arrayOf(selectedDate, habitUniqueId)
        } else if (type == 1) {
            query = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString  from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0  group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)"
            args = arrayOf(DateConvertHelper.startOfWeekDate(app,selectedDate), DateConvertHelper.endOfWeekDate(app,selectedDate), habitUniqueId)
        } else if (type == 2) {
            query = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString  from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)"
            args = arrayOf(DateConvertHelper.startOfMonth(selectedDate), DateConvertHelper.endOfMonth(selectedDate), habitUniqueId)
        }

        val db = this.writableDatabase
        val cursor = db.rawQuery(query, args)
        var habitLog: HabitLog? = null
        // Only the first aggregated row is used. Its dateString, taken from one row of the group,
        // selects the day for the second query.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            val sqlQuery = "Select * from HabitLog where date(dateString) = date('"+cursor.getString(cursor.getColumnIndex("dateString"))+"') AND habitUniqueId = ? AND isArchived = 0 AND skippedStatus = 0 order by date(timestamp)"

            // A second cursor on the same database reads the full rows. Only its first row is
            // copied, so for a day with several logs the result describes one of them, not their
            // total.
            val cursor2 = db.rawQuery(sqlQuery, arrayOf(habitUniqueId))
            if (cursor2 != null && cursor2.count > 0) {
                cursor2.moveToFirst()

                habitLog = HabitLog()
                habitLog!!.category = cursor2.getString(cursor2.getColumnIndex("category"))
                habitLog!!.client = cursor2.getString(cursor2.getColumnIndex("client"))
                habitLog!!.dataValue = cursor2.getFloat(cursor2.getColumnIndex("dataValue"))
                habitLog!!.datesString = cursor2.getString(cursor2.getColumnIndex("dateString"))
                habitLog!!.endTime = cursor2.getString(cursor2.getColumnIndex("endTime"))
                habitLog!!.goalValue = cursor2.getFloat(cursor2.getColumnIndex("goalValue"))
                habitLog!!.habitId = cursor2.getString(cursor2.getColumnIndex("habitId"))
                habitLog!!.habitName = cursor2.getString(cursor2.getColumnIndex("habitName"))
                habitLog!!.habitUniqueId = cursor2.getString(cursor2.getColumnIndex("habitUniqueId"))
                habitLog!!.healthDataType = cursor2.getInt(cursor2.getColumnIndex("healthDataType"))
                habitLog!!.healthKitSync = cursor2.getInt(cursor2.getColumnIndex("healthKitSync"))
                habitLog!!.healthKitUUId = cursor2.getString(cursor2.getColumnIndex("healthKitUUId"))
                habitLog!!.isArchived = cursor2.getInt(cursor2.getColumnIndex("isArchived"))
                habitLog!!.isCloudKitSync = cursor2.getInt(cursor2.getColumnIndex("isCloudKitSync"))
                habitLog!!.isCloudKitUpdate = cursor2.getInt(cursor2.getColumnIndex("isCloudKitUpdate"))
                habitLog!!.isHealthKit = cursor2.getInt(cursor2.getColumnIndex("isHealthKit"))
                habitLog!!.isSummary = cursor2.getInt(cursor2.getColumnIndex("isSummary"))
                habitLog!!.lastUpdateDate = cursor2.getString(cursor2.getColumnIndex("lastUpdateDate"))
                habitLog!!.skippedStatus = cursor2.getInt(cursor2.getColumnIndex("skippedStatus"))
                habitLog!!.source = cursor2.getString(cursor2.getColumnIndex("source"))
                habitLog!!.startTime = cursor2.getString(cursor2.getColumnIndex("startTime"))
                habitLog!!.timestamp = cursor2.getString(cursor2.getColumnIndex("timestamp"))
                habitLog!!.uniqueId = cursor2.getString(cursor2.getColumnIndex("uniqueId"))
                habitLog!!.unitType = cursor2.getString(cursor2.getColumnIndex("unitType"))
                habitLog!!.weeklyTimes = cursor2.getString(cursor2.getColumnIndex("weeklyTimes"))


            }
            cursor2?.close()
        }
        cursor?.close()

        return habitLog
    }



    /**
     * True when at least one Habit row was created at or before the start-of-day value for date.
     * Archived and deleted habits also count.
     */
    fun isPrevDateExist(date: String): Boolean{
        val db = this.writableDatabase
        var query = "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?) limit 1"
        val cursor = db.rawQuery(query, arrayOf(DateConvertHelper.startOfDay(date)))
        return if (cursor != null && cursor.count > 0) true else false
    }

    /**
     * Runs the same test for one habit but against the end-of-day value, so a habit created later
     * that same day still counts. The two checks use different bounds.
     */
    fun isPrevDateRecordExist(date: String, habitUniqueId: String) :Boolean{

        val db = this.writableDatabase
        val query = "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?) and uniqueId = ? limit 1"
        val cursor = db.rawQuery(query, arrayOf(DateConvertHelper.endOfDay(date), habitUniqueId))
        return if (cursor != null && cursor.count > 0) true else false
    }


}
