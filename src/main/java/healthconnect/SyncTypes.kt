package healthconnect

/**
 * The kinds of Health Connect data that the sync handles. Each sync call names one of them.
 */
class SyncTypes {

    enum class SyncProcessType {
        WATER_TYPE,
        BURNED_CALORIES_TYPE,
        WALK_TYPE,
        ACTIVITY_SESSION_TYPE,
        FLIGHT_CLIMBED_TYPE,
    }
}
