/*
 * Builds the statistics-screen data for habits: a habit list with an "all" entry, summary
 * statistics, day bars, twelve month bars for a year, and completed or started calendar days.
 * fetchAllHabits fills the shared companion state from SQLite on a worker thread: arrayHabit,
 * dailyTrendActiveHabits, dailyTrendRecordsArray and dailyTrendSkippedRecordsArray.
 * configureBarCell, calculateYearlyTrendData and refreshCalendarGraph only read that state, so
 * fetchOtherData must have run first or they work on empty or older lists. Each result is pushed
 * through a WaitResultHabit or BarCellUpdates callback. Those callbacks run on the worker thread
 * that produced the result, except in displayCalStreak and refreshDummyCalendarGraph, which run on
 * the caller's thread.
 */
package com.ralvotia.habitminder.helper.logichelper

import android.database.Cursor
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.StatisticsModel
import com.ralvotia.habitminder.model.YearTrendModel
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.statsfragment.StatisticsFragment2
import com.ralvotia.habitminder.util.HMApplication
import java.util.Locale

/**
 * Has no instance members; all state and logic sit in the companion object, so every screen using
 * it shares one copy of the loaded data and selection.
 */
class StatsHelperLogic {

    /**
     * Callback for loading results. On a normal load onFetchAllHabits is called twice: first with
     * the habit list and null statistics, then with the statistics once fetchOtherData finishes.
     * onFetchStreakHabits follows displayCalStreak after statisticsModel has been set.
     */
    interface WaitResultHabit {
        fun onFetchAllHabits(arrayHabit: ArrayList<HabitModel>, arrStatistics: ArrayList<StatisticsModel>?)
        fun onFetchStreakHabits()
    }

