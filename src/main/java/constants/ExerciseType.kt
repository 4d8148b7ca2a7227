package constants

import healthconnect.SyncTypes

/**
 * Habit ids of the habits whose logs are synced with Health Connect.
 */
object ExerciseType {
    const val hydrationHabitId = "System_Hydrate"
    const val stepsHabitId = "System_Walk"
    const val burnedCaloriesHabitId = "System_BurnedCalories"
    const val floorsClimbedHabitId = "System_Floors"
    const val yogaHabitId = "System_Yoga"
    const val exerciseClassHabitId = "System_Exercise"
    const val meditationHabitId = "System_Meditate"

    fun getHydrationKey(): String = hydrationHabitId
    fun getStepsKey(): String = stepsHabitId
    fun getCaloriesKey(): String = burnedCaloriesHabitId
    fun getFloorsKey(): String = floorsClimbedHabitId

    // Exercise sessions fill three habits; their permission is asked for under this key.
    fun getActivitySessionKey(): String = "System_ActivitySession"

    fun getActivityIds(): List<String> = listOf(exerciseClassHabitId, yogaHabitId, meditationHabitId)

    fun getAllTypes(): List<String> = listOf(
        hydrationHabitId, stepsHabitId, burnedCaloriesHabitId, floorsClimbedHabitId,
        yogaHabitId, exerciseClassHabitId, meditationHabitId
    )

    // Habit id whose logs a sync type fills. Activity sessions fill three habits, so they have
    // none here and are split by HealthConnectModel.processActivitySessionData.
    fun getTypeName(syncProcessType: SyncTypes.SyncProcessType): String {
        return when (syncProcessType) {
            SyncTypes.SyncProcessType.WATER_TYPE -> hydrationHabitId
            SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> burnedCaloriesHabitId
            SyncTypes.SyncProcessType.WALK_TYPE -> stepsHabitId
            SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> floorsClimbedHabitId
            SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> ""
        }
    }
}
