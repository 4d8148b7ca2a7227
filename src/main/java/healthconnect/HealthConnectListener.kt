package healthconnect

import androidx.health.connect.client.response.ChangesResponse

/**
 * Receives the results of the Health Connect sync calls of HealthConnectModel.
 */
interface HealthConnectListener {

    // One page of records read from Health Connect, with the token of the next page ("" when none)
    fun onDataFetched(list: ArrayList<Any>, pageToken: String, syncProcessType: SyncTypes.SyncProcessType)

    // End of a changes fetch: the response (null when none was read), whether local logs changed,
    // and whether the permissions allowed the fetch to run
    fun onSyncResult(
        changesResponse: ChangesResponse?,
        isChanged: Boolean,
        syncProcessType: SyncTypes.SyncProcessType,
        isSuccess: Boolean,
    )

    // End of an upload of local logs
    fun onSyncResult(syncProcessType: SyncTypes.SyncProcessType, isSuccess: Boolean)

    // End of processing records read from Health Connect
    fun onSyncComplete(syncProcessType: SyncTypes.SyncProcessType)
}