    /**
     * These fields are process-wide and are written from the worker threads started below, so a
     * later load replaces what an earlier screen read.
     */
    companion object{
        /**
         * Index into arrayHabit that was last passed to displayCalStreak; a fresh load resets it
         * to 0, the "all habits" entry.
         */
        var position = 0
        /**
         * Set by fetchAllHabits inside its worker thread. fetchOtherData dereferences it with !!,
         * so it must be set before that method runs; displayCalStreak skips its work while it is
         * null.
         */
        internal var resultHabitListener: WaitResultHabit? = null
        /**
         * Result of StatsViewHelperLogic.displayStatisticsDetails for the current position, read
         * by the listener after onFetchStreakHabits.
         */
        var statisticsModel: StatisticsModel? = null
        /**
         * Index 0 always holds the synthetic "all" entry and the active habits follow in the
         * user's chosen order, so a selectedIndex elsewhere in this class is an index into this
         * list.
         */
        var arrayHabit = ArrayList<HabitModel>()
        /**
         * Per-habit summary statistics from StatsViewHelperLogic.calculateSummaryDetails, replaced
         * as a whole on each fetchOtherData run.
         */
        var arrStatistics = ArrayList<StatisticsModel>()

        /**
         * One row per habit per calendar day of non-skipped, non-archived logs, holding the summed
         * dataValue and averaged goalValue. Every completed or partial check in this class
         * compares these two values.
         */
        var dailyTrendRecordsArray = ArrayList<HabitLog>()
        /**
         * Full copies of skipped, non-archived log rows; a matching row here takes a habit off the
         * due list for that day or period.
         */
        var dailyTrendSkippedRecordsArray : ArrayList<HabitLog> = ArrayList()
        /**
         * Unarchived habits ordered by creationDate, so element 0 has the earliest creation date;
         * calculateYearlyTrendData relies on that order.
         */
        private var dailyTrendActiveHabits = ArrayList<HabitModel>()
        /**
         * Calendar days in getDateMMDDYYYYFormat form where some, but not all, due habits were
         * completed or partly done.
         */
        var monthlyStartedDates = ArrayList<String>()
        /**
         * Calendar days in getDateMMDDYYYYFormat form where every due habit was completed.
         */
        var monthlySelectedDates = ArrayList<String>()

        /**
         * The four lastposition fields are reset to -1 whenever a fresh load starts in
         * fetchAllHabits.
         */
        var lastposition1 = -1
        var lastposition2 = -1
        var lastposition3 = -1
        var lastposition4 = -1

        var isWeek7dayTrend = true
        var isWeekCalendar = true


        /**
         * Starts a worker thread that stores the listener and, only when isSummaryLoaded is false,
         * rebuilds arrayHabit and then loads the trend data. When isSummaryLoaded is true the
         * thread sets the listener and ends without any callback, so the caller keeps its earlier
         * data.
         */
        fun fetchAllHabits(
            app: HMApplication,
            isSummaryLoaded: Boolean,
            resultHabitListener: WaitResultHabit
        ) {
            Thread{
                // The listener is assigned on the worker thread, so a displayCalStreak call that
                // runs before this thread starts still sees the previous listener.
                this.resultHabitListener = resultHabitListener

                // The reset of position and the lastposition fields happens only on a fresh load,
                // so a reload with isSummaryLoaded true keeps the current selection.
                if(!isSummaryLoaded) {
                    position = 0
                    lastposition1 = -1
                    lastposition2 = -1
                    lastposition3 = -1
                    lastposition4 = -1
                    // A local list shadows the companion field and is assigned only once it is
                    // built, so the shared field is replaced by a finished list rather than grown
                    // in place.
                    val arrayHabit = ArrayList<HabitModel>()
                    // The synthetic entry gets habitId "all" and no uniqueId, so it cannot match a
                    // real habit's uniqueId in the selection filters; index 0 is handled there as
                    // "every habit" instead.
                    val allHabits = HabitModel()
                    allHabits.habitId = "all"
                    allHabits.habitName =
                        app.resources.getString(R.string.stats_all_habits)
                    allHabits.habitIcon = "icons8-center-direction-filled"
                    allHabits.habitColor = "282828"
                    arrayHabit.add(allHabits)
                    // The order of real habits comes from the name-ordering preference inside
                    // getStatsActiveHabits.
                    val habits = getStatsActiveHabits(app)
                    // With no active habits the listener gets only the "all" entry and
                    // fetchOtherData is not called, so the trend arrays keep their previous
                    // contents.
                    if (habits.size <= 0) {
                        this.arrayHabit = arrayHabit
                        this.resultHabitListener!!.onFetchAllHabits(
                            arrayHabit,
                            null
                        )
                        // return@Thread leaves only the lambda, ending the worker thread without
                        // reaching fetchOtherData.
                        return@Thread
                    }
                    arrayHabit.addAll(habits)
                    this.arrayHabit = arrayHabit
                    // The first callback carries null statistics so the habit list can be shown
                    // before the heavier record queries below.
                    this.resultHabitListener!!.onFetchAllHabits(
                        arrayHabit,
                        null,
                    )
                    // Runs on the same worker thread, so the second callback follows this one in
                    // order.
                    fetchOtherData(app)
                }
            }.start()
        }

        /**
         * Loads the day-trend habits and records, computes summary statistics and sends the second
         * onFetchAllHabits callback. It runs on the caller's thread and needs resultHabitListener
         * to be set already, because of the !! below.
         */
        fun fetchOtherData(app: HMApplication) {
            // activeHabits
            dailyTrendActiveHabits = getAllActiveHabitsForDailyTrend(app)
            // With no unarchived habits it returns early, without refreshing the record arrays and
            // without a second callback.
            if (dailyTrendActiveHabits.size <= 0) {
                return
            }

            // The records must be loaded before calculateSummaryDetails, which takes them as input
            // together with the just-built arrayHabit.
            dailyTrendRecordsArray = getHabitRecordsForDailyTrend(app)
            dailyTrendSkippedRecordsArray = getAllSkippedHabitRecords(app)
            arrStatistics = StatsViewHelperLogic.calculateSummaryDetails(
                app,
                arrayHabit,
                dailyTrendRecordsArray
            )
            // arrStatistics is non-null here, which tells the listener this is the second,
            // complete result.
            this.resultHabitListener!!.onFetchAllHabits(
                arrayHabit,
                arrStatistics,
            )
        }

        /**
         * Stores the position even when no listener is set, but computes statisticsModel and calls
         * back only when one exists.
         */
        fun displayCalStreak(position : Int){
            this.position = position
            if(resultHabitListener !=null) {
                statisticsModel = StatsViewHelperLogic.displayStatisticsDetails(
                    position
                )
                this.resultHabitListener!!.onFetchStreakHabits()
            }
        }

        /**
         * Groups logs by habit and by date(dateString), so several logs of one habit on one day
         * merge into a single row. For example, logs of 3 and 4 against a goal of 5 give sum 7 and
         * avg 5, which later counts as completed because 7 >= 5. dateString in a grouped row is a
         * plain column, so SQLite takes it from one row of the group; only its day part is used
         * later.
         */
        private fun getHabitRecordsForDailyTrend(app: HMApplication): ArrayList<HabitLog> {
            val arrayHabitRecords: ArrayList<HabitLog> = ArrayList()
            val habitLogCursor: Cursor? = app.dbManager.DB!!.rawQuery("Select sum(dataValue), avg(goalValue),avg(weeklyTimes), habitUniqueId,dateString from HabitLog WHERE isArchived = 0 AND skippedStatus = 0 group by habitUniqueId, date(dateString) order by timestamp", null)
            // The count check guards the do-while, which would otherwise read from an empty cursor
            // before checking moveToNext.
            if (habitLogCursor != null && habitLogCursor.count > 0) {
                habitLogCursor.moveToFirst()
                do {
                    val model = HabitLog()
                    model.habitUniqueId = habitLogCursor.getString(habitLogCursor.getColumnIndex("habitUniqueId"))
                    model.datesString = habitLogCursor.getString(habitLogCursor.getColumnIndex("dateString"))
                    // Positional indexes follow the select list: 0 is sum(dataValue), 1 is
                    // avg(goalValue), 2 is avg(weeklyTimes). weeklyTimes is stored as the float's
                    // string form, for example "3.0".
                    model.weeklyTimes = "" + habitLogCursor.getFloat(2)
                    model.sum = habitLogCursor.getFloat(0)
                    model.avg = habitLogCursor.getFloat(1)
                    arrayHabitRecords.add(model)
                } while (habitLogCursor.moveToNext())
            }
            // The safe call closes the cursor on every path, including when it was empty.
            habitLogCursor?.close()
            return arrayHabitRecords
        }

        /**
         * Copies every column of skipped, non-archived logs in timestamp order. Only habitUniqueId
         * and datesString are read by the due-checks in this class.
         */
        private fun getAllSkippedHabitRecords(app: HMApplication): ArrayList<HabitLog> {
            val arrayHabitRecords: ArrayList<HabitLog> = ArrayList()
            val habitLogCursor: Cursor? = app.dbManager.DB!!.rawQuery("SELECT * from HabitLog WHERE isArchived=0 AND skippedStatus=1 order by timestamp", null)
            if (habitLogCursor != null && habitLogCursor.count > 0) {
                habitLogCursor.moveToFirst()
                do {
                    val model = HabitLog()
                    model.category = habitLogCursor.getString(habitLogCursor.getColumnIndex("category"))
                    model.client = habitLogCursor.getString(habitLogCursor.getColumnIndex("client"))
                    model.dataValue = habitLogCursor.getFloat(habitLogCursor.getColumnIndex("dataValue"))
                    model.datesString = habitLogCursor.getString(habitLogCursor.getColumnIndex("dateString"))
                    model.endTime = habitLogCursor.getString(habitLogCursor.getColumnIndex("endTime"))
                    model.goalValue = habitLogCursor.getFloat(habitLogCursor.getColumnIndex("goalValue"))
                    model.habitId = habitLogCursor.getString(habitLogCursor.getColumnIndex("habitId"))
                    model.habitName = habitLogCursor.getString(habitLogCursor.getColumnIndex("habitName"))
                    model.habitUniqueId = habitLogCursor.getString(habitLogCursor.getColumnIndex("habitUniqueId"))
                    model.healthDataType = habitLogCursor.getInt(habitLogCursor.getColumnIndex("healthDataType"))
                    model.healthKitSync = habitLogCursor.getInt(habitLogCursor.getColumnIndex("healthKitSync"))
                    model.healthKitUUId = habitLogCursor.getString(habitLogCursor.getColumnIndex("healthKitUUId"))
                    model.isArchived = habitLogCursor.getInt(habitLogCursor.getColumnIndex("isArchived"))
                    model.isCloudKitSync = habitLogCursor.getInt(habitLogCursor.getColumnIndex("isCloudKitSync"))
                    model.isCloudKitUpdate = habitLogCursor.getInt(habitLogCursor.getColumnIndex("isCloudKitUpdate"))
                    model.isHealthKit = habitLogCursor.getInt(habitLogCursor.getColumnIndex("isHealthKit"))
                    model.isSummary = habitLogCursor.getInt(habitLogCursor.getColumnIndex("isSummary"))
                    model.lastUpdateDate = habitLogCursor.getString(habitLogCursor.getColumnIndex("lastUpdateDate"))
                    model.skippedStatus = habitLogCursor.getInt(habitLogCursor.getColumnIndex("skippedStatus"))
                    model.source = habitLogCursor.getString(habitLogCursor.getColumnIndex("source"))
                    model.startTime = habitLogCursor.getString(habitLogCursor.getColumnIndex("startTime"))
                    model.timestamp = habitLogCursor.getString(habitLogCursor.getColumnIndex("timestamp"))
                    model.uniqueId = habitLogCursor.getString(habitLogCursor.getColumnIndex("uniqueId"))
                    model.unitType = habitLogCursor.getString(habitLogCursor.getColumnIndex("unitType"))
                    model.weeklyTimes = habitLogCursor.getString(habitLogCursor.getColumnIndex("weeklyTimes"))
                    arrayHabitRecords.add(model)
                } while (habitLogCursor.moveToNext())
            }
            habitLogCursor?.close()
            return arrayHabitRecords
        }

        /**
         * Reads every unarchived habit in creation order. The "isHidden" column maps to hidden and
         * "sound" maps to habitSound, so the column names and field names differ there.
         */
        private fun getAllActiveHabitsForDailyTrend(app : HMApplication): ArrayList<HabitModel> {
            val arrayForHabits: ArrayList<HabitModel> = ArrayList()
            val habitCursor: Cursor? = app.dbManager.DB!!.rawQuery("SELECT * from Habit WHERE isArchived=0 order by creationDate", null)
            if (habitCursor != null && habitCursor.count > 0) {
                habitCursor.moveToFirst()
                do {
                    val model = HabitModel()
                    model.allReminderTimes = habitCursor.getString(habitCursor.getColumnIndex("allReminderTimes"))
                    model.creationDate = habitCursor.getString(habitCursor.getColumnIndex("creationDate"))
                    model.currentWeight = habitCursor.getFloat(habitCursor.getColumnIndex("currentWeight"))
                    model.dayTime = habitCursor.getInt(habitCursor.getColumnIndex("dayTime"))
                    model.deleteDate = habitCursor.getString(habitCursor.getColumnIndex("deleteDate"))
                    model.frequency = habitCursor.getString(habitCursor.getColumnIndex("frequency"))
                    model.frequencyType = habitCursor.getInt(habitCursor.getColumnIndex("frequencyType"))
                    model.habitCategory = habitCursor.getString(habitCursor.getColumnIndex("habitCategory"))
                    model.habitColor = habitCursor.getString(habitCursor.getColumnIndex("habitColor"))
                    model.habitGoal = habitCursor.getFloat(habitCursor.getColumnIndex("habitGoal"))
                    model.habitIcon = habitCursor.getString(habitCursor.getColumnIndex("habitIcon"))
                    model.habitId = habitCursor.getString(habitCursor.getColumnIndex("habitId"))
                    model.habitName = habitCursor.getString(habitCursor.getColumnIndex("habitName"))
                    model.isArchived = habitCursor.getInt(habitCursor.getColumnIndex("isArchived"))
                    model.isCloudKitSync = habitCursor.getInt(habitCursor.getColumnIndex("isCloudKitSync"))
                    model.isCloudKitUpdate = habitCursor.getInt(habitCursor.getColumnIndex("isCloudKitUpdate"))
                    model.hidden = habitCursor.getInt(habitCursor.getColumnIndex("isHidden"))
                    model.lastUpdatedDate = habitCursor.getString(habitCursor.getColumnIndex("lastUpdatedDate"))
                    model.reminderTimes = habitCursor.getString(habitCursor.getColumnIndex("reminderTimes"))
                    model.screenType = habitCursor.getString(habitCursor.getColumnIndex("screenType"))
                    model.sortOrder = habitCursor.getString(habitCursor.getColumnIndex("sortOrder"))
                    model.habitSound = habitCursor.getString(habitCursor.getColumnIndex("sound"))
                    model.uniqueId = habitCursor.getString(habitCursor.getColumnIndex("uniqueId"))
                    model.unitType = habitCursor.getString(habitCursor.getColumnIndex("unitType"))
                    model.weightGoal = habitCursor.getFloat(habitCursor.getColumnIndex("weightGoal"))
                    arrayForHabits.add(model)
                } while (habitCursor.moveToNext())
            }
            habitCursor?.close()
            return arrayForHabits
        }

        /**
         * Uses the same column mapping as getAllActiveHabitsForDailyTrend, but the order comes
         * from a preference. sortOrder+0 makes SQLite compare the text column as a number, so "10"
         * sorts after "9" rather than before "2".
         */
        private fun getStatsActiveHabits(app: HMApplication): ArrayList<HabitModel> {
            val arrayForHabits: ArrayList<HabitModel> = ArrayList()
            val statement = if (PrefrenceHelper.getHabitOrderByName(app)) "SELECT * from Habit WHERE isArchived=0 order by habitName" else "SELECT * from Habit WHERE isArchived=0 order by sortOrder+0"
            val habitCursor: Cursor? = app.dbManager.DB!!.rawQuery(statement, null)
            if (habitCursor != null && habitCursor.count > 0) {
                habitCursor.moveToFirst()
                do {
                    val model = HabitModel()
                    model.allReminderTimes = habitCursor.getString(habitCursor.getColumnIndex("allReminderTimes"))
                    model.creationDate = habitCursor.getString(habitCursor.getColumnIndex("creationDate"))
                    model.currentWeight = habitCursor.getFloat(habitCursor.getColumnIndex("currentWeight"))
                    model.dayTime = habitCursor.getInt(habitCursor.getColumnIndex("dayTime"))
                    model.deleteDate = habitCursor.getString(habitCursor.getColumnIndex("deleteDate"))
                    model.frequency = habitCursor.getString(habitCursor.getColumnIndex("frequency"))
                    model.frequencyType = habitCursor.getInt(habitCursor.getColumnIndex("frequencyType"))
                    model.habitCategory = habitCursor.getString(habitCursor.getColumnIndex("habitCategory"))
                    model.habitColor = habitCursor.getString(habitCursor.getColumnIndex("habitColor"))
                    model.habitGoal = habitCursor.getFloat(habitCursor.getColumnIndex("habitGoal"))
                    model.habitIcon = habitCursor.getString(habitCursor.getColumnIndex("habitIcon"))
                    model.habitId = habitCursor.getString(habitCursor.getColumnIndex("habitId"))
                    model.habitName = habitCursor.getString(habitCursor.getColumnIndex("habitName"))
                    model.isArchived = habitCursor.getInt(habitCursor.getColumnIndex("isArchived"))
                    model.isCloudKitSync = habitCursor.getInt(habitCursor.getColumnIndex("isCloudKitSync"))
                    model.isCloudKitUpdate = habitCursor.getInt(habitCursor.getColumnIndex("isCloudKitUpdate"))
                    model.hidden = habitCursor.getInt(habitCursor.getColumnIndex("isHidden"))
                    model.lastUpdatedDate = habitCursor.getString(habitCursor.getColumnIndex("lastUpdatedDate"))
                    model.reminderTimes = habitCursor.getString(habitCursor.getColumnIndex("reminderTimes"))
                    model.screenType = habitCursor.getString(habitCursor.getColumnIndex("screenType"))
                    model.sortOrder = habitCursor.getString(habitCursor.getColumnIndex("sortOrder"))
                    model.habitSound = habitCursor.getString(habitCursor.getColumnIndex("sound"))
                    model.uniqueId = habitCursor.getString(habitCursor.getColumnIndex("uniqueId"))
                    model.unitType = habitCursor.getString(habitCursor.getColumnIndex("unitType"))
                    model.weightGoal = habitCursor.getFloat(habitCursor.getColumnIndex("weightGoal"))
                    arrayForHabits.add(model)
                } while (habitCursor.moveToNext())
            }
            habitCursor?.close()
            return arrayForHabits
        }


        /**
         * On a worker thread, computes bar number index for the date
         * DateConvertHelper.dailyTrendWeekStartDate derives from selectedDate and index. It finds
         * the habits due on that date, splits their records into completed, partial and not done,
         * and reports percentages through instance.updateBar. selectedIndex narrows the habits as
         * in habitsBeforeCreationDate.
         */
        fun configureBarCell(app: HMApplication ,selectedDate : String,  index : Int, instance: BarCellUpdates, selectedIndex : Int){
            Thread{
                val dailyTrendWeekStartDate = DateConvertHelper.dailyTrendWeekStartDate(
                    app,
                    selectedDate,
                    index
                )
                // Get habits to calculate in current week of month
                val habitsBeforeCreationDate = habitsBeforeCreationDate(
                    dailyTrendWeekStartDate, selectedIndex
                )
                // Get the final habits to calculate for habit type and completion
                val habitsToAchieve = ArrayList<HabitModel>()
                // Largest weekly frequency among the weekly habits still due on the date. It is
                // used only when that date has no records, to decide whether the bar shows as
                // missed or as empty.
                var maxWeeklyFrequencytimesHabit = 0
                for (object1 in habitsBeforeCreationDate) {
                    // Type 0 is daily, 1 weekly and 2 monthly, as the branch comments say. Other
                    // values are ignored, and a null frequencyType throws on the worker thread, so
                    // no bar update is sent.
                    when (object1.frequencyType!!) {
                        0 -> {
                            // For Daily habits
                            if (isDailyHabitToAchieve(
                                    object1,
                                    dailyTrendWeekStartDate
                                )
                            ) {
                                habitsToAchieve.add(object1)
                            }
                        }
                        1 -> {
                            // For Weekly habits
                            val arr = ArrayList<HabitModel>()
                            if (isWeeklyHabitToAchieve(
                                    app,
                                    object1,
                                    dailyTrendWeekStartDate
                                )
                            ) {
                                habitsToAchieve.add(object1)
                                arr.add(object1)
                            }
                            for (habit in arr) {
                                // frequency must hold an integer count for weekly habits; a
                                // non-numeric value throws NumberFormatException and ends the
                                // thread before updateBar.
                                val weeklyFrequencytimes = habit.frequency!!.toInt()
                                if (weeklyFrequencytimes > maxWeeklyFrequencytimesHabit) {
                                    maxWeeklyFrequencytimesHabit = weeklyFrequencytimes
                                }
                            }
                        }
                        2 -> {
                            // For Monthly habits
                            if (isMonthlyHabitToAchieve(
                                    app,
                                    object1, dailyTrendWeekStartDate
                                )
                            ) {
                                habitsToAchieve.add(object1)
                            }
                        }
                    }
                }

                // If at least 1 activity to acheieve in this wee else set this week empty
                if (habitsToAchieve.size > 0) {
                    // Get records of qualified habits
                    // Get the final completed and skipped records
                    val completedRecords = ArrayList<HabitLog>()
                    val skippedRecords = ArrayList<HabitLog>()
                    // Only records on the same calendar day and from due habits are collected;
                    // because of the query grouping each due habit contributes at most one row.
                    val habistAchievedTotalRecords = recordsToCalculate(
                        dailyTrendWeekStartDate, habitsToAchieve
                    )
                    if (habistAchievedTotalRecords.size > 0) {

                        // Sorting total habit records into Skipped and complted sections
                        for (i in habistAchievedTotalRecords.indices) {
                            // A record counts as completed when sum >= avg and as started when 0 <
                            // sum < avg. A sum of 0 or less falls in neither list and so counts as
                            // not completed. For example, sum 2 with avg 5 is started.
                            if (habistAchievedTotalRecords[i].sum!! >= habistAchievedTotalRecords[i].avg!!) {
                                completedRecords.add(habistAchievedTotalRecords[i])
                            } else if (habistAchievedTotalRecords[i].sum!! > 0 && habistAchievedTotalRecords[i].sum!! < habistAchievedTotalRecords[i].avg!!) {
                                skippedRecords.add(habistAchievedTotalRecords[i])
                            }
                        }

                        // Bar Cell
                        val totalHabitsToCalculate = habitsToAchieve.size
                        val completedHabits = completedRecords.size
                        val skippedHabits = skippedRecords.size

                        // Bar cell percentage
                        val completedPercentage = completedHabits / totalHabitsToCalculate.toFloat() * 100
                        val skippedPercentage = skippedHabits / totalHabitsToCalculate.toFloat() * 100
                        val notCompletedPercentage = (totalHabitsToCalculate - completedHabits - skippedHabits) / totalHabitsToCalculate.toFloat() * 100
                        instance.updateBar(
                            index,
                            completedPercent = completedPercentage,
                            startedPercent = skippedPercentage,
                            notCompletedPercent = notCompletedPercentage ,
                            isEmpty = false
                        )
                    } else {
                        // No records exist for this date. Without any weekly habit due, a past or
                        // current date is a fully not-completed bar and a future date is an empty
                        // bar.
                        if (maxWeeklyFrequencytimesHabit == 0) {
                            // The plain string comparison orders dates correctly only because both
                            // sides use the fixed "yyyy-MM-dd HH:mm:ss" layout described further
                            // down.
                            if (dailyTrendWeekStartDate < DateConvertHelper.endOfDay(
                                    DateConvertHelper.getCurrentDate()
                                )
                            ) {
                                instance.updateBar(
                                    index = index,
                                    isEmpty = false,
                                    startedPercent = 0.0F,
                                    completedPercent = 0.0F,
                                    notCompletedPercent = 100.0F,
                                )
                            } else {
                                instance.updateBar(
                                    index = index,
                                    isEmpty = true,
                                    startedPercent = 0.0F,
                                    completedPercent = 0.0F,
                                    notCompletedPercent = 100.0F,
                                )
                            }
                        } else {
                            // For Week, Remaining Days to Calculate
                            if (dailyTrendWeekStartDate < DateConvertHelper.endOfDay(
                                    DateConvertHelper.getCurrentDate()
                                )
                            )
                            { // As week is current, views completed mean past records
                                // Position of the date within the user's week. It is getDayOfWeek
                                // plus 1 minus the first-day preference, and any result of 0 or
                                // below becomes 7. For example, 0 + 1 - 2 = -1 becomes 7.
                                var dayOfWeek = DateConvertHelper.getDayOfWeek(app,
                                    dailyTrendWeekStartDate, 0
                                ) + 1 - PrefrenceHelper.getFirstDayofWeek(app)
                                if (dayOfWeek <= 0) {
                                    dayOfWeek = 7
                                }
                                // For Weekly Habit
                                // Get the week's records to check count
                                val recordsOfWeekStartDate: ArrayList<HabitLog> =
                                    recordsToCalculateForYearly(
                                        habitsBeforeCreationDate,
                                        DateConvertHelper.startOfWeekDate(
                                            app,
                                            dailyTrendWeekStartDate
                                        ),
                                        DateConvertHelper.endOfWeekDate(
                                            app,
                                            dailyTrendWeekStartDate
                                        )
                                    )
                                // Counts completed rows in the date's whole week for every habit
                                // created by then, not only the weekly ones; these are appended to
                                // the still-empty completedRecords list.
                                if (recordsOfWeekStartDate.size > 0) {
                                    // Sorting total habit records into Skipped and complted sections
                                    for (i in recordsOfWeekStartDate.indices) {
                                        if (recordsOfWeekStartDate[i].sum!! >= recordsOfWeekStartDate[i].avg!!) {
                                            completedRecords.add(recordsOfWeekStartDate[i])
                                        }
                                    }
                                }

                                // Remaining Days to calculate
                                var currentDayRecordcount = 0
                                // Days left in the week after this one; dayOfWeek 5 leaves 2.
                                val remainingWeekDays = 7 - dayOfWeek

                                // The remaining target is the largest weekly frequency minus the
                                // completions found this week; for example, 3 - 1 = 2.
                                maxWeeklyFrequencytimesHabit -= completedRecords.size

                                // Get Habit Records of current Date
                                val habitRecordsForToday: ArrayList<HabitLog> =
                                    recordsToCalculateForYearly(
                                        habitsBeforeCreationDate,
                                        dailyTrendWeekStartDate,
                                        DateConvertHelper.endOfWeekDate(
                                            app,
                                            dailyTrendWeekStartDate
                                        )
                                    )

                                // Seen habits
                                val seenHabitRecords=ArrayList<HabitLog>()
                                for (log in habitRecordsForToday) {
                                    if (log.sum!! >= log.avg!!) {
                                        seenHabitRecords.add(log)
                                    }
                                }
                                currentDayRecordcount = seenHabitRecords.size

                                // Compare completed record Size to check achieved or to left
                                if (remainingWeekDays < maxWeeklyFrequencytimesHabit + currentDayRecordcount) {
                                    instance.updateBar(
                                        index = index,
                                        isEmpty = false,
                                        startedPercent = 0.0F,
                                        completedPercent = 0.0F,
                                        notCompletedPercent = 100.0F,
                                    )
                                } else
                                {
                                    instance.updateBar(
                                        index = index,
                                        isEmpty = true,
                                        startedPercent = 0.0F,
                                        completedPercent = 0.0F,
                                        notCompletedPercent = 100.0F,
                                    )
                                }
                            } else
                            {
                                // Future week
                                instance.updateBar(
                                    index = index,
                                    isEmpty = true,
                                    startedPercent = 0.0F,
                                    completedPercent = 0.0F,
                                    notCompletedPercent = 100.0F,
                                )
                            }
                        }
                    }
                } else {
                    //Empty
                    instance.updateBar(
                        index = index,
                        isEmpty = true,
                        startedPercent = 0.0F,
                        completedPercent = 0.0F,
                        notCompletedPercent = 0.0F
                    )
                }
            }.start()
        }

        /**
         * Returns habits whose creationDate is before the end of calculatedDate, so a habit
         * created that day is included. selectedIndex 0 or below keeps all of them. A positive
         * index keeps only the habit whose uniqueId equals that of arrayHabit[selectedIndex], and
         * an index beyond arrayHabit throws.
         */
        fun habitsBeforeCreationDate(calculatedDate: String, selectedIndex : Int): ArrayList<HabitModel> {
            // Habits created before the end of the calculated date
            val habitsBeforeCreationDate = ArrayList<HabitModel>()
            for (i in dailyTrendActiveHabits.indices) {
                // if creation date of habit is less than that of calculated date
                if (dailyTrendActiveHabits[i].creationDate!! < DateConvertHelper.endOfDay(
                        calculatedDate
                    )
                ) {
                    // is taken till the end of the day
                    //if item seleted is ALL, add all habits
                    if (selectedIndex == 0) {
                        habitsBeforeCreationDate.add(dailyTrendActiveHabits[i])
                    } else if (selectedIndex > 0) {

                        //else add only selected habits
                        //check uniqueID of habit By habit model stored at selectedHabitPosition in arrayHabit and match its uniqueid with the one in dailyTrendActiveHabits. on match add that object.
                        val selectedHabit: HabitModel = arrayHabit[selectedIndex]
                        if (selectedHabit.uniqueId.equals(dailyTrendActiveHabits[i].uniqueId)) {
                            habitsBeforeCreationDate.add(dailyTrendActiveHabits[i])
                        }
                    } else { // Add all if it is "All Habits"
                        habitsBeforeCreationDate.add(dailyTrendActiveHabits[i])
                    }
                }
            }
            return habitsBeforeCreationDate
        }

        /**
         * A daily habit is due when no skip row exists for it on that calendar day and its
         * comma-separated frequency contains the day's name upper-cased in the default locale.
         * Entries are not trimmed, so a space after a comma stops that entry from matching.
         */
        fun isDailyHabitToAchieve(habit: HabitModel, calculatedDate: String ): Boolean {
            val activeDays = habit.frequency!!.split(",")
            val skippedRecords = ArrayList<HabitLog>()

            // Check skipped status
            for (log in dailyTrendSkippedRecordsArray) {
                if (habit.uniqueId.equals(
                        log.habitUniqueId
                    )
                ) {
                    // Both sides are reduced to getDateMMDDYYYYFormat so that only the day is
                    // compared, not the time.
                    if (DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!
                            .compareTo(
                                DateConvertHelper.getDateMMDDYYYYFormat(calculatedDate)!!
                            ) == 0
                    )
                    {
                        skippedRecords.add(log)
                    }
                }
            }

            if ((skippedRecords.size == 0)
                && activeDays.contains(
                    DateConvertHelper.getStringForDay(
                        calculatedDate
                    )!!.uppercase(Locale.getDefault())
                )
            ) {
                return true
            }
            return false
        }

        /**
         * Returns the grouped day records on calculatedDate's calendar day for the given habits,
         * matched by uniqueId. A habit with a null uniqueId throws on the !! below.
         */
        fun recordsToCalculate(
            calculatedDate: String,
            habitsToAchieve: ArrayList<HabitModel>
        ): ArrayList<HabitLog> {
            val records = ArrayList<HabitLog>()

            // Array of ids
            val habistToachieveIds = ArrayList<String>()
            for (i in habitsToAchieve.indices) {
                habistToachieveIds.add(habitsToAchieve[i].uniqueId!!)
            }
            for (log in dailyTrendRecordsArray) {
                if (DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!.compareTo(
                        DateConvertHelper.getDateMMDDYYYYFormat(calculatedDate)!!
                    ) == 0)
                {
                    if (habistToachieveIds.contains(log.habitUniqueId)) {
                        records.add(log)
                    }
                }
            }
            return records
        }


        /**
         * Returns grouped day records of the given habits whose day falls from monthStartDate up
         * to monthEndDate. Callers pass both week ranges and month ranges, despite the parameter
         * names.
         */
        private fun recordsToCalculateForYearly(habitsBeforeCreationDate :ArrayList<HabitModel> , monthStartDate  : String,  monthEndDate : String ): ArrayList<HabitLog> {
            var monthStartDate = monthStartDate
            val records: ArrayList<HabitLog>

            // Array of ids
            val habistToachieveIds = ArrayList<String>()
            for (model in habitsBeforeCreationDate) {
                habistToachieveIds.add(model.uniqueId!!)
            }

            // TO PREPARE RECORDS DATES ARRAY FOR COMPARISION
            val dateStringArray = ArrayList<String>()
            // The full "yyyy-MM-dd HH:mm:ss" values are compared, which sort by date and keep the
            // range's last day (the end is that day's 23:59:59).
            while (monthStartDate < monthEndDate) {
                dateStringArray.add(
                    DateConvertHelper.getDateMMDDYYYYFormat(monthStartDate)!!
                )
                // The start moves one day at a time, so the day list has one entry per calendar
                // day in the range.
                monthStartDate = DateConvertHelper.addDay(monthStartDate, 1)
            }
            records = ArrayList()
            // Each record's day is looked up in the list built above, so records outside the range
            // or from other habits are dropped.
            for (log in dailyTrendRecordsArray) {
                if (dateStringArray.contains(
                        DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)
                    ))
                {
                    // figure out logs of habits to achieve
                    if (habistToachieveIds.contains(log.habitUniqueId)) {
                        records.add(log)
                    }
                }
            }
            return records
        }


