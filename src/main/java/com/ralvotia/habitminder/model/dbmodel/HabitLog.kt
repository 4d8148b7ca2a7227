/*
 * Converts between habit log entries and Health Connect records for steps, hydration, active
 * calories, floors climbed and exercise sessions. Each of these five record types has three
 * methods. The first takes a record and a HabitModel, builds a fresh HabitLog with the value and
 * Health Connect ids, and passes it to fetchHabitLog to fill in the habit fields and sync flags.
 * The second takes an existing HabitLog and only refreshes its value, timestamps and cloud flags.
 * The third, a get...Obj method, turns a HabitLog back into a record for writing. getHabitLog
 * instead builds a log from values the caller supplies.
 */
package com.ralvotia.habitminder.model.dbmodel

import android.util.Log
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import com.google.firebase.firestore.ServerTimestamp
import constants.ExerciseType
import java.io.Serializable
import java.time.ZonedDateTime
import java.util.Date
import java.util.UUID
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.WaterUtility
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Volume
import kotlin.math.roundToInt

/**
 * A mutable holder whose fields are all public vars with defaults, so every builder below uses the
 * no-argument constructor and then sets fields one by one. Flag fields such as isCloudKitSync and
 * isHealthKit are only ever set to 0 or 1 in this code.
 */
class HabitLog: Serializable {
    var category: String? = null
    var client: String? = null
    /**
     * Amount in the habit's unit. Depending on the builder, it holds a step count, the value
     * WaterUtility.currentValueToUSOZDouble returns, kilocalories, whole minutes, or a rounded
     * floor count.
     */
    var dataValue: Float? = null
    var datesString: String? = null
    var endTime: String? = null
    var goalValue: Float? = null
    var habitId: String? = null
    var habitName: String? = null
    var habitUniqueId: String? = null
    var healthDataType: Int? = null
    var healthKitSync: Int? = null
    var healthKitUUId: String? = null
    @ServerTimestamp
    var serverTimeStamp: Date? = null
    var isArchived: Int? = null
    var isCloudKitSync: Int? = null
    var isCloudKitUpdate: Int? = null
    /**
     * Non-null and defaults to 0. Only fetchHabitLog sets it to 1, so logs made by getHabitLog
     * keep 0.
     */
    var isHealthConnectSync: Int = 0
    var isHealthKit: Int? = null
    var isSummary: Int? = null
    var lastUpdateDate: String? = null
    var skippedStatus: Int? = null
    var source: String? = null
    var startTime: String? = null
    var timestamp: String? = null
    /**
     * Holds the record's client record id, or a random UUID when that id is null or blank. The
     * get...Obj methods send it as clientRecordId when isCreateNew is false, and the !! there
     * throws if it is still null.
     */
    var uniqueId: String? = null
    var unitType: String? = null
    var weeklyTimes: String? = null
    var avg: Float?  = null
    var sum: Float?  = null
    /**
     * Holds the record's metadata id, copied by the record builders. When isCreateNew is true, the
     * get...Obj methods pass it to unknownRecordingMethodWithId.
     */
    var healthConnectUUID: String = ""
    /**
     * Package name of the app that wrote the source record, taken from metadata.dataOrigin.
     */
    var healthConnectDataOrigin: String = ""

