/*
 * Stores habits and their log entries in a local SQLite database and works out which habits to
 * show for a chosen day. onCreate builds two tables, Habit and HabitLog, with no keys; a log row
 * belongs to a habit when its habitUniqueId equals the habit's uniqueId. getAllHabits loads live,
 * unarchived habits up to a date and then filters them by frequencyType, using the private skip
 * and completion queries that total dataValue per day from HabitLog and compare it with a goal.
 * addHabitLogRecords writes log rows, turning minute or hour goals into seconds, and either
 * updates the day's rows or inserts a new one depending on the screen type. Several methods reach
 * the database through application.dbManager rather than this helper, so they use whatever
 * instance the application holds.
 */
package com.ralvotia.habitminder.dbhelper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.utils.DateConvertHelper
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.utils.PrefrenceHelper

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

/**
 * Opens the HabitMaster database and holds every query and write on its two tables. All reads and
 * writes go through the writable database, even the reads. Cursors are read column by column with
 * getColumnIndex, so a renamed column in onCreate has to be renamed in every mapping block as
 * well.
 */
class DbHelper(context: Context) : SQLiteOpenHelper(context, DATABASENAME, null, DATABASEVERSION) {

    /**
     * SQLiteOpenHelper compares DATABASEVERSION with the version stored in the file and calls
     * onUpgrade when this number is higher, so raising it is what triggers an upgrade.
     */
    companion object {
        private val DATABASENAME = "HabitMaster"
        private val DATABASEVERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase?) {

        // SQLiteOpenHelper passes a non-null database here, so the !! does not throw. Flags are
        // INTEGER 0/1 columns, and the DATETIME columns default to CURRENT_TIMESTAMP, which SQLite
        // writes as text in "YYYY-MM-DD HH:MM:SS" form. uniqueId has no UNIQUE constraint, so
        // duplicates are possible and lookups by it may match several rows. sortOrder is TEXT,
        // which is why getAllHabits adds 0 to it before sorting.
        db!!.execSQL("CREATE TABLE Habit (allReminderTimes TEXT, creationDate  DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "currentWeight REAL, dayTime INTEGER, deleteDate  DATETIME DEFAULT NULL, frequency TEXT," +
                "frequencyType INTEGER, habitCategory TEXT, habitColor TEXT, habitGoal REAL, " +
                "habitIcon TEXT, habitId Text, habitName TEXT, isArchived INTEGER DEFAULT 0," +
                "isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0," +
                "isHidden INTEGER DEFAULT 0, lastUpdatedDate  DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "reminderTimes TEXT, screenType TEXT, sortOrder TEXT, sound TEXT, uniqueId TEXT, " +
                "unitType TEXT, weightGoal REAL)")

        // HabitLog rows carry two day columns, dateString and timestamp. Some queries filter by
        // one and group by the other, so both must hold the same day for a row to be counted
        // consistently; addHabitLogRecords sets both to selectedDate. skippedStatus 1 marks a skip
        // entry, and most reads exclude those rows and rows with isArchived 1.
        db.execSQL("CREATE TABLE HabitLog (category TEXT, client TEXT, dataValue REAL, " +
                "dateString  DATETIME DEFAULT CURRENT_TIMESTAMP, endTime TEXT, goalValue REAL," +
                "habitId TEXT, habitName TEXT, habitUniqueId TEXT, healthDataType INTEGER, " +
                "healthKitSync INTEGER DEFAULT 0, healthKitUUId Text, isArchived INTEGER DEFAULT 0," +
                "isCloudKitSync INTEGER DEFAULT 0, isCloudKitUpdate INTEGER DEFAULT 0," +
                "isHealthKit INTEGER DEFAULT 0, isSummary INTEGER DEFAULT 0, " +
                "lastUpdateDate  DATETIME DEFAULT CURRENT_TIMESTAMP, skippedStatus INTEGER DEFAULT 0, " +
                "source TEXT, startTime TEXT, timestamp  DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "uniqueId TEXT, unitType TEXT, weeklyTimes INTEGER DEFAULT 0,isWearSyncs INTEGER DEFAULT 0)")


    }