        /**
         * Decides whether a weekly habit is due on calculatedDate. Any skip in that week makes it
         * not due. If the week's completions are below its frequency it stays due on every day;
         * once the target is met, it is due only on days that have a completion. For example,
         * frequency 3 with completions on three days keeps it due on those three days only.
         */
        fun isWeeklyHabitToAchieve(
            app: HMApplication,
            habit: HabitModel,
            calculatedDate: String
        ): Boolean {
            val uniqueId = habit.uniqueId

            // Only those records are to be seperated which are in start end of week date
            var calendarDate: String = DateConvertHelper.startOfWeekDate(
                app,
                calculatedDate
            )
            val endOfWeek: String = DateConvertHelper.endOfWeekDate(
                app,
                calculatedDate
            )
            val weekDates = ArrayList<String>()
            // The week's days run from startOfWeekDate up to, but not including, endOfWeekDate,
            // compared as date strings.
            while (calendarDate.compareTo(endOfWeek) < 0) {
                weekDates.add(DateConvertHelper.getDateMMDDYYYYFormat(calendarDate)!!)
                calendarDate = DateConvertHelper.addDay(calendarDate, 1)
            }

            // Check skipped status
            val skippedRecords = ArrayList<HabitLog>()
            for (log in dailyTrendSkippedRecordsArray) {
                if (habit.uniqueId.equals(log.habitUniqueId)) {
                    if (weekDates.contains(
                            DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!
                        )) {
                        skippedRecords.add(log)
                    }
                }
            }

            if (skippedRecords.size == 0) {
                // Check completed status
                val records = ArrayList<HabitLog>()
                for (log in dailyTrendRecordsArray) {
                    if (uniqueId.equals(log.habitUniqueId)) {
                        if (weekDates.contains(DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!)) {
                            records.add(log)
                        }
                    }
                }
                val completedRecords = ArrayList<HabitLog>()



                for (i in records.indices) {
                    if (records[i].sum!! >= records[i].avg!!) {
                        completedRecords.add(records[i])
                    }
                }
                // frequency must parse as an integer here; a non-numeric value throws and stops
                // the calling thread.
                val weeklyFrequencytimes: Int = habit.frequency!!.toInt()
                if (completedRecords.size >= weeklyFrequencytimes) {
                    // Weekly target already met: only the days with a completion count
                    for (log in completedRecords) {
                        if (DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!
                                .compareTo(
                                    DateConvertHelper.getDateMMDDYYYYFormat(calculatedDate)!!
                                ) == 0
                        ) {
                            // Returning true on a completed day keeps that completion in the due
                            // count, so a met target still shows as done on the days it was done.
                            return true
                        }
                    }
                    return false
                }
                return true
            }
            return false
        }



