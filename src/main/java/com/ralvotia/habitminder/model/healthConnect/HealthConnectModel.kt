/*
 * Connects Health Connect with the app's local habit logs as a ViewModel. Each public entry point
 * launches a coroutine in viewModelScope, calls tryWithPermissionsCheck for one SyncProcessType,
 * and then runs either a work block or a failure callback, both defined outside this class. The
 * outcome is recorded in uiState as Done or Error. getChangesListFromType splits a change feed
 * into records to import and ids to delete. processInsertOrUpdate and processActivitySessionData
 * match incoming records to local logs by their Health Connect id, then save new and updated logs
 * in separate calls. The Compose permission flags are written both by initialload and by every
 * permission check.
 */
package com.ralvotia.habitminder.model.healthConnect

import android.database.DatabaseUtils
import android.os.RemoteException
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.health.connect.client.changes.Change
import androidx.health.connect.client.changes.DeletionChange
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.response.ChangesResponse
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType
import healthconnect.HealthConnectListener
import healthconnect.HealthConnectManager
import healthconnect.SyncTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Date
import java.util.UUID

/**
 * The block functions called below all receive this model as an argument. Its internal members,
 * such as healthConnectManager, getChangesListFromType and tryWithPermissionsCheck, are visible to
 * any code in the same module.
 */
class HealthConnectModel(internal val healthConnectManager: HealthConnectManager) : ViewModel() {

    // Read-only access to the ui state; it is only changed through setUiState
    val uiState: UiState
        get() = uiStateDelegate.value

    /**
     * Each of the five permission sets pairs read and write access for one record type.
     * tryWithPermissionsCheck and initialload pass these sets to hasPermissions, so a type counts
     * as granted only when both directions are held.
     */
    val hydrationPermission = setOf(
        HealthPermission.getWritePermission(HydrationRecord::class),
        HealthPermission.getReadPermission(HydrationRecord::class),
    )

    val activitySessionPermission = setOf(
        HealthPermission.getWritePermission(ExerciseSessionRecord::class),
        HealthPermission.getReadPermission(ExerciseSessionRecord::class),

    )

    val stepPermission = setOf(
        HealthPermission.getWritePermission(StepsRecord::class),
        HealthPermission.getReadPermission(StepsRecord::class),

    )

    val totalCalorieBurnedPermission = setOf(
        HealthPermission.getWritePermission(ActiveCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class),

    )

    val floorsClimbedPermission = setOf(
        HealthPermission.getWritePermission(FloorsClimbedRecord::class),
        HealthPermission.getReadPermission(FloorsClimbedRecord::class),

    )

    /**
     * Compose state flags, one per permission set. They are rewritten on every permission check,
     * so composables that read them recompose after each check.
     */
    var hydrationPermissionsGranted = mutableStateOf(false)
    var activitySessionPermissionsGranted = mutableStateOf(false)
    var stepPermissionsGranted = mutableStateOf(false)
    var totalCalorieBurnedPermissionGranted = mutableStateOf(false)
    var floorsClimbedPermissionGranted = mutableStateOf(false)


    /**
     * Starts as Uninitialized and is written only through setUiState. Because it is Compose state,
     * readers of uiState observe every new value.
     */
    private var uiStateDelegate: MutableState<UiState> = mutableStateOf(UiState.Uninitialized)

    var healthConnectChanges: MutableLiveData<List<Change>> = MutableLiveData()

