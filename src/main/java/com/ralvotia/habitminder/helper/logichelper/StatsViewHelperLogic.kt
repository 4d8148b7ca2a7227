package com.ralvotia.habitminder.helper.logichelper

import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.StatisticsModel
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The summary page's figures, from the day records StatsHelperLogic caches (one record per habit
 * and day, with the day's sum and goal): per habit the days completed (sum reaches the goal),
 * started (above zero, under the goal) and not done among its due days since its creation (due as
 * StatsHelperLogic's schedule checks find them, which leave skipped days out), the completion
 * rate, and the current and longest run of completed due days. Index 0 is all habits.
 */
class StatsViewHelperLogic {

    companion object {

        fun calculateSummaryDetails(
            app: HMApplication,
            arrayHabit: ArrayList<HabitModel>,
            records: ArrayList<HabitLog>
        ): ArrayList<StatisticsModel> {
            val result = ArrayList<StatisticsModel>()
            val all = StatisticsModel()
            all.id = "all"
            var allCompleted = 0
            var allStarted = 0
            var allNotDone = 0
            result.add(all)
            for (index in 1 until arrayHabit.size) {
                val habit = arrayHabit[index]
                val model = StatisticsModel()
                model.id = habit.uniqueId
                val completedDays = ArrayList<String>()
                var started = 0
                val dueDays = dueDays(app, habit)
                for (record in records) {
                    if (record.habitUniqueId != habit.uniqueId || record.sum == null || record.avg == null || !dueDays.contains(day(record.datesString))) continue
                    if (record.sum!! >= record.avg!!) {
                        completedDays.add(day(record.datesString))
                    } else if (record.sum!! > 0) {
                        started++
                    }
                }
                val totalDays = dueDays.size
                model.completed = completedDays.size
                model.started = started
                model.notDone = totalDays - completedDays.size - started
                model.completionRate = if (totalDays > 0) completedDays.size / totalDays.toDouble() else 0.0
                streaks(model, completedDays, dueDays)
                allCompleted += model.completed!!
                allStarted += model.started!!
                allNotDone += model.notDone!!
                result.add(model)
            }
            all.completed = allCompleted
            all.started = allStarted
            all.notDone = allNotDone
            val allTotal = allCompleted + allStarted + allNotDone
            all.completionRate = if (allTotal > 0) allCompleted / allTotal.toDouble() else 0.0
            return result
        }

        /**
         * The streaks of the habit at position, from the last summary.
         */
        fun displayStatisticsDetails(position: Int): StatisticsModel? {
            if (position < 0 || position >= StatsHelperLogic.arrStatistics.size) return null
            return StatsHelperLogic.arrStatistics[position]
        }

        private fun day(dateString: String?): String {
            if (dateString == null) return ""
            return if (dateString.length >= 10) dateString.substring(0, 10) else dateString
        }

        private fun daysSince(creationDate: String?): Int {
            val format = SimpleDateFormat("yyyy-MM-dd", DateConvertHelper.getDefaultLocale())
            val start = Calendar.getInstance()
            try {
                start.time = format.parse(day(creationDate))!!
            } catch (e: Exception) {
                return 0
            }
            val today = format.parse(DateConvertHelper.getCurrentDateSqlFormat())!!
            val days = ((today.time - start.timeInMillis) / (24L * 60 * 60 * 1000)).toInt() + 1
            return Math.max(days, 0)
        }

        /**
         * The days from the habit's creation to today on which it is due, by the checks pages 2-4 use.
         */
        private fun dueDays(app: HMApplication, habit: HabitModel): HashSet<String> {
            val due = HashSet<String>()
            for (i in 0 until daysSince(habit.creationDate)) {
                val date = DateConvertHelper.addDay(habit.creationDate!!, i)
                val isDue = when (habit.frequencyType) {
                    0 -> StatsHelperLogic.isDailyHabitToAchieve(habit, date)
                    1 -> StatsHelperLogic.isWeeklyHabitToAchieve(app, habit, date)
                    2 -> StatsHelperLogic.isMonthlyHabitToAchieve(app, habit, date)
                    else -> false
                }
                if (isDue) due.add(day(date))
            }
            return due
        }

        /**
         * Days not due (skipped ones among them) neither break nor extend a run. The current run
         * ends today, or yesterday while today is still open.
         */
        private fun streaks(model: StatisticsModel, completedDays: ArrayList<String>, dueDays: HashSet<String>) {
            val format = SimpleDateFormat("yyyy-MM-dd", DateConvertHelper.getDefaultLocale())
            val done = HashSet(completedDays)
            if (done.isEmpty()) {
                model.currentStreak = 0
                model.longestStreak = 0
                return
            }
            val first = Calendar.getInstance()
            first.time = format.parse(done.minOrNull()!!)!!
            val cursor = Calendar.getInstance()
            cursor.time = format.parse(DateConvertHelper.getCurrentDateSqlFormat())!!
            var longest = 0
            var run = 0
            var current = -1
            val today = format.format(cursor.time)
            while (!cursor.before(first)) {
                val key = format.format(cursor.time)
                if (done.contains(key)) {
                    run++
                } else if (dueDays.contains(key) && key != today) {
                    if (current < 0) current = run
                    longest = Math.max(longest, run)
                    run = 0
                }
                cursor.add(Calendar.DAY_OF_MONTH, -1)
            }
            if (current < 0) current = run
            model.currentStreak = current
            model.longestStreak = Math.max(longest, run)
        }
    }
}