        /**
         * Decides whether a monthly habit is due on calculatedDate. frequency 2 selects days
         * 11-20, 3 selects day 21 to the month's end, and any other value keeps days 1-10. A skip
         * in the period makes it not due. With no completion it is due on every day; after one
         * completion it is due only on completion days.
         */
        fun isMonthlyHabitToAchieve(app : HMApplication, habit :HabitModel, calculatedDate : String) : Boolean {
            val uniqueId = habit.uniqueId
            val dateFrequency: Int = habit.frequency!!.toInt()
            var startDate = calculatedDate
            var endDate = calculatedDate
            startDate = DateConvertHelper.getSepcificDateStart(calculatedDate, 1)
            endDate = DateConvertHelper.getSepcificDateEnd(calculatedDate, 10)
            if (dateFrequency == 2) {
                startDate = DateConvertHelper.getSepcificDateStart(calculatedDate, 11)
                endDate = DateConvertHelper.getSepcificDateEnd(calculatedDate, 20)
            } else if (dateFrequency == 3) {
                startDate = DateConvertHelper.getSepcificDateStart(calculatedDate, 21)
                endDate = DateConvertHelper.endOfMonth(calculatedDate)
            }
            var tempDate: String = startDate
            val monthDates = ArrayList<String>()
            // The period's day list is built by one-day steps from its start while the start is
            // earlier than its end.
            while (tempDate.compareTo(endDate) < 0) {
                monthDates.add(DateConvertHelper.getDateMMDDYYYYFormat(tempDate)!!)
                tempDate = DateConvertHelper.addDay(tempDate, 1)
            }

            // Check skipped status
            val skippedRecords = ArrayList<HabitLog>()
            for (log in dailyTrendSkippedRecordsArray) {
                if (habit.uniqueId.equals(log.habitUniqueId)) {
                    if (monthDates.contains(DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!)) {
                        skippedRecords.add(log)
                    }
                }
            }
            if (skippedRecords.size == 0) {
                // Check completed status
                val records = ArrayList<HabitLog>()
                for (log in dailyTrendRecordsArray) {
                    if (uniqueId.equals(log.habitUniqueId)) {
                        if (monthDates.contains(DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!)) {
                            records.add(log)
                        }
                    }
                }
                val completedRecords = ArrayList<HabitLog>()
                for (i in records.indices) {
                    if (records[i].sum!! >= records[i].avg!!) {
                        completedRecords.add(records[i])
                    }
                }
                // A single completion is enough to meet a monthly target, unlike the weekly check,
                // which compares against a frequency count.
                if (completedRecords.size > 0) {
                    // Target already met in this period: only the days with a completion count
                    for (log in completedRecords) {
                        if (DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!
                                .compareTo(
                                    DateConvertHelper.getDateMMDDYYYYFormat(calculatedDate)!!
                                ) == 0
                        ) {
                            return true
                        }
                    }
                    return false
                }
                return true
            }
            return false
        }




