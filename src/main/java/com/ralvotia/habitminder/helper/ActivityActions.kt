package com.ralvotia.habitminder.helper

/** Callbacks between screens. */
object ActivityActions {

    // Told when the statistics have been recalculated.
    interface StatsListener {
        fun onStatsRecalculated()
    }
}