    companion object{
        /**
         * Builds a log from caller-supplied values. selectedDate is written to datesString,
         * lastUpdateDate and timestamp alike, and the habit's id, unique id, name, category and
         * unit are copied. Cloud flags, goalValue and client stay null, and isHealthConnectSync
         * keeps 0.
         */
        fun getHabitLog(habit: HabitModel, uniqueId: String, value: Float, selectedDate: String, startTime: String, endTime: String, healthConnectUUID: String = "", healthConnectDataOrigin: String= "" ): HabitLog {

            val habitLog = HabitLog()
            habitLog.uniqueId = uniqueId
            habitLog.dataValue = value
            habitLog.datesString = selectedDate
            habitLog.startTime = startTime
            habitLog.endTime = endTime
            habitLog.lastUpdateDate = selectedDate
            habitLog.habitId = habit.habitId
            habitLog.habitUniqueId = habit.uniqueId
            habitLog.habitName = habit.habitName
            habitLog.category = habit.habitCategory
            habitLog.timestamp = selectedDate
            habitLog.unitType = habit.unitType

            habitLog.healthConnectUUID = healthConnectUUID
            habitLog.healthConnectDataOrigin = healthConnectDataOrigin

            return habitLog
        }

        /**
         * Completes a partly filled log in place and returns the same instance. Callers must set
         * dataValue and the ids first, because this method only fills in habit fields, dates and
         * flags. datesString, lastUpdateDate and timestamp all receive the same formatted
         * startDate.
         */
        fun fetchHabitLog(habitLog: HabitLog, startDate: Date, habit: HabitModel) : HabitLog{

            // isCloudKitSync 0 with isCloudKitUpdate 1 is the same pair every update overload
            // below sets.
            habitLog.isCloudKitSync = 0
            habitLog.isCloudKitUpdate = 1
            habitLog.datesString = DateConvertHelper.convertHistoryAdded(startDate)
            habitLog.category = habit.habitCategory
            habitLog.client = "Android Phone"
            // Start and end times are blanked, so the log keeps only the date derived from the
            // record's start, not the exact time range.
            habitLog.startTime = ""
            habitLog.endTime = ""
            habitLog.goalValue = habit.habitGoal
            habitLog.habitId = habit.habitId
            habitLog.habitName = habit.habitName
            habitLog.habitUniqueId = habit.uniqueId
            habitLog.healthDataType = 0
            habitLog.healthKitSync = 0
            habitLog.healthKitUUId = ""
            habitLog.isHealthKit = 0
            habitLog.isSummary = 0
            habitLog.isArchived = habit.isArchived
            habitLog.lastUpdateDate = DateConvertHelper.convertHistoryAdded(startDate)
            habitLog.skippedStatus = 0
            habitLog.source = "HabitMinder"
            habitLog.timestamp = DateConvertHelper.convertHistoryAdded(startDate)
            habitLog.unitType = habit.unitType

            // Set to 1 on every log built from a Health Connect record, which separates these logs
            // from getHabitLog results that keep 0.
            habitLog.isHealthConnectSync = 1
            // Frequency type 1 is the weekly frequency
            if( habit.frequencyType?.compareTo(1) == 0 ){
                habitLog.weeklyTimes =  habit.frequency
            }else{
                habitLog.weeklyTimes = ""
            }

            return habitLog

        }

        /**
         * The step count goes from Long to Float, and the record's startTime decides which date
         * the log belongs to.
         */
        fun getHabitLogFromStep(steps: StepsRecord, habit: HabitModel) : HabitLog{
            val habitLog = HabitLog()
            val uniqueId = steps.metadata.clientRecordId
            val cDate = Date.from(steps.startTime)
            val dataValue = steps.count.toFloat()

            // A missing or blank client record id is replaced by a random UUID, so uniqueId is
            // non-null from here on. Every record builder below repeats this rule.
            val healthConnectUUID = if(uniqueId.isNullOrBlank()) UUID.randomUUID().toString() else uniqueId
            habitLog.dataValue = dataValue
            habitLog.uniqueId = healthConnectUUID
            habitLog.healthConnectDataOrigin = steps.metadata.dataOrigin.packageName
            // Stores metadata.id separately from uniqueId, which may hold the client id or a
            // generated UUID.
            habitLog.healthConnectUUID = steps.metadata.id

            return fetchHabitLog(habitLog, cDate, habit)
        }

        /**
         * Refreshes a stored log from a changed record. timestamp follows the record's start,
         * lastUpdateDate becomes the current date, and the flags mark an update. datesString, the
         * ids and the habit fields keep their earlier values.
         */
        fun getHabitLogFromStep(steps: StepsRecord, habitLog: HabitLog) : HabitLog{

            habitLog.timestamp = DateConvertHelper.convertHistoryAdded(Date.from(steps.startTime))
            habitLog.lastUpdateDate = DateConvertHelper.getCurrentDate()
            habitLog.isCloudKitSync = 0
            habitLog.isCloudKitUpdate = 1
            habitLog.dataValue = steps.count.toFloat()

            return habitLog
        }

        /**
         * Same flow as the step builder, except the stored value is a converted volume instead of
         * a count.
         */
        fun getHabitLogFromHydration(hydration: HydrationRecord , habit: HabitModel) : HabitLog{
            val habitLog = HabitLog()
            val uniqueId = hydration.metadata.clientRecordId
            val cDate = Date.from(hydration.startTime)
            // The record's liters are passed with unit tag "L", and the Double result is stored as
            // a Float. getWaterObj reverses this with currentValueToLiter and "US oz".
            val dataValue = WaterUtility.currentValueToUSOZDouble(hydration.volume.inLiters, "L").toFloat()
            val healthConnectUUID = if(uniqueId.isNullOrBlank()) UUID.randomUUID().toString() else uniqueId
            habitLog.dataValue = dataValue
            habitLog.uniqueId = healthConnectUUID
            habitLog.healthConnectDataOrigin = hydration.metadata.dataOrigin.packageName
            habitLog.healthConnectUUID = hydration.metadata.id

            return fetchHabitLog(habitLog, cDate, habit)
        }

        /**
         * Update path for hydration, mirroring the step overload with the same volume conversion.
         */
        fun getHabitLogFromHydration(hydration: HydrationRecord, habitLog: HabitLog) : HabitLog{
            habitLog.timestamp = DateConvertHelper.convertHistoryAdded(Date.from(hydration.startTime))
            habitLog.lastUpdateDate = DateConvertHelper.getCurrentDate()
            habitLog.isCloudKitSync = 0
            habitLog.isCloudKitUpdate = 1
            habitLog.dataValue = WaterUtility.currentValueToUSOZDouble(hydration.volume.inLiters, "L").toFloat()
            return habitLog
        }

        /**
         * Builds a hydration record for writing. isCreateNew true puts healthConnectUUID into the
         * metadata as the record id; false sends uniqueId as the client record id. A null
         * dataValue throws at the !!.
         */
        fun getWaterObj(habitLog: HabitLog, start: ZonedDateTime, end: ZonedDateTime, isCreateNew: Boolean = false): HydrationRecord{
            val mMetadata = if (isCreateNew) Metadata.unknownRecordingMethodWithId(habitLog.healthConnectUUID) else Metadata.unknownRecordingMethod(clientRecordId = habitLog.uniqueId!!)
            return HydrationRecord(
                volume = Volume.liters(WaterUtility.currentValueToLiter(habitLog.dataValue!!.toDouble(), "US oz")),
                startTime = start.toInstant(),
                startZoneOffset = start.getOffset(),
                endTime = end.toInstant(),
                endZoneOffset = end.getOffset(),
                metadata = mMetadata
            )
         }

        /**
         * Reads dataValue as kilocalories, matching getHabitLogFromActiveBurnedCalory, which
         * stores energy.inKilocalories.
         */
        fun getBurnedCaloryObj(habitLog: HabitLog, start: ZonedDateTime, end: ZonedDateTime, isCreateNew: Boolean = false): ActiveCaloriesBurnedRecord{
            val mMetadata = if (isCreateNew) Metadata.unknownRecordingMethodWithId(habitLog.healthConnectUUID) else Metadata.unknownRecordingMethod(clientRecordId = habitLog.uniqueId!!)
            return ActiveCaloriesBurnedRecord(
                startTime = start.toInstant(),
                startZoneOffset = start.getOffset(),
                endTime = end.toInstant(),
                endZoneOffset = end.getOffset(),
                energy = Energy.kilocalories(habitLog.dataValue!!.toDouble()),
                metadata = mMetadata
            )
        }

        /**
         * The habit id chooses the exercise type. Three ids from ExerciseType map to named
         * activities, and any other id, or any name the map lacks, falls back to
         * EXERCISE_TYPE_OTHER_WORKOUT.
         */
        fun getActivitySessionObj(habitLog: HabitLog, start: ZonedDateTime, end: ZonedDateTime, isCreateNew: Boolean = false) : ExerciseSessionRecord{
            val mMetadata = if (isCreateNew) Metadata.unknownRecordingMethodWithId(habitLog.healthConnectUUID) else Metadata.unknownRecordingMethod(clientRecordId = habitLog.uniqueId!!)
            var activity = ""
            if(habitLog.habitId == ExerciseType.exerciseClassHabitId){
                activity = "exercise_class"
            } else if(habitLog.habitId == ExerciseType.yogaHabitId){
                activity = "yoga"
            } else if(habitLog.habitId == ExerciseType.meditationHabitId){
                activity = "meditation"
            }
            // Arguments in order: start and end instants with their zone offsets, the metadata,
            // the type, a text joining habitName and dataValue (for example "Yoga - 30.0" for a
            // 30-minute log), and null last.
            return ExerciseSessionRecord(
                start.toInstant(),
                start.getOffset(),
                end.toInstant(),
                end.getOffset(),
                mMetadata,
                ExerciseSessionRecord.EXERCISE_TYPE_STRING_TO_INT_MAP[activity] ?: ExerciseSessionRecord.EXERCISE_TYPE_OTHER_WORKOUT,
                "${habitLog.habitName} - ${habitLog.dataValue!!}",
                null
            )
        }

        /**
         * Energy is stored in kilocalories, which is the unit getBurnedCaloryObj expects when
         * writing back.
         */
        fun getHabitLogFromActiveBurnedCalory(activeCaloriesBurned: ActiveCaloriesBurnedRecord, habit: HabitModel) : HabitLog{
            val habitLog = HabitLog()
            val uniqueId = activeCaloriesBurned.metadata.clientRecordId
            val cDate = Date.from(activeCaloriesBurned.startTime)
            val healthConnectUUID = if(uniqueId.isNullOrBlank()) UUID.randomUUID().toString() else uniqueId
            habitLog.dataValue = activeCaloriesBurned.energy.inKilocalories.toFloat()
            habitLog.uniqueId = healthConnectUUID
            habitLog.healthConnectDataOrigin = activeCaloriesBurned.metadata.dataOrigin.packageName
            habitLog.healthConnectUUID = activeCaloriesBurned.metadata.id

            return fetchHabitLog(habitLog, cDate, habit)
        }

        /**
         * Update path for calories, replacing only the kilocalorie value, timestamps and cloud
         * flags.
         */
        fun getHabitLogFromActiveBurnedCalory(burned: ActiveCaloriesBurnedRecord, habitLog: HabitLog) : HabitLog{
            habitLog.timestamp = DateConvertHelper.convertHistoryAdded(Date.from(burned.startTime))
            habitLog.lastUpdateDate = DateConvertHelper.getCurrentDate()
            habitLog.isCloudKitSync = 0
            habitLog.isCloudKitUpdate = 1
            habitLog.dataValue = burned.energy.inKilocalories.toFloat()
            return habitLog
        }

        /**
         * Returns whole minutes between the dates, truncating the seconds. For example, 10:00:00
         * to 10:45:30 is 2,730,000 ms, and dividing by 60,000 gives 45. An end before the start
         * gives a negative count, and every call writes a debug log line.
         */
        fun getMinFromTwoDates(startDate: Date, endDate: Date): Long{
            val different = endDate.time.minus(startDate.time)

            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val elapsedMinutes = different / minutesInMilli
            Log.d("HabitMinder: Exercise", "StartDate: $startDate: EndDate $endDate MIN: $elapsedMinutes")
            return elapsedMinutes
        }

        /**
         * Session length in whole minutes becomes dataValue, and the session's start date is what
         * fetchHabitLog formats into the log's dates.
         */
        fun getHabitLogFromActivitySession(activitySession: ExerciseSessionRecord, habit: HabitModel) : HabitLog{
            val habitLog = HabitLog()
            val uniqueId = activitySession.metadata.clientRecordId
            val startDate = Date.from(activitySession.startTime)
            val endDate = Date.from(activitySession.endTime)
            val dataValue = getMinFromTwoDates(startDate,endDate).toFloat()
            val healthConnectUUID = if(uniqueId.isNullOrBlank()) UUID.randomUUID().toString() else uniqueId
            habitLog.dataValue = dataValue
            habitLog.uniqueId = healthConnectUUID
            habitLog.healthConnectDataOrigin = activitySession.metadata.dataOrigin.packageName
            habitLog.healthConnectUUID = activitySession.metadata.id

            return fetchHabitLog(habitLog, startDate, habit)
        }

        /**
         * Recomputes the minute count from the changed session's start and end, so a session
         * extended from 45 to 60 minutes updates dataValue to 60.0.
         */
        fun getHabitLogFromActivitySession(burned: ExerciseSessionRecord, habitLog : HabitLog) : HabitLog{
            val startDate = Date.from(burned.startTime)
            val endDate = Date.from(burned.endTime)

            habitLog.timestamp = DateConvertHelper.convertHistoryAdded(startDate)
            habitLog.lastUpdateDate = DateConvertHelper.getCurrentDate()
            habitLog.isCloudKitSync = 0
            habitLog.isCloudKitUpdate = 1
            habitLog.dataValue = getMinFromTwoDates(startDate,endDate).toFloat()
            return habitLog
        }

        fun getHabitLogFromFlightClimbed(floorsClimbed: FloorsClimbedRecord, habit: HabitModel) : HabitLog{
            val habitLog = HabitLog()
            val uniqueId = floorsClimbed.metadata.clientRecordId
            val cDate = Date.from(floorsClimbed.startTime)
            // roundToInt rounds to the nearest integer with ties going up, so 2.5 floors become 3
            // and 2.4 become 2. It throws on NaN.
            val dataValue = floorsClimbed.floors.roundToInt().toFloat()
            val healthConnectUUID = if(uniqueId.isNullOrBlank()) UUID.randomUUID().toString() else uniqueId
            habitLog.dataValue = dataValue
            habitLog.uniqueId = healthConnectUUID
            habitLog.healthConnectDataOrigin = floorsClimbed.metadata.dataOrigin.packageName
            habitLog.healthConnectUUID = floorsClimbed.metadata.id

            return fetchHabitLog(habitLog, cDate, habit)
        }

        /**
         * Update path for floors, applying the same rounding as the builder above.
         */
        fun getHabitLogFromFlightClimbed(floorsClimbed: FloorsClimbedRecord, habitLog: HabitLog) : HabitLog{

            habitLog.timestamp = DateConvertHelper.convertHistoryAdded(Date.from(floorsClimbed.startTime))
            habitLog.lastUpdateDate = DateConvertHelper.getCurrentDate()
            habitLog.isCloudKitSync = 0
            habitLog.isCloudKitUpdate = 1
            habitLog.dataValue = floorsClimbed.floors.roundToInt().toFloat()
            return habitLog
        }
        /**
         * Writes dataValue back as a Double floor count. Logs built from records already hold
         * whole numbers after rounding.
         */
        fun getFloorClimbedObj(habitLog: HabitLog, start: ZonedDateTime, end: ZonedDateTime, isCreateNew: Boolean = false) : FloorsClimbedRecord{
            val mMetadata = if (isCreateNew) Metadata.unknownRecordingMethodWithId(habitLog.healthConnectUUID) else Metadata.unknownRecordingMethod(clientRecordId = habitLog.uniqueId!!)
            return FloorsClimbedRecord(
                floors = habitLog.dataValue!!.toDouble(),
                startTime = start.toInstant(),
                startZoneOffset = start.getOffset(),
                endTime = end.toInstant(),
                endZoneOffset = end.getOffset(),
                metadata = mMetadata)
        }
        /**
         * toLong drops any fraction, so a dataValue of 1234.7 is written as 1234 steps.
         */
        fun getStepObj(habitLog: HabitLog, start: ZonedDateTime, end: ZonedDateTime, isCreateNew: Boolean = false) : StepsRecord {
            val mMetadata = if (isCreateNew) Metadata.unknownRecordingMethodWithId(habitLog.healthConnectUUID) else Metadata.unknownRecordingMethod(clientRecordId = habitLog.uniqueId!!)
            return StepsRecord(
                startTime = start.toInstant(),
                startZoneOffset = start.getOffset(),
                endTime = end.toInstant(),
                endZoneOffset = end.getOffset(),
                count = habitLog.dataValue!!.toLong(),
                metadata = mMetadata

            )
        }
    }
}