        /**
         * On a worker thread, builds twelve month bars for the year of currentYearStartDate and
         * sends them in month order through updateYearBar. Months that have not started, or that
         * end before the earliest habit was created, are empty. Months with no records are 100
         * percent not completed. Other months compare the records against the number of expected
         * completions.
         */
        fun calculateYearlyTrendData(
            app: HMApplication,
            selectedIndex: Int,
            currentYearStartDate: String,
            instance: BarCellUpdates
        ) {
            Thread{

                var currentDate: String
                var currentDate2: String
                var monthCounter = 1
                val yearlyArray: java.util.ArrayList<YearTrendModel> = java.util.ArrayList<YearTrendModel>()
                var firstCreationDate: String? = null
                // With no active habits the else branch sends twelve empty bars for the current
                // year, ignoring currentYearStartDate.
                if (dailyTrendActiveHabits.size > 0) {
                    // for Completed Records
                    firstCreationDate = dailyTrendActiveHabits[0].creationDate
                    val firstDayofYear = DateConvertHelper.getFirstDayofYear(
                        currentYearStartDate
                    )!!
                    currentDate = DateConvertHelper.startOfMonth(firstDayofYear)
                    currentDate2 = DateConvertHelper.endOfMonth(firstDayofYear)
                    while (monthCounter <= 12) {

                        // Habits to calculate
                        val monthHabitsBeforeCreationDate = currentDate < DateConvertHelper.getCurrentDate()

                        if (monthHabitsBeforeCreationDate) {
                            // A month ending before the first habit existed gets an empty bar with
                            // 0 not completed.
                            if (firstCreationDate!! < currentDate2) {
                                val habitsBeforeCreationDate = getHabitsBeforeCreationForYearly(currentDate2, selectedIndex)
                                var totalHabitsToCalculate = 0

                                // Set the toal calc habits as per habit type complete or skip
                                for (model in habitsBeforeCreationDate) {
                                    when (model.frequencyType!!) {
                                        // Each type adds how many completions the month should
                                        // hold; daily habits use their own creation date as the
                                        // lower bound.
                                        0 ->                                 // For Daily
                                            totalHabitsToCalculate += monthCountForDailyHabitType(
                                                model,
                                                model.creationDate,
                                                currentDate,
                                                currentDate2
                                            )
                                        1 ->                                 // For Weekly
                                            totalHabitsToCalculate += monthCountForWeeklyHabitType(
                                                app,
                                                model,
                                                currentDate,
                                                currentDate2
                                            )
                                        2 ->                                 // For Monthly
                                            totalHabitsToCalculate += monthCountForMonthlyHabitType(
                                                model,
                                                currentDate,
                                                currentDate2
                                            )
                                    }
                                }

                                // Any actiivites this month or not
                                val recordsToCalculate =
                                    recordsToCalculateForYearly(
                                        habitsBeforeCreationDate,
                                        currentDate,
                                        currentDate2
                                    )
                                // With records present, yearlyTrendModel turns the completed and
                                // started counts into percentages of totalHabitsToCalculate.
                                if (recordsToCalculate.size > 0) {
                                    // Habits on this month
                                    val model: YearTrendModel = yearlyTrendModel(
                                        recordsToCalculate,
                                        totalHabitsToCalculate,
                                        currentDate,
                                        monthCounter
                                    )
                                    yearlyArray.add(model)
                                }
                                else
                                {
                                    // A month with due habits but no records is passed 1f, which
                                    // yearlyTrendModel scales to 100 percent not completed.
                                    val model: YearTrendModel =
                                        yearlyTrendModel(
                                            currentDate,
                                            monthCounter,
                                            1f,
                                            false
                                        )
                                    yearlyArray.add(model)
                                }
                            }
                            else
                            {
                                val model: YearTrendModel =
                                    yearlyTrendModel(
                                        currentDate,
                                        monthCounter,
                                        0f,
                                        true
                                    )
                                yearlyArray.add(model)
                            }
                        }
                        else
                        {
                            val model: YearTrendModel =
                                yearlyTrendModel(
                                    currentDate,
                                    monthCounter,
                                    0f,
                                    true
                                )
                            yearlyArray.add(model)
                        }

                        // The next month's start is derived from this month's end, and its end
                        // from that start, so each pass covers exactly one calendar month.
                        currentDate = DateConvertHelper.startOfDay(
                            DateConvertHelper.addSeconds(
                                currentDate2
                            )
                        )
                        currentDate2 = DateConvertHelper.endOfMonth(currentDate)
                        monthCounter++
                    }
                } else {
                    val firstDayofYear = DateConvertHelper.getFirstDayofYear(
                        DateConvertHelper.getCurrentDate()
                    )
                    currentDate = DateConvertHelper.startOfMonth(firstDayofYear!!)
                    currentDate2 = DateConvertHelper.endOfMonth(firstDayofYear)

                    while (monthCounter <= 12) {
                        val model: YearTrendModel = yearlyTrendModel(
                            currentDate,
                            monthCounter,
                            0f,
                            true
                        )
                        yearlyArray.add(model)
                        currentDate = DateConvertHelper.startOfDay(
                            DateConvertHelper.addSeconds(
                                currentDate2
                            )
                        )
                        currentDate2 = DateConvertHelper.endOfMonth(currentDate)
                        monthCounter++
                    }
                }
                // Bar i is month i + 1. The three nullable counts are forced with !!, so a model
                // missing one would throw here.
                for (i in yearlyArray.indices) {
                    instance.updateYearBar(
                        i,
                        yearlyArray[i].completedCount,
                        yearlyArray[i].startedCount!!,
                        yearlyArray[i].notCompletedCount!!, yearlyArray[i].isEmpty!!
                    )
                }
            }.start()
        }


