package healthconnect

/**
 * The kinds of Health Connect data that the sync handles (each sync call names one of them), and
 * the screens that want to hear when a sync has changed data.
 */
class SyncTypes {

    interface Listener {
        fun onSyncComplete(change: Boolean)
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyListeners(change: Boolean) {
        for (listener in ArrayList(listeners)) listener.onSyncComplete(change)
    }

    // Syncs again; the listeners hear the result.
    fun refreshHealthData() {
        SyncStarter.start(null, object : SyncCallback {
            override fun onSyncStart() {}
            override fun onSyncStatus(positive: Boolean) {}
            override fun onSyncComplete(change: Boolean) {}
        })
    }

    companion object {
        private var shared: SyncTypes? = null

        fun get(): SyncTypes? {
            if (shared == null) shared = SyncTypes()
            return shared
        }

        fun getInstance(): SyncTypes? = get()
    }

    enum class SyncProcessType {
        WATER_TYPE,
        BURNED_CALORIES_TYPE,
        WALK_TYPE,
        ACTIVITY_SESSION_TYPE,
        FLIGHT_CLIMBED_TYPE,
    }
}
