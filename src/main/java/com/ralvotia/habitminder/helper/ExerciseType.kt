package com.ralvotia.habitminder.helper

/**
 * Habit ids of the habits that read Health Connect data. Each key is the id (prefix) of the habit
 * whose permission HealthConnectActivity asks for, passed as its "key" extra.
 */
object ExerciseType {
    fun getHydrationKey(): String = "System_Hydrate"
    fun getStepsKey(): String = "System_Walk"
    fun getCaloriesKey(): String = "System_BurnedCalories"
    fun getFloorsKey(): String = "System_FlightsClimbed"
    fun getActivitySessionKey(): String = "System_ActivitySession"

    /**
     * Habits logged as Health Connect exercise sessions.
     */
    fun getActivityIds(): List<String> = listOf("System_Exercise", "System_Yoga", "System_Meditate")
}
