package com.ralvotia.habitminder

import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel

/**
 * A habit stored through the app's AddRecords.addHabitData, filled as the create screens fill one
 * (every day, not archived, no reminders); [more] sets what a test needs beyond the arguments.
 */
fun storeHabit(
    habitId: String, name: String = habitId, goal: Float = 10f, unit: String = "count", screenType: String = "chart",
    icon: String = "walk", created: String = DateConvertHelper.addDay(DateConvertHelper.getCurrentDate(), -1),
    more: HabitModel.() -> Unit = {}
): HabitModel {
    val habit = HabitModel()
    habit.habitId = habitId
    habit.habitName = name
    habit.habitCategory = "Body"
    habit.habitColor = "2E7D32"
    habit.habitGoal = goal
    habit.habitIcon = icon
    habit.unitType = unit
    habit.screenType = screenType
    habit.frequencyType = 0
    habit.frequency = "SUN,MON,TUE,WED,THU,FRI,SAT"
    habit.reminderTimes = "[  ] "
    habit.archived = 0
    habit.hidden = 0
    habit.creationDate = created
    habit.more()
    AddRecords.addHabitData(habit)
    return habit
}