    /**
     * Walks every change in the response and returns a pair. The first list holds upserted records
     * of the type that matches syncType, minus any the app wrote itself. The second list holds the
     * ids of deleted records. For example, a WALK_TYPE response with a StepsRecord from another
     * app, a HydrationRecord and a deletion of id d yields ([stepsRecord], [d]).
     */
    internal fun getChangesListFromType(
            syncType: SyncTypes.SyncProcessType,
            changesResponse: ChangesResponse,
    ): Pair<ArrayList<Any>, ArrayList<String>> {
        var dataList = ArrayList<Any>()
        var deletionList = ArrayList<String>()

        // Deletions are not filtered by record type. Every DeletionChange in the response lands in
        // deletionList, whatever syncType is.
        for (change in changesResponse.changes) {
            val record: Any

            when (syncType) {
                SyncTypes.SyncProcessType.WATER_TYPE -> {
                    if (change is UpsertionChange) {
                        record = change.record
                        if (record is HydrationRecord) {
                            // Skips records whose origin package name contains the app's own
                            // package name. The test is a case-sensitive substring match, so an
                            // origin whose name only extends the app's package name is skipped
                            // too.
                            if (!record.metadata.dataOrigin.packageName.contains(
                                            HMApplication.instance.packageName,
                                            ignoreCase = false
                                    )
                            ) {
                                dataList.add(record)
                            }
                        }
                    } else if (change is DeletionChange) {
                        deletionList.add(change.recordId)
                    }
                }
                SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> {
                    if (change is UpsertionChange) {
                        record = change.record
                        if (record is ActiveCaloriesBurnedRecord) {
                            if (!record.metadata.dataOrigin.packageName.contains(
                                            HMApplication.instance.packageName,
                                            ignoreCase = false
                                    )
                            ) {
                                dataList.add(record)
                            }
                        }
                    } else if (change is DeletionChange) {
                        deletionList.add(change.recordId)
                    }
                }
                SyncTypes.SyncProcessType.WALK_TYPE -> {
                    if (change is UpsertionChange) {
                        record = change.record
                        if (record is StepsRecord) {
                            if (!record.metadata.dataOrigin.packageName.contains(
                                            HMApplication.instance.packageName,
                                            ignoreCase = false
                                    )
                            ) {
                                dataList.add(record)
                            }
                        }
                    } else if (change is DeletionChange) {
                        deletionList.add(change.recordId)
                    }
                }
                SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> {
                    if (change is UpsertionChange) {
                        record = change.record
                        if (record is ExerciseSessionRecord) {
                            if (!record.metadata.dataOrigin.packageName.contains(
                                            HMApplication.instance.packageName,
                                            ignoreCase = false
                                    )
                            ) {
                                dataList.add(record)
                            }
                        }
                    } else if (change is DeletionChange) {
                        deletionList.add(change.recordId)
                    }
                }
                SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> {
                    if (change is UpsertionChange) {
                        record = change.record
                        if (record is FloorsClimbedRecord) {
                            if (!record.metadata.dataOrigin.packageName.contains(
                                            HMApplication.instance.packageName,
                                            ignoreCase = false
                                    )
                            ) {
                                dataList.add(record)
                            }
                        }
                    } else if (change is DeletionChange) {
                        deletionList.add(change.recordId)
                    }
                }
            }
        }
        // Both lists are empty when the response has no changes, or when every upsert is filtered
        // out.
        return Pair<ArrayList<Any>, ArrayList<String>>(dataList, deletionList)
    }

    /**
     * The same full session list goes to each of the three habits. The title filter inside
     * processActivitySessionHabitWise picks the sessions for each one. A habit that is missing
     * from the local database is skipped entirely.
     */
    internal fun processActivitySessionData(
            list: List<Any>,
            appData: HMApplication
    ) {

        val habitYoga = FetchRecords.getHabitById(ExerciseType.yogaHabitId)
        val habitExercise = FetchRecords.getHabitById(ExerciseType.exerciseClassHabitId)
        val habitMeditation = FetchRecords.getHabitById(ExerciseType.meditationHabitId)


        //Yoga processing
        if(habitYoga != null) {
            val yogaSessionList = list

            // A session is counted only when its title equals the given string exactly. "Yoga"
            // with a capital letter would not match "yoga".
            processActivitySessionHabitWise(appData, yogaSessionList, habitYoga, "yoga")
        }

        //Exercise processing
        if(habitExercise != null) {
            val exerciseSessionList = list

            processActivitySessionHabitWise(appData, exerciseSessionList, habitExercise, "exercise_class")
        }

        //Meditation processing
        if(habitMeditation != null) {
            val exerciseSessionList = list

            processActivitySessionHabitWise(appData, exerciseSessionList, habitMeditation, "meditation")
        }

    }

