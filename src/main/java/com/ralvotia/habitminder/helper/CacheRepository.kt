package com.ralvotia.habitminder.helper

import com.ralvotia.habitminder.util.HMApplication

/** In-memory values kept between screens for the life of the process; cleared on each launch. */
object CacheRepository {
    val cache: HashMap<String, Any> = HashMap()

    /**
     * The value to store for an entry on a habit that keeps one row per day, which each entry
     * overwrites (AddRecords.addHabitLogRecords): what that day already holds plus value.
     */
    fun adjustValue(app: HMApplication, habitUniqueId: String, date: String, value: Float): Float {
        return app.dbManager.getSumHabitLogHistoryByDate(habitUniqueId, date) + value
    }
}