        /**
         * Same filter as habitsBeforeCreationDate, with the month's last day as the cut-off:
         * creationDate must be before the end of monthEndDate, and selectedIndex picks all habits
         * or one habit from arrayHabit.
         */
        fun getHabitsBeforeCreationForYearly(monthEndDate : String, selectedIndex : Int): java.util.ArrayList<HabitModel> {
            // Habits created before the end of the month
            val habitsBeforeCreationDate = java.util.ArrayList<HabitModel>()
            for (i in dailyTrendActiveHabits.indices) {
                // if creation date of habit is less than that of calculated date
                if (dailyTrendActiveHabits[i].creationDate!!.compareTo(
                        DateConvertHelper.endOfDay(monthEndDate)
                    ) < 0)
                {
                    // is taken till the end of the day
                    if (selectedIndex == 0) {
                        habitsBeforeCreationDate.add(dailyTrendActiveHabits[i])
                    } else if (selectedIndex > 0) {
                        val selectedHabit: HabitModel = arrayHabit[selectedIndex]
                        if (selectedHabit.uniqueId.equals(
                                dailyTrendActiveHabits[i].uniqueId
                            )
                        ) {
                            habitsBeforeCreationDate.add(dailyTrendActiveHabits[i])
                        }
                    } else {
                        habitsBeforeCreationDate.add(dailyTrendActiveHabits[i])
                    }
                }
            }
            return habitsBeforeCreationDate
        }



