/*
 * Serializable holder of one habit's statistics: streaks, completion rate and completed, started
 * and not-done counts.
 */
package com.ralvotia.habitminder.model

import java.io.Serializable

class StatisticsModel : Serializable {

    var id: String? = null

    var value: String? = null

    var currentStreak: Int? = 0

    var longestStreak: Int? = 0

    var completionRate: Double = 0.toDouble()

    var completed: Int? = 0

    var started: Int? = 0

    var notDone: Int? = 0

}
