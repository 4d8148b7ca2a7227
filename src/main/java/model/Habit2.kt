package model

import java.io.Serializable

/**
 * A habit as the watch stores it (one row of the Habit table in habit.storage.HabitDatabase),
 * passed to the detail screens as the "habitmodel" extra.
 */
class Habit2 : Serializable {
    var allReminderTimes: String? = null
    var creationDate: String? = null
    var currentWeight: Float? = null
    var dayTime: Int? = null
    var deleteDate: String? = null
    var frequency: String? = null
    var frequencyType: Int? = null
    var habitCategory: String? = null
    var habitColor: String? = null
    var habitGoal: Float? = null
    var habitIcon: String? = null
    var habitId: String? = null
    var habitName: String? = null
    var archived: Int? = null
    var cloudKitSync: Int? = null
    var cloudKitUpdate: Int? = null
    var hidden: Int? = null
    var lastUpdatedDate: String? = null
    var reminderTimes: String? = null
    var screenType: String? = null
    var sortOrder: String? = null
    var sound: String? = null
    var uniqueId: String? = null
    var unitType: String? = null
    var weightGoal: Float? = null
}