        // Month Habit count for Daily Type
        private fun monthCountForDailyHabitType(
            habit: HabitModel,
            firstCreationDate: String?,
            monthStartDate: String,
            monthEndDate: String
        ): Int {

            // for calculated month
            val activeDays = habit.frequency!!.split(",")
            // Counts days from monthStartDate up to monthEndDate that fall no later than today,
            // end no earlier than the habit's creation, are active days, and have no skip for this
            // habit. For example, a habit active on one weekday with four such past days and one
            // skipped gives 3.
            var countOfMonth = 0
            var currentDate: String = monthStartDate
            while (currentDate.compareTo(monthEndDate) < 0) {
                // Calculate upto current date
                if (currentDate.compareTo(DateConvertHelper.endOfDay(DateConvertHelper.getCurrentDate())) < 0) {
                    // Using the end of the current day means the creation day itself counts when
                    // the habit was created during it.
                    if (DateConvertHelper.endOfDay(currentDate)
                            .compareTo(firstCreationDate!!) > 0
                    ) {
                        if (activeDays.contains(DateConvertHelper.getStringForDay(currentDate)!!.uppercase(Locale.getDefault()))) {
                            val dateString: String? = DateConvertHelper.getDateMMDDYYYYFormat(currentDate)
                            val skippedRecords = ArrayList<HabitLog>()
                            for (log in dailyTrendSkippedRecordsArray) {
                                if (habit.uniqueId.equals(log.habitUniqueId)) {
                                    if (DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!
                                            .compareTo(
                                                dateString!!
                                            ) == 0
                                    ) {
                                        skippedRecords.add(log)
                                    }
                                }
                            }
                            if(skippedRecords.size==0) {
                                if (activeDays.contains(
                                        DateConvertHelper.getStringForDay(
                                            currentDate
                                        )!!.uppercase(Locale.getDefault())
                                    )
                                ) {
                                    countOfMonth++
                                }
                            }
                        }
                    }
                }
                currentDate = DateConvertHelper.addDay(currentDate, 1)
            }
            return countOfMonth
        }

        private fun monthCountForWeeklyHabitType(
            app: HMApplication,
            habit: HabitModel,
            monthStartDate: String,
            monthEndDate: String
        ): Int {
            var monthStartDate = monthStartDate
            var monthEndDate = monthEndDate
            // return weekly frequencyCount if week is completely left
            val creationDateOfHabit: String = habit.creationDate!!
            // For a habit created before a month that has fully ended, the target is weeks in the
            // month times the weekly frequency. One week is dropped when the month does not begin
            // on a week start. For example, 5 weeks with a mid-week start and frequency 3 gives 4
            // x 3 = 12.
            return if (creationDateOfHabit < monthStartDate && monthEndDate < DateConvertHelper.getCurrentDate()) {
                var calendarWeekforMonth: Int =
                    DateConvertHelper.getNoofWeekInMonth(monthStartDate)!!
                if (DateConvertHelper.startOfWeekDate(
                        app,
                        monthStartDate
                    )
                        .compareTo(monthStartDate) != 0
                ) {
                    // it means week fall partially in the month that exists from mid of the week
                    calendarWeekforMonth--
                }
                // Modifying complete month as per frequency of week
                calendarWeekforMonth * Integer.parseInt(habit.frequency!!)
            } else {
                val frequencyCount = Integer.parseInt(habit.frequency!!)
                var calendarDaysInMonth = 0
                // A habit created inside the month counts from the start of its creation week
                // instead of the first of the month.
                if (monthStartDate < creationDateOfHabit) {
                    monthStartDate =
                        DateConvertHelper.startOfDay(
                            DateConvertHelper.startOfWeekDate(
                                app,
                                creationDateOfHabit
                            )
                        )
                }
                // A month still in progress is counted up to the end of the current week, so
                // future weeks add nothing.
                if (monthEndDate > DateConvertHelper.getCurrentDate()) {
                    monthEndDate = DateConvertHelper.endOfDay(
                        DateConvertHelper.endOfWeekDate(
                            app,
                            DateConvertHelper.getCurrentDate()
                        )
                    )
                }
                var currentDate: String = monthStartDate
                // Each 7-day step adds one full weekly frequency. For example, three steps with
                // frequency 2 give 6, and a partial week at either end still adds a full
                // frequency.
                while (currentDate < monthEndDate) {
                    calendarDaysInMonth += frequencyCount
                    currentDate = DateConvertHelper.startOfDay(
                        DateConvertHelper.addDay(currentDate, 7)
                    )
                }
                calendarDaysInMonth
            }
        }


        // Month count for Monthly type
        private fun monthCountForMonthlyHabitType(
            habit: HabitModel,
            monthStartDate: String,
            monthEndDate: String
        ): Int {

            // Counts 1 for the month when the period chosen by frequency has no skip for this
            // habit, and 0 otherwise; creation date and today do not limit it.
            val dateFrequency = Integer.parseInt(habit.frequency!!)
            var countOfMonth = 0
            var startDate = monthStartDate
            var endDate = monthEndDate

            // Period of the month (1-10, 11-20, 21-end) chosen by frequency
            startDate = DateConvertHelper.getSepcificDateStart(monthStartDate, 1)
            endDate = DateConvertHelper.getSepcificDateEnd(monthStartDate, 10)
            if (dateFrequency == 2) {
                startDate = DateConvertHelper.getSepcificDateStart(monthStartDate, 11)
                endDate = DateConvertHelper.getSepcificDateEnd(monthStartDate, 20)
            } else if (dateFrequency == 3) {
                startDate = DateConvertHelper.getSepcificDateStart(monthStartDate, 21)
                endDate = DateConvertHelper.endOfMonth(monthStartDate)
            }
            var tempDate: String = startDate
            val monthDates = ArrayList<String>()
            while (tempDate < endDate) {
                monthDates.add(DateConvertHelper.getDateMMDDYYYYFormat(tempDate)!!)
                tempDate = DateConvertHelper.addDay(tempDate, 1)
            }

            // Check skipped date for the period
            val skippedRecords = ArrayList<HabitLog>()
            for (log in dailyTrendSkippedRecordsArray) {
                if (habit.uniqueId.equals(log.habitUniqueId)) {
                    if (monthDates.contains(DateConvertHelper.getDateMMDDYYYYFormat(log.datesString!!)!!)) {
                        skippedRecords.add(log)
                    }
                }
            }
            if (skippedRecords.size == 0) {
                countOfMonth += 1
            }
            return countOfMonth
        }