    /**
     * Runs only when DATABASEVERSION is higher than the version stored on the device.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF  EXISTS USER")
        onCreate(db)
    }


    //////////////////////////////////////Habit & HabitLog Table//////////////////////////////////////////////

    fun getDB(): SQLiteDatabase {
        // Returns the helper's writable connection. The methods that take an HMApplication call
        // this through application.dbManager.
        return writableDatabase
    }

    /**
     * Returns the habits to show on date. Pass 1 is SQL: the habit must have been created by the
     * end of that day, must not be deleted before it, and must not be archived. Pass 2 keeps a
     * habit only if its frequencyType is 0, 1 or 2 and that type's rule accepts the date; a habit
     * with a null or other frequencyType is dropped. A null date throws at the !! below.
     */
    fun getAllHabits(app: HMApplication, date: String?): ArrayList<HabitModel> {
        var list = ArrayList<HabitModel>()
        var db = this.writableDatabase // helper is object extends SQLiteOpenHelper
        var query: String
        var cursor: Cursor
        var model: HabitModel

        // The upper bound is the end of the selected day, so a habit created at any time on that
        // day is already included, and a habit deleted at any time on that day is still shown.
        var userSelectedDate = DateConvertHelper.endOfDay(date!!)

        // The preference chooses between alphabetical order and the user's manual order. Only the
        // ORDER BY clause differs between the two queries.
        if (PrefrenceHelper.getHabitOrderByName(app)) {
            query = "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?)  " +
                    "and (deleteDate IS NULL OR datetime(deleteDate) >= datetime(?)) and isArchived = 0 order by habitName ASC"
        } else {
            // sortOrder is stored as TEXT, and adding 0 makes SQLite compare it as a number.
            // Sorted as text, "10" comes before "2"; sorted as numbers, 2 comes before 10.
            query = "SELECT * from Habit WHERE  datetime(creationDate) <= datetime(?)  " +
                    "and (deleteDate IS NULL OR datetime(deleteDate) >= datetime(?)) and isArchived = 0 order by sortOrder+0 ASC"
        }

        cursor = db.rawQuery(query, arrayOf(userSelectedDate, userSelectedDate))
        // An empty result leaves list empty, and the method then returns an empty list.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                model = HabitModel()
                model.allReminderTimes = cursor.getString(cursor.getColumnIndex("allReminderTimes"))
                model.creationDate = cursor.getString(cursor.getColumnIndex("creationDate"))
                model.currentWeight = cursor.getFloat(cursor.getColumnIndex("currentWeight"))
                model.dayTime = cursor.getInt(cursor.getColumnIndex("dayTime"))
                model.deleteDate = cursor.getString(cursor.getColumnIndex("deleteDate"))
                model.frequency = cursor.getString(cursor.getColumnIndex("frequency"))
                model.frequencyType = cursor.getInt(cursor.getColumnIndex("frequencyType"))
                model.habitCategory = cursor.getString(cursor.getColumnIndex("habitCategory"))
                model.habitColor = cursor.getString(cursor.getColumnIndex("habitColor"))
                model.habitGoal = cursor.getFloat(cursor.getColumnIndex("habitGoal"))
                model.habitIcon = cursor.getString(cursor.getColumnIndex("habitIcon"))
                model.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                model.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                model.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                model.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                model.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                model.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden"))
                model.lastUpdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdatedDate"))
                model.reminderTimes = cursor.getString(cursor.getColumnIndex("reminderTimes"))
                model.screenType = cursor.getString(cursor.getColumnIndex("screenType"))
                model.sortOrder = cursor.getString(cursor.getColumnIndex("sortOrder"))
                model.habitSound = cursor.getString(cursor.getColumnIndex("sound"))
                model.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                model.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                model.weightGoal = cursor.getFloat(cursor.getColumnIndex("weightGoal"))


                list.add(model)
            } while (cursor.moveToNext())
        }
        cursor.close()

        // Filtering builds a new list, so habits keep the SQL ordering from above.
        var newList = ArrayList<HabitModel>()

        for (habit in list) {
            // frequencyType 0: frequency is a comma-separated list of day names. The habit is
            // shown only when the selected day's name, upper-cased, appears exactly in that list.
            // split does not trim, so an entry with a space around it never matches.
            if (habit.frequencyType != null && habit.frequencyType == 0) {

                var str_days = habit.frequency
                var selectedDays = str_days!!.split(",")
                val day = DateConvertHelper.getDateSqlFormatDay(date)!!.toUpperCase()

                if (selectedDays.contains(day)) {
                    newList.add(habit)
                }
            } else if (habit.frequencyType != null && habit.frequencyType == 1) {

                // frequencyType 1: frequency holds the number of days per week the goal must be
                // met, parsed as an Int. A value that is not a number throws here. The habit is
                // shown if it has a skip entry in this week, or fewer than freq days this week met
                // the goal, or the selected day itself met its goal. For example, with freq 3 and
                // two qualifying days, the habit is shown; with three, it is shown only on a day
                // that qualifies.
                var freq = habit.frequency!!.toInt()
                if (isHabitSkipped(app, habit, date)) {
                    newList.add(habit)
                } else if (!isHabitCompleted(app, habit.uniqueId!!,date,freq,1)) {
                    newList.add(habit)
                } else if (isHabitCompleted(habit.uniqueId!!, date)) { //Add Habit if Last Completed Date = Selected Date
                    newList.add(habit)
                }

            } else if (habit.frequencyType != null && habit.frequencyType == 2) {

                // frequencyType 2: frequency selects one third of the month. 0 selects the window
                // from getSepcificDateStart(date, 1) to getSepcificDateEnd(date, 10). 1 selects
                // the window from 11 to 20. 2 selects the window from 21 to endOfMonth. Each check
                // is strict at both ends, so a date equal to either bound is not inside the
                // window. Any other frequency shows the habit nowhere.
                var frequency = habit.frequency!!.toInt()
                var dtFormat = "yyyy-MM-dd HH:mm:ss"

                // When a skip entry exists anywhere in the month, the habit is still shown only
                // inside its window. This is the same test as the not-completed branch further
                // down.
                if (isHabitSkipped(app, habit, date)) {

                    if (frequency == 0) {
                        val sdf = SimpleDateFormat(dtFormat, Locale.getDefault())
                        val tenthday = sdf.parse(DateConvertHelper.getSepcificDateStart(date, 1))
                        val twentiethday = sdf.parse(DateConvertHelper.getSepcificDateEnd(date, 10))
                        // date is parsed with the full date-time pattern, so it must include a
                        // time part, or parse throws.
                        val cureentDate = sdf.parse(date)

                        if (cureentDate.compareTo(tenthday) > 0 && cureentDate.compareTo(twentiethday) < 0) {
                            newList.add(habit)
                        }
                    } else if (frequency == 1) {
                        val sdf = SimpleDateFormat(dtFormat, Locale.getDefault())
                        val tenthday = sdf.parse(DateConvertHelper.getSepcificDateStart(date, 11))
                        val twentiethday = sdf.parse(DateConvertHelper.getSepcificDateEnd(date, 20))
                        val cureentDate = sdf.parse(date)

                        if (cureentDate.compareTo(tenthday) > 0 && cureentDate.compareTo(twentiethday) < 0) {
                            newList.add(habit)
                        }
                    } else if (frequency == 2) {
                        val sdf = SimpleDateFormat(dtFormat, Locale.getDefault())
                        val tenthday = sdf.parse(DateConvertHelper.getSepcificDateStart(date, 21))
                        val twentiethday = sdf.parse(DateConvertHelper.endOfMonth(date))
                        val cureentDate = sdf.parse(date)

                        if (cureentDate.compareTo(tenthday) > 0 && cureentDate.compareTo(twentiethday) < 0) {
                            newList.add(habit)
                        }
                    }

                } else if (isHabitCompleted(app, habit.uniqueId!!,date, 1, 2)) {
                    //Add Habit if Last Completed Date = Selected Date
                    var log = getLastCompletedHabitLog(app, habit.uniqueId!!,date, 2)

                    if(log != null){
                        // DateFormat.parse reads the date from the start of the string and ignores
                        // the rest. Both values therefore become midnight of their day, and the
                        // comparison is by calendar day.
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val selDate = sdf.parse(date)
                        val completedDate = sdf.parse(log.timestamp)

                        if(selDate.compareTo(completedDate) == 0){
                            newList.add(habit)
                        }
                    }
                } else {

                   // The month has no skip entry and no day that met the goal, so only the window
                   // test decides whether the habit is shown.
                   if (frequency == 0) {
                        val sdf = SimpleDateFormat(dtFormat, Locale.getDefault())
                        val tenthday = sdf.parse(DateConvertHelper.getSepcificDateStart(date, 1))
                        val twentiethday = sdf.parse(DateConvertHelper.getSepcificDateEnd(date, 10))
                        val cureentDate = sdf.parse(date)

                        if (cureentDate.compareTo(tenthday) > 0 && cureentDate.compareTo(twentiethday) < 0) {
                            newList.add(habit)
                        }
                    } else if (frequency == 1) {
                        val sdf = SimpleDateFormat(dtFormat, Locale.getDefault())
                        val tenthday = sdf.parse(DateConvertHelper.getSepcificDateStart(date, 11))
                        val twentiethday = sdf.parse(DateConvertHelper.getSepcificDateEnd(date, 20))
                        val cureentDate = sdf.parse(date)

                        if (cureentDate.compareTo(tenthday) > 0 && cureentDate.compareTo(twentiethday) < 0) {
                            newList.add(habit)
                        }
                    } else if (frequency == 2) {
                        val sdf = SimpleDateFormat(dtFormat, Locale.getDefault())
                        val tenthday = sdf.parse(DateConvertHelper.getSepcificDateStart(date, 21))
                        val twentiethday = sdf.parse(DateConvertHelper.endOfMonth(date))
                        val cureentDate = sdf.parse(date)

                        if (cureentDate.compareTo(tenthday) > 0 && cureentDate.compareTo(twentiethday) < 0) {
                            newList.add(habit)
                        }
                    }
                }
            }
        }

        return newList
    }

    /**
     * Reports whether any non-archived skip row exists for the habit in the period that matches
     * its frequencyType. Type 0 checks the selected day by dateString. Type 1 checks the week, and
     * type 2 checks the month, both by timestamp. The week bounds come from DateConvertHelper,
     * which is given app, so they can depend on app-level settings.
     */
    private fun isHabitSkipped(app: HMApplication, habitModel: HabitModel, selectedDate: String): Boolean {

        // Both !! throw when the habit has no frequencyType or uniqueId. getAllHabits calls this
        // only for types 1 and 2.
        var freqType = habitModel.frequencyType!!
        var uniqueId = habitModel.uniqueId!!
        var query: String
        var args: Array<String?>

        when (freqType) {
            0 -> {
                query = "Select * from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ?" +
                        " AND isArchived = 0 AND skippedStatus = 1 "
                args = arrayOf(selectedDate, uniqueId)
            }
            1 -> {
                query = "Select * from HabitLog WHERE date(timestamp) >= date(?)" +
                        " AND date(timestamp) <= date(?) AND habitUniqueId = ?" +
                        " AND isArchived = 0 AND skippedStatus = 1 "
                args = arrayOf(DateConvertHelper.startOfWeekDate(app, selectedDate), DateConvertHelper.endOfWeekDate(app, selectedDate), uniqueId)
            }

            2 -> {
                query = "Select * from HabitLog WHERE date(timestamp) >= date(?)" +
                        " AND date(timestamp) <= date(?) AND habitUniqueId = ?" +
                        " AND isArchived = 0 AND skippedStatus = 1 "
                args = arrayOf(DateConvertHelper.startOfMonth(selectedDate), DateConvertHelper.endOfMonth(selectedDate), uniqueId)
            }
            else -> {
                query = ""
                args = arrayOf()
            }
        }


        var exist: Boolean = false
        var db = this.writableDatabase // helper is object extends SQLiteOpenHelper
        var cursor: Cursor

        cursor = db.rawQuery(query, args)
        // The rows themselves are never read, because only whether any row exists matters.
        if (cursor != null && cursor.count > 0) {
            exist = true
        }
        cursor.close()

        return exist
    }

    /**
     * Counts the days in the week (type other than 2) or month (type 2) on which the habit's
     * summed non-skipped, non-archived dataValue reached the goal. Returns true when that count is
     * at least times. Rows are filtered on timestamp but grouped per day on dateString, so each
     * list entry is one day's total.
     */
    private fun isHabitCompleted(app: HMApplication, habitUniqueId: String, selectedDate: String, times: Int, type: Int): Boolean { //type == 1 for weekly, type == 2 for monthly

        // The week bounds are always computed and are replaced only when type is 2, so any type
        // other than 2 counts by week.
        var startTime = DateConvertHelper.startOfWeekDate(app, selectedDate)
        var endTime = DateConvertHelper.endOfWeekDate(app, selectedDate)

        if(type == 2){
            startTime = DateConvertHelper.startOfMonth(selectedDate)
            endTime = DateConvertHelper.endOfMonth(selectedDate)
        }

        var query = "Select sum(dataValue), avg(goalValue) from HabitLog WHERE date(timestamp) >= date(?) AND date(timestamp) <= date(?) AND habitUniqueId = ?" +
                " AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) order by date(timestamp)"

        var db = this.writableDatabase
        var cursor: Cursor
        cursor = db.rawQuery(query, arrayOf(startTime, endTime, habitUniqueId))
        var habitLogList = ArrayList<HabitLog>()
        var log: HabitLog
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                log = HabitLog()
                log.sum = cursor.getFloat(0)
                log.avg = cursor.getFloat(1)
                habitLogList.add(log)
            } while (cursor.moveToNext())
        }
        cursor.close()

        //Timed "iDidit" habits log seconds, so the goal is converted to seconds
        var goal = 0F
        // The goal comes from the Habit row, not from the goalValue stored on the log rows. If no
        // habit has this uniqueId, goal stays 0 and every day with a non-negative total counts.
        val habModel = getHabitWithUniqueId(habitUniqueId)
        if(habModel != null){
            goal = habModel.habitGoal!!
            // Conversion applies only when screenType is iDidit and the habit is not System_Stand.
            // For example, habitGoal 10 with unitType "min" becomes 600, and 2 with "hours"
            // becomes 7200.
            if (habModel.unitType.equals("min") && habModel.screenType.equals("iDidit") && !habModel.habitId.equals("System_Stand")) {
                goal = goal * 60
            } else if (habModel.unitType.equals("hours") && habModel.screenType.equals("iDidit") && !habModel.habitId.equals("System_Stand")) {
                goal = goal * 3600
            }
        }

        // Example: with goal 600 and daily totals 700, 300 and 650, two days count, so times 3
        // gives false and times 2 gives true.
        var num_completed = 0
        if (habitLogList.size > 0) {
            for (i in 0 until habitLogList.size) {
                if (habitLogList[i].sum!! >= goal) {
                    num_completed++
                }
            }
        }
        return num_completed >= times
    }

    /**
     * Groups non-skipped, non-archived logs of selectedDate by day and looks only at that day.
     * True when that day's total reaches its average goalValue. No logs gives
     * false.
     */
    private fun isHabitCompleted(habitUniqueId: String, selectedDate: String): Boolean {

        // Unlike the counting version, this one filters on dateString and compares against the
        // day's avg(goalValue) from the log rows, not the habit's goal. Grouping by one day yields
        // at most one row.
        var query = "Select  sum(dataValue), avg(goalValue), dateString from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ?" +
                " AND isArchived = 0 AND skippedStatus = 0 group by date(dateString) order by date(timestamp)"

        var db = this.writableDatabase
        var cursor: Cursor
        cursor = db.rawQuery(query, arrayOf(selectedDate, habitUniqueId))
        var habitLogList = ArrayList<HabitLog>()
        var log: HabitLog
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                log = HabitLog()
                log.sum = cursor.getFloat(0)
                log.avg = cursor.getFloat(1)
                log.dateString = cursor.getString(2)
                habitLogList.add(log)
            } while (cursor.moveToNext())
        }
        cursor.close()

        if (habitLogList.size > 0) {
            // Example: dataValue 200 and 450 with goalValue 600 on both rows gives sum 650 and avg
            // 600, so the result is true.
            if (habitLogList[0].sum!! >= habitLogList[0].avg!!) {
                return true
            } else {
                return false
            }
        }


        return false
    }

    /**
     * Finds the days in the selected day (type 0), week (1) or month (2) whose summed dataValue
     * reached the average goalValue of that day's rows. It takes the first such day in ascending
     * date(timestamp) order and returns the first non-skipped, non-archived row logged on that
     * day. It returns null when no day qualifies, and also for any other type.
     */
    private fun getLastCompletedHabitLog(app: HMApplication, habitUniqueId: String, selectedDate: String, type: Int): HabitLog? { //type == 0 For Daily, type == 1 for weekly, type == 2 for monthly

        var query: String
        var args: Array<String?>

        when (type) {
           0 -> {
                // HAVING keeps only the days that met their stored goal, so the first row of the
                // result is the earliest qualifying day.
                query = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString from HabitLog WHERE date(dateString) = date(?) AND habitUniqueId = ?" +
                        " AND isArchived = 0 AND skippedStatus = 0  " +
                        " group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)"
                args = arrayOf(selectedDate, habitUniqueId)
            }
            1 -> {
                query = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString  from HabitLog WHERE date(timestamp) >= date(?)" +
                        " AND date(timestamp) <= date(?) AND habitUniqueId = ?" +
                        " AND isArchived = 0 AND skippedStatus = 0 " +
                        " group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)"
                args = arrayOf(DateConvertHelper.startOfWeekDate(app, selectedDate), DateConvertHelper.endOfWeekDate(app, selectedDate), habitUniqueId)
            }

            2 -> {
                query = "Select sum(dataValue), avg(goalValue), avg(weeklyTimes), dateString  from HabitLog WHERE date(timestamp) >= date(?)" +
                        " AND date(timestamp) <= date(?) AND habitUniqueId = ?" +
                        " AND isArchived = 0 AND skippedStatus = 0" +
                        " group by date(dateString) having sum(dataValue) >= avg(goalValue) order by date(timestamp)"
                args = arrayOf(DateConvertHelper.startOfMonth(selectedDate), DateConvertHelper.endOfMonth(selectedDate), habitUniqueId)
            }
            else -> {
                query = ""
                args = arrayOf()
            }
        }

        var db = this.writableDatabase
        var cursor: Cursor
        cursor = db.rawQuery(query, args)

        var log: HabitLog? = null

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            // The bare dateString column of a grouped query holds the value of one row in that
            // day's group. It is used only for its day in the follow-up query.
            var completedDate = cursor.getString(cursor.getColumnIndex("dateString"))

            // The second query reloads full rows for that day, because the grouped query only
            // returns aggregates. When several rows share the day, they tie on date(timestamp),
            // and which row comes first is not fixed by this ORDER BY.
            var query2 = "Select * from HabitLog where date(dateString) = date(?) AND habitUniqueId = ?" +
                    " AND isArchived = 0 AND skippedStatus = 0 order by date(timestamp)"

            var cursor2 : Cursor
            cursor2 = db.rawQuery(query2, arrayOf(completedDate, habitUniqueId))

            if (cursor2 != null && cursor2.count > 0) {
                cursor2.moveToFirst()
                log = HabitLog()
                // The !! calls are needed because log is a nullable var; it was assigned on the
                // line above, so they do not throw.
                log!!.category = cursor2.getString(cursor2.getColumnIndex("category"))
                log!!.client = cursor2.getString(cursor2.getColumnIndex("client"))
                log!!.dataValue = cursor2.getFloat(cursor2.getColumnIndex("dataValue"))
                log!!.dateString = cursor2.getString(cursor2.getColumnIndex("dateString"))
                log!!.endTime = cursor2.getString(cursor2.getColumnIndex("endTime"))
                log!!.goalValue = cursor2.getFloat(cursor2.getColumnIndex("goalValue"))
                log!!.habitId = cursor2.getString(cursor2.getColumnIndex("habitId"))
                log!!.habitName = cursor2.getString(cursor2.getColumnIndex("habitName"))
                log!!.habitUniqueId = cursor2.getString(cursor2.getColumnIndex("habitUniqueId"))
                log!!.healthDataType = cursor2.getInt(cursor2.getColumnIndex("healthDataType"))
                log!!.healthKitSync = cursor2.getInt(cursor2.getColumnIndex("healthKitSync"))
                log!!.healthKitUUId = cursor2.getString(cursor2.getColumnIndex("healthKitUUId"))
                log!!.isArchived = cursor2.getInt(cursor2.getColumnIndex("isArchived"))
                log!!.isCloudKitSync = cursor2.getInt(cursor2.getColumnIndex("isCloudKitSync"))
                log!!.isCloudKitUpdate = cursor2.getInt(cursor2.getColumnIndex("isCloudKitUpdate"))
                log!!.isHealthKit = cursor2.getInt(cursor2.getColumnIndex("isHealthKit"))
                log!!.isSummary = cursor2.getInt(cursor2.getColumnIndex("isSummary"))
                log!!.lastUpdateDate = cursor2.getString(cursor2.getColumnIndex("lastUpdateDate"))
                log!!.skippedStatus = cursor2.getInt(cursor2.getColumnIndex("skippedStatus"))
                log!!.source = cursor2.getString(cursor2.getColumnIndex("source"))
                log!!.startTime = cursor2.getString(cursor2.getColumnIndex("startTime"))
                log!!.timestamp = cursor2.getString(cursor2.getColumnIndex("timestamp"))
                log!!.uniqueId = cursor2.getString(cursor2.getColumnIndex("uniqueId"))
                log!!.unitType = cursor2.getString(cursor2.getColumnIndex("unitType"))
                log!!.weeklyTimes = cursor2.getString(cursor2.getColumnIndex("weeklyTimes"))

            }
            // cursor2 is closed inside the outer branch, and the outer cursor is closed whatever
            // the result.
            cursor2.close()
        }
        cursor.close()

        return log

    }

    /**
     * Loads the Habit row whose uniqueId matches. LIMIT 1 returns only the first match when
     * duplicates exist. Returns null when there is none.
     */
    private fun getHabitWithUniqueId(habitUniqueId: String) : HabitModel? {
        var model : HabitModel? = null
        val db = this.writableDatabase
        val cursor = db.rawQuery("SELECT * FROM Habit "+" WHERE uniqueId = ? limit 1", arrayOf(habitUniqueId))
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            model = HabitModel()
            model.allReminderTimes = cursor.getString(cursor.getColumnIndex("allReminderTimes"))
            model.creationDate = cursor.getString(cursor.getColumnIndex("creationDate"))
            model.currentWeight = cursor.getFloat(cursor.getColumnIndex("currentWeight"))
            model.dayTime = cursor.getInt(cursor.getColumnIndex("dayTime"))
            model.deleteDate = cursor.getString(cursor.getColumnIndex("deleteDate"))
            model.frequency = cursor.getString(cursor.getColumnIndex("frequency"))
            model.frequencyType = cursor.getInt(cursor.getColumnIndex("frequencyType"))
            model.habitCategory = cursor.getString(cursor.getColumnIndex("habitCategory"))
            model.habitColor = cursor.getString(cursor.getColumnIndex("habitColor"))
            model.habitGoal = cursor.getFloat(cursor.getColumnIndex("habitGoal"))
            model.habitIcon = cursor.getString(cursor.getColumnIndex("habitIcon"))
            model.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
            model.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
            model.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
            model.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
            model.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
            model.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden"))
            model.lastUpdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdatedDate"))
            model.reminderTimes = cursor.getString(cursor.getColumnIndex("reminderTimes"))
            model.screenType = cursor.getString(cursor.getColumnIndex("screenType"))
            model.sortOrder = cursor.getString(cursor.getColumnIndex("sortOrder"))
            model.habitSound = cursor.getString(cursor.getColumnIndex("sound"))
            model.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
            model.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
            model.weightGoal = cursor.getFloat(cursor.getColumnIndex("weightGoal"))
        }
        cursor.close()
        return model
    }

    /**
     * Returns every HabitLog row whose timestamp falls on selectedDate's day and whose isWearSyncs
     * is 0. Unlike the other log reads, it does not exclude skipped or archived rows.
     */
    fun getHabitLogForToday(application: HMApplication, selectedDate: String): ArrayList<HabitLog> {
        var db = application.dbManager.getDB()
        var log: HabitLog
        var habitLogList = ArrayList<HabitLog>()
        var query = "SELECT  *  from HabitLog WHERE isWearSyncs = 0 AND date(timestamp) = date(?)"

        var cursor: Cursor
        cursor = db.rawQuery(query, arrayOf(selectedDate))
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                log = HabitLog()
                log.category = cursor.getString(cursor.getColumnIndex("category"))
                log.client = cursor.getString(cursor.getColumnIndex("client"))
                log.dataValue = cursor.getFloat(cursor.getColumnIndex("dataValue"))
                log.dateString = cursor.getString(cursor.getColumnIndex("dateString"))
                log.endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                log.goalValue = cursor.getFloat(cursor.getColumnIndex("goalValue"))
                log.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                log.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                log.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                log.healthDataType = cursor.getInt(cursor.getColumnIndex("healthDataType"))
                log.healthKitSync = cursor.getInt(cursor.getColumnIndex("healthKitSync"))
                log.healthKitUUId = cursor.getString(cursor.getColumnIndex("healthKitUUId"))
                log.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                log.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                log.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                log.isHealthKit = cursor.getInt(cursor.getColumnIndex("isHealthKit"))
                log.isSummary = cursor.getInt(cursor.getColumnIndex("isSummary"))
                log.lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"))
                log.skippedStatus = cursor.getInt(cursor.getColumnIndex("skippedStatus"))
                log.source = cursor.getString(cursor.getColumnIndex("source"))
                log.startTime = cursor.getString(cursor.getColumnIndex("startTime"))
                log.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                log.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                log.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                log.weeklyTimes = cursor.getString(cursor.getColumnIndex("weeklyTimes"))

                habitLogList.add(log)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return habitLogList

    }

    /**
     * Returns the uniqueId of every HabitLog row in the table, with no filter. Duplicate ids are
     * kept, and an empty table gives an empty list.
     */
    fun getHabitLog(application: HMApplication): ArrayList<String> {
        var db = application.dbManager.getDB()
        var habitLogList = ArrayList<String>()
        var query = "SELECT  uniqueId  from HabitLog"
        var cursor: Cursor
        cursor = db.rawQuery(query, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                habitLogList.add(cursor.getString(cursor.getColumnIndex("uniqueId")))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return habitLogList
    }

    /**
     * Returns the non-skipped, non-archived rows logged on selectedDate's day for one habit,
     * matched by habitUniqueId and date(timestamp).
     */
    fun getHabitLogListFromId(uniqueId: String, selectedDate: String): ArrayList<HabitLog> {
        var habitLogList = ArrayList<HabitLog>()
        var db = this.writableDatabase
        var query = "SELECT * from HabitLog WHERE habitUniqueId= ? and date(timestamp) = date(?) and skippedStatus = 0 and isArchived = 0 ;"
        var cursor: Cursor

        var log: HabitLog
        cursor = db.rawQuery(query, arrayOf(uniqueId, selectedDate))
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                log = HabitLog()

                log.category = cursor.getString(cursor.getColumnIndex("category"))
                log.client = cursor.getString(cursor.getColumnIndex("client"))
                log.dataValue = cursor.getFloat(cursor.getColumnIndex("dataValue"))
                log.dateString = cursor.getString(cursor.getColumnIndex("dateString"))
                log.endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                log.goalValue = cursor.getFloat(cursor.getColumnIndex("goalValue"))
                log.habitId = cursor.getString(cursor.getColumnIndex("habitId"))
                log.habitName = cursor.getString(cursor.getColumnIndex("habitName"))
                log.habitUniqueId = cursor.getString(cursor.getColumnIndex("habitUniqueId"))
                log.healthDataType = cursor.getInt(cursor.getColumnIndex("healthDataType"))
                log.healthKitSync = cursor.getInt(cursor.getColumnIndex("healthKitSync"))
                log.healthKitUUId = cursor.getString(cursor.getColumnIndex("healthKitUUId"))
                log.isArchived = cursor.getInt(cursor.getColumnIndex("isArchived"))
                log.isCloudKitSync = cursor.getInt(cursor.getColumnIndex("isCloudKitSync"))
                log.isCloudKitUpdate = cursor.getInt(cursor.getColumnIndex("isCloudKitUpdate"))
                log.isHealthKit = cursor.getInt(cursor.getColumnIndex("isHealthKit"))
                log.isSummary = cursor.getInt(cursor.getColumnIndex("isSummary"))
                log.lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"))
                log.skippedStatus = cursor.getInt(cursor.getColumnIndex("skippedStatus"))
                log.source = cursor.getString(cursor.getColumnIndex("source"))
                log.startTime = cursor.getString(cursor.getColumnIndex("startTime"))
                log.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                log.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
                log.unitType = cursor.getString(cursor.getColumnIndex("unitType"))
                log.weeklyTimes = cursor.getString(cursor.getColumnIndex("weeklyTimes"))

                habitLogList.add(log)

            } while (cursor.moveToNext())
        }
        cursor.close()
        // The condition always holds, so the list is always returned in the reverse of the order
        // the cursor produced. The query has no ORDER BY.
        if (habitLogList.size >= 0) {
            Collections.reverse(habitLogList)
        }
        return habitLogList
    }

    /**
     * Matches the argument against the uniqueId column, not habitName. Returns that uniqueId when
     * an archived habit has it, or null otherwise. When duplicates exist, the first matching row
     * is used.
     */
    fun checkHabitExistArchived(habitName: String): String? {
        var uniqueId: String? = null
        var db = this.writableDatabase
        var query = "SELECT * FROM Habit " + " WHERE uniqueId = ? " + " AND isArchived =1 "
        var cursor: Cursor
        cursor = db.rawQuery(query, arrayOf(habitName))
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"))
        }
        return uniqueId
    }

    /**
     * True when any log row for the habit has a timestamp on selectedDate's day, whether that row
     * is skipped, archived or neither.
     */
    private fun checkHabitLogExistYesNo(habitUniqueId: String, selectedDate: String): Boolean {
        var db = this.writableDatabase
        var query = ("SELECT * FROM HabitLog "
                + " WHERE  date(timestamp) = date(?) AND "
                + " habitUniqueId = ?")

        var cursor: Cursor

        cursor = db.rawQuery(query, arrayOf(selectedDate, habitUniqueId))
        if (cursor != null && cursor.count > 0) {
            cursor.close()
            return true
        } else {
            cursor.close()
            return false
        }
    }


    ////////////////////////////////////// Add ///////////////////////////////////////////////////////

    fun addHabit(app: HMApplication, values: ContentValues) {
        var db = app.dbManager.writableDatabase
        // Inserting Row
        db.insert("Habit", null, values)
    }

    /**
     * The caller's ContentValues is inserted unchanged. Columns it leaves out take the defaults
     * from onCreate.
     */
    fun addHabitLog(app: HMApplication, values: ContentValues) {
        var db = app.dbManager.writableDatabase
        // Inserting Row
        db.insert("HabitLog", null, values)
    }

    /**
     * Builds one HabitLog row for habit on selectedDate. For iDidit screens and the System_Stand
     * habit, it overwrites the day's existing rows instead of adding one. Every other screen
     * always inserts a new row. uniqueId identifies the new row; the link to the habit is
     * habit.uniqueId, stored as habitUniqueId.
     */
    fun addHabitLogRecords(application: HMApplication, uniqueId: String, habit: HabitModel, selectedDate: String, isSkipped: Boolean, dataValue: Float, goalValue: Float,startTime : String, endTime: String, screenType: String, isWearSyncs : Int) {

        var db = application.dbManager.getDB()
        var values = ContentValues()
        values.put("category", habit.habitCategory)
        values.put("client", "Android Phone")
        values.put("dataValue", dataValue)
        values.put("dateString", selectedDate)
        values.put("endTime", endTime)
        values.put("isWearSyncs", isWearSyncs)

        // A goalValue of 0 means the goal is derived from the habit. habitGoal is scaled to
        // seconds only when screenType is not iDidit and the habit is not System_Stand. For
        // example, 5 with unitType "min" stores 300, and 1 with "hours" stores 3600. A null
        // habitGoal throws at the !!.
        if(goalValue == 0.0F){
            var goal = habit.habitGoal!!
            if (habit.unitType == "min" && !screenType.equals("iDidit") && !habit.habitId.equals("System_Stand")) {
                goal = goal * 60
            } else if (habit.unitType == "hours" && !screenType.equals("iDidit") && !habit.habitId.equals("System_Stand")) {
                goal = goal * 3600
            }
            values.put("goalValue", goal)
        }else{
            values.put("goalValue", goalValue)
        }

        values.put("habitId", habit.habitId)
        values.put("habitName", habit.habitName)
        values.put("habitUniqueId", habit.uniqueId)
        values.put("healthDataType", 0)
        values.put("healthKitSync", 0)
        values.put("healthKitUUId", "null")
        values.put("isCloudKitSync", 0)
        values.put("isCloudKitUpdate", 1)
        values.put("isHealthKit", 0)
        values.put("isSummary", 0)
        values.put("isArchived", habit.isArchived) //Log Archived if habit is Archived
        values.put("lastUpdateDate", selectedDate)
        // A row that is not skipped leaves skippedStatus unset, so the column default of 0
        // applies.
        if (isSkipped) {
            values.put("skippedStatus", 1)
        }
        values.put("source", "HabitMinder")
        values.put("startTime", startTime)
        // timestamp and dateString both receive selectedDate. The reads above filter on one column
        // or the other, so they must stay equal.
        values.put("timestamp", selectedDate)
        values.put("uniqueId", uniqueId)
        values.put("unitType", habit.unitType)

        // weeklyTimes is filled in only for weekly habits (frequencyType 1). For other habits the
        // column default of 0 applies.
        if (habit.frequencyType != null && habit.frequencyType == 1) { // weekly goal
            values.put("weeklyTimes", habit.frequency)
        }

        var query = ""

        if (screenType.equals("iDidit") || habit.habitId.equals("System_Stand")){
            // The existence check matches rows by timestamp, but the UPDATE matches them by
            // dateString. Both columns are written from selectedDate here. The UPDATE sets every
            // matching row of that day to the new dataValue, replacing the stored value instead of
            // adding to it, and it also clears isArchived.
            if(application.dbManager.checkHabitLogExistYesNo(habit.uniqueId!!, selectedDate)) { // if exist update row
                query = "UPDATE HabitLog SET dataValue = ${dataValue}" +" ,isArchived=0, skippedStatus = ? WHERE date(dateString) = date(?) AND habitUniqueId = ?"

                try{
                    var upCursor: Cursor
                    // rawQuery is used for the UPDATE, so the cursor is stepped with moveToFirst
                    // to make the statement run before it is closed.
                    upCursor = db.rawQuery(query, arrayOf(if (isSkipped) "1" else "0", selectedDate, habit.uniqueId!!))
                    upCursor.moveToFirst()
                    upCursor.close()
                }catch (e: Exception){

                }

            } else {
                db.insert("HabitLog", null, values) // Insert Row
            }
        }else{
                db.insert("HabitLog", null, values) // Insert Row
        }

    }

    ////////////////////////////////////// Update ///////////////////////////////////////////////////////

    fun updateHabit(application: HMApplication, uniqueId: String, values: ContentValues) {
        var db = application.dbManager.getDB()
        // It's a good practice to use parameter ?, instead of concatenate
        db.update("Habit", values, "uniqueId = ?", arrayOf(uniqueId))
    }

    /**
     * Updates every HabitLog row whose uniqueId matches, since the column is not unique. Columns
     * missing from values keep their current contents.
     */
    fun updateHabitLog(application: HMApplication, uniqueId: String, values: ContentValues) {
        var db = application.dbManager.getDB()
        // It's a good practice to use parameter ?, instead of concatenate
        db.update("HabitLog", values, "uniqueId = ?", arrayOf(uniqueId))
    }

    ////////////////////////////////////// Delete ///////////////////////////////////////////////////////

    fun deleteAllHabit(app: HMApplication) {
        var db = app.dbManager.writableDatabase
        // Removes every row from Habit. HabitLog is left untouched, so log rows whose
        // habitUniqueId pointed at those habits remain.
        db.execSQL("delete from Habit")
    }

    fun closeDatabase(app: HMApplication) {
        // Closes the helper's connection, which the methods above share. A later call to
        // writableDatabase opens a new connection.
        var db = app.dbManager.writableDatabase
        db.close()
    }


}