    /**
     * Reconciles the sessions whose title equals activityType against the local logs of one habit.
     * It loads the logs whose stored Health Connect id appears in the session ids. A session with
     * a matching log produces an updated log; every other session produces a new log for habit.
     */
    private fun processActivitySessionHabitWise(appData: HMApplication, list: List<Any>, habit: HabitModel, activityType: String) {

        // quoted ids of the sessions of this activity type, e.g. ('id1','id2')
        val builder: java.lang.StringBuilder = java.lang.StringBuilder("(")
        // The separator is added only once an id is already present. For titles [yoga, run, yoga]
        // with ids a, b, c, index 0 appends 'a', index 1 is skipped, and index 2 adds a comma and
        // then 'c', giving ('a','c'). sqlEscapeString wraps each id in single quotes and doubles
        // any quote inside it.
        for (i in list.indices) {
            // Every element must be an ExerciseSessionRecord. Any other type throws
            // ClassCastException.
            val model = (list[i] as ExerciseSessionRecord)
            if (model.title == activityType) {
                if (!builder.endsWith("(") && i != 0) {
                    builder.append(",")
                }
                builder.append(DatabaseUtils.sqlEscapeString(model.metadata.id))
            }
        }
        builder.append(")")
        val whereId = builder.toString()
        // Throws if habit.habitId is null. The result must be a mutable list, because matched
        // entries are removed from it below.
        val recordList = (FetchRecords.getLocalRecords(whereId, habit.habitId!!))

        val newHabitLogs: ArrayList<HabitLog> = ArrayList()
        val updateLogs :  ArrayList<HabitLog> = ArrayList()

        // When no local log matches, every session with the right title becomes a new log built
        // from the habit.
        if (recordList.isEmpty()) {
            for (dataObj in list) {
                val model = (dataObj as ExerciseSessionRecord)
                if (model.title == activityType) {
                    val habitLog = HabitLog.getHabitLogFromActivitySession(model, habit)
                    newHabitLogs.add(habitLog)
                }
            }
        } else {
            //run through records
            for (dataObj in list) {
                val model = (dataObj as ExerciseSessionRecord)
                if (model.title == activityType) {
                    val recordId = model.metadata.id
                    var found = false
                    // Linear scan for each session. The break right after removeAt ends the scan
                    // before any shifted index is read. The removal means a local log can be
                    // claimed by at most one session, so a second session with the same id becomes
                    // a new log.
                    for (j in recordList.indices) {
                        val localLog = recordList[j]
                        if (recordId == localLog.healthConnectUUID) {
                            updateLogs.add(HabitLog.getHabitLogFromActivitySession(model, localLog))
                            recordList.removeAt(j)
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        newHabitLogs.add(HabitLog.getHabitLogFromActivitySession(model, habit))
                    }
                }
            }
        }

        // New logs and updated logs are saved in separate calls, told apart by the boolean flag. A
        // list that is empty is not saved at all.
        if (newHabitLogs.size > 0) {
            AddRecords.saveHabitLogs(newHabitLogs, appData, false)
        }

        if(updateLogs.size > 0) {
            AddRecords.saveHabitLogs(updateLogs, appData, true)

        }
    }

    private fun processFlightClimbedData(
        list: List<Any>,
        appData: HMApplication,
        habitId: String
    ) {

        val dbHabit = FetchRecords.getHabitById(habitId)
        if(dbHabit != null) {

            val sortedTypeList: HashMap<String, ArrayList<Any>> = HashMap<String, ArrayList<Any>>()
            // sort rrecords day wise
            for(fc in list) {
                val flightRecord = fc as FloorsClimbedRecord
                val startDate = Date.from(flightRecord.startTime)
                val formattedDate = DateConvertHelper.convertHistoryAdded(startDate)

                val recordList = sortedTypeList.getOrPut(formattedDate) { ArrayList<Any>() }
                recordList.add(flightRecord)
            }
        }
    }

    /**
     * The only writer of uiStateDelegate.
     */
    private fun setUiState(state: UiState) {
        uiStateDelegate.value = state
    }


    private fun setUpFlightClimbedData(
        syncProcessType: SyncTypes.SyncProcessType,
        flightClimbedHabitId: String,
        appData: HMApplication,
    ) {

        viewModelScope.launch {

            tryWithPermissionsCheck(
                { },
                { },
                syncProcessType
            )
        }
    }

    /**
     * Error carries a fresh random uuid. Two errors built from the same exception are therefore
     * unequal data-class values, and setting a repeated failure still counts as a new state.
     */
    sealed class UiState {
        object Uninitialized : UiState()
        object Done : UiState()

        // Holds current error ui state
        data class Error(val exception: Throwable, val uuid: UUID = UUID.randomUUID()) : UiState()
    }

    /**
     * Checks the permission set for syncProcessType, stores the result in the matching Granted
     * flag, then runs block or onFailure. uiState becomes Done after either branch, and Error only
     * for the four caught exception types, after which onFailure runs too. Any other exception is
     * not caught here, and neither is one thrown by hasPermissions itself.
     */
    internal suspend fun tryWithPermissionsCheck(
        block: suspend () -> Unit,
        onFailure: suspend () -> Unit,
        syncProcessType: SyncTypes.SyncProcessType
    ) {
        // Stays false for any type that no branch below matches, which sends the call to
        // onFailure.
        var allPermissionsGranted = false

        when (syncProcessType) {
            SyncTypes.SyncProcessType.WATER_TYPE -> {
                // The matching flag is written before block or onFailure runs, so both see the
                // fresh result. The other four flags keep their earlier values.
                hydrationPermissionsGranted.value = healthConnectManager.hasPermissions(hydrationPermission)
                allPermissionsGranted = hydrationPermissionsGranted.value
            }
            SyncTypes.SyncProcessType.WALK_TYPE -> {
                stepPermissionsGranted.value = healthConnectManager.hasPermissions(stepPermission)
                allPermissionsGranted = stepPermissionsGranted.value
            }
            SyncTypes.SyncProcessType.FLIGHT_CLIMBED_TYPE -> {
                floorsClimbedPermissionGranted.value = healthConnectManager.hasPermissions(floorsClimbedPermission)
                allPermissionsGranted = floorsClimbedPermissionGranted.value
            }
            SyncTypes.SyncProcessType.BURNED_CALORIES_TYPE -> {
                totalCalorieBurnedPermissionGranted.value =
                        healthConnectManager.hasPermissions(totalCalorieBurnedPermission)
                allPermissionsGranted = totalCalorieBurnedPermissionGranted.value
            }
            SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE -> {
                activitySessionPermissionsGranted.value =
                        healthConnectManager.hasPermissions(activitySessionPermission)
                allPermissionsGranted = activitySessionPermissionsGranted.value
            }
        }

        // The try is used as an expression. Done is produced only when block or onFailure returns
        // normally, and each of the four caught types maps to Error with that exception.
        val state =
            try {
                if (allPermissionsGranted) {
                    block()
                } else {
                    onFailure()
                }

                UiState.Done
            } catch (remoteException: RemoteException) {
                UiState.Error(remoteException)
            } catch (securityException: SecurityException) {
                UiState.Error(securityException)
            } catch (ioException: IOException) {
                UiState.Error(ioException)
            } catch (illegalStateException: IllegalStateException) {
                UiState.Error(illegalStateException)
            }
        setUiState(state)
        // A failed call answers as one without permissions, so its listener still hears of it.
        if (state is UiState.Error) onFailure()
    }

// ***************** Delete records*********************************************
    fun deleteRecords(logObj: HabitLog, syncProcessType: SyncTypes.SyncProcessType) {

        // A plain viewModelScope.launch runs on the main dispatcher. The work here depends on
        // hasPermissions and the block suspending rather than blocking.
        viewModelScope.launch {
            tryWithPermissionsCheck(
                {
                    deleteRecordsSync(
                        healthConnectManager,
                        logObj,
                        syncProcessType,
                    )
                },
                {   deleteRecordsDone() },
                syncProcessType
            )
        }
    }

// ************** Fetch data from health connect **********************************

    fun fetchDataFromHealthConnect(
        startDateString: String,
        endDateString: String,
        listner: HealthConnectListener,
        pageToken: String,
        appData: HMApplication,
        processType: SyncTypes.SyncProcessType
    ) {
        // Runs on Dispatchers.IO. fetchDataPage and launchEmptyFetch receive the scope of this
        // coroutine, which viewModelScope cancels when the model is cleared.
        viewModelScope.launch(Dispatchers.IO) {

            tryWithPermissionsCheck(
                {
                    fetchDataPage(
                        processType,
                        appData,
                        this@HealthConnectModel,
                        startDateString,
                        endDateString,
                        pageToken,
                        this,
                        listner,
                    )
                },
                { launchEmptyFetch(this, listner, processType) },
                processType
            )
        }

    }

// *********Fetch new flight climb record ******************************
    fun fetchFlightClimbedRecord(
        logObj: HabitLog,
        syncProcessType: SyncTypes.SyncProcessType
    ) {
        // Calls the block directly, with no tryWithPermissionsCheck, so this path neither touches
        // uiState nor updates any permission flag.
        viewModelScope.launch(Dispatchers.IO) {

            fetchFlightClimbedRecordBlock(
                logObj,
                this@HealthConnectModel,
                syncProcessType
            )

        }
    }

// *********************Fetch health connect changes*****************************
    fun fetchHealthConnectChanges(
        appData: HMApplication,
        listner: HealthConnectListener,
        syncProcessType: SyncTypes.SyncProcessType
    ) {


        // Uses the IO dispatcher. On a denied permission, or a caught error,
        // fetchHealthConnectChangesDone is called with the listener and the type, so the caller is
        // answered either way.
        viewModelScope.launch(Dispatchers.IO) {
            tryWithPermissionsCheck(
                {
                    fetchHealthConnectChangesBlock(
                        syncProcessType,
                        appData,
                        this@HealthConnectModel,
                        listner
                    )
                },
                { fetchHealthConnectChangesDone( listner, syncProcessType) },
                syncProcessType
            )
        }
    }

// **********************************Generate Health token **************************
    fun generateHealthToken(
        appData: HMApplication,
        syncProcessType: SyncTypes.SyncProcessType,
    ) {

        // Runs on the main dispatcher like deleteRecords. Named arguments send
        // generateHealthTokenBlock to the granted path and generateHealthTokenDone to the other
        // path.
        viewModelScope.launch {
            tryWithPermissionsCheck(
                block = {
                    generateHealthTokenBlock(
                        syncProcessType,
                        this@HealthConnectModel,
                        appData

                    )
                },
                onFailure = {
                    generateHealthTokenDone()
                },
                syncProcessType
            )
        }
    }

// ******************** Initial permission load *********************************************
    fun initialload() {

        // The five checks run one after another inside a single coroutine. If one throws, the
        // flags after it keep their old values.
        viewModelScope.launch {
            hydrationPermissionsGranted.value = healthConnectManager.hasPermissions(hydrationPermission)
            activitySessionPermissionsGranted.value = healthConnectManager.hasPermissions(activitySessionPermission)
            totalCalorieBurnedPermissionGranted.value =
                    healthConnectManager.hasPermissions(totalCalorieBurnedPermission)
            stepPermissionsGranted.value = healthConnectManager.hasPermissions(stepPermission)
            floorsClimbedPermissionGranted.value =
                    healthConnectManager.hasPermissions(floorsClimbedPermission)
        }
    }

    /**
     * Uses the IO dispatcher. insertHealthConnectDataBlock runs only when the permission set for
     * syncProcessType is fully granted; otherwise insertHealthConnectDataDone runs.
     */
    fun insertHealthConnectData(logObj: HabitLog, syncProcessType: SyncTypes.SyncProcessType) {
        viewModelScope.launch(Dispatchers.IO) {
            tryWithPermissionsCheck(
                {
                    insertHealthConnectDataBlock(
                        syncProcessType,
                        logObj,
                        this@HealthConnectModel,
                    )
                },
                { insertHealthConnectDataDone()
                },
                syncProcessType
            )
        }
    }



    /**
     * Returns at once if the habit is not in the local database. Otherwise it matches each record
     * to a local log by its Health Connect id. Matched records produce updated logs and the rest
     * produce new ones. Every element of list must be the record class that belongs to habitId, or
     * the cast throws ClassCastException.
     */
    fun processInsertOrUpdate(list: List<Any>, appData: HMApplication, habitId: String) {
        val habit = FetchRecords.getHabitById(habitId) ?: return

        //get list of IDs
        val uuidList = when(habitId) {
            // A habitId outside these four gives an empty id list, so the where clause becomes
            // "()".
            ExerciseType.hydrationHabitId -> list.map {(it as HydrationRecord).metadata.id}
            ExerciseType.burnedCaloriesHabitId -> list.map {(it as ActiveCaloriesBurnedRecord).metadata.id }
            ExerciseType.stepsHabitId -> list.map {(it as StepsRecord).metadata.id}
            ExerciseType.floorsClimbedHabitId -> list.map { (it as FloorsClimbedRecord).metadata.id }
            else -> listOf()
        }

        //get uuid list
        val builder: java.lang.StringBuilder = java.lang.StringBuilder("(")

        // Ids m1 and m2 become ('m1','m2'). The comma is skipped only before the first id.
        for ((i, id) in uuidList.withIndex()) {
            if (i != 0) {
                builder.append(",")
            }
            builder.append(DatabaseUtils.sqlEscapeString(id))
        }

        builder.append(")")
        val whereId = builder.toString()
        // Must return a mutable list, because matched entries are removed from it below.
        val recordList = (FetchRecords.getLocalRecords(whereId, habitId))

        val newHabitLogs: ArrayList<HabitLog> = ArrayList()
        val updateLogs :  ArrayList<HabitLog> = ArrayList()

        // When nothing matched locally, each record becomes a new log built from the habit.
        if (recordList.isEmpty()) {
            for (dataObj in list) {
                // There is no else branch, so an unknown habitId adds no logs.
                when(habitId) {
                    ExerciseType.hydrationHabitId -> {
                        val model
                                = (dataObj as HydrationRecord)
                        val habitLog = HabitLog.getHabitLogFromHydration(model, habit)
                        newHabitLogs.add(habitLog)
                    }
                    ExerciseType.burnedCaloriesHabitId -> {
                        val model
                                = (dataObj as ActiveCaloriesBurnedRecord)
                        val habitLog = HabitLog.getHabitLogFromActiveBurnedCalory(model, habit)
                        newHabitLogs.add(habitLog)
                    }
                    ExerciseType.stepsHabitId -> {
                        val model
                                = (dataObj as StepsRecord)
                        val habitLog = HabitLog.getHabitLogFromStep(model, habit)
                        newHabitLogs.add(habitLog)
                    }
                    ExerciseType.floorsClimbedHabitId -> {
                        val model
                                = (dataObj as FloorsClimbedRecord)
                        val habitLog = HabitLog.getHabitLogFromFlightClimbed(model, habit)
                        newHabitLogs.add(habitLog)
                    }
                            }

            }
        } else {
            //run through records
            for (dataObj in list) {
                when(habitId) {
                    ExerciseType.hydrationHabitId -> {
                        val model
                                = (dataObj as HydrationRecord)
                        val recordId = model.metadata.id
                        var found = false
                        // This has the same claim-and-remove matching as the session path. The
                        // break follows removeAt, and each local log is matched by at most one
                        // incoming record.
                        for (j in recordList.indices) {
                            val localLog = recordList[j]
                            if (recordId == localLog.healthConnectUUID) {
                                updateLogs.add(HabitLog.getHabitLogFromHydration(model, localLog))
                                recordList.removeAt(j)
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            newHabitLogs.add(HabitLog.getHabitLogFromHydration(model, habit))
                        }
                    }
                    ExerciseType.burnedCaloriesHabitId -> {
                        val model
                                = (dataObj as ActiveCaloriesBurnedRecord)
                        val recordId = model.metadata.id
                        var found = false
                        for (j in recordList.indices) {
                            val localLog = recordList[j]
                            if (recordId == localLog.healthConnectUUID) {
                                updateLogs.add(HabitLog.getHabitLogFromActiveBurnedCalory(model, localLog))
                                recordList.removeAt(j)
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            newHabitLogs.add(HabitLog.getHabitLogFromActiveBurnedCalory(model, habit))
                        }
                    }
                    ExerciseType.stepsHabitId -> {
                        val model
                                = (dataObj as StepsRecord)
                        val recordId = model.metadata.id
                        var found = false
                        for (j in recordList.indices) {
                            val localLog = recordList[j]
                            if (recordId == localLog.healthConnectUUID) {
                                updateLogs.add(HabitLog.getHabitLogFromStep(model, localLog))
                                recordList.removeAt(j)
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            newHabitLogs.add(HabitLog.getHabitLogFromStep(model, habit))
                        }
                    }
                    ExerciseType.floorsClimbedHabitId -> {
                        val model
                                = (dataObj as FloorsClimbedRecord)
                        val recordId = model.metadata.id
                        var found = false
                        for (j in recordList.indices) {
                            val localLog = recordList[j]
                            if (recordId == localLog.healthConnectUUID) {
                                updateLogs.add(HabitLog.getHabitLogFromFlightClimbed(model, localLog))
                                recordList.removeAt(j)
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            newHabitLogs.add(HabitLog.getHabitLogFromFlightClimbed(model, habit))
                        }
                    }
                }

            }

        }

        // New logs are saved with false and updated logs with true. Each call happens only when
        // its list is non-empty.
        if (newHabitLogs.size > 0) {
            AddRecords.saveHabitLogs(newHabitLogs, appData, false)
        }

        if(updateLogs.size > 0) {
            AddRecords.saveHabitLogs(updateLogs, appData, true)

        }
    }

    /**
     * Uses the IO dispatcher. After tryWithPermissionsCheck returns, whether the block ran or the
     * permission was denied, the listener is notified on the main dispatcher.
     */
    fun processServerRecord(
        list: List<Any>,
        appData: HMApplication,
        listner: HealthConnectListener,
        processType: SyncTypes.SyncProcessType
    ) {

        viewModelScope.launch(Dispatchers.IO) {
            tryWithPermissionsCheck(
                {
                    processServerRecordBlock(
                        processType,
                        this@HealthConnectModel,
                        list,
                        appData
                    )
                },
                { processServerRecordDone() },
                processType
            )

            // This child coroutine starts only once the check has returned. An exception that
            // tryWithPermissionsCheck does not catch ends the parent first, so the notification is
            // never sent in that case.
            launch(Dispatchers.Main) {
                notifyServerRecordProcessed(listner, processType)
            }
        }
    }

    /**
     * Runs on the main dispatcher. syncUpdatedRecord runs only when the permission set is granted;
     * otherwise updateRecordsDone runs.
     */
    fun updateRecords(logObj: HabitLog, syncProcessType: SyncTypes.SyncProcessType) {
        viewModelScope.launch {
            tryWithPermissionsCheck(
                {
                    syncUpdatedRecord(
                        logObj,
                        this@HealthConnectModel,
                        syncProcessType,
                    )
                },
                {   updateRecordsDone()
                },
                syncProcessType
            )
        }

    }

    /**
     * Uses the IO dispatcher. The inner call takes four arguments, so it resolves to a different
     * uploadLocalUpdates function and not to this two-argument member. It does not recurse. On
     * denial or a caught error, uploadLocalUpdatesFailed receives the same scope and listener.
     */
    fun uploadLocalUpdates(
        listner: HealthConnectListener,
        syncProcessType: SyncTypes.SyncProcessType
    ) {
        viewModelScope.launch(Dispatchers.IO) {

            tryWithPermissionsCheck(
                {
                    uploadLocalUpdates(
                        syncProcessType,
                        this@HealthConnectModel,
                        this,
                        listner,
                    )
                },
                { uploadLocalUpdatesFailed(this, listner, syncProcessType) },
                syncProcessType
            )
        }
    }
}
