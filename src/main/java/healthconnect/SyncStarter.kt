package healthconnect

import android.app.Activity
import androidx.health.connect.client.response.ChangesResponse
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.util.HMApplication

// Told of a Health Connect sync run.
interface SyncCallback {
    fun onSyncStart()
    fun onSyncStatus(positive: Boolean)
    fun onSyncComplete(change: Boolean)
}

/**
 * Runs one Health Connect sync of every type through HMApplication.healthConnectModel: the first
 * time, all records since the last token date page by page; afterwards, the changes since the
 * stored token, then the upload of local logs. The callback hears when all types are done and
 * whether any local log changed.
 */
object SyncStarter : HealthConnectListener {

    private var callback: SyncCallback? = null
    private var pending = 0
    private var changed = false
    private var fullSync = false

    fun start(activity: Activity?, callback: SyncCallback) {
        val app = HMApplication.instance
        if (!app.canUseHealth() || pending > 0) {
            callback.onSyncComplete(false)
            return
        }
        this.callback = callback
        changed = false
        fullSync = !app.isHealthKitFullSync()
        val types = SyncTypes.SyncProcessType.values()
        pending = types.size
        callback.onSyncStart()
        for (type in types) {
            if (fullSync) fetchPage(type, "") else app.healthConnectModel!!.fetchHealthConnectChanges(app, this, type)
        }
    }

    private fun fetchPage(type: SyncTypes.SyncProcessType, pageToken: String) {
        val app = HMApplication.instance
        app.healthConnectModel!!.fetchDataFromHealthConnect(
            app.lastHealthTokenDate, DateConvertHelper.getCurrentDate(), this, pageToken, app, type
        )
    }

    private var nextPages = HashMap<SyncTypes.SyncProcessType, String>()

    override fun onDataFetched(list: ArrayList<Any>, pageToken: String, syncProcessType: SyncTypes.SyncProcessType) {
        if (list.isNotEmpty()) changed = true
        nextPages[syncProcessType] = pageToken
        val app = HMApplication.instance
        app.healthConnectModel!!.processServerRecord(list, app, this, syncProcessType)
    }

    override fun onSyncComplete(syncProcessType: SyncTypes.SyncProcessType) {
        val next = nextPages.remove(syncProcessType).orEmpty()
        if (next.isNotEmpty()) fetchPage(syncProcessType, next) else typeDone()
    }

    override fun onSyncResult(changesResponse: ChangesResponse?, isChanged: Boolean, syncProcessType: SyncTypes.SyncProcessType, isSuccess: Boolean) {
        if (isChanged) changed = true
        HMApplication.instance.healthConnectModel!!.uploadLocalUpdates(this, syncProcessType)
    }

    override fun onSyncResult(syncProcessType: SyncTypes.SyncProcessType, isSuccess: Boolean) {
        typeDone()
    }

    private fun typeDone() {
        pending--
        if (pending > 0) return
        if (fullSync) HMApplication.instance.setHealthKitFullSync(true)
        callback?.onSyncComplete(changed)
        SyncTypes.get()!!.notifyListeners(changed)
    }
}
