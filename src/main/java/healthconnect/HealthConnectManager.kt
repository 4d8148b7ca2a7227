package healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.time.TimeRangeFilter
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.util.HMApplication
import java.time.Instant
import java.time.ZonedDateTime
import kotlin.reflect.KClass

/**
 * Reads and writes the habit records in Health Connect through HealthConnectClient. The client is
 * created on first use, so building this class works where Health Connect is not available.
 */
class HealthConnectManager(private val context: Context) {

    private val healthConnectClient by lazy { HealthConnectClient.getOrCreate(context) }

    suspend fun hasPermissions(permissions: Set<String>): Boolean {
        return healthConnectClient.permissionController.getGrantedPermissions().containsAll(permissions)
    }

    suspend fun waterPage(start: Instant, end: Instant, pageToken: String): Pair<ArrayList<Any>, String> {
        return readPage(HydrationRecord::class, start, end, pageToken)
    }

    suspend fun burnedCaloriesPage(start: Instant, end: Instant, pageToken: String): Pair<ArrayList<Any>, String> {
        return readPage(ActiveCaloriesBurnedRecord::class, start, end, pageToken)
    }

    suspend fun walkPage(start: Instant, end: Instant, pageToken: String): Pair<ArrayList<Any>, String> {
        return readPage(StepsRecord::class, start, end, pageToken)
    }

    suspend fun activitySessionPage(start: Instant, end: Instant, pageToken: String): Pair<ArrayList<Any>, String> {
        return readPage(ExerciseSessionRecord::class, start, end, pageToken)
    }

    suspend fun flightsClimbedPage(start: Instant, end: Instant, pageToken: String): Pair<ArrayList<Any>, String> {
        return readPage(FloorsClimbedRecord::class, start, end, pageToken)
    }

    // One page of records between start and end; an empty pageToken reads the first page. The
    // second value is the token of the next page, "" after the last one. An empty range (a fresh
    // install's first load reads from its token date, "now") has nothing to read.
    private suspend fun <T : Record> readPage(
        recordType: KClass<T>,
        start: Instant,
        end: Instant,
        pageToken: String,
    ): Pair<ArrayList<Any>, String> {
        if (!end.isAfter(start)) return Pair(ArrayList(), "")
        val response = healthConnectClient.readRecords(
            ReadRecordsRequest(recordType, TimeRangeFilter.between(start, end), pageToken = pageToken.ifEmpty { null })
        )
        return Pair(ArrayList<Any>(response.records), response.pageToken ?: "")
    }

    // Changes since the token stored for the sync type, or null when no token is stored yet
    suspend fun fetchChanges(appData: HMApplication, syncProcessType: SyncTypes.SyncProcessType): ChangesResponse? {
        val token = appData.getStringPref(PrefrenceHelper.getPrefKey(syncProcessType))
        if (token.isEmpty()) {
            return null
        }
        return healthConnectClient.getChanges(token)
    }

    // Gets a new changes token for the record types and stores it for the sync type
    suspend fun requestRecordAccess(
        recordTypes: Set<KClass<out Record>>,
        appData: HMApplication,
        syncProcessType: SyncTypes.SyncProcessType,
    ) {
        val token = healthConnectClient.getChangesToken(ChangesTokenRequest(recordTypes))
        appData.saveString(PrefrenceHelper.getPrefKey(syncProcessType), token)
    }

    // Writes the log as a new record and returns the record id Health Connect gave it
    suspend fun insertRecord(
        start: ZonedDateTime,
        end: ZonedDateTime,
        habitLog: HabitLog,
        syncProcessType: SyncTypes.SyncProcessType,
    ): String {
        val response = healthConnectClient.insertRecords(listOf(getRecord(habitLog, start, end, syncProcessType, false)))
        return response.recordIdsList[0]
    }

    // Whether the floors climbed record with this id is still in Health Connect
    suspend fun recordExists(recordId: String): Boolean {
        return try {
            healthConnectClient.readRecord(FloorsClimbedRecord::class, recordId)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    // Overwrites the record whose id is the log's healthConnectUUID
    suspend fun syncRecords(
        start: ZonedDateTime,
        end: ZonedDateTime,
        habitLog: HabitLog,
        syncProcessType: SyncTypes.SyncProcessType,
    ) {
        healthConnectClient.updateRecords(listOf(getRecord(habitLog, start, end, syncProcessType, true)))
    }

    suspend fun deleteRecords(recordId: String, syncProcessType: SyncTypes.SyncProcessType) {
        healthConnectClient.deleteRecords(getRecordType(syncProcessType), listOf(recordId), emptyList())
    }

    // Writes each log as a new record and returns the new record id under the log's uniqueId
    suspend fun uploadLocalRecords(
        habitLogs: List<HabitLog>,
        syncProcessType: SyncTypes.SyncProcessType,
    ): HashMap<String, String> {
        val updates = HashMap<String, String>()
        if (habitLogs.isEmpty()) {
            return updates
        }
        val records = habitLogs.map {
            val range = DateConvertHelper.getSyncRange(it)
            getRecord(it, range.first, range.second, syncProcessType, false)
        }
        val recordIds = healthConnectClient.insertRecords(records).recordIdsList
        for (i in habitLogs.indices) {
            updates[habitLogs[i].uniqueId!!] = recordIds[i]
        }
        return updates
    }

    private fun getRecord(
        habitLog: HabitLog,
        start: ZonedDateTime,
        end: ZonedDateTime,
        syncProcessType: SyncTypes.SyncProcessType,
        isCreateNew: Boolean,
    ): Record {
        return when (syncProcessType) {
            SyncTypes.SyncProcessType.WATER_TYPE -> HabitLog.getWaterObj(habitLog, start, end, isCreateNew)
            SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> HabitLog.getBurnedCaloryObj(habitLog, start, end, isCreateNew)
            SyncTypes.SyncProcessType.WALK_TYPE -> HabitLog.getStepObj(habitLog, start, end, isCreateNew)
            SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> HabitLog.getActivitySessionObj(habitLog, start, end, isCreateNew)
            SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> HabitLog.getFloorClimbedObj(habitLog, start, end, isCreateNew)
        }
    }

    private fun getRecordType(syncProcessType: SyncTypes.SyncProcessType): KClass<out Record> {
        return when (syncProcessType) {
            SyncTypes.SyncProcessType.WATER_TYPE -> HydrationRecord::class
            SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> ActiveCaloriesBurnedRecord::class
            SyncTypes.SyncProcessType.WALK_TYPE -> StepsRecord::class
            SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> ExerciseSessionRecord::class
            SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> FloorsClimbedRecord::class
        }
    }
}
