package com.ralvotia.habitminder.fragment.homefragment

import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Loads the habits of selectedDate off the main thread and sorts them into not completed,
 * completed and skipped (each with its day log at the same index), then hands them to
 * HomeListRefresher on the main thread.
 */
internal class HomeListTask(
    var homeFragment: HomeFragment?,
    var application: HMApplication,
    var selectedDate: String,
    var resultFromHabit: Boolean?
) {
    fun execute() {
        homeFragment!!.doAsync {
            val allHabits: ArrayList<HabitModel> = application.dbManager.getAllHabits(application, selectedDate)
            val skippedIds = HomeLogic.getSkippedHabitIdentifiers(application, selectedDate, allHabits)!!
            val dayLogs = HomeLogic.getHabitDataForIdentifiers(application, selectedDate, allHabits)!!
            val notCompletedHabits = ArrayList<HabitModel>()
            val completedHabits = ArrayList<HabitModel>()
            val skippedHabits = ArrayList<HabitModel>()
            val habitArrayLogsTemp = ArrayList<HabitLog>()
            val completedHabitArrayLogsTemp = ArrayList<HabitLog>()
            val textLength = Ref.IntRef()
            for (habit in allHabits) {
                if (skippedIds.contains(habit.uniqueId)) {
                    skippedHabits.add(habit)
                    continue
                }
                val habitLog = dayLogs[habit.uniqueId] ?: HabitLog()
                // A weight row shows the latest weight up to the day, not the day's sum: the last entry
                // of the latest weighed day (first in the list, which comes reversed), as the weigh-in screen reads it
                if (habit.screenType == "weightchart") habitLog.sum = HomeLogic.getLastWeightLogTillDate(habit.uniqueId!!, selectedDate)
                    ?.let { application.dbManager.getHabitLogListFromId(habit.uniqueId!!, it.datesString!!).firstOrNull()?.dataValue ?: it.sum }
                if (habitLog.sum == null) habitLog.sum = 0f
                habitLog.avg = HomeFragment.habitTarget(habit, habitLog)
                textLength.element = Math.max(textLength.element, HomeFragment.valueText(habit, habitLog.sum!!).length)
                if (habitLog.sum!! >= habitLog.avg!!) {
                    completedHabits.add(habit)
                    completedHabitArrayLogsTemp.add(habitLog)
                } else {
                    notCompletedHabits.add(habit)
                    habitArrayLogsTemp.add(habitLog)
                }
            }
            uiThread(
                HomeListRefresher(
                    this@HomeListTask, allHabits, completedHabits, skippedHabits, textLength,
                    notCompletedHabits, habitArrayLogsTemp, completedHabitArrayLogsTemp
                )
            )
        }
    }
}
