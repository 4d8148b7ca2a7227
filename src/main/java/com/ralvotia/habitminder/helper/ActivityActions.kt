package com.ralvotia.habitminder.helper

import com.ralvotia.habitminder.helper.utils.Utility

/** Callbacks between screens. */
object ActivityActions {

    // After the data changed underneath (a sync): cached values and the statistics summary are
    // loaded anew.
    fun restartAll() {
        CacheRepository.cache.clear()
        Utility.setSummaryLoaded(false)
    }

    object ActivityNavigator {
        // No cloud sync to wait for: the screens go on with the data as it is now.
        fun navigateDefault() {
            restartAll()
        }
    }

    // Told when the statistics have been recalculated.
    interface StatsListener {
        fun onStatsRecalculated()
    }
}
