/*
 * Runs one incremental Health Connect sync for a single sync type, using a changes token kept in
 * preferences under a key per type. A missing token is generated first, then changes are fetched.
 * Added or updated records go to the model, and deleted IDs go to UpdateRecords. After a good
 * fetch the next token is saved, and the listener is told the result on every path.
 */
package com.ralvotia.habitminder.model.healthConnect

import android.util.Log
import androidx.health.connect.client.response.ChangesResponse
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import constants.ExerciseType
import healthconnect.HealthConnectListener
import healthconnect.SyncTypes

suspend fun fetchHealthConnectChangesBlock(syncProcessType: SyncTypes.SyncProcessType, appData: HMApplication, model: HealthConnectModel, listener: HealthConnectListener){
    val prefKey = PrefrenceHelper.getPrefKey(syncProcessType)
    val token = appData.getStringPref(prefKey)

    // An empty string means no token has been stored for this type yet, so one is generated before
    // fetching.
    if (token.isEmpty()) {
        model.generateHealthToken(appData, syncProcessType)
    }

    val resultChanges: ChangesResponse? = model.healthConnectManager.fetchChanges(appData, syncProcessType)
    var changed = false
    // On a null response or an expired token, no changes are applied, a fresh token is generated,
    // and changed stays false.
    if(resultChanges == null || resultChanges.changesTokenExpired){
        model.generateHealthToken(appData, syncProcessType)
    }else {
        if (resultChanges!!.changes.isNotEmpty()) {
            val pair = model.getChangesListFromType(syncProcessType, resultChanges)
            val resultList = pair.first
            val deletedUIDs = pair.second

            if (resultList.size > 0) {
                changed = true
                // Activity sessions use their own processing path; every other type is stored by
                // the exercise type name derived from the sync type.
                if (syncProcessType == SyncTypes.SyncProcessType.ACTIVITY_SESSION_TYPE) {
                    model.processActivitySessionData(resultList, appData)
                } else {
                    val type = ExerciseType.getTypeName(syncProcessType)
                    model.processInsertOrUpdate(resultList, appData, type)
                }

            }

            if(deletedUIDs.size > 0){
                UpdateRecords.deleteLogs(deletedUIDs)
                changed = true
            }

            Log.d("HabitMinder: ", "Fetch Changes LIST: "+resultList.size+ " DELETE "+deletedUIDs.size+ "  "+syncProcessType)
        }

        // The next token is saved even when the change list was empty, so the next call resumes
        // from this point.
        appData.saveString(prefKey, resultChanges.nextChangesToken)
    }
    // The last argument is true here, while fetchHealthConnectChangesDone passes false.
    listener.onSyncResult(resultChanges, changed, syncProcessType, true)
}
