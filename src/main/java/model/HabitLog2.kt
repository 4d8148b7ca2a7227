package model

import java.io.Serializable

/**
 * A habit log as the watch stores it (one row of the HabitLog table in habit.storage.HabitDatabase).
 * total and averageGoal hold a day's sum(dataValue) and avg(goalValue) in grouped queries.
 */
class HabitLog2 : Serializable {
    var category: String? = null
    var client: String? = null
    var dataValue: Float? = null
    var dateString: String? = null
    var endTime: String? = null
    var goalValue: Float? = null
    var habitId: String? = null
    var habitName: String? = null
    var habitUniqueId: String? = null
    var healthDataType: Int? = null
    var healthKitSync: Int? = null
    var healthKitUUId: String? = null
    var isArchived: Int? = null
    var isCloudKitSync: Int? = null
    var isCloudKitUpdate: Int? = null
    var isHealthKit: Int? = null
    var isSummary: Int? = null
    var lastUpdateDate: String? = null
    var skippedStatus: Int? = null
    var source: String? = null
    var startTime: String? = null
    var timestamp: String? = null
    var uniqueId: String? = null
    var unitType: String? = null
    var weeklyTimes: String? = null
    var total: Float? = null
    var averageGoal: Float? = null
}