        // Yearly Trend Model creation
        private fun yearlyTrendModel(
            records: ArrayList<HabitLog>,
            totalHabitsToCalculate: Int,
            monthStartDate : String,
            monthCounter : Int
        ): YearTrendModel {
            // Builds a filled month bar. Completed (sum >= avg) and started (0 < sum < avg)
            // records are divided by the expected count. For example, 20 expected, 15 completed
            // and 2 started give 75, 10 and 15 percent.
            val completedRecords = ArrayList<HabitLog>()
            val abondonedRecords: ArrayList<HabitLog> = java.util.ArrayList<HabitLog>()
            if (records.size > 0) {
                for (i in records.indices) {
                    if (records[i].sum!! >= records[i].avg!!) {
                        completedRecords.add(records[i])
                    } else if (records[i].sum!! > 0 && records[i].sum!! < records[i].avg!!) {
                        abondonedRecords.add(records[i])
                    }
                }
            }
            // The divisions are done in floating point, so an expected count of 0 yields infinity
            // or NaN rather than throwing.
            val completeRatio: Float = completedRecords.size / totalHabitsToCalculate.toFloat()
            val abondonRatio: Float = abondonedRecords.size / totalHabitsToCalculate.toFloat()
            val model = YearTrendModel()
            model.setMonth(monthCounter)
            model.setCompletedCount(completeRatio * 100)
            model.setMonthName(DateConvertHelper.getDateMMMMFormat(monthStartDate))
            model.setNotCompletedCount((totalHabitsToCalculate - completedRecords.size - abondonedRecords.size) / totalHabitsToCalculate.toFloat() * 100)
            model.setStartedCount(abondonRatio * 100)
            model.setEmpty(false)
            return model
        }


        // Yearly Trend Model creation
        private fun yearlyTrendModel(
            monthStartDate: String,
            monthCounter: Int,
            notCompletedCount : Float,
            isEmpty: Boolean
        ): YearTrendModel {
            val model = YearTrendModel()
            model.setMonth(monthCounter)
            model.setCompletedCount(0F)
            model.setMonthName(DateConvertHelper.getDateMMMMFormat(monthStartDate))
            model.setNotCompletedCount(notCompletedCount * 100)
            model.setStartedCount(0F)
            model.setEmpty(isEmpty)
            return model
        }


        // dummy Calendar Graph
        fun refreshDummyCalendarGraph(selectedDate : String, fragment3: BarCellUpdates, fromNextPrev : Boolean) {
            //SET logic as per dummy Dates
            var currentDate = DateConvertHelper.startOfMonth(selectedDate)
            val firstCreationDate: String = DateConvertHelper.endOfMonth(selectedDate)
            var i = 0
            // The shared lists are cleared and refilled in place, unlike refreshCalendarGraph,
            // which swaps in new lists.
            monthlyStartedDates.clear()
            monthlySelectedDates.clear()
            // The loop compares against the month's end, so every day of the month gets an offset,
            // with i starting at 0 on the first.
            while (currentDate.compareTo(firstCreationDate) < 0) {
                val currentDateFormat = DateConvertHelper.getDateMMDDYYYYFormat(currentDate)
                if (i == 0 || i == 14 || i == 15 || i == 17 || i == 20 || i == 21) {
                    monthlyStartedDates.add(currentDateFormat!!)
                }
                else if (i == 13 || i == 16 || i == 23 || i == 27 || i == 28 || i == 29 || i == 30)
                {
                    // ignore
                } else {
                    monthlySelectedDates.add(currentDateFormat!!)
                }
                i++
                currentDate = DateConvertHelper.addDay(currentDate, 1)
            }
            fragment3.updateCalender(fromNextPrev)
        }


        /**
         * On a worker thread, walks each day of the selected month and finds the habits due that
         * day and their records. A day is marked selected when every due habit was completed, or
         * started when at least one was completed or partly done. Days with no records stay
         * unmarked.
         */
        fun refreshCalendarGraph(app: HMApplication, selectedDate : String , selectedIndex : Int, fragment3: BarCellUpdates, fromNextPrev : Boolean) {
            Thread{
                var currentMonthStartDate = DateConvertHelper.startOfMonth(selectedDate)

                // Month Date
                val calculatedMonthEndDate = DateConvertHelper.endOfMonth(selectedDate)
                // Local lists are filled first and assigned to the shared fields only at the end,
                // so the callback reads a complete month.
                val monthlyStartedDates = ArrayList<String>()
                val monthlySelectedDates = ArrayList<String>()
                while (currentMonthStartDate.compareTo(calculatedMonthEndDate) < 0) {
                    // Get habits to calculate on this day
                    val habitsBeforeCreationDate =
                        habitsBeforeCreationDate(currentMonthStartDate, selectedIndex)

                    // Get the final habits to calculate for habit type and completion
                    val habitsToAchieve = ArrayList<HabitModel>()
                    for (model in habitsBeforeCreationDate) {
                        when (model.frequencyType!!) {
                            0 -> {
                                // For Daily habits
                                if (isDailyHabitToAchieve(model, currentMonthStartDate)) {
                                    habitsToAchieve.add(model)
                                }
                            }
                            1 -> {
                                // For Weekly habits
                                if (isWeeklyHabitToAchieve(app, model, currentMonthStartDate)) {
                                    habitsToAchieve.add(model)
                                }
                            }
                            2 -> {
                                // For Monthly habits
                                if (isMonthlyHabitToAchieve(
                                        app, model,
                                        currentMonthStartDate
                                    )) {
                                    habitsToAchieve.add(model)
                                }
                            }
                        }
                    }

                    val completedRecords = ArrayList<HabitLog>()
                    val skippedRecords = ArrayList<HabitLog>()
                    val recordsToCalculate = recordsToCalculate(
                        currentMonthStartDate, habitsToAchieve
                    )
                    val dateMMDDYYYYFormat = DateConvertHelper.getDateMMDDYYYYFormat(currentMonthStartDate)
                    // Days with due habits but no records add nothing, so they appear in neither
                    // list.
                    if (recordsToCalculate.size > 0) {
                        for (i in recordsToCalculate.indices) {
                            if (recordsToCalculate[i].sum!! >= recordsToCalculate[i].avg!!) {
                                completedRecords.add(recordsToCalculate[i])
                            } else if (recordsToCalculate[i].sum!! > 0 && recordsToCalculate[i].sum!! < recordsToCalculate[i].avg!!) {
                                skippedRecords.add(recordsToCalculate[i])
                            }
                        }

                        // Day cell
                        val habitsToCalculate = habitsToAchieve.size
                        val comletedHabits = completedRecords.size
                        val skippedHabits = skippedRecords.size

                        // Day cell ratio
                        val completedPercentage: Float = comletedHabits / habitsToCalculate.toFloat()
                        val skippedPercentage: Float = skippedHabits / habitsToCalculate.toFloat()
                        // Exactly 1.0 needs the completed count to equal the due count; for
                        // example, 3 of 3 is selected while 2 of 3 is started.
                        if (completedPercentage == 1.0F) {
                            val dateString: String = DateConvertHelper.getDateMMDDYYYYFormat(currentMonthStartDate)!!
                            monthlySelectedDates.add(dateString)
                        } else if (completedPercentage > 0 || skippedPercentage > 0) {
                            // The contains check keeps a day from being added twice, although each
                            // day is visited only once.
                            if (!monthlyStartedDates.contains(dateMMDDYYYYFormat)) {
                                monthlyStartedDates.add(dateMMDDYYYYFormat!!)
                            }
                        }
                    }
                    currentMonthStartDate = DateConvertHelper.addDay(currentMonthStartDate, 1)
                }
                // The swap happens after all days are processed; updateCalender runs on this
                // worker thread right after.
                this.monthlyStartedDates = monthlyStartedDates
                this.monthlySelectedDates = monthlySelectedDates
                fragment3.updateCalender(fromNextPrev)
            }.start()
        }

        /**
         * Receives results on the thread that computed them: updateBar from configureBarCell,
         * updateYearBar from calculateYearlyTrendData, and updateCalender from both calendar
         * refreshers after monthlyStartedDates and monthlySelectedDates are set.
         */
        interface BarCellUpdates {
            fun updateBar(index: Int, completedPercent :Float, startedPercent: Float, notCompletedPercent : Float, isEmpty : Boolean)
            fun updateYearBar(indexedValue: Int, completeRatio: Float, startedRatio: Float, notDoneRatio: Float, isBarEmpty : Boolean)
            fun updateCalender(fromNextPrev: Boolean)
        }
    }
}
